/*
 * Dialog built from layout_newapp_dialog with a send text button and a close icon. It cancels on
 * outside touch, and the caller supplies both click handlers.
 */
package cn.com.renrovan.layout;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.renrovan.R;

public class NewAppDialog extends AlertDialog {

	private TextView tv_send;
	private ImageView im_close;

	public NewAppDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_newapp_dialog);
		setCanceledOnTouchOutside(true);
		initView();
		getWindow().setWindowAnimations(R.style.dialog_anim); // 添加动画
	}

	private void initView() {
		tv_send = (TextView) findViewById(R.id.tv_send);
		im_close = (ImageView) findViewById(R.id.im_close);
	}

	/**
	 * Both setters use views looked up in initView during onCreate, which AlertDialog runs on its
	 * first show(), so call them after show().
	 */
	public void setNoListener(
			android.view.View.OnClickListener listener) {
		im_close.setOnClickListener(listener);
	}

	public void setYesListener(
			android.view.View.OnClickListener listener) {
		tv_send.setOnClickListener(listener);
	}
}
