/*
 * Verifies the user's phone with an SMS code before they set a withdrawal password. getCode starts
 * a 60-second countdown on mHandler and requests a code for the phone number stored in SpUtil,
 * which is also shown in the tip. An SmsObserver registered on the SMS content provider gets
 * et_code and the same handler. verifySmscode sends the entered code, stores the returned token
 * under "token", opens SetKitingPassActivity and finishes. onDestroy clears every pending handler
 * message and unregisters the observer, so neither the countdown nor the SMS watch outlives the
 * activity.
 */
package cn.com.renrovan.activity.driver.account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.renrovan.AppCache;
import cn.com.renrovan.R;
import cn.com.renrovan.base.Api;
import cn.com.renrovan.base.CoreActivity;
import cn.com.renrovan.base.FetchListener;
import cn.com.renrovan.base.receiver.SmsObserver;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.MD5Tools;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ToastUtils;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.beans.Param;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class AuthCodeActivity extends CoreActivity implements OnClickListener{

	/**
	 * Held so the anonymous callbacks can start activities from this screen.
	 */
	private Activity context;
	private TextView tv_back,tv_getcode,tv_tip,tv_next;
	private EditText et_code;
	/**
	 * Countdown state shared by every tick of runNumberDown; the final tick sets it back to 60 so
	 * the next request starts a full countdown.
	 */
	private int secondsLeft=60;
	/**
	 * Created on the main thread, so the countdown ticks and the SmsObserver can update views
	 * directly.
	 */
	private Handler mHandler = new Handler();
	private SmsObserver smsObserver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authcode);
		ViewUtil.autoFind(this);
		initView();
	}
	private void initView() {
		context=this;
		setClickViews(Arrays.asList(tv_back,tv_next,tv_getcode), this);
		CommUtil.CheckEdit(et_code, tv_next, 4);
		tv_tip.setText("向"+SpUtil.get("phone")+"发送一条短信验证码，请查看并输入");
		smsObserver = new SmsObserver(et_code, mHandler);
		// The true argument is notifyForDescendants, so changes under any child of the SMS URI
		// also reach the observer.
		getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回
		case R.id.tv_back:
			finish();
			break;
		//下一步
		case R.id.tv_next:
			verifySmscode();
			break;
		//获取验证码
		case R.id.tv_getcode:
			getCode();
			break;
		}
	}
	/**
	 * 短信验证码验证接口
	 */
	private void verifySmscode() {
		List<Param> params = new ArrayList<>();
		params.add(new Param("usersession", SpUtil.get("session")));
		params.add(new Param("memberid", SpUtil.get("memberid")));
		params.add(new Param("smscode", et_code.getText().toString().trim()));   
		String strMD5 = MD5Tools.GetMD5(params);
		params.add(new Param("chdata",strMD5));
		Api.fetch("verifySmscode", params, new FetchListener() {
			@Override
			public void onSuccess(Message msg) {
				// The token returned after a successful check is saved before moving on, so the
				// next screen can read it from SpUtil.
				String token = ((JSONObject)msg.obj).optString("token");
                SpUtil.push("token", token);
                startActivity(new Intent(context, SetKitingPassActivity.class));
                finish();
			}
			@Override
			public void onFail(int resultCode, String message) {
				ToastUtils.show(message);
			}
		});
	}
	/**
	 * 获取手机验证码
	 */
	private void getCode() {
		// The countdown starts before the request is sent and runs whatever the request's outcome.
		runNumberDown();
		List<Param> params = new ArrayList<>();
		params.add(new Param("usersession", SpUtil.get("session")));
		params.add(new Param("phone", SpUtil.get("phone")));
		params.add(new Param("app_id", "2"));  
		String strMD5 = MD5Tools.GetMD5(params);
		params.add(new Param("chdata",strMD5));
		Api.fetchOnce("getcode", params, new FetchListener() {
			@Override
			public void onSuccess(Message msg) {
				ToastUtils.show("已发送验证码");
			}
			@Override
			public void onFail(int resultCode, String message) {
				ToastUtils.show(message);
			}
		});
		
	}
	/**
	 * Ticks once a second on the main handler: 60 ticks show 60 down to 1, and the next tick
	 * unlocks the button and sets secondsLeft back to 60.
	 */
	protected void runNumberDown() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (secondsLeft > 0) {					
					tv_getcode.setText("重新发送"+secondsLeft+"秒");
					tv_getcode.setBackgroundResource(R.drawable.btn_black_selector);
					tv_getcode.setClickable(false);	
					secondsLeft--;
					// The runnable reposts itself, so one call drives the whole countdown until
					// secondsLeft reaches 0.
					mHandler.postDelayed(this, 1000);
				} else {
					AppCache.getAppStore().oldUrl = "";
					tv_getcode.setBackgroundResource(R.drawable.comment_btn_selctor);
					tv_getcode.setClickable(true);				
					tv_getcode.setText("获取验证码");
					secondsLeft = 60;
				}
			}
		}, 1000);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Passing null removes every pending callback, including the reposting countdown runnable,
		// so no tick touches views after destruction.
		mHandler.removeCallbacksAndMessages(null);
		getContentResolver().unregisterContentObserver(smsObserver);
	}

}
