/*
 * Points the program state watch at a local dashboard server, changes that server's answer and
 * checks the events GripperGlobal sends in response. The watch thread and the listener stay on the
 * shared instance after the test ends.
 */
package com.ixsanex.urcap.gripper.dhgripper.impl;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

import polyscope.DashboardServer;

public class GripperGlobalTest {
	private final List<String> events = new CopyOnWriteArrayList<String>();
	
	/**
	 * Waits until count events have arrived or about five seconds have passed, and never fails by
	 * itself; the final assert catches a missing event.
	 */
	private void await(int count) throws InterruptedException {
		for (int iter = 0; iter < 50 && this.events.size() < count; iter++) {
			Thread.sleep(100);
		}
	}
	
	@Test
	public void watchFollowsTheDashboardServer() throws Exception {
		DashboardServer dashboardServer = new DashboardServer(0);
		GripperPluginInfomation.dashboardPort = dashboardServer.serverSocket.getLocalPort();
		GripperGlobal.instance().addNotifyInterface(new GripperGlobal.NotifyInterface() {
			public void onProgramStateChanged(GripperGlobal.ProgramState state) {
				GripperGlobalTest.this.events.add(state.name());
			}
			
			public void onProgramStartup() {
				GripperGlobalTest.this.events.add("startup");
			}
		});
		GripperGlobal.instance().startProgramStateWatch();
		
		// The watch reads this answer on its next poll; coming from the initial STOPPED, PLAYING
		// gives two events, RUNNING and startup.
		dashboardServer.programState = "PLAYING";
		this.await(2);
		assertEquals(GripperGlobal.ProgramState.RUNNING, GripperGlobal.instance().getProgramState());
		dashboardServer.programState = "PAUSED";
		this.await(3);
		dashboardServer.programState = "STOPPED";
		this.await(4);
		// Without an answer the state stays
		dashboardServer.serverSocket.close();
		// About two poll intervals pass with the server closed, and no event may be added during
		// them.
		Thread.sleep(1000);
		assertEquals(Arrays.asList("RUNNING", "startup", "PAUSED", "STOPPED"), this.events);
	}
}
