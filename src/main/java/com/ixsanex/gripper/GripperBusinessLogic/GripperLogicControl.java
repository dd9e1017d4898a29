/*
 * Stands for one gripper on the shared bus and turns polling into change events. Each update call
 * walks a fixed list of ten readings and sends one read request per reading through the shared
 * GripperCommunication. It tracks whether the link is up and passes each parsed reading to
 * notifyValue. notifyValue converts the reading to an enum or Integer and compares it with the
 * last value stored for that reading. Only when the value has changed does it call the one
 * matching listener method. update is called from the manager's poll thread, so listeners run on
 * that thread.
 */
package com.ixsanex.gripper.GripperBusinessLogic;

import com.ixsanex.gripper.GripperCommunicationControl.GripperCommunication;
import com.ixsanex.gripper.GripperProtocol.GripperProtocol;
import com.ixsanex.gripper.GripperProtocol.GripperProtocol.PackageType;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

// 一个夹爪: 读取其状态, 数值变化时通知监听者
public class GripperLogicControl
{
	/**
	 * Built from the protocol's Feedback and TurnFeedback by ordinal. A register value v becomes
	 * the constant at index v + 1, so 1 is ARRIVED, 2 GRIPPED and 3 DROPPED.
	 */
	public enum GripperStatus
	{
		UNDEFINE, MOVING, ARRIVED, GRIPPED, DROPPED
	}

	/**
	 * Built from RotateFeedback by ordinal, shifted by one like the move feedback. Register value
	 * 0 gives ROTATING, 1 ENDROTATION and 2 STOPROTATION.
	 */
	public enum RotateStatus
	{
		UNDEFINE, ROTATING, ENDROTATION, STOPROTATION
	}

	/**
	 * Each callback is called only when its value differs from the one read before.
	 */
	public interface NotifyInterface
	{
		void onCommunicationStatusChanged(GripperLogicControl sender, GripperCommunication.CommunicationStatus status);

		void onGripperMoveStatusChanged(GripperLogicControl sender, GripperStatus status);

		void onGripperRotateStatusChanged(GripperLogicControl sender, RotateStatus status);

		void onGripperTurnStatusChanged(GripperLogicControl sender, GripperStatus status);

		void onPositionChanged(GripperLogicControl sender, float position);

		void onRotateChanged(GripperLogicControl sender, int rotate);

		void onRotateForceChanged(GripperLogicControl sender, int rotateForce);

		void onRotateSpeedChanged(GripperLogicControl sender, int rotateSpeed);

		void onForceChanged(GripperLogicControl sender, int force);

		void onSpeedChanged(GripperLogicControl sender, int speed);

		void onAngleChanged(GripperLogicControl sender, int angle);
	}

	// 每次 update 读取的数据
	private static final PackageType[] UPDATE_PACKAGE_TYPES = { PackageType.MOVE_FEEDBACK, PackageType.TURN_FEEDBACK, PackageType.ROTATE_FEEDBACK,
			PackageType.POSITION, PackageType.FORCE, PackageType.SPEED, PackageType.ANGLE, PackageType.ROTATE, PackageType.ROTATE_FORCE, PackageType.ROTATE_SPEED };

	/**
	 * Bus address found by the scan. Every request is built for it, and every reply must carry it
	 * back.
	 */
	public final byte id;
	public final GripperProtocol gripperProtocol;
	private final GripperCommunication gripperCommunication;

	private final List<NotifyInterface> listNotifyInterface = new CopyOnWriteArrayList<NotifyInterface>();
	// 上次读到的数值
	private final Map<PackageType, Object> mapLastValue = new EnumMap<PackageType, Object>(PackageType.class);
	/**
	 * Starts as CONNECTED to match a gripper that has just answered the scan. A successful first
	 * poll therefore raises no communication event, while a failed first poll does. volatile,
	 * because occurException may be called from threads other than the poller.
	 */
	private volatile GripperCommunication.CommunicationStatus communicationStatus = GripperCommunication.CommunicationStatus.CONNECTED;

	public GripperLogicControl(byte id, GripperProtocol gripperProtocol, GripperCommunication gripperCommunication)
	{
		this.id = id;
		this.gripperProtocol = gripperProtocol;
		this.gripperCommunication = gripperCommunication;
	}

	public void addNotifyInterface(NotifyInterface notifyInterface)
	{
		// A listener registered twice is kept once, so it gets one call per change.
		if (!this.listNotifyInterface.contains(notifyInterface)) {
			this.listNotifyInterface.add(notifyInterface);
		}
	}

	public void removeNotifyInterface(NotifyInterface notifyInterface)
	{
		this.listNotifyInterface.remove(notifyInterface);
	}

	// 最近一次通讯失败
	public boolean occurException()
	{
		// Reflects only the last transmit attempt, not any earlier failures.
		return GripperCommunication.CommunicationStatus.EXCEPTION == this.communicationStatus;
	}

	/**
	 * A call makes up to ten round trips. A null reply, from a timeout or an I/O error, sets
	 * EXCEPTION and ends the round at once; the remaining readings wait for the next call. An
	 * exception reply from the gripper skips only that one reading.
	 */
	public void update()
	{
		for (PackageType packageType : UPDATE_PACKAGE_TYPES) {
			byte[] reply = this.gripperCommunication.transmit(this.gripperProtocol, this.buildReadProtocol(packageType), this.gripperProtocol.getPackageLength());

			GripperCommunication.CommunicationStatus status = (null == reply) ? GripperCommunication.CommunicationStatus.EXCEPTION : GripperCommunication.CommunicationStatus.CONNECTED;
			// Listeners hear only transitions. A run of failed rounds reports EXCEPTION once, and
			// the first good reply after it reports CONNECTED.
			if (status != this.communicationStatus) {
				this.communicationStatus = status;
				for (NotifyInterface notifyInterface : this.listNotifyInterface) {
					notifyInterface.onCommunicationStatusChanged(this, status);
				}
			}
			if (null == reply) {
				return;
			}

			// A Modbus exception reply proves the link is alive, but it holds no value, so no
			// listener hears of it.
			if (this.gripperProtocol.parseExceptionPackage(this.id, reply)) {
				continue;
			}
			GripperProtocol.AbstractPackageData packageData = this.gripperProtocol.parseGetNormalPackage(this.id, packageType, reply);
			// A bad frame, or a reply carrying another id, parses to null and is dropped without a
			// word, while the link still counts as CONNECTED.
			if (null != packageData) {
				this.notifyValue(packageData);
			}
		}
	}

	/**
	 * Reads always pass value 0, which the read form of every builder leaves out of the frame. The
	 * default branch serves ROTATE_SPEED, the last entry of UPDATE_PACKAGE_TYPES.
	 */
	private byte[] buildReadProtocol(PackageType packageType)
	{
		switch (packageType) {
		case MOVE_FEEDBACK:
			return this.gripperProtocol.buildMoveFeedbackProtocol(this.id);
		case TURN_FEEDBACK:
			return this.gripperProtocol.buildTurnFeedbackProtocol(this.id);
		case ROTATE_FEEDBACK:
			return this.gripperProtocol.buildRotateFeedbackProtocol(this.id);
		case POSITION:
			return this.gripperProtocol.buildPositionProtocol(this.id, true, 0);
		case FORCE:
			return this.gripperProtocol.buildForceProtocol(this.id, true, 0);
		case SPEED:
			return this.gripperProtocol.buildSpeedProtocol(this.id, true, 0);
		case ANGLE:
			return this.gripperProtocol.buildAngleProtocol(this.id, true, 0);
		case ROTATE:
			return this.gripperProtocol.buildRotateProtocol(this.id, true, 0);
		case ROTATE_FORCE:
			return this.gripperProtocol.buildRotateForceProtocol(this.id, true, 0);
		default:
			return this.gripperProtocol.buildRotateSpeedProtocol(this.id, true, 0);
		}
	}

	// 数值与上次不同时通知
	private void notifyValue(GripperProtocol.AbstractPackageData packageData)
	{
		PackageType packageType = packageData.packageType;
		Object value;
		switch (packageType) {
		case MOVE_FEEDBACK:
			// The register value v was stored as Feedback.values()[v + 1], so this picks
			// GripperStatus at index v + 1. For example, 0 becomes MOVING and 2 becomes GRIPPED.
			value = GripperStatus.values()[packageData.feedback.ordinal()];
			break;
		case TURN_FEEDBACK:
			value = GripperStatus.values()[packageData.turnFeedback.ordinal()];
			break;
		case ROTATE_FEEDBACK:
			value = RotateStatus.values()[packageData.rotateFeedback.ordinal()];
			break;
		case POSITION:
			// The int is boxed to an Integer here, so equals later compares values, not
			// references.
			value = packageData.intPosition;
			break;
		case FORCE:
			value = packageData.force;
			break;
		case SPEED:
			value = packageData.speed;
			break;
		case ANGLE:
			value = packageData.angle;
			break;
		case ROTATE:
			// intRotation was narrowed to a signed 16-bit value during parsing, so a register
			// value of 0xFFFF arrives here as -1.
			value = packageData.intRotation;
			break;
		case ROTATE_FORCE:
			value = packageData.rotateForce;
			break;
		default:
			value = packageData.rotateSpeed;
			break;
		}
		// put returns the previous value, or null on the first reading of a type. value itself is
		// never null here, so the first reading always notifies, and an unchanged reading returns
		// early.
		if (value.equals(this.mapLastValue.put(packageType, value))) {
			return;
		}

		// The callback is picked by the same packageType that chose the conversion above, so each
		// cast matches the type stored for it.
		for (NotifyInterface notifyInterface : this.listNotifyInterface) {
			switch (packageType) {
			case MOVE_FEEDBACK:
				notifyInterface.onGripperMoveStatusChanged(this, (GripperStatus) value);
				break;
			case TURN_FEEDBACK:
				notifyInterface.onGripperTurnStatusChanged(this, (GripperStatus) value);
				break;
			case ROTATE_FEEDBACK:
				notifyInterface.onGripperRotateStatusChanged(this, (RotateStatus) value);
				break;
			case POSITION:
				notifyInterface.onPositionChanged(this, (Integer) value);
				break;
			case FORCE:
				notifyInterface.onForceChanged(this, (Integer) value);
				break;
			case SPEED:
				notifyInterface.onSpeedChanged(this, (Integer) value);
				break;
			case ANGLE:
				notifyInterface.onAngleChanged(this, (Integer) value);
				break;
			case ROTATE:
				notifyInterface.onRotateChanged(this, (Integer) value);
				break;
			case ROTATE_FORCE:
				notifyInterface.onRotateForceChanged(this, (Integer) value);
				break;
			default:
				notifyInterface.onRotateSpeedChanged(this, (Integer) value);
				break;
			}
		}
	}
}
