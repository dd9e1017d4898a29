/*
 * Program node for the Else branch under a Detect node. It always counts as defined, and its
 * script is an else, its children and the end of the if block.
 */
package com.ixsanex.urcap.gripper.dhgripper.impl;

import com.ur.urcap.api.contribution.ProgramNodeContribution;
import com.ur.urcap.api.domain.script.ScriptWriter;

public class GripperDetectElseProgramNodeContribution implements ProgramNodeContribution, GripperDetectElseProgramNodeInterface {
	protected final GripperDetectElseProgramNodeViewLayout nodeLayout;
	// The view is shared by all Else nodes: the Detect node acts only for the visible one
	protected boolean visible = false;
	
	public GripperDetectElseProgramNodeContribution(GripperDetectElseProgramNodeView view) {
		this.nodeLayout = view.gripperProgramNodeViewLayout;
	}
	
	@Override
	public void openView() {
		this.visible = true;
	}
	
	@Override
	public void closeView() {
		this.visible = false;
	}
	
	@Override
	public String getTitle() {
		return LanguageResource.instance().getTranslatedByKey("Else");
	}
	
	@Override
	public boolean isDefined() {
		return true;
	}
	
	@Override
	public void generateScript(ScriptWriter writer) {
		// The end written here closes the whole if/else block. That is why the If node leaves out
		// its own end when an Else child exists.
		writer.elseCondition();
		writer.writeChildren();
		writer.end();
	}
}
