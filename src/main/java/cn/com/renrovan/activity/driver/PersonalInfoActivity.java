/*
 * Edits the driver profile stored as JSON under "userinfo". initView loads it into mDriverInfo and
 * the rows. Pickers and the child screens ServerAdressActivity and SubmitTextActivity change
 * mDriverInfo; the child screens do so through AppCache values that onResume reads back. tv_upload
 * sends the whole object to updateDbUserInfo, then on success writes it back to "userinfo" and
 * sets "isInfofull" to "1". The avatar is uploaded as soon as it is picked, but its name reaches
 * the server only with that save.
 */
package cn.com.renrovan.activity.driver;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.renrovan.AppCache;
import cn.com.renrovan.Constant;
import cn.com.renrovan.DTApplication;
import cn.com.renrovan.DataServer;
import cn.com.renrovan.R;
import cn.com.renrovan.activity.HistoryActivity;
import cn.com.renrovan.activity.SubmitTextActivity;
import cn.com.renrovan.activity.driver.account.BankListActivity;
import cn.com.renrovan.activity.master.ServerAdressActivity;
import cn.com.renrovan.base.Api;
import cn.com.renrovan.base.CoreActivity;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.JsonUtil;
import cn.com.renrovan.base.util.ParamsUtil;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ToastUtils;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.beans.DriverInfo;
import cn.com.renrovan.layout.DataBuild;
import cn.com.renrovan.layout.WheelDialog;
import cn.com.renrovan.view.RoundImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Arrays;

import org.json.JSONObject;

import rx.functions.Action0;
import rx.functions.Action1;

/**
 * 机手个人信息: shows the stored driver profile ("userinfo") and saves the edited rows.
 */
public class PersonalInfoActivity extends CoreActivity implements View.OnClickListener {

	private TextView tv_back, tv_title, tv_name, tv_sex, tv_brith, tv_phone, tv_location, tv_driveage, tv_introduce, tv_auth, tv_license, tv_upload;
	private RoundImageView im_head;
	private LinearLayout ll_head, ll_sex, ll_brith, ll_location, ll_driveage, ll_introduce, ll_auth, ll_license, ll_kiting;
	private DriverInfo mDriverInfo;
	/**
	 * Set while a save is in flight so repeated taps send one request; reset on failure so the
	 * user can retry.
	 */
	private boolean isSend = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personalinfo);
		ViewUtil.autoFind(this);
		initView();
	}

	private void initView() {
		setClickViews(Arrays.asList(new View[] { tv_back, tv_upload, ll_head, ll_sex, ll_brith, ll_location, ll_driveage,
				ll_introduce, ll_auth, ll_license, ll_kiting }), this);
		// AuthInfoActivity clears "isInfofull" when a rejected user has to complete the form again.
		tv_title.setText("0".equals(SpUtil.get("isInfofull")) ? "完善个人信息" : "个人信息");
		// Every row below dereferences this object, so a stored profile is a precondition for the
		// screen.
		mDriverInfo = CommUtil.getObjByJson(SpUtil.get("userinfo"), DriverInfo.class);
		// The avatar URL is Constant.DOMAIN plus the stored photo name.
		ImageLoader.getInstance().displayImage(Constant.DOMAIN + mDriverInfo.getFront_photo(), im_head, DTApplication.mDriveroptions);
		tv_name.setText(CommUtil.isEmpty(mDriverInfo.getName()) ? "未实名认证" : mDriverInfo.getName());
		tv_sex.setText(mDriverInfo.getSex());
		tv_brith.setText(mDriverInfo.getBirthday());
		tv_phone.setText(mDriverInfo.getContact_phone());
		tv_location.setText(mDriverInfo.getWorkplace());
		// Drive age is stored as a bare number and shown with "年", so "5" shows as "5年".
		tv_driveage.setText(CommUtil.isEmpty(mDriverInfo.getDrive_age()) ? "" : mDriverInfo.getDrive_age() + "年");
		// Name comes from the identity check and the phone from the login, so neither is edited here.
		ViewUtil.setItemReadOnly(this, tv_name, "tv_name");
		ViewUtil.setItemReadOnly(this, tv_phone, "tv_phone");
		String state = getApprovalText();
		tv_auth.setText(state);
		// The license row shares the approval text but reads "未认证" while no license image is
		// stored.
		tv_license.setText(CommUtil.isEmpty(mDriverInfo.getLicense_face()) ? "未认证" : state);
		// Seeds the cache with the current experience because onResume always reads "introduce"
		// before SubmitTextActivity has written anything.
		AppCache.addCache("introduce", mDriverInfo.getWork_experience());
	}

	private String getApprovalText() {
		// "1" is pending, "2" passed, "-1" rejected, and any other value unverified.
		if (mDriverInfo.getApproval().equals("1"))
			return "审核中";
		if (mDriverInfo.getApproval().equals("2"))
			return "已认证";
		if (mDriverInfo.getApproval().equals("-1"))
			return "未通过";
		return "未认证";
	}

	@Override
	public void onResume() {
		// Address picked in ServerAdressActivity.
		if (!CommUtil.isEmpty(AppCache.getAppStore().local)) {
			// local is cleared after use so a later resume doesn't apply the same pick again.
			tv_location.setText(AppCache.getAppStore().local);
			mDriverInfo.setWorkplace(AppCache.getAppStore().local);
			mDriverInfo.setLat(AppCache.getAppStore().lat);
			mDriverInfo.setLon(AppCache.getAppStore().lon);
			AppCache.getAppStore().local = "";
		}
		// Text written by SubmitTextActivity ("introduce").
		mDriverInfo.setWork_experience((String) AppCache.getCache("introduce"));
		// The cached value replaces the field on each resume, which is why initView seeded it.
		tv_introduce.setText(mDriverInfo.getWork_experience());
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		Intent it;
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.ll_head:
			// Single pick: HistoryActivity answers with Constant.PICIMAGE and the path in "url".
			startActivityForResult(new Intent(this, HistoryActivity.class).putExtra("type", "photo").putExtra("count", "1")
					.putExtra("key", "head"), Constant.IMAGE_REQUEST_CODE);
			break;
		case R.id.ll_sex:
			new WheelDialog(this).builder("选择性别", new DataBuild().add(Arrays.asList("男", "女")).build())
					.setonDataPicListener(new WheelDialog.onDataPicListener() {
						@Override
						public void onDataPic(String[] arr) {
							// arr[0] holds the single wheel's choice.
							mDriverInfo.setSex(arr[0]);
							tv_sex.setText(arr[0]);
						}
					}).show();
			break;
		case R.id.ll_brith:
			new WheelDialog(this).builder("出生日期",
					new DataBuild().add(DataServer.getYesrs()).add(DataServer.getMonths()).add(DataServer.getDays()).build())
					.setonDataPicListener(new WheelDialog.onDataPicListener() {
						@Override
						public void onDataPic(String[] arr) {
							// "1990年" "5月" "8日" -> "1990-05-08"
							String m = arr[1].replace("月", ""), d = arr[2].replace("日", "");
							// Single-digit month and day are zero-padded, while "12月" stays "12".
							mDriverInfo.setBirthday(arr[0].replace("年", "") + "-" + (m.length() < 2 ? "0" + m : m) + "-"
									+ (d.length() < 2 ? "0" + d : d));
							tv_brith.setText(mDriverInfo.getBirthday());
						}
					}).show();
			break;
		case R.id.ll_driveage:
			new WheelDialog(this).builder("选择驾龄", new DataBuild().add(DataServer.getDriverAge()).build())
					.setonDataPicListener(new WheelDialog.onDataPicListener() {
						@Override
						public void onDataPic(String[] arr) {
							// Strips "年" so only the number is saved, e.g. "5年" becomes "5".
							mDriverInfo.setDrive_age(arr[0].replace("年", ""));
							tv_driveage.setText(arr[0]);
						}
					}).show();
			break;
		case R.id.ll_location:
			startActivity(new Intent(this, ServerAdressActivity.class));
			break;
		case R.id.ll_introduce:
			startActivity(new Intent(this, SubmitTextActivity.class).putExtra("type", "introduce"));
			break;
		case R.id.ll_auth:
		case R.id.ll_license:
			// Submitted or passed: show the result; otherwise (re)submit.
			if (mDriverInfo.getApproval().equals("1") || mDriverInfo.getApproval().equals("2")) {
				it = new Intent(this, AuthInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("mDriverInfo", mDriverInfo);
				it.putExtras(bundle);
				// The license row opens the "apply" view and the identity row the "auth" view of
				// the same screen.
				it.putExtra("type", v.getId() == R.id.ll_license ? "apply" : "auth");
				// AuthInfoActivity's "apply" states: "0" pending, "1" passed.
				it.putExtra("state", mDriverInfo.getApproval().equals("2") ? "1" : "0");
			} else {
				// When unsubmitted or rejected, both rows lead to IdentityAuthActivity.
				it = new Intent(this, IdentityAuthActivity.class).putExtra("type", "auth");
			}
			startActivity(it);
			break;
		case R.id.ll_kiting:
			startActivity(new Intent(this, BankListActivity.class).putExtra("type", "station"));
			break;
		case R.id.tv_upload:
			if (isSend)
				return;
			isSend = true;
			// The session is set on the object so it travels with the other fields through
			// ParamsUtil.getParamsFromObj.
			mDriverInfo.setUsersession(SpUtil.get("session"));
			mCustomProgressDialog.show();
			Api.fetch("updateDbUserInfo", ParamsUtil.getParamsFromObj(mDriverInfo)).subscribe(new Action1<JSONObject>() {
				@Override
				public void call(JSONObject obj) {
					mCustomProgressDialog.dismiss();
					// The local object becomes the cached profile; the response body is not read.
					SpUtil.push("userinfo", JsonUtil.object2Json(mDriverInfo));
					SpUtil.push("isInfofull", "1");
					ToastUtils.show("保存成功！");
					finish();
				}
			}, new Action1<Throwable>() {
				@Override
				public void call(Throwable e) {
					isSend = false;
					mCustomProgressDialog.dismiss();
					ToastUtils.show(e.getMessage());
				}
			});
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a single pick started from ll_head is handled; other results are ignored.
		if (requestCode == Constant.IMAGE_REQUEST_CODE && resultCode == Constant.PICIMAGE) {
			final String path = data.getStringExtra("url");
			final String name = CommUtil.getUpLoadHeadKey(null, CommUtil.getTime());
			Api.upLoadImage(this, path, name, new Action0() {
				@Override
				public void call() {
					// The new name lives only in mDriverInfo until the next save. The preview
					// loads the local file instead of downloading it.
					mDriverInfo.setFront_photo(name);
					ImageLoader.getInstance().displayImage("file://" + path, im_head, DTApplication.mDriveroptions);
					ToastUtils.show("上传成功！");
				}
			});
		}
	}
}
