/*
 * Confirmation dialog with a title, a tip line and yes/no text buttons. The back key does nothing,
 * and touching outside cancels it unless the no listener is set to null after showing.
 */
package cn.com.renrovan.layout;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import cn.com.renrovan.R;

public class ConfigDialog extends AlertDialog {
	public ConfigDialog(Context context, String titleText) {
		super(context);
		this.titleText = titleText;
		this.context = context;
	}

	/**
	 * The two-argument constructor leaves tipText as "", so the tip line shows empty text.
	 */
	public ConfigDialog(Context context, String titleText, String tipText) {
		super(context);
		this.titleText = titleText;
		this.tipText = tipText;
		this.context = context;
	}

	private TextView title, tip, loginoffno, loginoffyes;

	private String titleText;
	private String tipText = "";
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_config_dialog);
		initView();
		setCanceledOnTouchOutside(true);
		getWindow().setWindowAnimations(R.style.dialog_anim); // 添加动画
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title);
		tip = (TextView) findViewById(R.id.tip);
		title.setText(titleText);
		tip.setText(tipText);
		loginoffyes = (TextView) findViewById(R.id.loginoffyes);
		loginoffno = (TextView) findViewById(R.id.loginoffno);
	}

	// 屏蔽返回键
	@Override
	public void onBackPressed() {
	}

	/**
	 * A null listener turns off cancel-on-outside-touch instead of attaching a handler, which
	 * leaves no outside-touch or back-key way to close. onCreate sets that flag to true, so the
	 * null case only sticks after show(). A non-null listener needs the view from initView, so it
	 * too must be set after show().
	 */
	public void setNoListener(
			android.view.View.OnClickListener loginoffListener) {
		if (loginoffListener == null) {
			setCanceledOnTouchOutside(false);
		} else {
			loginoffno.setOnClickListener(loginoffListener);
		}
	}

	public void setYesListener(
			android.view.View.OnClickListener loginoffYesListene) {
		loginoffyes.setOnClickListener(loginoffYesListene);
	}
}
