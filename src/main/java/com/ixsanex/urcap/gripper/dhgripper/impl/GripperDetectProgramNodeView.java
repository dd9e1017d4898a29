/*
 * Builds the Detect node's screen from one layout panel, made once with the view and added in
 * buildUI, so every opening shows the same form. The public layout field is how the contribution
 * and the test reach the form's controls.
 */
package com.ixsanex.urcap.gripper.dhgripper.impl;

import com.ur.urcap.api.contribution.ContributionProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeView;

import javax.swing.JPanel;

public class GripperDetectProgramNodeView implements SwingProgramNodeView<GripperDetectProgramNodeContribution> {
	public final GripperDetectProgramNodeViewLayout gripperProgramNodeViewLayout;
	
	public GripperDetectProgramNodeView() {
		this.gripperProgramNodeViewLayout = new GripperDetectProgramNodeViewLayout();
	}
	
	@Override
	public void buildUI(JPanel panel, ContributionProvider<GripperDetectProgramNodeContribution> provider) {
		panel.add(this.gripperProgramNodeViewLayout);
	}
}
