/*
 * Logs a user in with a phone number and an SMS code. getCode asks the server for a code and
 * starts a 60-second countdown on the button, and an SmsObserver can fill the code field from an
 * incoming SMS. login sends the phone, code and invitation code to the smscodelogin API and stores
 * the returned token and member id. An approved gas-station account (examine_status "2") is stored
 * as role 4 straight from the login reply; any other account has its profile fetched by
 * getUserInfo and is reported as role 2. Both success paths post an onLogin event and close the
 * screen.
 */
package cn.com.renrovan.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.renrovan.AppCache;
import cn.com.renrovan.R;
import cn.com.renrovan.base.Api;
import cn.com.renrovan.base.CoreActivity;
import cn.com.renrovan.base.FetchListener;
import cn.com.renrovan.base.ParamBuild;
import cn.com.renrovan.base.receiver.SmsObserver;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.JpushUtil;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ToastUtils;
import cn.com.renrovan.base.util.ViewUtil;

import java.util.Arrays;

import org.json.JSONObject;

public class LoginActivity extends CoreActivity implements View.OnClickListener {

    private EditText et_phone;
    private EditText et_code;
    private EditText et_invitation_code;
    private TextView tv_login;
    private TextView tv_getcode;
    private TextView tv_agreement;

    /**
     * Seconds left before the code can be requested again; runNumberDown counts it down and sets
     * it back to 60 at 0.
     */
    private int countDown = 60;

    /**
     * Main-thread handler shared by the countdown and the SmsObserver; onDestroy removes its
     * pending callbacks, which stops the countdown.
     */
    private Handler mHandler = new Handler();
    private SmsObserver mSmsObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_login);
        ViewUtil.autoFind(this);
        // Sets an empty alias; getUserInfo later sets it to the member id.
        JpushUtil.setAlias("");
        setClickViews(Arrays.<View>asList(tv_login, tv_getcode, tv_agreement), this);
        // SmsObserver gets et_code and mHandler so it can fill in the code from an incoming SMS.
        // onDestroy unregisters it.
        getContentResolver().registerContentObserver(Uri.parse("content://sms/"),  // 监听所有短信
                true, mSmsObserver = new SmsObserver(et_code, mHandler));
    }


    @Override
    public void onClick(View v) {
        // Login needs a valid mobile number and a non-empty code; requesting a code needs only the
        // number.
        switch (v.getId()) {
            case R.id.tv_login:
                CommUtil.hideKeyboard(this);
                if (!CommUtil.isMobileNO(et_phone.getText().toString())) {
                    ToastUtils.show("请输入正确的电话号码！");
                    return;
                }
                if (CommUtil.isEmpty(et_code.getText().toString())) {
                    ToastUtils.show("请输入验证码！");
                    return;
                }
                login();
                break;
            case R.id.tv_getcode:
                if (!CommUtil.isMobileNO(et_phone.getText().toString())) {
                    ToastUtils.show("请输入正确的电话号码！");
                    return;
                }
                CommUtil.hideKeyboard(this);
                getCode();
                break;
            case R.id.tv_agreement:
                Intent it = new Intent(this, WebViewActivity.class);
                it.putExtra("type", "http://app.example/protocol/protocol.html");
                startActivity(it);
                break;
        }
    }

    private void login() {
        mCustomProgressDialog.show();
        // The role sent is the one already stored in preferences; the reply may replace it with
        // "4".
        Api.fetch("smscodelogin", new ParamBuild()
                .add("phone", et_phone.getText().toString())
                .add("smscode", et_code.getText().toString())
                .add("invitation_code", et_invitation_code.getText().toString())
                .add("app_id", "2")
                .add("source", "1")
                .add("role", SpUtil.get("role")).build(), new FetchListener() {

                    @Override
                    public void onSuccess(Message msg) {
                        JSONObject obj = (JSONObject) msg.obj;
                        String session = obj.optString("token");
                        String memberid = obj.optString("memberid");
                        SpUtil.push("session", session);
                        SpUtil.push("memberid", memberid);
                        SpUtil.push("phone", et_phone.getText().toString());

                        // The station path stores the station JSON and builds userinfo from it, so
                        // no second request is made.
                        if (obj.optJSONObject("gasstation") != null && "2".equals(obj.optJSONObject("gasstation").optString("examine_status"))) {
                            JSONObject infos = obj.optJSONObject("gasstation");
                            SpUtil.push("role", "4");
                            SpUtil.push("stationinfo", infos.toString());
                            SpUtil.push("userinfo", CommUtil.getUserInfoFromStation(infos));
                            // 登录成功
                            ToastUtils.show("登录成功");
                            mCustomProgressDialog.dismiss();
                            post("onLogin", "4");
                            finish();
                        } else {
                            getUserInfo();
                        }
                    }

                    @Override
                    public void onFail(int resultCode, String message) {
                        mCustomProgressDialog.dismiss();
                        ToastUtils.show(message);
                    }
                });
    }

    protected void getUserInfo() {
        // Uses the member id stored just before by login's onSuccess; the stored role is sent
        // unchanged.
        JpushUtil.setAlias(SpUtil.get("memberid"));
        Api.fetch("getDbUserInfo", new ParamBuild()
                .add("memberid", SpUtil.get("memberid"))
                .add("role", SpUtil.get("role")).build(), new FetchListener() {

                    @Override
                    public void onSuccess(Message msg) {
                        mCustomProgressDialog.dismiss();
                        String infos = ((JSONObject) msg.obj).optString("infos");
                        SpUtil.push("userinfo", infos);
                        // 登录成功
                        ToastUtils.show("登录成功");
                        post("onLogin", "2");
                        finish();
                    }

                    @Override
                    public void onFail(int resultCode, String message) {
                        mCustomProgressDialog.dismiss();
                        ToastUtils.show(message);
                    }
                });
    }

    private void getCode() {
        // The countdown starts before the request is sent and runs whether or not the code request
        // succeeds.
        runNumberDown();
        Api.fetch("getcode", new ParamBuild()
                .add("phone", et_phone.getText().toString())
                .add("app_id", "2").build(), new FetchListener() {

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

     /*
     验证码倒计时
     */

    protected void runNumberDown() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (countDown > 0) {
                    tv_getcode.setText("重新发送" + countDown + "秒");
                    tv_getcode.setClickable(false);
                    countDown--;
                    mHandler.postDelayed(this, 1000);
                } else {
                    AppCache.getAppStore().oldUrl = "";
                    tv_getcode.setClickable(true);
                    tv_getcode.setText("获取验证码");
                    countDown = 60;
                }
            }
        }, 1000);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the observer registered in onCreate and drops pending countdown ticks, so no
        // callback touches the views after destroy.
        getContentResolver().unregisterContentObserver(mSmsObserver);
        mHandler.removeCallbacksAndMessages(null);
    }

}
