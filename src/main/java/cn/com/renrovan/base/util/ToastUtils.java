/*
 * Shows a short toast with the application context from any thread: it runs at once on the main
 * thread and otherwise posts to the main looper.
 */
package cn.com.renrovan.base.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.com.renrovan.DTApplication;

public class ToastUtils {

	/** 任意线程可调用，在主线程显示 */
	public static void show(final String text) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(DTApplication.getAppContext(), text, Toast.LENGTH_SHORT).show();
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}
}
