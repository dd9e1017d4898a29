/*
 * Scans bus addresses 1 to 8 for grippers, then polls every gripper it found on one background
 * thread that runs without end. scan tells its listeners the scan has started and builds one
 * protocol object from the configured model series. Under GripperGlobal's write lock it reports
 * every old gripper as destroyed, probes each id, reports each new gripper as created and swaps in
 * the new device list. After the lock is released it reports the list change and the end of the
 * scan, then starts the poll thread if none is running. All grippers share one
 * GripperCommunication, whose transmit is synchronized, so probes and polls take turns on the same
 * connection.
 */
package com.ixsanex.gripper.GripperBusinessLogic;

import com.ixsanex.gripper.GripperCommon.CustomUncaughtExceptionHandler;
import com.ixsanex.gripper.GripperCommunicationControl.GripperCommunication;
import com.ixsanex.gripper.GripperProtocol.GripperProtocol;
import com.ixsanex.urcap.gripper.dhgripper.impl.GripperDevice;
import com.ixsanex.urcap.gripper.dhgripper.impl.GripperGlobal;
import com.ixsanex.urcap.gripper.dhgripper.impl.GripperPluginInfomation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// 扫描 RS485 总线上的夹爪, 并不断读取它们的状态
public class GripperConnectionManager
{
	private static final Logger LOGGER = LoggerFactory.getLogger(GripperConnectionManager.class);

	/**
	 * Built eagerly and returned by instance(). The shared GripperCommunication and the single
	 * poll thread belong to it.
	 */
	private static final GripperConnectionManager INSTANCE = new GripperConnectionManager();

	/**
	 * Pause in milliseconds between poll rounds. A round polls every gripper before it sleeps, so
	 * the real period grows with the number of grippers.
	 */
	private static final int UPDATE_INTERVAL = 200;

	public enum ScanStatus
	{
		SCANNING,
		SCANNED
	}

	public interface NotifyInterface
	{
		void onScanStatusChanged(ScanStatus status);

		void onListAllDeviceChanged();

		void onGripperAbstractControlCreate(GripperLogicControl sender);

		void onGripperAbstractControlDestroy(GripperLogicControl sender);
	}

	/**
	 * Copy-on-write, so scan can iterate the listeners while another thread adds one, with no
	 * lock.
	 */
	private final List<NotifyInterface> listNotifyInterface = new CopyOnWriteArrayList<NotifyInterface>();
	private final GripperCommunication gripperCommunication = new GripperCommunication();
	/**
	 * Set once by startUpdate and never cleared, so later scans reuse the same poll thread.
	 */
	private Thread updateThread = null;

	public static GripperConnectionManager instance()
	{
		return INSTANCE;
	}

	public void addNotifyInterface(NotifyInterface notifyInterface)
	{
		this.listNotifyInterface.add(notifyInterface);
	}

	// 查找 id 1 到 8 的夹爪
	public void scan()
	{
		for (NotifyInterface notifyInterface : this.listNotifyInterface) {
			notifyInterface.onScanStatusChanged(ScanStatus.SCANNING);
		}

		GripperProtocol.ModelSeries modelSeries = GripperPluginInfomation.modelSeries;
		// AG95, DH3 and EAG series use the CUSTOM protocol type. Every other series, including a
		// null modelSeries, uses CUSTOM_MODBUS_RTU.
		GripperProtocol gripperProtocol = GripperProtocol.create((GripperProtocol.ModelSeries.AG95Series == modelSeries || GripperProtocol.ModelSeries.DH3Series == modelSeries
				|| GripperProtocol.ModelSeries.EAGSeries == modelSeries) ? GripperProtocol.ProtocolType.CUSTOM : GripperProtocol.ProtocolType.CUSTOM_MODBUS_RTU);

		// Held across the whole teardown and probe. A reader taking the read lock therefore never
		// sees the list half replaced, but it waits for up to eight round trips.
		GripperGlobal.instance().reentrantReadWriteLock.writeLock().lock();
		try {
			for (GripperDevice gripperDevice : GripperGlobal.instance().getUnmodifiableListAllDevice()) {
				for (NotifyInterface notifyInterface : this.listNotifyInterface) {
					notifyInterface.onGripperAbstractControlDestroy(gripperDevice.gripperAbstractControl);
				}
			}

			List<GripperDevice> listDevice = new ArrayList<GripperDevice>();
			// Ids are probed in order, 1 to 8. The loop ends at 8, so the byte counter never comes
			// near its overflow point.
			for (byte id = 1; id <= 8; id++) {
				// A failed transmit returns null. Both protocol classes return null from
				// parseGetNormalPackage for a null reply, so an id that stays silent is skipped.
				byte[] reply = this.gripperCommunication.transmit(gripperProtocol, gripperProtocol.buildConfirmIDProtocol(id), gripperProtocol.getPackageLength());
				GripperProtocol.AbstractPackageData packageData = gripperProtocol.parseGetNormalPackage(id, GripperProtocol.PackageType.ID, reply);
				// For the ID package type, setPackageValue writes the register content into
				// packageData.id. The check therefore requires the gripper to report the id it was
				// probed at.
				if (null != packageData && id == packageData.id) {
					// Every gripper found gets the same protocol object and the same
					// GripperCommunication.
					GripperLogicControl gripperLogicControl = new GripperLogicControl(id, gripperProtocol, this.gripperCommunication);
					listDevice.add(new GripperDevice(gripperLogicControl));
					for (NotifyInterface notifyInterface : this.listNotifyInterface) {
						notifyInterface.onGripperAbstractControlCreate(gripperLogicControl);
					}
				}
			}
			LOGGER.info("scan: " + listDevice.size() + " gripper(s)");
			// The list is replaced even when it is empty. The poll thread reads the new list on
			// its next round.
			GripperGlobal.instance().setListAllDevice(listDevice);
		} finally {
			GripperGlobal.instance().reentrantReadWriteLock.writeLock().unlock();
		}

		// These notices go out only after the write lock is released, so a listener that reads the
		// list is not held up by this scan.
		for (NotifyInterface notifyInterface : this.listNotifyInterface) {
			notifyInterface.onListAllDeviceChanged();
			notifyInterface.onScanStatusChanged(ScanStatus.SCANNED);
		}

		// Only the first call actually starts a thread. Rescans just swap the list the thread
		// iterates.
		this.startUpdate();
	}

	// 第一次扫描后启动读取线程
	private synchronized void startUpdate()
	{
		// The method is synchronized, so two scans finishing at the same time still start at most
		// one thread.
		if (null != this.updateThread) {
			return;
		}
		this.updateThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The handler is installed from inside the poll thread, so an exception escaping
				// update is logged before the thread dies. The thread is not restarted afterwards,
				// because updateThread stays set.
				CustomUncaughtExceptionHandler.instance().ActivateUncaughtExceptionHandler();
				while (true) {
					// The list is fetched again each round without the lock, so a rescan takes
					// effect on the next round.
					for (GripperDevice gripperDevice : GripperGlobal.instance().getUnmodifiableListAllDevice()) {
						gripperDevice.gripperAbstractControl.update();
					}
					try {
						Thread.sleep(UPDATE_INTERVAL);
					} catch (InterruptedException e) {
						// An interrupt during the sleep ends the poll thread for good.
						return;
					}
				}
			}
		}, "GripperUpdate");
		// As a daemon thread, the poll loop never keeps the JVM alive on its own.
		this.updateThread.setDaemon(true);
		this.updateThread.start();
	}
}
