/*
 * Installs a process-wide handler for uncaught exceptions. It logs the throwable, with the full
 * stack trace in debug mode or only its string form otherwise. It then forwards the exception to
 * whatever default handler was in place before init.
 */
package cn.com.renrovan;

import android.util.Log;

/**
 * 未捕获异常处理：记录日志后交给系统默认处理
 */
public class AppCrashHandler implements Thread.UncaughtExceptionHandler {
	private static AppCrashHandler instance = new AppCrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private boolean isDebug;

	public static AppCrashHandler getInstance() {
		return instance;
	}

	public void init(boolean isDebug) {
		this.isDebug = isDebug;
		// The check keeps a repeated init from saving this handler as the previous one, which
		// would make uncaughtException call itself.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("AppCrashHandler", isDebug ? Log.getStackTraceString(ex) : String.valueOf(ex));
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
