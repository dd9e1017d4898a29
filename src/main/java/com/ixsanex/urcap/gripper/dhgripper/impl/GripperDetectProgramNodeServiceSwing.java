/*
 * Registers the user-facing Detect node under the id GripperDetect; the node may hold children,
 * and the other settings stay at their defaults. Its title joins the model prefix and the
 * translated Detect, e.g. PGE Detect for PGESeries when no translation exists. Unlike the If
 * service, it hands the program API provider and the data model to the contribution. The test
 * shows that contribution creating the If child and storing the chosen gripper and condition.
 */
package com.ixsanex.urcap.gripper.dhgripper.impl;

import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.program.ContributionConfiguration;
import com.ur.urcap.api.contribution.program.CreationContext;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.domain.data.DataModel;

import java.util.Locale;

public class GripperDetectProgramNodeServiceSwing implements SwingProgramNodeService<GripperDetectProgramNodeContribution, GripperDetectProgramNodeView> {
	@Override
	public String getId() {
		return "GripperDetect";
	}
	
	@Override
	public void configureContribution(ContributionConfiguration configuration) {
		configuration.setChildrenAllowed(true);
	}
	
	@Override
	public String getTitle(Locale locale) {
		return GripperGlobal.modelTanslatedPrefix() + " " + LanguageResource.instance().getTranslatedByKey("Detect");
	}
	
	@Override
	public GripperDetectProgramNodeView createView(ViewAPIProvider apiProvider) {
		return new GripperDetectProgramNodeView();
	}
	
	@Override
	public GripperDetectProgramNodeContribution createNode(ProgramAPIProvider apiProvider, GripperDetectProgramNodeView view, DataModel model, CreationContext context) {
		return new GripperDetectProgramNodeContribution(apiProvider, view, model);
	}
}
