/*
 * Defines the protocol layer for a gripper. The static create factory returns either a
 * custom-frame implementation or a custom Modbus RTU implementation. Each implementation supplies
 * the abstract builders, which turn a device id and command arguments into a request byte array,
 * and the parsers, which check replies and fill an AbstractPackageData. The static int2Byte and
 * byte2Int helpers convert between int values and byte arrays in a chosen byte order. Class
 * initialization switches on a custom uncaught exception handler and fills the shared
 * mapModelSeries table once, according to the software version read at that moment.
 */
package com.ixsanex.gripper.GripperProtocol;

import com.ixsanex.gripper.GripperCommon.CustomUncaughtExceptionHandler;
import com.ixsanex.gripper.GripperCommon.MiscellaneousUtility;
import com.ixsanex.urcap.gripper.dhgripper.impl.GripperPluginInfomation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class GripperProtocol
{
	private static final Logger LOGGER = LoggerFactory.getLogger(GripperProtocol.class);

	/**
	 * Runs when the class is first initialized, after LOGGER and before mapModelSeries. Because
	 * creating a subclass instance initializes this class first, the handler is active before
	 * create returns any protocol.
	 */
	static
	{	
		CustomUncaughtExceptionHandler.instance().ActivateUncaughtExceptionHandler();
	}
	
	/**
	 * int2Byte and byte2Int check only for BIG_ENDIAN, so any other value, null included, is
	 * handled as little-endian.
	 */
	public enum EndianType  // 定义一个枚举类型
	{	 
	    LITTLE_ENDIAN, BIG_ENDIAN	// 枚举值: 大端/小端  
	}
	
	/**
	 * Each constant selects one concrete subclass in create.
	 */
	public enum ProtocolType
	{
		CUSTOM,
		CUSTOM_MODBUS_RTU
	}
	
	/**
	 * Builds a new implementation object on every call and caches nothing. A null protocolType
	 * throws NullPointerException at the switch. A constant without a case is only logged, and the
	 * method then returns null.
	 */
	public static final GripperProtocol create(ProtocolType protocolType)
	{
		GripperProtocol gripperProtocol = null;
		
		switch(protocolType){
		case CUSTOM_MODBUS_RTU:
			gripperProtocol = new GripperCustomModbusRTUProtocol();
			break;
		case CUSTOM:
			gripperProtocol = new GripperCustomProtocol();
			break;
		default:
			LOGGER.error("default:" + protocolType);
			break;			
		}
		
		return gripperProtocol;
	}

	// 将 Int32 转换为 Byte[]
	public static byte[] int2Byte(int value, int byteLength, final EndianType endianType) 
	{
		// Stays null when byteLength is zero or negative, so callers get null rather than an
		// exception and must check it before use.
		byte[] byteStream = null;

		// 安全性检测
		if (byteLength <= 0) {
			LOGGER.error("byteLength <= 0"); // 输出错误信息
		} else {
			byteStream = new byte[byteLength];
			// Big-endian fills from the last index backward so the lowest byte lands at the end.
			// For value 0x1234 and byteLength 2, the loop sets index 1 to 0x34 and index 0 to
			// 0x12, giving {0x12, 0x34}, while the little-endian branch gives {0x34, 0x12}.
			if (EndianType.BIG_ENDIAN == endianType) {
				for (int iter = byteLength - 1; iter >= 0; iter--) {
					// Only the low byteLength bytes of value are kept, so with byteLength 1 the
					// value 0x1234 becomes {0x34}.
					byteStream[iter] = (byte) ((value >> 8 * (byteLength - 1 - iter)) & 0xFF);
				}
			} else {
				for (int iter = 0; iter < byteLength; iter++) {
					byteStream[iter] = (byte) ((value >> 8 * iter) & 0xFF);
				}
			}
		}

		return byteStream;
	} 


    // byteStream 占用的字节数少于 4 个时，需要多个 0 对齐，即 byteStream 的内容放在返回值value 的低位
	public static int byte2Int(byte[] byteStream, final EndianType endianType) 
	{
	    // value stays 0 for a null array, an array longer than four bytes or an empty array, so an
	    // error returns the same result as a genuine zero reading.
	    int value = 0; 

	    // 安全性检测
	    if (null == byteStream) {
	        LOGGER.error("null == byteStream"); // 输出错误信息
	    } else if (byteStream.length > 4) {
	        LOGGER.error("byteStream.length > 4");// 输出错误信息
	        LOGGER.error("byteStream.length:" + byteStream.length);
	    } else {
	        for (int iter = 0; iter < byteStream.length; iter++) {
	        	// Masking with 0xFF stops sign extension, since byte 0x80 would otherwise widen to
	        	// 0xFFFFFF80 and set every high bit of value.
	        	int tmp = (0x000000FF & byteStream[iter]);
				// Shorter arrays land in the low bits. {0x12, 0x34} gives 0x1234 big-endian,
				// because the first byte is shifted by 8, and 0x3412 little-endian. A four-byte
				// array whose most significant byte has its top bit set produces a negative int.
				if (EndianType.BIG_ENDIAN == endianType) {
					value |= ((tmp) << (8 * (byteStream.length - 1 - iter)));
				} else {
					value |= ((tmp) << (8 * iter));
				}
	        } 
	    } 
	    
	    return value;
	}

	// 建立通讯的数据包
	public abstract byte[] buildProtocolEmptyByte(boolean isEffectiveFeedback);	

	public abstract byte[] buildIDProtocol();
	// 作用是确认当前的ID
	public abstract byte[] buildConfirmIDProtocol(byte id);

	public abstract byte[] buildModelProtocol(byte id);

	public abstract byte[] buildVersionProtocol(byte id);

	public abstract byte[] buildEmergencyOpen(byte id);

	public abstract byte[] buildEmergencyClose(byte id);
	// 用于初始化的命令
	public abstract byte[] buildInitializeProtocol(byte id, boolean isEffectiveFeedback);
	// this func used to get rotate initialize State,用于旋转初始化
	public abstract byte[] buildGetRotateInitializeProtocol(byte id);
	public abstract byte[] buildSetIDProtocol(byte id,int newid);
	
	public abstract byte[] buildSaveProtocol(byte id);
	
	public abstract byte[] buildResetSystemProtocol(byte id);
	
	public abstract byte[] buildMoveFeedbackProtocol(byte id);

	public abstract byte[] buildTurnFeedbackProtocol(byte id);

	public abstract byte[] buildRotateFeedbackProtocol(byte id);
	
	public abstract byte[] buildSlowProtocol(byte id, boolean isEffectiveFeedback, SlowMove slowCmd);

	public enum SlowMove 
	{
	    SLOW_OPEN, SLOW_CLOSE, SLOW_STOP
	};

	public abstract byte[] buildPositionProtocol(byte id, boolean isEffectiveFeedback, int position);

	public abstract byte[] buildRotateProtocol(byte id, boolean isEffectiveFeedback, int rotation);

	public abstract byte[] buildForceProtocol(byte id, boolean isEffectiveFeedback, int power);

	public abstract byte[] buildClosingForceProtocol(byte id, boolean isEffectiveFeedback, int closingPower);

	public abstract byte[] buildRotateForceProtocol(byte id, boolean isEffectiveFeedback, int rotatingPower);

	public abstract byte[] buildSpeedProtocol(byte id, boolean isEffectiveFeedback, int velocity);

	public abstract byte[] buildRotateSpeedProtocol(byte id, boolean isEffectiveFeedback, int angularVelocity);

	// reset the rotating axis
	public abstract byte[] buildRotateResetProtocol(byte id);

	// Relative rotation
	public abstract byte[] buildRelativeRotateProtocol(byte id, int rotation);

	public abstract byte[] buildRotateStopProtocol(byte id);

	// 角度读写
	public abstract byte[] buildAngleProtocol(byte id, boolean isEffectiveFeedback, int angle);
	//电流指令输出
	public abstract byte[] buildMaximumCurrentProtocol(byte id, int maximumCurrent);
	///////////////////////////////////////////////////////////////////////////////////////////////
	// 解析从机返回的数据包

	public abstract boolean packageProtocol(byte [] echoByteArray);
	
	public abstract int setPackageLength();
	
	public abstract int getPackageLength();
	
	public abstract int exceptionLength();

	public abstract boolean exceptionParse(byte [] echoByteArray);
	
	public abstract boolean comparePackage(boolean isSend485, byte [] transmitByteArray, byte [] receiveByteArray);
	
	// 解析第三方设备的回复信息
	public class AbstractPackageData
	{
		/**
		 * AbstractPackageData is an inner, non-static class, so it can only be created through an
		 * existing GripperProtocol instance, for example inside a subclass parser. Only
		 * packageType is final; id and every reading field are public and are assigned directly by
		 * whatever code parses the reply.
		 */
		public AbstractPackageData(byte id, PackageType packageType)
		{
			this.id = id;
			this.packageType = packageType;
		}
		
		// 输出
		public String toString()
		{
			// Builds one labelled line per field, except id, which is printed without a label.
			// turnFeedback and rotateFeedback are not included. version is rendered through
			// MiscellaneousUtility.convertHexBinary.
			String string = new String();
			
			string += "\n"; 
			string += "packageType:" + packageType; 
			string += "\n"; 
			string += "" + id;
			string += "\n"; 
			string += "version:" + MiscellaneousUtility.convertHexBinary(version);
			string += "\n";				 	
			string += "modelSeries:" + modelSeries;
			string += "\n"; 
			string += "feedback:" + feedback;
			string += "\n";
			string += "initialize:" + initialize;
			string += "\n";
			string += "force:" + force;
			string += "\n";
			string += "position:" + intPosition;
			string += "\n"; 
			string += "speed:" + speed;
			string += "\n"; 
			string += "angle:" + angle;
			string += "\n"; 
			string += "rotateInitialize:" + rotateInitialize;
			string += "\n"; 
			string += "rotateForce:" + rotateForce;
			string += "\n"; 
			string += "rotation:" + intRotation;
			string += "\n"; 
			string += "rotateSpeed:" + rotateSpeed;
			string += "\n"; 
			
			return string;
		}
		
		// 数据包
		public final PackageType packageType;
		// 设备地址
		public byte id;
		// 版本号
		public byte[] version; 
		// 产品系列
		public ModelSeries modelSeries = ModelSeries.UNDEFINE;

		/**
		 * The feedback fields start at UNDEFINE and the int readings below start at -1, and they
		 * keep these starting values unless a parser assigns them.
		 */
		public Feedback feedback = Feedback.UNDEFINE;
		public TurnFeedback turnFeedback = TurnFeedback.UNDEFINE;
		public RotateFeedback rotateFeedback = RotateFeedback.UNDEFINE;

		public int initialize = -1;				
		public int force = -1;
		public int intPosition = -1;

		public int speed = -1;

		public int angle = -1;
		
		public int rotateInitialize = -1;
		public int rotateForce = -1;
		public int intRotation = -1;
		//角速度
		public int rotateSpeed = -1;
	}
	
	public abstract AbstractPackageData parseGetNormalPackage(byte id, PackageType packageType, byte[] responseByteStream);
	
	public abstract boolean parseExceptionPackage(byte id, byte[] responseByteStream);	

	public abstract ProtocolType getProtocolType();
	
	/**
	 * Each parsed AbstractPackageData keeps one of these values as its final packageType, the same
	 * value passed to parseGetNormalPackage.
	 */
	public enum PackageType
	{
		UNDEFINE,
		UNACTIVATE_FEEDBACK,
		MOVE_FEEDBACK,
		TURN_FEEDBACK,
		ROTATE_FEEDBACK,
		
		EMEGENCY_OPEN,
		EMEGENCY_CLOSE,
		INITIALIZE,
		ROTATE_INITIALIZE,
		POSITION,
		SPEED,
		ANGLE,
		FORCE,
		CLOSING_FORCE,
		ROTATE,	
		ROTATE_FORCE,
		ROTATE_SPEED,		
		MODEL_SERIES,
		ID,		
		
		VERSION,
	}
	
	// 产品系列
	public static enum ModelSeries 
	{
		UNDEFINE,

	    AG95Series,
	    DH3Series,
		PGCSeries,
		PGESeries,
	    CGCSeries,
	    CGISeries,
		PGISeries,
	    CGESeries,
		RGISeries,

	    EAGSeries,
	    ECGSeries,
		EIGSeries,
		ERGSeries,
	};	
	
	// 添加映射
	@SuppressWarnings("serial")
	public static final Map<List<byte[]>, ModelSeries> mapModelSeries = new HashMap<List<byte[]>, ModelSeries>() {
		{
			// The table depends on GripperPluginInfomation.softwareVersion as read during this
			// class's initialization. NORMAL adds entries for the nine series without the E
			// prefix, EFFECTO adds the four E-prefixed series, and TEST adds nothing, leaving the
			// map empty. Changing softwareVersion later does not rebuild the map, so it must be
			// set before GripperProtocol is first used.
			if(GripperPluginInfomation.softwareVersion == SoftwareVersion.NORMAL)
			{
				// Each entry's key list is an anonymous ArrayList subclass filled by its own
				// instance initializer before put stores it, and UNDEFINE is never used as a
				// value.
				put(new ArrayList<byte[]>() {

					{
						add(new byte[] { });
						add(new byte[] { });
					}

				}, ModelSeries.DH3Series);

				put(new ArrayList<byte[]>() {

					{
						add(new byte[] { 0x00, 0x00 });
						add(new byte[] { });
						add(new byte[] { });
						add(new byte[] { 0x02, 0x02 });
						add(new byte[] { 0x02, 0x03 });
						add(new byte[] { 0x02, 0x04 });
						add(new byte[] { 0x02, 0x05 });
						add(new byte[] { 0x02, 0x06 });
						add(new byte[] { 0x02, 0x07 });
						add(new byte[] { });
						add(new byte[] { });
						add(new byte[] { });
						add(new byte[] { 0x03, 0x03 });
						add(new byte[] { 0x03, 0x04 });
						add(new byte[] { 0x03, 0x05 });
						add(new byte[] { 0x03, 0x06 });
						add(new byte[] { 0x03, 0x07 });
					}

				}, ModelSeries.AG95Series);

				put(new ArrayList<byte[]>() {

					{
						add(new byte[] {});
						add(new byte[] {});
						add(new byte[] {});
						add(new byte[] { (byte)0xA1, (byte)0x10 });
					}

				}, ModelSeries.PGCSeries);

				put(new ArrayList<byte[]>() {

					{
						add(new byte[] {});
						add(new byte[] {});
						add(new byte[] {});
						add(new byte[] {});
						add(new byte[] {});
						add(new byte[] {});
						add(new byte[] {});
						add(new byte[] {});
						add(new byte[] {});
						add(new byte[] {});
						add(new byte[] {});
						add(new byte[] {});
						add(new byte[] {});
						add(new byte[] {});
						add(new byte[] {});
						add(new byte[] {});
						add(new byte[] { (byte)0xA0, (byte)0x00 });
						add(new byte[] { (byte)0xA0, (byte)0x10 });
						add(new byte[] { (byte)0xA0, (byte)0x20 });
						add(new byte[] { (byte)0xA0, (byte)0x30 });
						add(new byte[] { (byte)0xA0, (byte)0x40 });
						add(new byte[] { (byte)0xA0, (byte)0x50 });
					}

				}, ModelSeries.PGESeries);


				put(new ArrayList<byte[]>() {

					{
						add(new byte[] {});
						add(new byte[] {});
						add(new byte[] {});
						add(new byte[] {});
						add(new byte[] {});
						add(new byte[] {});
						add(new byte[] {});
						add(new byte[] {});
						add(new byte[] {});
						add(new byte[] {});
						add(new byte[] {});
						add(new byte[] { (byte)0xA2, (byte)0x10 });
					}

				}, ModelSeries.PGISeries);

				put(new ArrayList<byte[]>() {

					{
						add(new byte[] {});
					}

				}, ModelSeries.CGCSeries);

				put(new ArrayList<byte[]>() {

					{
						add(new byte[] {});
						add(new byte[] {});
						add(new byte[] {});
						add(new byte[] {});
						add(new byte[] {});
						add(new byte[] {});
						add(new byte[] {});
						add(new byte[] {});
						add(new byte[] {});
						add(new byte[] {});
						add(new byte[] {});
						add(new byte[] {});
						add(new byte[] {});
						add(new byte[] {});
					}

				}, ModelSeries.RGISeries);

				put(new ArrayList<byte[]>() {

					{
						add(new byte[] {});
						add(new byte[] {});
						add(new byte[] {});
					}

				}, ModelSeries.CGISeries);
				
				put(new ArrayList<byte[]>() {

					{
						add(new byte[] {(byte)0xF0, 0x00});
						add(new byte[] {});
					}

				}, ModelSeries.CGESeries);
			}
			else if(GripperPluginInfomation.softwareVersion == SoftwareVersion.EFFECTO)
			{
				// The EAGSeries list reuses the two-byte codes of the NORMAL AG95Series list, in
				// the same order.
				put(new ArrayList<byte[]>() {

					{
						add(new byte[] { 0x00, 0x00 });
						add(new byte[] { });
						add(new byte[] { 0x02, 0x02 });
						add(new byte[] { 0x02, 0x03 });
						add(new byte[] { 0x02, 0x04 });
						add(new byte[] { 0x02, 0x05 });
						add(new byte[] { 0x02, 0x06 });
						add(new byte[] { 0x02, 0x07 });
						add(new byte[] { });
						add(new byte[] { });
						add(new byte[] { 0x03, 0x03 });
						add(new byte[] { 0x03, 0x04 });
						add(new byte[] { 0x03, 0x05 });
						add(new byte[] { 0x03, 0x06 });
						add(new byte[] { 0x03, 0x07 });
					}

				}, ModelSeries.EAGSeries);
				
				put(new ArrayList<byte[]>() {

					{
						add(new byte[] {});
						add(new byte[] {});
						add(new byte[] {});
						add(new byte[] {});
					}

				}, ModelSeries.ECGSeries);
				
				put(new ArrayList<byte[]>() {

					{
						add(new byte[] {});
						add(new byte[] {});
						add(new byte[] {});
						add(new byte[] {});
						add(new byte[] {});
						add(new byte[] {});						
						add(new byte[] {});
						add(new byte[] {});
						add(new byte[] {});
						add(new byte[] {});						
						add(new byte[] {});
						add(new byte[] {});
						add(new byte[] {});
						add(new byte[] {});						
						add(new byte[] {});
						add(new byte[] {});
						add(new byte[] {});
						add(new byte[] {});						
						add(new byte[] {});
						add(new byte[] {});
						add(new byte[] {});
						add(new byte[] {});						
						add(new byte[] {});
						add(new byte[] {});
						add(new byte[] {(byte)0xf0, 0x00});
						add(new byte[] {});
					}

				}, ModelSeries.EIGSeries);

				put(new ArrayList<byte[]>() {

					{
						add(new byte[] {});
						add(new byte[] {});
						add(new byte[] {});
						add(new byte[] {});
						add(new byte[] {});
						add(new byte[] {});						
						add(new byte[] {});
						add(new byte[] {});
						add(new byte[] {});
						add(new byte[] {});						
						add(new byte[] {});
						add(new byte[] {});
						add(new byte[] {});
						add(new byte[] {});	
					}

				}, ModelSeries.ERGSeries);
			}
		}
	};	

	/**
	 * Feedback, TurnFeedback and RotateFeedback each begin with UNDEFINE, which is the value
	 * AbstractPackageData assigns before any reply is parsed.
	 */
	public static enum Feedback 
	{
		UNDEFINE,
		MOVING, ARRIVED, GRIPPED, DROPPED
	};

	public static enum TurnFeedback 
	{
		UNDEFINE,
		TURNING, ARRIVED, GRIPPED, DROPPED
	};

	public static enum RotateFeedback 
	{
		UNDEFINE,
		ROTATING, ENDROTATION, STOPROTATION
	}; 
	
	// 软件版本
	public static enum SoftwareVersion
	{
		NORMAL,
		EFFECTO,
		TEST,
	}
}
