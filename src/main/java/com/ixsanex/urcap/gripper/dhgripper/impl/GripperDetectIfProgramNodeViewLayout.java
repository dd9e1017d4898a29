/*
 * One-button panel for the If node; the test expects the button text to switch between Add Else
 * and Remove as an Else child is added and removed.
 */
package com.ixsanex.urcap.gripper.dhgripper.impl;

import javax.swing.JButton;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class GripperDetectIfProgramNodeViewLayout extends JPanel {
	// The Detect node sets its text and wires it
	public final JButton btnAddOrRemove = new JButton(LanguageResource.instance().getTranslatedByKey("Add Else"));
	
	public GripperDetectIfProgramNodeViewLayout() {
		this.add(this.btnAddOrRemove);
	}
}
