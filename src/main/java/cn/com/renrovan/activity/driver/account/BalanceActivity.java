/*
 * Shows the account balance and decides whether a withdrawal may start. onCreate fetches the bank
 * list and stores it in SpUtil under "bank_list". Every onResume shows the stored balance and
 * refreshes cash_rest and pay_password from the server. A withdraw tap reads those two fields. An
 * empty pay_password, as before any successful response, gives a network toast, and "0" offers to
 * set a password through AuthCodeActivity. Otherwise a cash_rest of "0" blocks the withdrawal, and
 * any other value opens DrawMoneyActivity.
 */
package cn.com.renrovan.activity.driver.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import cn.com.renrovan.R;
import cn.com.renrovan.activity.HistoryActivity;
import cn.com.renrovan.activity.WebViewActivity;
import cn.com.renrovan.base.Api;
import cn.com.renrovan.base.CoreActivity;
import cn.com.renrovan.base.FetchListener;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.MD5Tools;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ToastUtils;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.beans.Param;
import cn.com.renrovan.layout.ConfigDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class BalanceActivity extends CoreActivity implements OnClickListener{

	/**
	 * Defaults stay in place until getDbFinanceCashNum succeeds: the empty password makes the
	 * withdraw tap show only a network toast.
	 */
	protected String cash_rest="0",pay_password="";
	private Activity context;
	private TextView tv_back,tv_kiting,tv_history,tv_tips,tv_num;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_balance);
		ViewUtil.autoFind(this);
		initView();
		getDbBankList();
	}
	@Override
	public void onResume() {
		super.onResume();
		getDbFinanceCashNum();
	}
	/**
	 * 本月剩余提现次数
	 */
	private void getDbFinanceCashNum() {
		// The balance comes from local storage, not from this request, so it shows immediately
		// even if the request fails.
		tv_num.setText(SpUtil.get("balance") + "元");
		List<Param> params = new ArrayList<>();
		params.add(new Param("usersession", SpUtil.get("session")));
		params.add(new Param("memberid", SpUtil.get("memberid")));
		String strMD5 = MD5Tools.GetMD5(params);
		params.add(new Param("chdata",strMD5));
		Api.fetch("getDbFinanceCashNum", params, new FetchListener() {
			@Override
			public void onSuccess(Message msg) {
				JSONObject obj = (JSONObject) msg.obj;
				//剩余提现次数
				cash_rest=obj.optString("cash_rest");
				//是否设置提现密码，0：未设置
				pay_password = obj.optString("pay_password");
				// A negative count is clamped so the label never shows it and the "0" check in
				// onClick blocks withdrawal; for example "-1" becomes "0".
				if(Integer.parseInt(cash_rest)<0){
					cash_rest="0";
				}
				tv_kiting.setText("提现(本月剩余"+cash_rest+"次)");
			}
			@Override
			public void onFail(int resultCode, String message) {
				ToastUtils.show(message);
			}
		});
	}
	private void initView() {
		context=this;
		setClickViews(Arrays.asList(tv_back,tv_kiting,tv_history,tv_tips), this);
	}
	/**
	 * 银行卡列表
	 */
	private void getDbBankList() {
		List<Param> params = new ArrayList<>();
		params.add(new Param("usersession", SpUtil.get("session")));
		params.add(new Param("memberid", SpUtil.get("memberid")));
		String strMD5 = MD5Tools.GetMD5(params);
		params.add(new Param("chdata",strMD5));
		Api.fetch("getDbBankList", params, new FetchListener() {
			@Override
			public void onSuccess(Message msg) {
				String bank_list = ((JSONObject)msg.obj).optString("list");
                // The list is kept as its raw JSON string; nothing in this class reads it back.
                SpUtil.push("bank_list", bank_list);
			}
			@Override
			public void onFail(int resultCode, String message) {
				ToastUtils.show(message);
			}
		});
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回
		case R.id.tv_back:
			finish();
			break;
		//历史
		case R.id.tv_history:
			Intent it =new Intent(this, HistoryActivity.class);
			it.putExtra("type", "drawmoney");
			startActivity(it);
			break;
		//提现
		case R.id.tv_kiting:
			if(CommUtil.isEmpty(pay_password)){
				ToastUtils.show("请检查您的网络！");
			}else{
				if(pay_password.equals("0")){
					final ConfigDialog mConfigDialog = new ConfigDialog(context, "请先设置提现密码");
					mConfigDialog.show();
					mConfigDialog.setYesListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							mConfigDialog.dismiss();
            		    	startActivity(new Intent(context, AuthCodeActivity.class));
						}
					});
					mConfigDialog.setNoListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							mConfigDialog.dismiss();
						}
					});
				}else{
					if(cash_rest.equals("0")){
						ToastUtils.show("您本月最多只能提现两次！");
					}else{
	    				startActivity(new Intent(this,DrawMoneyActivity.class));
	    			}
				}
			}
			break;
		//提现规则
		case R.id.tv_tips:
			// This reuses the Intent variable declared in the history case; it is in scope across
			// the switch and is assigned here before use.
			it =new Intent(context, WebViewActivity.class);
			// The rules page address is passed under the "type" extra, which WebViewActivity
			// receives.
			it=it.putExtra("type", "http://ts.app.example/db_file/kitingrole.html");
			startActivity(it);
			break;
		}
	}

}
