/*
 * Service from which the platform obtains Else nodes: it gives their id, translated title and
 * configuration, and it creates their view and a contribution bound to that view's layout.
 */
package com.ixsanex.urcap.gripper.dhgripper.impl;

import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.program.ContributionConfiguration;
import com.ur.urcap.api.contribution.program.CreationContext;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.domain.data.DataModel;

import java.util.Locale;

// The Detect node's Else child: made by the Detect node only
public class GripperDetectElseProgramNodeServiceSwing implements SwingProgramNodeService<GripperDetectElseProgramNodeContribution, GripperDetectElseProgramNodeView> {
	@Override
	public String getId() {
		return "GripperDetectElse";
	}
	
	@Override
	public void configureContribution(ContributionConfiguration configuration) {
		// Children are allowed, so program lines can sit under the Else branch. Because it is not
		// user insertable, an Else node appears only where other code inserts it.
		configuration.setChildrenAllowed(true);
		configuration.setUserInsertable(false);
	}
	
	@Override
	public String getTitle(Locale locale) {
		return LanguageResource.instance().getTranslatedByKey("Else");
	}
	
	@Override
	public GripperDetectElseProgramNodeView createView(ViewAPIProvider apiProvider) {
		return new GripperDetectElseProgramNodeView();
	}
	
	@Override
	public GripperDetectElseProgramNodeContribution createNode(ProgramAPIProvider apiProvider, GripperDetectElseProgramNodeView view, DataModel model, CreationContext context) {
		// The data model is not used, so an Else node stores no state of its own.
		return new GripperDetectElseProgramNodeContribution(view);
	}
}
