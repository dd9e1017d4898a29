/*
 * Builds and parses Modbus RTU frames that read or write a single 16-bit gripper register. Every
 * public builder picks a register address and a read or write form and passes them to
 * buildRegisterProtocol, which lays out id, function, register, value or count, and CRC. Replies
 * are checked by CRC and id. Their one data word is decoded by the shared setPackageValue into the
 * field that matches the requested PackageType. GripperCustomProtocol reuses all the builders and
 * setPackageValue, and its overrides change only the frame.
 */
package com.ixsanex.gripper.GripperProtocol;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

// Modbus RTU: id, function, register, data, CRC-16/MODBUS
public class GripperCustomModbusRTUProtocol extends GripperProtocol
{
	/**
	 * Read holding registers. The read form always asks for a count of one.
	 */
	private static final byte READ_FUNCTION = 0x03;
	/**
	 * Write single register. A device that accepts it echoes the whole request, which
	 * comparePackage checks for.
	 */
	private static final byte WRITE_FUNCTION = 0x06;

	// CRC-16/MODBUS, low byte first
	private static byte[] crc(byte[] byteArray, int length)
	{
		// Starts at 0xFFFF and XORs in each byte, then shifts right eight times, XORing in 0xA001
		// whenever the bit shifted out is 1. Only the first length bytes are covered, so a frame's
		// own CRC slot is left out.
		int crc = 0xFFFF;
		for (int iter = 0; iter < length; iter++) {
			crc ^= (0xFF & byteArray[iter]);
			for (int bit = 0; bit < 8; bit++) {
				crc = (0 != (crc & 1)) ? ((crc >> 1) ^ 0xA001) : (crc >> 1);
			}
		}
		return int2Byte(crc, 2, EndianType.LITTLE_ENDIAN);
	}

	// 读或写一个寄存器
	protected byte[] buildRegisterProtocol(byte id, int register, boolean isEffectiveFeedback, int value)
	{
		// For a read, bytes 4 and 5 stay 00 01, the register count; for a write, they hold the
		// value high byte first. Example: reading register 0x0202 of id 1 gives 01 03 02 02 00 01
		// followed by the two CRC bytes.
		byte[] byteArray = this.buildProtocolEmptyByte(isEffectiveFeedback);
		byteArray[0] = id;
		System.arraycopy(int2Byte(register, 2, EndianType.BIG_ENDIAN), 0, byteArray, 2, 2);
		if (!isEffectiveFeedback) {
			System.arraycopy(int2Byte(value, 2, EndianType.BIG_ENDIAN), 0, byteArray, 4, 2);
		}
		// The CRC covers bytes 0 to 5 and fills the last two bytes.
		System.arraycopy(crc(byteArray, 6), 0, byteArray, 6, 2);
		return byteArray;
	}

	@Override
	public byte[] buildProtocolEmptyByte(boolean isEffectiveFeedback)
	{
		byte[] byteArray = new byte[8];
		byteArray[1] = isEffectiveFeedback ? READ_FUNCTION : WRITE_FUNCTION;
		// 读一个寄存器
		byteArray[5] = (byte) (isEffectiveFeedback ? 1 : 0);
		return byteArray;
	}

	@Override
	public byte[] buildIDProtocol()
	{
		// Reads the same ID register as buildConfirmIDProtocol, but is addressed to 0 instead of a
		// given id.
		return this.buildRegisterProtocol((byte) 0, 0x0302, true, 0);
	}

	@Override
	public byte[] buildConfirmIDProtocol(byte id)
	{
		// The scan sends this to each id from 1 to 8. A gripper answers with the content of
		// register 0x0302, which setPackageValue stores as packageData.id.
		return this.buildRegisterProtocol(id, 0x0302, true, 0);
	}

	@Override
	public byte[] buildModelProtocol(byte id)
	{
		return this.buildRegisterProtocol(id, 0x0500, true, 0);
	}

	@Override
	public byte[] buildVersionProtocol(byte id)
	{
		return this.buildRegisterProtocol(id, 0x0501, true, 0);
	}

	@Override
	public byte[] buildEmergencyOpen(byte id)
	{
		return this.buildRegisterProtocol(id, 0x010D, false, 0);
	}

	@Override
	public byte[] buildEmergencyClose(byte id)
	{
		return this.buildRegisterProtocol(id, 0x010D, false, 1);
	}

	@Override
	public byte[] buildInitializeProtocol(byte id, boolean isEffectiveFeedback)
	{
		// The write form writes 1 to register 0x0100, while the read form reads register 0x0200,
		// so the register polled differs from the one written.
		return this.buildRegisterProtocol(id, isEffectiveFeedback ? 0x0200 : 0x0100, isEffectiveFeedback, 1);
	}

	@Override
	public byte[] buildGetRotateInitializeProtocol(byte id)
	{
		return this.buildRegisterProtocol(id, 0x020A, true, 0);
	}

	@Override
	public byte[] buildSetIDProtocol(byte id, int newid)
	{
		return this.buildRegisterProtocol(id, 0x0302, false, newid);
	}

	@Override
	public byte[] buildSaveProtocol(byte id)
	{
		return this.buildRegisterProtocol(id, 0x0300, false, 1);
	}

	@Override
	public byte[] buildResetSystemProtocol(byte id)
	{
		return this.buildRegisterProtocol(id, 0x0504, false, 1);
	}

	@Override
	public byte[] buildMoveFeedbackProtocol(byte id)
	{
		return this.buildRegisterProtocol(id, 0x0201, true, 0);
	}

	@Override
	public byte[] buildTurnFeedbackProtocol(byte id)
	{
		return this.buildRegisterProtocol(id, 0x0203, true, 0);
	}

	@Override
	public byte[] buildRotateFeedbackProtocol(byte id)
	{
		return this.buildRegisterProtocol(id, 0x020B, true, 0);
	}

	@Override
	public byte[] buildSlowProtocol(byte id, boolean isEffectiveFeedback, SlowMove slowCmd)
	{
		// The value written is the ordinal of the SlowMove constant, so reordering SlowMove
		// changes what the gripper receives.
		return this.buildRegisterProtocol(id, 0x010C, isEffectiveFeedback, slowCmd.ordinal());
	}

	@Override
	public byte[] buildPositionProtocol(byte id, boolean isEffectiveFeedback, int position)
	{
		// Position and rotation have separate registers for writing and reading, here 0x0103 and
		// 0x0202. Force, speed and the other settings are read back from the register they are
		// written to.
		return this.buildRegisterProtocol(id, isEffectiveFeedback ? 0x0202 : 0x0103, isEffectiveFeedback, position);
	}

	@Override
	public byte[] buildRotateProtocol(byte id, boolean isEffectiveFeedback, int rotation)
	{
		return this.buildRegisterProtocol(id, isEffectiveFeedback ? 0x0208 : 0x0105, isEffectiveFeedback, rotation);
	}

	@Override
	public byte[] buildForceProtocol(byte id, boolean isEffectiveFeedback, int power)
	{
		return this.buildRegisterProtocol(id, 0x0101, isEffectiveFeedback, power);
	}

	@Override
	public byte[] buildClosingForceProtocol(byte id, boolean isEffectiveFeedback, int closingPower)
	{
		return this.buildRegisterProtocol(id, 0x0102, isEffectiveFeedback, closingPower);
	}

	@Override
	public byte[] buildRotateForceProtocol(byte id, boolean isEffectiveFeedback, int rotatingPower)
	{
		return this.buildRegisterProtocol(id, 0x0108, isEffectiveFeedback, rotatingPower);
	}

	@Override
	public byte[] buildSpeedProtocol(byte id, boolean isEffectiveFeedback, int velocity)
	{
		return this.buildRegisterProtocol(id, 0x0104, isEffectiveFeedback, velocity);
	}

	@Override
	public byte[] buildRotateSpeedProtocol(byte id, boolean isEffectiveFeedback, int angularVelocity)
	{
		return this.buildRegisterProtocol(id, 0x0107, isEffectiveFeedback, angularVelocity);
	}

	@Override
	public byte[] buildRotateResetProtocol(byte id)
	{
		return this.buildRegisterProtocol(id, 0x010B, false, 1);
	}

	@Override
	public byte[] buildRelativeRotateProtocol(byte id, int rotation)
	{
		return this.buildRegisterProtocol(id, 0x0109, false, rotation);
	}

	@Override
	public byte[] buildRotateStopProtocol(byte id)
	{
		return this.buildRegisterProtocol(id, 0x010A, false, 1);
	}

	@Override
	public byte[] buildAngleProtocol(byte id, boolean isEffectiveFeedback, int angle)
	{
		return this.buildRegisterProtocol(id, 0x0106, isEffectiveFeedback, angle);
	}

	@Override
	public byte[] buildMaximumCurrentProtocol(byte id, int maximumCurrent)
	{
		return this.buildRegisterProtocol(id, 0x010E, false, maximumCurrent);
	}

	@Override
	public boolean packageProtocol(byte[] echoByteArray)
	{
		// Accepts any frame of at least 5 bytes whose last two bytes equal the CRC of the rest. A
		// 5-byte exception reply and a 7- or 8-byte normal reply both pass.
		return null != echoByteArray && echoByteArray.length >= 5
				&& Arrays.equals(crc(echoByteArray, echoByteArray.length - 2), Arrays.copyOfRange(echoByteArray, echoByteArray.length - 2, echoByteArray.length));
	}

	@Override
	public int setPackageLength()
	{
		// Eight bytes, the length of every frame this class builds.
		return 8;
	}

	@Override
	public int getPackageLength()
	{
		// A read reply: id, function, byte count, two data bytes and two CRC bytes.
		return 7;
	}

	@Override
	public int exceptionLength()
	{
		// An exception reply: id, function with bit 0x80 set, exception code and two CRC bytes.
		return 5;
	}

	@Override
	public boolean exceptionParse(byte[] echoByteArray)
	{
		// All three tests must pass: a valid CRC, exactly 5 bytes, and the high bit of the
		// function byte. A 7-byte reply is therefore never taken as an exception.
		return this.packageProtocol(echoByteArray) && this.exceptionLength() == echoByteArray.length && 0 != (echoByteArray[1] & 0x80);
	}

	@Override
	public boolean comparePackage(boolean isSend485, byte[] transmitByteArray, byte[] receiveByteArray)
	{
		// The reply must pass its CRC and come from the addressed id. A write sent with isSend485
		// must be echoed byte for byte; otherwise a matching function byte is enough, which an
		// exception reply with bit 0x80 set never has.
		if (!this.packageProtocol(receiveByteArray) || receiveByteArray[0] != transmitByteArray[0]) {
			return false;
		}
		if (isSend485 && WRITE_FUNCTION == transmitByteArray[1]) {
			return Arrays.equals(transmitByteArray, receiveByteArray);
		}
		return receiveByteArray[1] == transmitByteArray[1];
	}

	@Override
	public AbstractPackageData parseGetNormalPackage(byte id, PackageType packageType, byte[] responseByteStream)
	{
		// Exception replies are rejected here even though their CRC is valid, because they carry
		// no data word.
		if (!this.packageProtocol(responseByteStream) || id != responseByteStream[0] || this.exceptionParse(responseByteStream)) {
			return null;
		}
		// 读的回复在第 3 字节起, 写的回复在第 4 字节起
		int offset = (READ_FUNCTION == responseByteStream[1]) ? 3 : 4;
		// The data word is the two bytes at the offset, high byte first. For the read reply 01 03
		// 02 00 05 plus CRC, the offset is 3 and the value is 5.
		return setPackageValue(new AbstractPackageData(id, packageType), byte2Int(Arrays.copyOfRange(responseByteStream, offset, offset + 2), EndianType.BIG_ENDIAN));
	}

	// 按数据包类型设置字段, 两种协议共用
	static AbstractPackageData setPackageValue(AbstractPackageData packageData, int value)
	{
		// Feedback values are shifted by one: register value v picks the enum constant at index v
		// + 1. A value past the end of the enum throws ArrayIndexOutOfBoundsException.
		switch (packageData.packageType) {
		case MOVE_FEEDBACK:
			packageData.feedback = Feedback.values()[value + 1];
			break;
		case TURN_FEEDBACK:
			packageData.turnFeedback = TurnFeedback.values()[value + 1];
			break;
		case ROTATE_FEEDBACK:
			packageData.rotateFeedback = RotateFeedback.values()[value + 1];
			break;
		case INITIALIZE:
			packageData.initialize = value;
			break;
		case ROTATE_INITIALIZE:
			packageData.rotateInitialize = value;
			break;
		case POSITION:
			packageData.intPosition = value;
			break;
		case SPEED:
			packageData.speed = value;
			break;
		case ANGLE:
			packageData.angle = value;
			break;
		case FORCE:
		// CLOSING_FORCE readings go into the same force field as FORCE.
		case CLOSING_FORCE:
			packageData.force = value;
			break;
		case ROTATE:
			// Narrowed to a signed 16-bit value, so 0xFFFF becomes -1, and a 4-byte custom value
			// keeps only its low 16 bits.
			packageData.intRotation = (short) value;
			break;
		case ROTATE_FORCE:
			packageData.rotateForce = value;
			break;
		case ROTATE_SPEED:
			packageData.rotateSpeed = value;
			break;
		case ID:
			// Replaces the id given to the constructor with the register content, which the scan
			// then compares with the id it probed.
			packageData.id = (byte) value;
			break;
		case VERSION:
			// The two raw bytes are kept, high byte first.
			packageData.version = int2Byte(value, 2, EndianType.BIG_ENDIAN);
			break;
		case MODEL_SERIES:
			byte[] model = int2Byte(value, 2, EndianType.BIG_ENDIAN);
			// The loop does not stop at a match, so if several entries hold the same code, the
			// last one in the map's iteration order wins. If no entry matches, this method leaves
			// modelSeries untouched.
			for (Map.Entry<List<byte[]>, ModelSeries> entry : mapModelSeries.entrySet()) {
				for (byte[] code : entry.getKey()) {
					if (Arrays.equals(code, model)) {
						packageData.modelSeries = entry.getValue();
					}
				}
			}
			break;
		default:
			break;
		}
		return packageData;
	}

	@Override
	public boolean parseExceptionPackage(byte id, byte[] responseByteStream)
	{
		// exceptionParse runs first and rejects null and short frames, so byte 0 is only read from
		// a 5-byte frame.
		return this.exceptionParse(responseByteStream) && id == responseByteStream[0];
	}

	@Override
	public ProtocolType getProtocolType()
	{
		return ProtocolType.CUSTOM_MODBUS_RTU;
	}
}
