/*
 * Dialog showing a title and a tips text, with an agree text button and a close icon. It cancels
 * on outside touch.
 */
package cn.com.renrovan.layout;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.renrovan.R;

public class TipsDialog extends AlertDialog {
	public TipsDialog(Context context, String titleText, String tips) {
		super(context);
		this.titleText = titleText;
		this.context = context;
		this.tips = tips;
	}

	private TextView tv_title, tv_agree;

	private String titleText;
	private Context context;
	private String tips;
	private TextView tv_tips;

	private ImageView im_close;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_tips_dialog);
		initView();
		setCanceledOnTouchOutside(true);
		getWindow().setWindowAnimations(R.style.dialog_anim); // 添加动画
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_agree = (TextView) findViewById(R.id.tv_agree);
		tv_tips = (TextView) findViewById(R.id.tv_tips);
		tv_title.setText(titleText);
		tv_tips.setText(tips);
		im_close = (ImageView) findViewById(R.id.im_close);
	}

	/**
	 * The same listener goes on both the agree button and the close icon, so the handler can tell
	 * them apart only by the View it receives. The views come from initView during onCreate, which
	 * runs on the first show(), so call this after show().
	 */
	public void setYesListener(
			android.view.View.OnClickListener listener) {
		tv_agree.setOnClickListener(listener);
		im_close.setOnClickListener(listener);
	}

}
