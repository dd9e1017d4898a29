/*
 * Frames are checked only by length, header and tail, with no checksum. The protocol has no
 * exception reply, so every reply is read as one 14-byte block. Parsing needs only the id at byte
 * 4 and the value at bytes 9 to 12. Everything else, including the registers and setPackageValue,
 * comes from the Modbus RTU parent.
 */
package com.ixsanex.gripper.GripperProtocol;

import java.util.Arrays;

// 自定义协议: FF FE FD FC, id, 寄存器, 读/写, 00, 数值 (4 字节小端), FB
// The registers and builders are those of Modbus RTU; only the frame differs.
public class GripperCustomProtocol extends GripperCustomModbusRTUProtocol
{
	private static final byte[] HEADER = { (byte) 0xFF, (byte) 0xFE, (byte) 0xFD, (byte) 0xFC };
	private static final byte TAIL = (byte) 0xFB;
	private static final byte WRITE = 0x01;

	@Override
	protected byte[] buildRegisterProtocol(byte id, int register, boolean isEffectiveFeedback, int value)
	{
		byte[] byteArray = this.buildProtocolEmptyByte(isEffectiveFeedback);
		// Example: reading register 0x0202 of id 1 gives FF FE FD FC 01 02 02 00 00 00 00 00 00
		// FB.
		byteArray[4] = id;
		System.arraycopy(int2Byte(register, 2, EndianType.BIG_ENDIAN), 0, byteArray, 5, 2);
		if (!isEffectiveFeedback) {
			// A write carries the value in four bytes, low byte first. A read leaves bytes 9 to 12
			// at zero.
			System.arraycopy(int2Byte(value, 4, EndianType.LITTLE_ENDIAN), 0, byteArray, 9, 4);
		}
		return byteArray;
	}

	@Override
	public byte[] buildProtocolEmptyByte(boolean isEffectiveFeedback)
	{
		byte[] byteArray = new byte[14];
		System.arraycopy(HEADER, 0, byteArray, 0, HEADER.length);
		byteArray[7] = isEffectiveFeedback ? 0 : WRITE;
		byteArray[13] = TAIL;
		return byteArray;
	}

	@Override
	public boolean packageProtocol(byte[] echoByteArray)
	{
		return null != echoByteArray && 14 == echoByteArray.length && TAIL == echoByteArray[13]
				&& Arrays.equals(HEADER, Arrays.copyOf(echoByteArray, HEADER.length));
	}

	@Override
	public int setPackageLength()
	{
		return 14;
	}

	@Override
	public int getPackageLength()
	{
		return 14;
	}

	@Override
	public int exceptionLength()
	{
		// Zero makes GripperCommunication read the whole 14-byte reply with one readFully and skip
		// the exception check.
		return 0;
	}

	@Override
	public boolean exceptionParse(byte[] echoByteArray)
	{
		return false;
	}

	@Override
	public boolean comparePackage(boolean isSend485, byte[] transmitByteArray, byte[] receiveByteArray)
	{
		if (!this.packageProtocol(receiveByteArray) || receiveByteArray[4] != transmitByteArray[4]) {
			return false;
		}
		if (isSend485 && WRITE == transmitByteArray[7]) {
			return Arrays.equals(transmitByteArray, receiveByteArray);
		}
		// A read reply matches when it carries back the id and the register bytes 5 and 6. A write
		// sent with isSend485 must come back identical.
		return receiveByteArray[5] == transmitByteArray[5] && receiveByteArray[6] == transmitByteArray[6];
	}

	@Override
	public AbstractPackageData parseGetNormalPackage(byte id, PackageType packageType, byte[] responseByteStream)
	{
		if (!this.packageProtocol(responseByteStream) || id != responseByteStream[4]) {
			return null;
		}
		// Bytes 9 to 12 hold the value, low byte first, so the value bytes 05 00 00 00 give 5.
		return setPackageValue(new AbstractPackageData(id, packageType), byte2Int(Arrays.copyOfRange(responseByteStream, 9, 13), EndianType.LITTLE_ENDIAN));
	}

	@Override
	public boolean parseExceptionPackage(byte id, byte[] responseByteStream)
	{
		// Always false, so update never skips a reading as an exception under this protocol.
		return false;
	}

	@Override
	public ProtocolType getProtocolType()
	{
		return ProtocolType.CUSTOM;
	}
}
