/*
 * Generates URScript that lets the robot program query a gripper itself, using the connection
 * settings from GripperPluginInfomation.
 */
package com.ixsanex.urcap.gripper.dhgripper.impl;

import com.ixsanex.gripper.GripperBusinessLogic.GripperLogicControl;
import com.ur.urcap.api.domain.script.ScriptWriter;

public class GripperPluginScriptGenerator {
	public static GripperPluginInfomation.UICodeStyle uiCodeStyle = GripperPluginInfomation.UICodeStyle.SWING;
	
	// Reads the gripper's move feedback through the tool RS485 bridge into gripper_reply
	public static void writeMoveFeedbackScript(ScriptWriter writer, GripperLogicControl gripperLogicControl) {
		writer.appendLine("socket_open(\"" + GripperPluginInfomation.controllerHost + "\", " + GripperPluginInfomation.rs485Port + ", \"gripper\")");
		for (byte value : gripperLogicControl.gripperProtocol.buildMoveFeedbackProtocol(gripperLogicControl.id)) {
			// The 0xFF mask turns each signed byte into a value from 0 to 255 for the script, e.g.
			// (byte) 0xFB, which is -5, becomes 251.
			writer.appendLine("socket_send_byte(" + (0xFF & value) + ", \"gripper\")");
		}
		// Reads exactly one reply package; the test expects 7 bytes for CUSTOM_MODBUS_RTU.
		writer.appendLine("gripper_reply = socket_read_byte_list(" + gripperLogicControl.gripperProtocol.getPackageLength() + ", \"gripper\")");
		writer.appendLine("socket_close(\"gripper\")");
	}
}
