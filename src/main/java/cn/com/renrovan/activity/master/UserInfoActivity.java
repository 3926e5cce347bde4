/*
 * Shows an owner's profile in one of two modes, chosen by the intent's type extra. With "master"
 * it loads the user's own profile from SpUtil "userinfo" and allows changing the head photo,
 * introduction, authentication and saving. Any other type shows the MasterInfo from the intent
 * extra read-only. In edit mode the introduction passes through AppCache "introduce", and onResume
 * reloads the profile and the introduction so changes made on other screens appear on return. Save
 * checks the nickname and phone, posts to updateDbUserInfo, and stores the returned infos.
 */
package cn.com.renrovan.activity.master;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.renrovan.AppCache;
import cn.com.renrovan.Constant;
import cn.com.renrovan.DTApplication;
import cn.com.renrovan.R;
import cn.com.renrovan.activity.HistoryActivity;
import cn.com.renrovan.activity.SubmitTextActivity;
import cn.com.renrovan.activity.driver.AuthInfoActivity;
import cn.com.renrovan.activity.driver.IdentityAuthActivity;
import cn.com.renrovan.base.Api;
import cn.com.renrovan.base.CoreActivity;
import cn.com.renrovan.base.FetchListener;
import cn.com.renrovan.base.ParamBuild;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ToastUtils;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.beans.DriverInfo;
import cn.com.renrovan.beans.MasterInfo;
import cn.com.renrovan.view.RoundImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Arrays;

import org.json.JSONObject;

import rx.functions.Action0;

/**
 * 机主信息：type "master" 为自己的资料（可编辑），type "driver" 为机手查看机主（只读，mMasterInfo）
 */
public class UserInfoActivity extends CoreActivity implements View.OnClickListener {

	private TextView tv_back, tv_title, tv_save, tv_introduce, tv_auth;
	private LinearLayout ll_head, ll_introduce, ll_auth;
	private RoundImageView im_head;
	private EditText et_name, et_nickname, et_phone;
	private MasterInfo mMasterInfo;
	/**
	 * True only when the type extra is exactly "master". Any other value, including a missing one,
	 * selects read-only mode.
	 */
	private boolean isMaster;
	/**
	 * Holds the head photo key. It starts from the profile, is replaced after an upload succeeds,
	 * and is sent on save.
	 */
	private String selfphoto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		ViewUtil.autoFind(this);
		initView();
	}

	private void initView() {
		isMaster = "master".equals(getIntent().getStringExtra("type"));
		mMasterInfo = isMaster ? CommUtil.getObjByJson(SpUtil.get("userinfo"), MasterInfo.class)
				: (MasterInfo) getIntent().getSerializableExtra("mMasterInfo");
		selfphoto = mMasterInfo.getSelfphoto();
		ImageLoader.getInstance().displayImage(Constant.DOMAIN + selfphoto, im_head, DTApplication.mMasteroptions);
		et_name.setText(mMasterInfo.getName());
		et_nickname.setText(mMasterInfo.getNickname());
		et_phone.setText(mMasterInfo.getContact_phone());
		tv_introduce.setText(mMasterInfo.getIntroduce());
		tv_auth.setText(getAuthText());
		tv_back.setOnClickListener(this);
		if (isMaster) {
			tv_title.setText("个人信息");
			// Seeds the cache entry that onResume later reads back into the introduction text.
			AppCache.addCache("introduce", mMasterInfo.getIntroduce());
			setClickViews(Arrays.asList(tv_save, ll_head, ll_introduce, ll_auth), this);
			// 已提交实名认证后姓名不再修改
			if ("1".equals(mMasterInfo.getApproval()) || "2".equals(mMasterInfo.getApproval()))
				ViewUtil.setItemReadOnly(this, et_name, "et_name");
		} else {
			tv_title.setText("机主信息");
			hideViews(tv_save);
			et_nickname.setEnabled(false);
			// In viewer mode every field and row is made read-only, and each view's resource entry
			// name is passed as its key.
			for (View v : Arrays.asList(et_name, et_phone, ll_head, ll_introduce, ll_auth))
				ViewUtil.setItemReadOnly(this, v, getResources().getResourceEntryName(v.getId()));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// 从 SubmitTextActivity（介绍）或认证页返回时刷新
		if (isMaster) {
			// The profile is reloaded so an approval change made elsewhere is shown. onResume also
			// runs right after onCreate, where it re-reads the same values.
			mMasterInfo = CommUtil.getObjByJson(SpUtil.get("userinfo"), MasterInfo.class);
			// The introduction shown here is what save sends, so a change stored in the cache by
			// another screen is submitted too.
			tv_introduce.setText((String) AppCache.getCache("introduce"));
			tv_auth.setText(getAuthText());
		}
	}

	private String getAuthText() {
		String approval = mMasterInfo.getApproval();
		// "1" maps to pending, "2" to verified and "-1" to rejected. Every other value, such as
		// "0" or "", is shown as unverified.
		return "1".equals(approval) ? "身份待审核" : "2".equals(approval) ? "身份已认证" : "-1".equals(approval) ? "身份未通过" : "身份未认证";
	}

	@Override
	public void onClick(View v) {
		Intent it;
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.ll_head:
			startActivityForResult(new Intent(this, HistoryActivity.class).putExtra("type", "photo").putExtra("count", "1")
					.putExtra("key", "selfphoto"), Constant.PICIMAGE);
			break;
		case R.id.ll_introduce:
			startActivity(new Intent(this, SubmitTextActivity.class).putExtra("type", "introduce"));
			break;
		case R.id.ll_auth:
			String approval = mMasterInfo.getApproval();
			// An approval of "-1", "0" or "" opens the identity form so the user can (re)submit.
			// Any other value opens the submitted-info page instead.
			if (approval.equals("-1") || approval.equals("0") || approval.equals("")) {
				it = new Intent(this, IdentityAuthActivity.class);
			} else {
				// AuthInfoActivity 读取 DriverInfo
				DriverInfo mDriverInfo = new DriverInfo();
				// Only card id, name and approval are copied into the DriverInfo.
				mDriverInfo.setCard_id(mMasterInfo.getCard_id());
				mDriverInfo.setName(mMasterInfo.getName());
				mDriverInfo.setApproval(approval);
				it = new Intent(this, AuthInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("mDriverInfo", mDriverInfo);
				it.putExtras(bundle);
			}
			it.putExtra("type", "auth");
			startActivity(it);
			break;
		case R.id.tv_save:
			updateDbUserInfo();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Constant.PICIMAGE && data != null) {
			// The upload key comes from CommUtil.getUpLoadHeadKey, given null and the current
			// time.
			final String name = CommUtil.getUpLoadHeadKey(null, CommUtil.getTime());
			Api.upLoadImage(this, data.getStringExtra("url"), name, new Action0() {
				@Override
				public void call() {
					// selfphoto changes only after a successful upload. A save made before then
					// sends the previous key.
					selfphoto = name;
					ImageLoader.getInstance().displayImage(Constant.DOMAIN + name, im_head, DTApplication.mMasteroptions);
				}
			});
		}
	}

	/**
	 * 保存资料，返回的 infos 写回 SpUtil "userinfo"（MineFragment 读取）
	 */
	private void updateDbUserInfo() {
		String nickname = et_nickname.getText().toString().trim();
		String phone = et_phone.getText().toString().trim();
		if (CommUtil.isEmpty(nickname)) {
			ToastUtils.show("昵称不能为空！");
		} else if (!CommUtil.isEmpty(phone) && !CommUtil.isMobileNO(phone)) {
			ToastUtils.show("请输入正确的手机号！");
		} else {
			mCustomProgressDialog.show();
			Api.fetch("updateDbUserInfo", new ParamBuild().add("memberid", SpUtil.get("memberid")).add("selfphoto", selfphoto)
					.add("name", et_name.getText().toString().trim()).add("nickname", nickname).add("contact_phone", phone)
					.add("introduce", tv_introduce.getText().toString()).build(), new FetchListener() {
				@Override
				public void onSuccess(Message msg) {
					mCustomProgressDialog.dismiss();
					SpUtil.push("userinfo", ((JSONObject) msg.obj).optString("infos"));
					ToastUtils.show("保存成功！");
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
}
