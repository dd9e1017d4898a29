/*
 * Registers the three Detect program node services, starts GripperGlobal's program state watch,
 * and runs the first gripper scan on its own named thread. Bundle start therefore does not wait
 * for up to eight bus round trips. The scan thread installs the shared handler, so an exception
 * during the scan is logged.
 */
package com.ixsanex.urcap.gripper.dhgripper.impl;

import com.ixsanex.gripper.GripperBusinessLogic.GripperConnectionManager;
import com.ixsanex.gripper.GripperCommon.CustomUncaughtExceptionHandler;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {
	@Override
	public void start(BundleContext context) {
		context.registerService(SwingProgramNodeService.class, new GripperDetectProgramNodeServiceSwing(), null);
		context.registerService(SwingProgramNodeService.class, new GripperDetectIfProgramNodeServiceSwing(), null);
		context.registerService(SwingProgramNodeService.class, new GripperDetectElseProgramNodeServiceSwing(), null);
		
		GripperGlobal.instance().startProgramStateWatch();
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				CustomUncaughtExceptionHandler.instance().ActivateUncaughtExceptionHandler();
				GripperConnectionManager.instance().scan();
			}
		}, "GripperScan").start();
	}
	
	/**
	 * Nothing is stopped here. The poll thread is a daemon and keeps running until the JVM exits.
	 */
	@Override
	public void stop(BundleContext context) {
	}
}
