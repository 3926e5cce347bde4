/*
 * Receives WeChat's payment result through its launch intent. The WeChat API object built for the
 * app id dispatches that intent to onReq or onResp, and onResp posts the result code on the RxBus
 * under the onWXPayFinish tag and closes the screen.
 */
package cn.com.renrovan.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.com.renrovan.Constant;
import cn.com.renrovan.base.rxandroid.RxBus;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/** 微信支付结果回调，结果码通过 onWXPayFinish 发给支付页 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The intent is handed over with this activity as the handler, which is how onResp gets
		// called.
		WXAPIFactory.createWXAPI(this, Constant.WX_APP_ID).handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Makes getIntent return the newest intent when an existing instance is reused.
		setIntent(intent);
		WXAPIFactory.createWXAPI(this, Constant.WX_APP_ID).handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// The code is sent as a string, so receivers of onWXPayFinish compare text rather than
		// numbers.
		RxBus.$().post("onWXPayFinish", String.valueOf(resp.errCode));
		// Finishing right after posting keeps this screen from staying in the back stack.
		finish();
	}
}
