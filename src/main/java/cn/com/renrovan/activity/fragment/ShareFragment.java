/*
 * Shows the user's invitation code and shares it. Role "2" parses the stored user info as
 * MasterInfo and prefixes the code with "m"; any other role parses it as DriverInfo with "d". The
 * last two characters of the info text become an orange link that opens a reward dialog. The share
 * button opens ShareSDK's one-key share with a message and a URL built from the name and code, and
 * the back button posts "fragmentBack" to MainActivity.
 */
package cn.com.renrovan.activity.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.renrovan.R;
import cn.com.renrovan.activity.MainActivity;
import cn.com.renrovan.base.CoreFragment;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.beans.DriverInfo;
import cn.com.renrovan.beans.MasterInfo;
import cn.com.renrovan.layout.ConfigDialog;
import cn.com.renrovan.thrid.onekeyshare.OnekeyShare;
import cn.sharesdk.framework.ShareSDK;

import java.util.Arrays;

import rx.functions.Action1;

/**
 * 分享
 */

public class ShareFragment extends CoreFragment implements View.OnClickListener {

	private static ShareFragment mInstance;
	private Activity activity;
	private String invitation_code;
	private String name;
	private TextView tv_code, tv_info, tv_share, tv_back;

	public static Fragment getInstance() {
		if (mInstance == null) {
			mInstance = new ShareFragment();
		}
		return mInstance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_share, container, false);
		ViewUtil.autoFind(this, v);
		init(v);
		return v;
	}

	private void init(View v) {

		activity = getActivity();

		setClickViews(Arrays.asList(new View[] { tv_share, tv_back }), this);
		// Empty defaults keep the share text and URL free of null when parsing fails or returns
		// nothing.
		invitation_code = "";
		name = "";
		String infos = SpUtil.get("userinfo");
		// Any parse error is only printed, leaving the empty defaults in place.
		try {
			if (SpUtil.get("role").equals("2")) {
				MasterInfo mMasterInfo = CommUtil.getObjByJson(infos,
						MasterInfo.class);
				if (mMasterInfo != null) {
					// For example, code 123 becomes "m123".
					invitation_code = "m" + mMasterInfo.getInvitation_code();
					name = mMasterInfo.getName();
				}
			} else {
				DriverInfo mDriverInfo = CommUtil.getObjByJson(infos,
						DriverInfo.class);
				if (mDriverInfo != null) {
					invitation_code = "d" + mDriverInfo.getInvitation_code();
					name = mDriverInfo.getName();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// When there is no code, the layout's own text is kept.
		if (!CommUtil.isEmpty(invitation_code)) {
			tv_code.setText(invitation_code);
		}

		SpannableStringBuilder ssb = new SpannableStringBuilder();
		ssb.append(tv_info.getText().toString());
		// Both spans cover the last two characters, so tv_info's text needs at least two
		// characters or the start offset goes negative.
		ssb.setSpan(
				new Clickable(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final ConfigDialog mConfigDialog = new ConfigDialog(activity,
								"邀请奖励",
								"使用您的邀请码注册的朋友在下单或身份通过审核后可获得高达50元的代金优惠券或15元现金奖励，同时您也会获得高达50元的代金优惠券或15元现金奖励。");
						mConfigDialog.show();
						// Both dialog buttons only close it.
						mConfigDialog.setYesListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								mConfigDialog.dismiss();
							}
						});
						mConfigDialog.setNoListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								mConfigDialog.dismiss();
							}
						});
					}
				}), ssb.length() - 2, ssb.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.setSpan(
				new ForegroundColorSpan(Color.parseColor("#ff7200")),
				ssb.length() - 2, ssb.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_info.setText(ssb);
		// Without LinkMovementMethod, taps would not reach the ClickableSpan.
		tv_info.setMovementMethod(LinkMovementMethod.getInstance());

		on("FragmentClear", new Action1<Object>() {

			@Override
			public void call(Object e) {
				mInstance = null;
			}
		});
	}

	private void share() {
		String sms = "使用我的邀请码" + invitation_code
				+ "登录机械管家，可以获取高达50元的代班现金劵或15元现金，在\u00a0"
				+ " http://t.cn/RyGjWOA\u00a0"
				+ " 兑换";
		// The name and code are appended to the query string as they are.
		String url = "http://share.example/index.php/appHelp/yaoqingcoupon?name="
				+ name + "&code=" + invitation_code;
		// 初始化ShareSDK
		ShareSDK.initSDK(activity);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// 标题
		oks.setTitle(sms);
		// 标题链接
		oks.setTitleUrl(url);
		// 分享文本
		oks.setText(sms);
		// 分享图片
		oks.setImageUrl("http://img.example/Public/Home/images/applogo.png");
		oks.setUrl(url);
		// 评论
		oks.setComment(sms);
		// 站点名称
		oks.setSite(getString(R.string.app_name));
		// 站点地址
		oks.setSiteUrl(url);
		// 启动分享GUI
		oks.show(activity);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			// The event is addressed by MainActivity's class name.
			post(MainActivity.class.getName(),
					"fragmentBack");
			break;
		case R.id.tv_share:
			share();
			break;

		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		// The cached instance is cleared so getInstance creates a new fragment next time.
		mInstance = null;
		super.onDestroy();
	}
	
	/**
	 * Wraps a View.OnClickListener as a ClickableSpan. The single onClick(View) method satisfies
	 * both ClickableSpan's abstract method and the listener interface, forwarding the tap.
	 */
	private class Clickable extends ClickableSpan implements
	View.OnClickListener {
private final View.OnClickListener mListener;

public Clickable(View.OnClickListener l) {
	mListener = l;
}

@Override
public void onClick(View v) {
	mListener.onClick(v);
}
}

}
