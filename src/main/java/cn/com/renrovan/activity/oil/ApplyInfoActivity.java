/*
 * Builds a fuel merchant application in one StationInfo and submits it to applyGasstation. When
 * started with examine_status "-1", it first fetches the earlier application by the intent's id
 * and fills the form. The service address comes back through AppCache's app store after
 * ServerAdressActivity and is read in onResume. The face image is uploaded and its key is stored.
 * Submit copies the text fields, checks the required fields in order, checks the phone, and posts
 * the object with the user session.
 */
package cn.com.renrovan.activity.oil;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.renrovan.AppCache;
import cn.com.renrovan.Constant;
import cn.com.renrovan.DTApplication;
import cn.com.renrovan.R;
import cn.com.renrovan.activity.HistoryActivity;
import cn.com.renrovan.activity.WebViewActivity;
import cn.com.renrovan.activity.master.ServerAdressActivity;
import cn.com.renrovan.base.Api;
import cn.com.renrovan.base.CoreActivity;
import cn.com.renrovan.base.FetchListener;
import cn.com.renrovan.base.ParamBuild;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.ParamsUtil;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ToastUtils;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.beans.StationInfo;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Arrays;

import org.json.JSONObject;

import rx.functions.Action0;

/**
 * 加油车入驻申请；审核未通过(examine_status=-1)时带id读取原资料重新提交
 */
public class ApplyInfoActivity extends CoreActivity implements OnClickListener {

	private TextView tv_close, tv_car, tv_station, tv_agreement, tv_apply;
	private LinearLayout ll_head, ll_location, ll_call;
	private ImageView im_head;
	private EditText et_title, et_name, et_phone, et_plate_number, et_car_load, et_add;

	/**
	 * Starts empty, so a new application has no type, face or address until the user chooses them.
	 */
	private StationInfo mStationInfo = new StationInfo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_applyinfo);
		ViewUtil.autoFind(this);
		setClickViews(Arrays.asList(new View[] { tv_close, tv_car, tv_station, tv_agreement, tv_apply, ll_head, ll_location, ll_call }), this);
		// Only a rejected application reloads its earlier data.
		if ("-1".equals(getIntent().getStringExtra("examine_status"))) {
			getGasstationInfo();
		}
	}

	/**
	 * 读取被驳回的申请资料
	 */
	private void getGasstationInfo() {
		Api.fetch("getGasstationInfo", new ParamBuild().add("id", getIntent().getStringExtra("id")).build(), new FetchListener() {
			@Override
			public void onSuccess(Message msg) {
				// The fetched record replaces the whole object, including any type, address or
				// face chosen before the reply arrived.
				mStationInfo = CommUtil.getObjByJson(((JSONObject) msg.obj).optString("infos"), StationInfo.class);
				// setType both stores the type and recolours the two type buttons.
				setType(mStationInfo.getMerchant_type());
				ImageLoader.getInstance().displayImage(Constant.DOMAIN + mStationInfo.getMerchant_face(), im_head, DTApplication.options);
				et_title.setText(mStationInfo.getNickname());
				et_name.setText(mStationInfo.getName());
				et_phone.setText(mStationInfo.getContact_phone());
				et_plate_number.setText(mStationInfo.getPlate_number());
				et_car_load.setText(mStationInfo.getCar_load());
				et_add.setText(mStationInfo.getService_address());
			}

			@Override
			public void onFail(int resultCode, String message) {
				ToastUtils.show(message);
			}
		});
	}

	@Override
	public void onResume() {
		// 服务地址选择结果
		if (!CommUtil.isEmpty(AppCache.getAppStore().local)) {
			et_add.setText(AppCache.getAppStore().local);
			mStationInfo.setService_address(AppCache.getAppStore().local);
			mStationInfo.setService_lat(AppCache.getAppStore().lat);
			mStationInfo.setService_lon(AppCache.getAppStore().lon);
			AppCache.getAppStore().local = "";
		}
		super.onResume();
	}

	/**
	 * 1 加油站，2 加油车
	 */
	private void setType(String type) {
		mStationInfo.setMerchant_type(type);
		// The selected type is orange: "2" highlights the car and "1" the station. Any other value
		// leaves both grey.
		tv_car.setTextColor(Color.parseColor("2".equals(type) ? "#ff7200" : "#333333"));
		tv_station.setTextColor(Color.parseColor("1".equals(type) ? "#ff7200" : "#333333"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_close:
			finish();
			break;
		case R.id.tv_car:
			setType("2");
			break;
		case R.id.tv_station:
			setType("1");
			break;
		case R.id.ll_head:
			startActivityForResult(new Intent(this, HistoryActivity.class).putExtra("type", "photo").putExtra("key", "merchant_face"), Constant.PICIMAGE);
			break;
		case R.id.ll_location:
			startActivity(new Intent(this, ServerAdressActivity.class));
			break;
		case R.id.ll_call:
			CommUtil.askToCall(this, "400-000-0000");
			break;
		case R.id.tv_agreement:
			startActivity(new Intent(this, WebViewActivity.class).putExtra("type", "http://app.example/protocol/protocol.html"));
			break;
		case R.id.tv_apply:
			applyGasstation();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Constant.PICIMAGE) {
			// The key extra returned by the picker becomes the file name prefix.
			upLoadImage(data.getStringExtra("key"), data.getStringExtra("url"));
		}
	}

	/**
	 * 上传头像到七牛，成功后记下key
	 */
	private void upLoadImage(String type, String path) {
		// With key "merchant_face" the name is "merchant_face", then the current time, then
		// ".png".
		final String name = type + CommUtil.getTime() + ".png";
		Api.upLoadImage(this, path, name, new Action0() {
			@Override
			public void call() {
				mStationInfo.setMerchant_face(name);
				ImageLoader.getInstance().displayImage(Constant.DOMAIN + name, im_head, DTApplication.options);
			}
		});
	}

	/**
	 * Returns true and shows the tip when the value is empty. This lets the || chain below stop at
	 * the first missing field.
	 */
	private boolean isEmpty(String value, String tip) {
		if (CommUtil.isEmpty(value)) {
			ToastUtils.show(tip);
			return true;
		}
		return false;
	}

	private void applyGasstation() {
		mStationInfo.setNickname(et_title.getText().toString().trim());
		mStationInfo.setName(et_name.getText().toString().trim());
		mStationInfo.setContact_phone(et_phone.getText().toString().trim());
		mStationInfo.setPlate_number(et_plate_number.getText().toString().trim());
		mStationInfo.setCar_load(et_car_load.getText().toString().trim());
		// Fields are checked in the order shown, and only the first missing one is reported. The
		// service address is never read from et_add; it comes from the picker in onResume or from
		// the fetched record.
		if (isEmpty(mStationInfo.getMerchant_type(), "请选择入驻类型！") || isEmpty(mStationInfo.getMerchant_face(), "请上传头像！")
				|| isEmpty(mStationInfo.getNickname(), "名称不能为空！") || isEmpty(mStationInfo.getName(), "联系人不能为空！")
				|| isEmpty(mStationInfo.getPlate_number(), "车牌号不能为空！") || isEmpty(mStationInfo.getCar_load(), "载重不能为空！")
				|| isEmpty(mStationInfo.getService_address(), "请选择服务地址！")) {
			return;
		}
		// The phone is checked for format only after all required fields are present.
		if (!CommUtil.isMobileNO(mStationInfo.getContact_phone())) {
			ToastUtils.show("请输入正确的电话号码！");
			return;
		}
		mStationInfo.setUsersession(SpUtil.getUserSession());
		mCustomProgressDialog.show();
		Api.fetchOnce("applyGasstation", ParamsUtil.getParamsFromObj(mStationInfo), new FetchListener() {
			@Override
			public void onSuccess(Message msg) {
				mCustomProgressDialog.dismiss();
				ToastUtils.show("提交成功，请等待审核！");
				finish();
			}

			@Override
			public void onFail(int resultCode, String message) {
				mCustomProgressDialog.dismiss();
				ToastUtils.show(message);
			}
		});
	}
}
