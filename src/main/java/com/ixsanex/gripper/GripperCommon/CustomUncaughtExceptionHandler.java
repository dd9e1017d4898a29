/*
 * Logs at error level, under the thread's name, any throwable that escapes a thread that installed
 * this single shared handler on itself.
 */
package com.ixsanex.gripper.GripperCommon;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// 记录线程中未捕获的异常
public class CustomUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler
{
	private static final Logger LOGGER = LoggerFactory.getLogger(CustomUncaughtExceptionHandler.class);

	private static final CustomUncaughtExceptionHandler INSTANCE = new CustomUncaughtExceptionHandler();

	public static CustomUncaughtExceptionHandler instance()
	{
		return INSTANCE;
	}

	// 设为当前线程的处理器
	public void ActivateUncaughtExceptionHandler()
	{
		// This only affects the calling thread, so each thread body calls it first, as the scan
		// and poll threads do.
		Thread.currentThread().setUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable)
	{
		LOGGER.error(thread.getName(), throwable);
	}
}
