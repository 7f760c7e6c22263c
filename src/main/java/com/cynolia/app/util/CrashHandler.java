package com.cynolia.app.util;

import android.content.Context;

import com.cynolia.app.domain.LogLevel;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 捕捉程序异常信息: records an uncaught exception in the server log, then hands it on to the
 * handler that was in place before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance;

	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		// The application may start more than once in one process; never hand on to ourselves.
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			mDefaultHandler = current;
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));
		Helper.Log(LogLevel.Err, ex.getClass().getName(), "crash", String.valueOf(ex.getMessage()), trace.toString());
		if (mDefaultHandler != null) {
			try {
				// The log is sent on its own thread; give it a moment before the process ends.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
