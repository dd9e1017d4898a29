/*
 * Wraps one gripper's logic control so that GripperGlobal's device list can hold it; the control
 * is fixed at construction.
 */
package com.ixsanex.urcap.gripper.dhgripper.impl;

import com.ixsanex.gripper.GripperBusinessLogic.GripperLogicControl;

public class GripperDevice {
	public final GripperLogicControl gripperAbstractControl;
	
	public GripperDevice(GripperLogicControl gripperAbstractControl) {
		this.gripperAbstractControl = gripperAbstractControl;
	}
}
