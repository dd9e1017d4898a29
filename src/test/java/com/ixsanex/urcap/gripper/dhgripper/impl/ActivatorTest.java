/*
 * Starts an embedded Felix OSGi framework with a new temporary storage folder and calls
 * Activator.start with the framework's context. It then checks that exactly the three node
 * services are registered, compared by id. Felix is stopped in the finally block, with a wait of
 * up to five seconds.
 */
package com.ixsanex.urcap.gripper.dhgripper.impl;

import static org.junit.Assert.assertEquals;

import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.felix.framework.Felix;
import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;

public class ActivatorTest {
	@Test
	@SuppressWarnings("rawtypes")
	public void startRegistersTheThreeNodeServices() throws Exception {
		Map<String, Object> configuration = new HashMap<String, Object>();
		configuration.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("felix").toString());
		Felix felix = new Felix(configuration);
		felix.start();
		try {
			BundleContext context = felix.getBundleContext();
			// Started directly with the system bundle's context rather than installed as a bundle,
			// so its services are registered under the system bundle.
			new Activator().start(context);
			Set<String> ids = new HashSet<String>();
			// A null filter matches every service of that class; the set comparison fails on an
			// extra id as well as on a missing one.
			for (ServiceReference<SwingProgramNodeService> reference : context.getServiceReferences(SwingProgramNodeService.class, null)) {
				ids.add(context.getService(reference).getId());
			}
			assertEquals(new HashSet<String>(Arrays.asList("GripperDetect", "GripperDetectIf", "GripperDetectElse")), ids);
			
			// The scan it started ends before the next test
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if ("GripperScan".equals(thread.getName())) {
					// Joins without a timeout, so the test waits as long as the scan runs.
					thread.join();
				}
			}
		} finally {
			felix.stop();
			felix.waitForStop(5000);
		}
	}
}
