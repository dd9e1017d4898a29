/*
 * Static, writable settings read at run time: the model series picks the title prefix and whether
 * the dropped option shows, and the host and ports serve the dashboard watch and the generated
 * script; tests overwrite them.
 */
package com.ixsanex.urcap.gripper.dhgripper.impl;

import com.ixsanex.gripper.GripperProtocol.GripperProtocol;

public class GripperPluginInfomation {
	public static GripperProtocol.ModelSeries modelSeries = GripperProtocol.ModelSeries.PGESeries;
	public static GripperProtocol.SoftwareVersion softwareVersion = GripperProtocol.SoftwareVersion.NORMAL;
	
	// The robot controller: its tool RS485 bridge and its dashboard server
	public static String controllerHost = "127.0.0.1";
	public static int rs485Port = 54321;
	public static int dashboardPort = 29999;
	
	public enum UICodeStyle {SWING, HTML}
}
