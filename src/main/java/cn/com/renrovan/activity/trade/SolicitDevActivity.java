/*
 * Collects a request for equipment and submits it as "createDbDeviceRent". mSolicitInfo gathers
 * the values from three sources. The type, brand and pay-type pickers write to it at once. The
 * address comes back through AppCache in onResume after the address screen. The text fields are
 * copied only when submit is tapped. Submission goes ahead only when ParamsUtil.isAllParamsFull
 * accepts the object and no request is already pending. Brand selection depends on a category
 * being chosen first.
 */
package cn.com.renrovan.activity.trade;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.renrovan.AppCache;
import cn.com.renrovan.DataServer;
import cn.com.renrovan.R;
import cn.com.renrovan.activity.master.ServerAdressActivity;
import cn.com.renrovan.base.Api;
import cn.com.renrovan.base.CoreActivity;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.ParamsUtil;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ToastUtils;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.beans.MasterInfo;
import cn.com.renrovan.beans.SolicitInfo;
import cn.com.renrovan.layout.WheelDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import rx.functions.Action1;

public class SolicitDevActivity extends CoreActivity implements
		View.OnClickListener {

	TextView tv_back;

	TextView tv_next;

	TextView tv_type;

	TextView tv_brand;

	TextView tv_add;

	TextView tv_paytype;

	EditText et_content;
	EditText et_name;

	EditText et_phone;
	EditText et_devmodel;

	EditText et_num;

	EditText et_time;

	LinearLayout ll_type;

	LinearLayout ll_paytype;

	LinearLayout ll_add;

	LinearLayout ll_brand;

	Activity activity;
	/**
	 * Key of the chosen category; an empty value blocks the brand picker.
	 */
	String dev_type;
	SolicitInfo mSolicitInfo;

	/**
	 * Set before the request is sent and cleared only on error, so repeated taps cannot submit
	 * twice; success finishes the screen instead.
	 */
	boolean isSend = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_solicitdev);
		ViewUtil.autoFind(this);
		initView();
	}

	private void initView() {
		activity = this;

		// Created before any picker or onResume can write into it.
		mSolicitInfo = new SolicitInfo();
		setClickViews(Arrays.asList(tv_back, ll_type, ll_add, ll_brand,
				ll_paytype, tv_next), this);

		// Prefills the name and phone from the stored user JSON when it parses to an object; the
		// user can still edit both.
		MasterInfo mMasterInfo = CommUtil.getObjByJson(
				SpUtil.get("userinfo"), MasterInfo.class);
		if(mMasterInfo!= null){
			et_name.setText(mMasterInfo.getName());
			 et_phone.setText(mMasterInfo.getContact_phone()); 
		}

	}

	@Override
	public void onResume() {
		// The address screen leaves the picked location in AppCache. It is copied into the request
		// and then cleared so later resumes do not apply it again.
		if (!CommUtil.isEmpty(AppCache.getAppStore().local)) {
			tv_add.setText(AppCache.getAppStore().local);
			mSolicitInfo.setAddress(AppCache.getAppStore().local);
			mSolicitInfo.setLat(AppCache.getAppStore().lat);
			mSolicitInfo.setLon(AppCache.getAppStore().lon);
			tv_add.setTextColor(Color.parseColor("#333333"));
			AppCache.getAppStore().local = "";
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.tv_next:

			// Text fields are copied only here, so the completeness check below sees the latest
			// input.
			mSolicitInfo.setDescription(et_content.getText().toString()
					.trim());

			mSolicitInfo.setContact_name(et_name.getText().toString()
					.trim());

			mSolicitInfo.setContact_phone(et_phone.getText().toString()
					.trim());

			mSolicitInfo.setDev_model(et_devmodel.getText().toString()
					.trim());

			mSolicitInfo.setHow_long(et_time.getText().toString().trim());

			mSolicitInfo.setNumber(et_num.getText().toString().trim());

			if (ParamsUtil.isAllParamsFull(mSolicitInfo, "") && !isSend) {

				isSend = true;

				mCustomProgressDialog.show();

				// Request parameters are built from mSolicitInfo's fields.
				Api.fetch("createDbDeviceRent",ParamsUtil.getParamsFromObj(mSolicitInfo)).subscribe(new Action1<JSONObject>() {
					@Override
					public void call(JSONObject obj) {
						ToastUtils.show("提交成功");

						mCustomProgressDialog.dismiss();
						finish();
					}
				},new Action1<Throwable>(){
					@Override
					public void call(Throwable throwable) {
						// On error the progress dialog is dismissed and the button is enabled
						// again.
						isSend = false;
						mCustomProgressDialog.dismiss();
						ToastUtils.show(throwable.getMessage());
						throwable.printStackTrace();
					}
				});
			}
			break;
		case R.id.ll_add:
			// Started without expecting a result; the picked address returns through AppCache in
			// onResume.
			Intent it = new Intent(this, ServerAdressActivity.class);
			startActivity(it);

			break;
		case R.id.ll_paytype:

			List<List<String>> mdata1 = new ArrayList<>();
			mdata1.add(Arrays.asList(DataServer.mRentPayTypes));
			new WheelDialog(activity).builder("结款方式", mdata1)
					.setonDataPicListener(new WheelDialog.onDataPicListener() {
						@Override
						public void onDataPic(String[] arr) {
							tv_paytype.setText(arr[0]);
							// Stores the 1-based position of the chosen label as a string, e.g.
							// the third pay type becomes "3".
							mSolicitInfo.setPay_type((Arrays
									.asList(DataServer.mRentPayTypes)
									.indexOf(arr[0]) + 1)
									+ "");
						}
					}).show();

			break;

		case R.id.ll_type:
			List<List<String>> mdata = new ArrayList<>();
			mdata.add(DataServer.getValueListByName("dev_type",
					"devtypename"));
			new WheelDialog(activity).builder("选择品种", mdata)
					.setonDataPicListener(new WheelDialog.onDataPicListener() {
						@Override
						public void onDataPic(String[] arr) {
							tv_type.setText(arr[0]);
							dev_type = DataServer.getKeyByname(arr[0],
									DataServer.getDev_Type());
							// Same key as dev_type, so the brand lookup below uses the chosen
							// category.
							mSolicitInfo.setDev_category(DataServer.getKeyByname(
									arr[0], DataServer.getDev_Type()));
							// The previous brand is cleared because brands are listed per
							// category.
							tv_brand.setText("");
							mSolicitInfo.setDev_brand("");
						}
					}).show();

			break;
		case R.id.ll_brand:

			if (CommUtil.isEmpty(dev_type)) {
				ToastUtils.show("请先选择品种");
			} else {
				List<List<String>> mdata2 = new ArrayList<>();
				// 加入 品牌
				mdata2.add(DataServer.getBrandListByKey(dev_type));
				new WheelDialog(activity).builder("选择品牌", mdata2)
						.setonDataPicListener(new WheelDialog.onDataPicListener() {
							@Override
							public void onDataPic(String[] arr) {
								tv_brand.setText(arr[0]);
								// Brand key is looked up from the chosen category and the brand
								// name.
								mSolicitInfo.setDev_brand(DataServer.getBrandKeyByName(mSolicitInfo.getDev_category(),arr[0]));

							}
						}).show();
			}

			break;
		default:
			break;
		}
	}
}
