/*
 * Shows a dialog with a title, a WebView loading the given URL, an agree text button and a close
 * icon. The caller attaches the click handlers for agree and close.
 */
package cn.com.renrovan.layout;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.renrovan.R;

public class AgreementDialog extends AlertDialog {
	private String url = "";

	public AgreementDialog(Context context, String titleText, String url) {
		super(context);
		this.titleText = titleText;
		this.context = context;
		this.url = url;
	}

	private TextView tv_title, tv_agree;

	private String titleText;
	private Context context;
	private WebView wv_agreement;
	private ImageView im_close;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_agreement_dialog);
		// initView must follow setContentView, because findViewById finds nothing before the
		// layout is set. The URL is loaded at that point, not in the constructor.
		initView();
		setCanceledOnTouchOutside(true);
		getWindow().setWindowAnimations(R.style.dialog_anim); // 添加动画
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_agree = (TextView) findViewById(R.id.tv_agree);
		tv_title.setText(titleText);
		wv_agreement =  (WebView) findViewById(R.id.wv_agreement);
		im_close = (ImageView) findViewById(R.id.im_close);
		wv_agreement.loadUrl(url);
	}

	/**
	 * Both listener setters use views looked up in initView, which runs from onCreate. An
	 * AlertDialog runs onCreate on its first show(), so call these after show().
	 */
	public void setYesListener(
			android.view.View.OnClickListener listener) {
		tv_agree.setOnClickListener(listener);
	}
	
	public void setNoListener(android.view.View.OnClickListener listener) {
		im_close.setOnClickListener(listener);
	}

}
