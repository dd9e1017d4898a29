/*
 * Holds the plugin's shared state in a single instance: the device list, the robot program state
 * and the listeners for changes to that state. startProgramStateWatch starts a daemon thread that,
 * about every 500 ms, opens a new dashboard connection, reads the state and passes it to
 * setProgramState. setProgramState notifies every listener only when the state differs from the
 * last one. The device list is only ever replaced as a whole.
 */
package com.ixsanex.urcap.gripper.dhgripper.impl;

import com.ixsanex.gripper.GripperCommon.CustomUncaughtExceptionHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GripperGlobal {
	private static final Logger LOGGER = LoggerFactory.getLogger(GripperGlobal.class);
	
	private static final GripperGlobal INSTANCE = new GripperGlobal();
	
	private static final int WATCH_INTERVAL = 500;
	
	public enum ProgramState {STOPPED, RUNNING, PAUSED}
	
	public interface NotifyInterface {
		void onProgramStateChanged(ProgramState state);
		
		void onProgramStartup();
	}
	
	public final ReentrantReadWriteLock reentrantReadWriteLock = new ReentrantReadWriteLock();
	
	/**
	 * Copy-on-write, so listeners can be added from any thread while the watch thread iterates
	 * over them.
	 */
	private final List<NotifyInterface> listNotifyInterface = new CopyOnWriteArrayList<NotifyInterface>();
	/**
	 * Volatile, so a reader on another thread sees the latest list that setListAllDevice stored.
	 */
	private volatile List<GripperDevice> listAllDevice = Collections.emptyList();
	private volatile ProgramState programState = ProgramState.STOPPED;
	
	public static GripperGlobal instance() {
		return INSTANCE;
	}
	
	// The series name without "Series", e.g. "PGE"
	public static String modelTanslatedPrefix() {
		return LanguageResource.instance().getTranslatedByKey(GripperPluginInfomation.modelSeries.name()).replace("Series", "");
	}
	
	public void addNotifyInterface(NotifyInterface notifyInterface) {
		this.listNotifyInterface.add(notifyInterface);
	}
	
	public ProgramState getProgramState() {
		return this.programState;
	}
	
	/**
	 * A list already handed out keeps its contents, because a later set builds a new list instead
	 * of changing this one.
	 */
	public List<GripperDevice> getUnmodifiableListAllDevice() {
		return this.listAllDevice;
	}
	
	public void setListAllDevice(List<GripperDevice> listAllDevice) {
		this.listAllDevice = Collections.unmodifiableList(new ArrayList<GripperDevice>(listAllDevice));
	}
	
	// Asks the dashboard server for the program state about every 500 ms
	public void startProgramStateWatch() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				CustomUncaughtExceptionHandler.instance().ActivateUncaughtExceptionHandler();
				while (true) {
					GripperGlobal.this.setProgramState(GripperGlobal.this.readProgramState());
					try {
						Thread.sleep(WATCH_INTERVAL);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}, "ProgramStateWatch");
		// Daemon, so the endless loop does not keep the JVM alive; an interrupt that arrives
		// during the sleep ends the loop.
		thread.setDaemon(true);
		thread.start();
	}
	
	// No answer keeps the last state
	private ProgramState readProgramState() {
		try (Socket socket = new Socket(GripperPluginInfomation.controllerHost, GripperPluginInfomation.dashboardPort)) {
			// A server that accepts the connection but stays silent makes readLine throw a timeout
			// after one second; that timeout is an IOException, so the state is kept.
			socket.setSoTimeout(1000);
			BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			PrintWriter writer = new PrintWriter(socket.getOutputStream(), true);
			// The server greets with one line
			reader.readLine();
			writer.println("programState");
			// String.valueOf turns the null of a closed connection into "null", which matches no
			// prefix and so keeps the last state, as any other unknown answer does.
			String answer = String.valueOf(reader.readLine());
			if (answer.startsWith("PLAYING")) {
				return ProgramState.RUNNING;
			} else if (answer.startsWith("PAUSED")) {
				return ProgramState.PAUSED;
			} else if (answer.startsWith("STOPPED")) {
				return ProgramState.STOPPED;
			}
		} catch (IOException e) {
			LOGGER.debug(e.getMessage());
		}
		return this.programState;
	}
	
	private synchronized void setProgramState(ProgramState state) {
		ProgramState lastState = this.programState;
		if (state == lastState) {
			return;
		}
		this.programState = state;
		for (NotifyInterface notifyInterface : this.listNotifyInterface) {
			notifyInterface.onProgramStateChanged(state);
			// Startup fires only for STOPPED to RUNNING, right after that listener's change
			// callback. Starting from STOPPED, PLAYING gives RUNNING and then startup, while
			// PAUSED to RUNNING gives only RUNNING.
			if (ProgramState.STOPPED == lastState && ProgramState.RUNNING == state) {
				notifyInterface.onProgramStartup();
			}
		}
	}
}
