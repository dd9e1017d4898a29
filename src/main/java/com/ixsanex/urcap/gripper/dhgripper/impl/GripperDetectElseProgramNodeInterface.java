package com.ixsanex.urcap.gripper.dhgripper.impl;

// Lets the Detect node find its Else child through URCapProgramNode.getAs
public interface GripperDetectElseProgramNodeInterface {
}
