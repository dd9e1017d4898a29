/*
 * Registers the node type that the Detect node uses as its If branch, under the id
 * GripperDetectIf, which the activator test expects among the three services. The node may hold
 * children but cannot be inserted by the user, so it only enters a program through the Detect
 * node. Each node gets a new view, and its contribution receives only that view: the program API,
 * the data model and the creation context are not passed on.
 */
package com.ixsanex.urcap.gripper.dhgripper.impl;

import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.program.ContributionConfiguration;
import com.ur.urcap.api.contribution.program.CreationContext;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.domain.data.DataModel;

import java.util.Locale;

// The Detect node's If child: made by the Detect node only
public class GripperDetectIfProgramNodeServiceSwing implements SwingProgramNodeService<GripperDetectIfProgramNodeContribution, GripperDetectIfProgramNodeView> {
	@Override
	public String getId() {
		return "GripperDetectIf";
	}
	
	@Override
	public void configureContribution(ContributionConfiguration configuration) {
		configuration.setChildrenAllowed(true);
		configuration.setUserInsertable(false);
	}
	
	@Override
	public String getTitle(Locale locale) {
		return LanguageResource.instance().getTranslatedByKey("If");
	}
	
	@Override
	public GripperDetectIfProgramNodeView createView(ViewAPIProvider apiProvider) {
		return new GripperDetectIfProgramNodeView();
	}
	
	@Override
	public GripperDetectIfProgramNodeContribution createNode(ProgramAPIProvider apiProvider, GripperDetectIfProgramNodeView view, DataModel model, CreationContext context) {
		return new GripperDetectIfProgramNodeContribution(view);
	}
}
