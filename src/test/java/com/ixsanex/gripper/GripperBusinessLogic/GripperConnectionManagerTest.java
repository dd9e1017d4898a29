/*
 * Runs a scan against the gripper simulator on a local port for two model series. It then follows
 * one found gripper's notifications through a simulated move, a lost connection and a restart of
 * the simulator on the same port. GripperPluginInfomation and GripperGlobal hold shared statics,
 * so the test sets what it needs and empties the device list at the end.
 */
package com.ixsanex.gripper.GripperBusinessLogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixsanex.gripper.GripperProtocol.GripperProtocol;
import com.ixsanex.urcap.gripper.dhgripper.impl.GripperDevice;
import com.ixsanex.urcap.gripper.dhgripper.impl.GripperGlobal;
import com.ixsanex.urcap.gripper.dhgripper.impl.GripperPluginInfomation;

import gripper.GripperSimulator;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

public class GripperConnectionManagerTest
{
	private final List<String> events = new CopyOnWriteArrayList<String>();

	private void await(String event) throws InterruptedException
	{
		// Polls up to 50 times at 100 ms intervals, so each event gets about five seconds before
		// the test fails.
		for (int iter = 0; !this.events.contains(event); iter++) {
			assertTrue("no " + event, iter < 50);
			Thread.sleep(100);
		}
	}

	@Test
	public void scanFindsTheGrippersAndTheirChangesAreNotified() throws Exception
	{
		// Port 0 lets the system pick a free port; the simulator holds grippers with ids 1 and 3
		// and stays silent for other ids, so the scan should find two grippers.
		GripperSimulator simulator = new GripperSimulator(0, 1, 3);
		int port = simulator.serverSocket.getLocalPort();
		GripperPluginInfomation.rs485Port = port;
		try {
			// DH3Series speaks the custom frame
			GripperPluginInfomation.modelSeries = GripperProtocol.ModelSeries.DH3Series;
			GripperConnectionManager.instance().scan();
			assertEquals(2, GripperGlobal.instance().getUnmodifiableListAllDevice().size());
			GripperPluginInfomation.modelSeries = GripperProtocol.ModelSeries.PGESeries;
			GripperConnectionManager.instance().scan();
			List<GripperDevice> list = GripperGlobal.instance().getUnmodifiableListAllDevice();
			assertEquals(2, list.size());
			// The second device found has id 3, so the ids are kept as the simulator reports them
			// rather than renumbered.
			assertEquals(3, list.get(1).gripperAbstractControl.id);

			GripperLogicControl control = list.get(0).gripperAbstractControl;
			control.addNotifyInterface((GripperLogicControl.NotifyInterface) Proxy.newProxyInstance(this.getClass().getClassLoader(),
					new Class<?>[] { GripperLogicControl.NotifyInterface.class }, new InvocationHandler() {
						public Object invoke(Object proxy, Method method, Object[] args)
						{
							// Records the method name and its second argument, e.g.
							// onPositionChanged 500.0.
							GripperConnectionManagerTest.this.events.add(method.getName() + " " + args[1]);
							return null;
						}
					}));
			// In the simulator, writing 300 to 0x0103 sets 0x0202 to max(300, 500) = 500 and
			// 0x0201 to 2. The test expects the control to report these as position 500.0 and
			// GRIPPED.
			simulator.write(1, 0x0103, 300);
			this.await("onPositionChanged 500.0");
			this.await("onGripperMoveStatusChanged GRIPPED");

			simulator.close();
			this.await("onCommunicationStatusChanged EXCEPTION");
			assertTrue(control.occurException());
			// The new simulator uses the same port, so the control can connect again with no
			// change of settings.
			simulator = new GripperSimulator(port, 1, 3);
			this.await("onCommunicationStatusChanged CONNECTED");
		} finally {
			GripperGlobal.instance().setListAllDevice(Collections.<GripperDevice>emptyList());
			simulator.close();
		}
	}
}
