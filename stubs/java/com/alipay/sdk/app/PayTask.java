// Stand-in for the Alipay SDK (a payment app): every payment is cancelled; only a test may change answer.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	public static volatile String answer = "resultStatus={6001};memo={用户中途取消};result={}";

	public PayTask(Activity activity) {
	}

	/**
	 * Returns answer without showing Alipay's payment screen.
	 */
	public String pay(String payInfo) {
		return answer;
	}
}
