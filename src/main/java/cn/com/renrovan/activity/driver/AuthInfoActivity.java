/*
 * Shows a driver's verification page in one of two modes set by the intent's "type" extra: "apply"
 * shows the work-permit section, any other value shows the identity section. After views are
 * bound, initView wires the back button and runs initData, which reads the extras and sets the
 * title, the visible section and the status badge.
 */
package cn.com.renrovan.activity.driver;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.renrovan.DataServer;
import cn.com.renrovan.R;
import cn.com.renrovan.base.CoreActivity;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ToastUtils;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.beans.DriverInfo;

/**
 * @description AuthInfo: 认证信息
 */

public class AuthInfoActivity extends CoreActivity {

	private ImageView im_auth;

	private LinearLayout ll_auth;

	private LinearLayout ll_apply_info;

	private LinearLayout ll_auth_info;

	private TextView tv_age;

	private TextView tv_add;

	private TextView tv_name;

	private TextView tv_id;

	private TextView tv_auth;

	private TextView tv_back;

	private TextView tv_title;

	private TextView tv_type;

	private boolean isApply = false;
	private DriverInfo mDriverInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authinfo);
		ViewUtil.autoFind(this);
		initView();
	}

	private void initView() {
		tv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Any exception from initData, such as a missing "type", "state" or "mDriverInfo" extra,
		// stops filling the views and shows a failure toast instead.
		try {
			initData();
		} catch (Exception e) {
			ToastUtils.show("用户信息获取失败");
		}

	}

	private void initData() {
		mDriverInfo = (DriverInfo) getIntent().getSerializableExtra("mDriverInfo");
		isApply = getIntent().getStringExtra("type").equals("apply") ? true : false;
		tv_title.setText(isApply ? "操作证认证" : "身份认证");

		// In apply mode the badge follows the intent's "state" extra: "0" is grey pending and "1"
		// is orange passed. For any other state, an approval of "-1" gives grey failed, and
		// otherwise the badge keeps its layout defaults.
		if (isApply) {
			showViews(ll_apply_info).hideViews(ll_auth_info);
			String state = getIntent().getStringExtra("state");
			if (state.equals("0")) {
				im_auth.setBackgroundResource(R.drawable.icon_unauth_badge);
				ll_auth.setBackgroundColor(Color.parseColor("#b5b5b5"));
				tv_auth.setText("审核中");
			} else if (state.equals("1")) {
				im_auth.setBackgroundResource(R.drawable.icon_auth_badge);
				ll_auth.setBackgroundColor(Color.parseColor("#ff7200"));
				tv_auth.setText("已通过");
			} else if (mDriverInfo.getApproval().equals("-1")) {
				im_auth.setBackgroundResource(R.drawable.icon_unauth_badge);
				ll_auth.setBackgroundColor(Color.parseColor("#b5b5b5"));
				tv_auth.setText("未通过");
			}
			tv_add.setText(mDriverInfo.getWorkplace());
			// A drive age of "5" shows as "5年", and an empty value shows nothing.
			tv_age.setText(CommUtil.isEmpty(mDriverInfo.getDrive_age()) ? "" : mDriverInfo.getDrive_age() + "年");
			tv_type.setText(DataServer.getNameByKey(mDriverInfo.getDev_type(), DataServer.getDev_Type()));
		} else {
			showViews(ll_auth_info).hideViews(ll_apply_info);
			tv_name.setText(mDriverInfo.getName());
			// The ID is masked to its first and last characters around 16 asterisks, so an
			// 18-character ID ending in X shows its first digit, 16 asterisks and X.
			if (CommUtil.isEmpty(mDriverInfo.getCard_id())) {
				tv_id.setText("未填");
			} else {
				tv_id.setText(
						mDriverInfo.getCard_id().substring(0, 1) + "****************" + mDriverInfo.getCard_id()
								.substring(mDriverInfo.getCard_id().length() - 1, mDriverInfo.getCard_id().length()));
			}

			// Identity mode reads approval codes "1" pending, "2" passed and "-1" failed, and only
			// the failed badge is made clickable.
			if (mDriverInfo.getApproval().equals("1")) {
				im_auth.setBackgroundResource(R.drawable.icon_unauth_badge);
				ll_auth.setBackgroundColor(Color.parseColor("#b5b5b5"));
				tv_auth.setText("审核中");
			} else if (mDriverInfo.getApproval().equals("2")) {
				im_auth.setBackgroundResource(R.drawable.icon_auth_badge);
				ll_auth.setBackgroundColor(Color.parseColor("#ff7200"));
				tv_auth.setText("已通过");
			} else if (mDriverInfo.getApproval().equals("-1")) {
				im_auth.setBackgroundResource(R.drawable.icon_unauth_badge);
				ll_auth.setBackgroundColor(Color.parseColor("#b5b5b5"));
				tv_auth.setText("未通过");
				ll_auth.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Sets "isInfofull" to "0" and opens PersonalInfoActivity with type "0" to
						// resubmit details, leaving this page open underneath.
						SpUtil.push("isInfofull", "0");
						Intent it = new Intent(AuthInfoActivity.this, PersonalInfoActivity.class);
						it.putExtra("type", "0");
						startActivity(it);
					}
				});
			}

		}
	}
}
