/*
 * Panel holding only a translated Remove button. It attaches no action to the button itself.
 */
package com.ixsanex.urcap.gripper.dhgripper.impl;

import javax.swing.JButton;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class GripperDetectElseProgramNodeViewLayout extends JPanel {
	// The Detect node wires it
	public final JButton btnRemove = new JButton(LanguageResource.instance().getTranslatedByKey("Remove"));
	
	public GripperDetectElseProgramNodeViewLayout() {
		this.add(this.btnRemove);
	}
}
