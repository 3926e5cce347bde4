/*
 * Shows a dialog with the custom progress layout that by default cannot be dismissed with Back or
 * an outside tap, with a variant that can.
 */
package cn.com.renrovan.layout;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

import cn.com.renrovan.R;

/**
 * 加载中对话框
 */
public class MyProgressDialog extends AlertDialog {

	public MyProgressDialog(Context context) {
		super(context);
		// Set in the constructor so every plain show() blocks dismissal until code dismisses it.
		setCancelable(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_progress_dialog);
	}

	/** 可取消的进度框 */
	public void showCancelDialog() {
		// The flag stays true on this instance, so later plain show() calls are cancelable too.
		setCancelable(true);
		show();
	}
}
