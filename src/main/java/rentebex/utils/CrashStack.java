/*
 * Installs one shared handler for uncaught exceptions. The handler logs the thread name and the
 * full stack trace, then passes the exception to the handler that was installed before it.
 */
package rentebex.utils;

import android.content.Context;
import android.util.Log;

/**
 * 崩溃堆栈记录：输出未捕获异常的堆栈，再交给原来的处理
 */
public class CrashStack implements Thread.UncaughtExceptionHandler {

	private static CrashStack mInstance;

	private Thread.UncaughtExceptionHandler mDefaultHandler;

	public static CrashStack getInstance() {
		if (mInstance == null) {
			mInstance = new CrashStack();
		}
		return mInstance;
	}

	public void init(Context context) {
		// Skipped when this handler is already installed; without the check a second init would
		// record this handler as its own predecessor, and the hand-off would then recurse without
		// end.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		ZLog.error("崩溃[" + t.getName() + "]：" + Log.getStackTraceString(e));
		// When no handler was installed before, the exception stops after it is logged.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(t, e);
		}
	}
}
