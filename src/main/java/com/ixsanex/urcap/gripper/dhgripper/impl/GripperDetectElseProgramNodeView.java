/*
 * Swing view for Else nodes. It creates one layout panel, adds it to the panel passed to buildUI,
 * and exposes it so each contribution can reach its Remove button.
 */
package com.ixsanex.urcap.gripper.dhgripper.impl;

import com.ur.urcap.api.contribution.ContributionProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeView;

import javax.swing.JPanel;

public class GripperDetectElseProgramNodeView implements SwingProgramNodeView<GripperDetectElseProgramNodeContribution> {
	public final GripperDetectElseProgramNodeViewLayout gripperProgramNodeViewLayout;
	
	public GripperDetectElseProgramNodeView() {
		this.gripperProgramNodeViewLayout = new GripperDetectElseProgramNodeViewLayout();
	}
	
	@Override
	public void buildUI(JPanel panel, ContributionProvider<GripperDetectElseProgramNodeContribution> provider) {
		panel.add(this.gripperProgramNodeViewLayout);
	}
}
