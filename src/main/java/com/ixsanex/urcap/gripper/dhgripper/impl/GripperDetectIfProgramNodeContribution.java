/*
 * Program node for the If branch of a Detect node. generateScript writes the move feedback read
 * for the gripper selected on the parent, then an if on one byte of the reply, the children, and
 * an end unless an Else child will close the block. The title and the parent link are both set
 * from outside.
 */
package com.ixsanex.urcap.gripper.dhgripper.impl;

import com.ixsanex.gripper.GripperBusinessLogic.GripperLogicControl;
import com.ixsanex.gripper.GripperProtocol.GripperProtocol;
import com.ur.urcap.api.contribution.ProgramNodeContribution;
import com.ur.urcap.api.domain.script.ScriptWriter;

public class GripperDetectIfProgramNodeContribution implements ProgramNodeContribution, GripperDetectIfProgramNodeInterface {
	protected final GripperDetectIfProgramNodeViewLayout nodeLayout;
	// The view is shared by all If nodes: the Detect node acts only for the visible one
	protected boolean visible = false;
	// Set by the parent Detect node in its generateScript
	protected GripperDetectProgramNodeContribution gripperDetectProgramNodeContribution = null;
	private String title = "";
	
	public GripperDetectIfProgramNodeContribution(GripperDetectIfProgramNodeView view) {
		this.nodeLayout = view.gripperProgramNodeViewLayout;
	}
	
	public void setProgramNodeTitle(String title) {
		this.title = title;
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
		return this.title;
	}
	
	@Override
	public boolean isDefined() {
		return true;
	}
	
	@Override
	public void generateScript(ScriptWriter writer) {
		GripperDetectProgramNodeContribution parent = this.gripperDetectProgramNodeContribution;
		// Requires the parent link to be set and selectedIndex to be valid for the device list as
		// it stands when the script is generated.
		GripperLogicControl gripperLogicControl = GripperGlobal.instance().getUnmodifiableListAllDevice().get(parent.selectedIndex).gripperAbstractControl;
		GripperPluginScriptGenerator.writeMoveFeedbackScript(writer, gripperLogicControl);
		
		// The low byte of the state, counted after the list's length at index 0
		int index = (GripperProtocol.ProtocolType.CUSTOM == gripperLogicControl.gripperProtocol.getProtocolType()) ? 10 : 5;
		// The states of the move feedback: 1 arrived with no object, 2 gripped, 3 dropped
		int state = 2;
		// Gripped is the default, so any selected type other than the two named here tests for
		// state 2.
		if (GripperDetectProgramNodeContribution.NO_OBJECT_DETECTED_TYPE.equals(parent.selectedType)) {
			state = 1;
		} else if (GripperDetectProgramNodeContribution.OBJECT_DROPPED_TYPE.equals(parent.selectedType)) {
			state = 3;
		}
		// Example: with Modbus RTU and OBJECT_DROPPED_TYPE selected, this writes the condition
		// gripper_reply[5] == 3.
		writer.ifCondition("gripper_reply[" + index + "] == " + state);
		writer.writeChildren();
		// The Else node ends the branch when there is one
		if (null == parent.gripperDetectElseProgramNodeContribution) {
			writer.end();
		}
	}
}
