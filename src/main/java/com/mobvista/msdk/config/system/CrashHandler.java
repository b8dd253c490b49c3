/*
 * Singleton uncaught-exception handler that appends each crash to a log file and then passes the
 * crash to whichever handler was the default when this class loaded. One of the init methods must
 * set the log file before a crash arrives.
 */
package com.mobvista.msdk.config.system;

import android.content.Context;

import java.io.File;

public class CrashHandler implements Thread.UncaughtExceptionHandler 
{
	private final static CrashHandler sHandler = new CrashHandler();
	private final static Thread.UncaughtExceptionHandler sDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();

	private File mLogFile;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return sHandler;
	}

	/**
	 * 设置日志文件的位置
	 * 
	 * @param context
	 */
	public void init(Context context) {
		// Resolves to the app files directory plus mv/crash.txt.
		mLogFile = new File(context.getFilesDir() + "/" + CrashLogUtil.LOG_FILE_PATH + "/" + CrashLogUtil.LOG_FILE_NAME);
	}

	public void init(File logFile) 
	{
		mLogFile = logFile;
	}

	public void uncaughtException(Thread thread, Throwable throwable) {
		final String CRASH_TAG = "MVCrashHandler";
		
		CrashLogUtil.writeLog(mLogFile, CRASH_TAG, throwable.getMessage(), throwable);

		sDefaultHandler.uncaughtException(thread, throwable);
	}

}
