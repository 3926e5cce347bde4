/*
 * Dialog announcing a red packet amount, with send and close controls whose handlers the caller
 * sets. The amount string passed in is placed inside a fixed congratulation message in tv_money.
 */
package cn.com.renrovan.layout;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.renrovan.R;

public class RedPacketDialog extends AlertDialog {

	private TextView tv_send, tv_money;
	private ImageView im_close;
	private String red_packet_money;
	private Context context;

	public RedPacketDialog(Context context, String red_packet_money) {
		super(context);
		this.context = context;
		this.red_packet_money = red_packet_money;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_redpacket_dialog);
		setCanceledOnTouchOutside(true);
		initView();
		getWindow().setWindowAnimations(R.style.dialog_anim); // 添加动画
	}

	private void initView() {
		tv_send = (TextView) findViewById(R.id.tv_send);
		im_close = (ImageView) findViewById(R.id.im_close);
		tv_money = (TextView) findViewById(R.id.tv_money);
		// The amount is concatenated as given, so a null amount shows as the text "null".
		tv_money.setText("恭喜获得" + red_packet_money + "元红包");
	}

	/**
	 * The close and send setters use views found in initView, which runs from onCreate on the
	 * first show(), so call them after show().
	 */
	public void setOnCloseListener(
			android.view.View.OnClickListener listener) {
		im_close.setOnClickListener(listener);
	}

	public void setOnSendListener(
			android.view.View.OnClickListener listener) {
		tv_send.setOnClickListener(listener);
	}
}
