/*
 * Checks both frame formats of GripperProtocol against fixed byte strings. It covers built
 * requests, comparing a request with its reply, and parsing good replies. It also checks that
 * replies for another id, replies with a broken checksum and exception replies are told apart.
 */
package com.ixsanex.gripper.GripperProtocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixsanex.gripper.GripperCommon.MiscellaneousUtility;
import com.ixsanex.gripper.GripperProtocol.GripperProtocol.PackageType;

import org.junit.Test;

public class GripperProtocolTest
{
	/**
	 * Turns each pair of hex digits into one byte, e.g. FB into (byte) 251, which is -5; the
	 * integer division drops a trailing odd digit.
	 */
	private static byte[] bytes(String hex)
	{
		byte[] byteArray = new byte[hex.length() / 2];
		for (int iter = 0; iter < byteArray.length; iter++) {
			byteArray[iter] = (byte) Integer.parseInt(hex.substring(2 * iter, 2 * iter + 2), 16);
		}
		return byteArray;
	}

	@Test
	public void modbusRtuBuildsAndParses()
	{
		GripperProtocol protocol = GripperProtocol.create(GripperProtocol.ProtocolType.CUSTOM_MODBUS_RTU);
		byte[] write = protocol.buildInitializeProtocol((byte) 1, false);
		assertEquals("01060100000149F6", MiscellaneousUtility.convertHexBinary(write));
		// A write request compared with an identical reply counts as matching.
		assertTrue(protocol.comparePackage(true, write, bytes("01060100000149F6")));
		// Only the first 12 hex digits, that is 6 bytes, are compared, so the trailing checksum
		// bytes go unchecked.
		assertEquals("010302020001", MiscellaneousUtility.convertHexBinary(protocol.buildPositionProtocol((byte) 1, true, 0)).substring(0, 12));

		byte[] reply = bytes("010302012CB809");
		assertEquals(300, protocol.parseGetNormalPackage((byte) 1, PackageType.POSITION, reply).intPosition);
		// The same reply parsed for id 2 gives null, so parsing checks the device id.
		assertNull(protocol.parseGetNormalPackage((byte) 2, PackageType.POSITION, reply));
		assertEquals(GripperProtocol.ModelSeries.PGESeries, protocol.parseGetNormalPackage((byte) 1, PackageType.MODEL_SERIES, bytes("010302A010C188")).modelSeries);

		// a bad CRC
		reply[6] ^= 1;
		// Flipping the lowest bit of the last byte is enough for both the package check and the
		// parse to reject the reply.
		assertFalse(protocol.packageProtocol(reply));
		assertNull(protocol.parseGetNormalPackage((byte) 1, PackageType.POSITION, reply));

		byte[] exception = bytes("018302C0F1");
		assertTrue(protocol.exceptionParse(exception));
		assertTrue(protocol.parseExceptionPackage((byte) 1, exception));
		// A normal reply is not taken for an exception reply.
		assertFalse(protocol.exceptionParse(bytes("010302012CB809")));
	}

	@Test
	public void customBuildsAndParses()
	{
		GripperProtocol protocol = GripperProtocol.create(GripperProtocol.ProtocolType.CUSTOM);
		byte[] write = protocol.buildPositionProtocol((byte) 1, false, 300);
		assertEquals("FFFEFDFC01010301002C010000FB", MiscellaneousUtility.convertHexBinary(write));

		// In the 14-byte custom format, the read request and its reply are compared with false as
		// the first argument, where the Modbus test passes true.
		byte[] read = protocol.buildMoveFeedbackProtocol((byte) 1);
		byte[] reply = bytes("FFFEFDFC010201000002000000FB");
		assertTrue(protocol.comparePackage(false, read, reply));
		assertEquals(GripperProtocol.Feedback.GRIPPED, protocol.parseGetNormalPackage((byte) 1, PackageType.MOVE_FEEDBACK, reply).feedback);
		// Clearing byte 13, the last byte, makes the parse fail; the simulator likewise drops
		// custom frames whose byte 13 is not 0xFB.
		reply[13] = 0;
		assertNull(protocol.parseGetNormalPackage((byte) 1, PackageType.MOVE_FEEDBACK, reply));
	}
}
