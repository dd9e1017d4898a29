/*
 * Formats a byte array as text with two uppercase hex digits per byte and no separator.
 */
package com.ixsanex.gripper.GripperCommon;

public class MiscellaneousUtility
{
	// 字节数组转为大写十六进制字符串
	public static String convertHexBinary(byte[] byteArray)
	{
		if (null == byteArray) {
			return "null";
		}

		StringBuilder stringBuilder = new StringBuilder();
		for (byte value : byteArray) {
			// %X formats a byte as unsigned, so (byte) 0xFB prints as FB, not as a negative
			// number.
			stringBuilder.append(String.format("%02X", value));
		}
		return stringBuilder.toString();
	}
}
