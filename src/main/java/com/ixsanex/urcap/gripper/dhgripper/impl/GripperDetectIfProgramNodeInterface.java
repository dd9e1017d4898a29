package com.ixsanex.urcap.gripper.dhgripper.impl;

// Lets the Detect node find its If child through URCapProgramNode.getAs
public interface GripperDetectIfProgramNodeInterface {
}
