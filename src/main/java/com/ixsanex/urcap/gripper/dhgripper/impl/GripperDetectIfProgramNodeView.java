/*
 * Builds the If node's screen from one layout panel that is made with the view and added to
 * PolyScope's panel in buildUI. The layout field is public so that the contribution can reach its
 * button.
 */
package com.ixsanex.urcap.gripper.dhgripper.impl;

import com.ur.urcap.api.contribution.ContributionProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeView;

import javax.swing.JPanel;

public class GripperDetectIfProgramNodeView implements SwingProgramNodeView<GripperDetectIfProgramNodeContribution> {
	public final GripperDetectIfProgramNodeViewLayout gripperProgramNodeViewLayout;
	
	public GripperDetectIfProgramNodeView() {
		this.gripperProgramNodeViewLayout = new GripperDetectIfProgramNodeViewLayout();
	}
	
	@Override
	public void buildUI(JPanel panel, ContributionProvider<GripperDetectIfProgramNodeContribution> provider) {
		panel.add(this.gripperProgramNodeViewLayout);
	}
}
