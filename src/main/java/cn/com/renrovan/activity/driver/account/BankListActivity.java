/*
 * Lists the member's bank cards and links to adding one. The "type" extra is handed to
 * BankListAdapter and picks the title, so the screen serves as a card wallet when type is
 * "station" and as a withdrawal-method picker otherwise. The list is fetched again on every
 * onResume, so a card added or deleted in AddBankCardActivity shows up on return. A failed fetch
 * sets the adapter's beans to null before the error toast, so no stale entries stay on screen.
 */
package cn.com.renrovan.activity.driver.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.renrovan.R;
import cn.com.renrovan.activity.adapter.BankListAdapter;
import cn.com.renrovan.base.Api;
import cn.com.renrovan.base.CoreActivity;
import cn.com.renrovan.base.FetchListener;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.MD5Tools;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ToastUtils;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.beans.BankCard;
import cn.com.renrovan.beans.Param;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class BankListActivity extends CoreActivity implements OnClickListener {

	private String type = "";
	private TextView tv_back,tv_title;
	private ListView lv_banklist;
	private LinearLayout ll_addbank;
	private BankListAdapter mBankListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_banklist);
		ViewUtil.autoFind(this);
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		getDbUserBankCardList();
	}

	/**
	 * 获取银行卡列表
	 */
	private void getDbUserBankCardList() {
		List<Param> params = new ArrayList<>();
		params.add(new Param("usersession", SpUtil.get("session")));
		params.add(new Param("memberid", SpUtil.get("memberid")));
		String strMD5 = MD5Tools.GetMD5(params);
		params.add(new Param("chdata", strMD5));
		Api.fetch("getDbUserBankCardList", params, new FetchListener() {
			@Override
			public void onSuccess(Message msg) {
				String bank_list = ((JSONObject) msg.obj).optString("list");
				// The "list" field is a JSON array string parsed into BankCard beans for the
				// adapter.
				mBankListAdapter.setBeans(CommUtil.getListByJson(bank_list,BankCard.class));
			}

			@Override
			public void onFail(int resultCode, String message) {
				mBankListAdapter.setBeans(null);
				ToastUtils.show(message);
			}
		});
	}

	private void initView() {
		// The extra is used unchecked below, so callers must always supply it.
		type = getIntent().getStringExtra("type");
		for (View view : Arrays.asList(tv_back,ll_addbank)) {
			view.setOnClickListener(this);
		}
		mBankListAdapter = new BankListAdapter(this, type);
		lv_banklist.setAdapter(mBankListAdapter);
		tv_title.setText(type.equals("station")?"我的卡包":"选择转出方式");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.tv_back:
			finish();
			break;
		//添加银行卡
		case R.id.ll_addbank:
			Intent it = new Intent(this, AddBankCardActivity.class);
			// Any value other than "station" opens AddBankCardActivity in add mode.
			it.putExtra("type", "list");
			startActivity(it);
			break;
		}
	}

}
