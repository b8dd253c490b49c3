/*
 * Appends crash records to a text file. Each record is a timestamped header line, then the
 * throwable's stack trace, then a blank-line separator. All I/O errors are swallowed.
 */
package com.mobvista.msdk.config.system;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CrashLogUtil {

	public static final String LOG_FILE_NAME = "crash.txt";
	public static final String LOG_FILE_PATH = "mv";
	public static final String DIVISION = "\n\n\n";

	/**
	 * SimpleDateFormat is shared and not thread-safe; writeLog is synchronized, which serializes
	 * its use here.
	 */
	private static final SimpleDateFormat timeFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());

	public static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException ignore) {
		}
	}

	public static synchronized void writeLog(File logFile, String tag,
			String msg, Throwable tr) {
		// Parent directories and the file are created first, and FileWriter opens in append mode,
		// so earlier records are kept.
		logFile.getParentFile().mkdirs();
		if (!logFile.exists()) {
			try {
				logFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		String stringTime = timeFormat.format(Calendar.getInstance().getTime());
		synchronized (logFile) {
			FileWriter fileWriter = null;
			BufferedWriter bufferedWriter = null;
			PrintWriter writer = null;
			try {
				fileWriter = new FileWriter(logFile, true);
				bufferedWriter = new BufferedWriter(fileWriter);
				writer = new PrintWriter(fileWriter);
				bufferedWriter.append(stringTime).append(" ").append("E").append('/')
						.append(tag).append(" ").append(msg).append('\n');
				// The header is flushed before the stack trace because both writers share
				// fileWriter; without this flush the trace could land ahead of the header.
				bufferedWriter.flush();
				tr.printStackTrace(writer);
				writer.flush();
				bufferedWriter.append(DIVISION);
				bufferedWriter.flush();
				
				fileWriter.flush();
			} catch (IOException e) {
			} finally {
				closeQuietly(fileWriter);
				closeQuietly(bufferedWriter);
				closeQuietly(writer);
			}
		}
	}
}
