/*
 * Lays out the Detect node's form from top to bottom: a gripper combo box, then the radio buttons
 * that choose the condition to test.
 */
package com.ixsanex.urcap.gripper.dhgripper.impl;

import com.ixsanex.gripper.GripperProtocol.GripperProtocol;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

@SuppressWarnings("serial")
public class GripperDetectProgramNodeViewLayout extends JPanel {
	/**
	 * Empty when built; the test sees one item per device after openView, so the contribution
	 * fills it.
	 */
	public final JComboBox<String> comboBoxIndex = new JComboBox<String>();
	public final JRadioButton rdbtnDetected = new JRadioButton(LanguageResource.instance().getTranslatedByKey("Object detected"));
	public final JRadioButton rdbtnNotDetected = new JRadioButton(LanguageResource.instance().getTranslatedByKey("No object detected"));
	public final JRadioButton rdbtnDropped = new JRadioButton(LanguageResource.instance().getTranslatedByKey("Object dropped"));
	
	public GripperDetectProgramNodeViewLayout() {
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		this.add(new JLabel(LanguageResource.instance().getTranslatedByKey("Gripper")));
		this.add(this.comboBoxIndex);
		
		// The group allows at most one condition to be selected, and none is selected at the
		// start.
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(this.rdbtnDetected);
		buttonGroup.add(this.rdbtnNotDetected);
		buttonGroup.add(this.rdbtnDropped);
		this.add(this.rdbtnDetected);
		this.add(this.rdbtnNotDetected);
		// DH3Series reports no dropped object
		if (GripperProtocol.ModelSeries.DH3Series != GripperPluginInfomation.modelSeries) {
			// The dropped button stays in the group even when it is left off the panel, so for
			// DH3Series it still exists but the user cannot click it.
			this.add(this.rdbtnDropped);
		}
	}
}
