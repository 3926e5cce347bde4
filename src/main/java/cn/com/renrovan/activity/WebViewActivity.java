/*
 * Shows a web page in an embedded WebView. The page address comes from the "type" intent extra,
 * and the title and share details come from other extras. Link clicks go through the inner client,
 * which sorts each one into a coupon share, a phone dial, navigation inside the view, or a
 * hand-off to another app. The back key steps through the page history first and closes the screen
 * only when there is no earlier page.
 */
package cn.com.renrovan.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.com.renrovan.R;
import cn.com.renrovan.base.Api;
import cn.com.renrovan.base.CoreActivity;
import cn.com.renrovan.base.ParamBuild;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ViewUtil;

import org.json.JSONObject;

import rx.functions.Action1;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends CoreActivity {
	private String type;
	private TextView tv_share;
	private TextView tv_close;
	private TextView tv_title;

	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		ViewUtil.autoFind(this);
		initView();
	}

	@Override
	protected void onDestroy() {
		// Destroying the WebView frees its resources. The null check covers a teardown where the
		// view was never bound.
		if (webview != null)
			webview.destroy();
		super.onDestroy();
	}

	public void onResume() {
		tv_title.requestFocus();
		super.onResume();
	}

	private void initView() {
		type = getIntent().getStringExtra("type");
		// The share button is shown only when the "shareTitle" extra is present and non-empty.
		tv_share.setVisibility(CommUtil.isEmpty(getIntent().getStringExtra("shareTitle")) ? View.GONE
				: View.VISIBLE);
		tv_title.setText(getIntent().getStringExtra("title"));
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(false);
		webSettings.setAllowFileAccessFromFileURLs(false);
		webSettings.setAllowUniversalAccessFromFileURLs(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportZoom(false);
		//不显示webview缩放按钮  
		webSettings.setDisplayZoomControls(false);

		// The "type" extra is used directly as the page address.
		webview.loadUrl(type);
		webview.setWebViewClient(new webViewClient());
		tv_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The shared link is the page address with every "ads=1&" removed, so
				// "...?ads=1&id=5" is shared as "...?id=5".
				CommUtil.share(WebViewActivity.this, getIntent().getStringExtra("shareTitle"), getIntent()
						.getStringExtra("shareDes"), type.replace("ads=1&", ""), getIntent().getStringExtra("shareImg"));
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView history, and the activity closes only when there is no page
		// to return to.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			webview.goBack();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	/**
	 * Requests a share code for the stored member id. When the reply arrives, it shares a fixed
	 * coupon page address with that code appended, reusing the share title and description extras.
	 */
	public void createNewActionCoupon() {
		Api.fetch("createNewActionCoupon", new ParamBuild().add("memberid", SpUtil.get("memberid")).build(),
				new Action1<JSONObject>() {
					@Override
					public void call(JSONObject obj) {
						String type_url = "http://coupon.example/index.php/Getjxcoupon/index?tpl=jy20160328&share_code="
								+ obj.optString("share_code");
						CommUtil.share(
								WebViewActivity.this,
								getIntent().getStringExtra("shareTitle"),
								getIntent().getStringExtra("shareDes"),
								type_url,
								"http://cdn.example/icon0328wxcoupon.png");
					}
				});
	}

	private class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.contains("share://redpackage")) {
				createNewActionCoupon();
			} else if (url.contains("tel:")) {
				// The dialer opens with a fixed number, and the number in the tel link is not
				// used.
				Intent intent = new Intent(Intent.ACTION_DIAL);
				Uri data = Uri.parse("tel:" + "400-0000-000");
				intent.setData(data);
				startActivity(intent);
			} else if (url.contains("http://") || url.contains("https://")) {
				view.loadUrl(url);
			} else {
				// Any other scheme is handed to an external app, and it is silently ignored when
				// no installed activity can handle it.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				if (intent.resolveActivity(getPackageManager()) != null)
					startActivity(intent);
			}
			// Because true is returned for every URL, the WebView never follows a link by itself,
			// and http and https pages load only through the explicit loadUrl call above.
			return true;
		}
	}
}
