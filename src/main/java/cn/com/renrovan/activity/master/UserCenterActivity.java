/*
 * Shows one user's profile page. The profile comes either as a serialized MasterInfo extra or from
 * a "getDbUserInfo" fetch by member id. Once it is loaded, initUserInfo fills the header, and
 * initPublicInfo loads three listing lists into the scrolled content. Three tabs switch between
 * that scrolled content and a single shared list, which is reconfigured for comments or the circle
 * feed on each click. Share and call read the loaded profile, and clearTab resets the tab styling
 * before one tab is highlighted.
 */
package cn.com.renrovan.activity.master;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.renrovan.Constant;
import cn.com.renrovan.DTApplication;
import cn.com.renrovan.DataServer;
import cn.com.renrovan.R;
import cn.com.renrovan.activity.adapter.viewholder.CommentHeadVH;
import cn.com.renrovan.activity.adapter.viewholder.FriendsViewHolder;
import cn.com.renrovan.activity.adapter.viewholder.RentViewHolder;
import cn.com.renrovan.activity.adapter.viewholder.SellViewHolder;
import cn.com.renrovan.activity.adapter.viewholder.SolicitViewHolder;
import cn.com.renrovan.activity.adapter.viewholder.UserCommentVH;
import cn.com.renrovan.base.Api;
import cn.com.renrovan.base.CoreActivity;
import cn.com.renrovan.base.EventBuild;
import cn.com.renrovan.base.ParamBuild;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.DpUtils;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ToastUtils;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.beans.MasterInfo;
import cn.com.renrovan.view.RoundImageView;
import cn.com.renrovan.view.StickScrollView;
import cn.com.renrovan.view.XRecyclerView;

import com.mob.tools.utils.BitmapHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.functions.Action1;

/**
 * One click handler serves every tappable view and dispatches on the view id in onClick.
 */
public class UserCenterActivity extends CoreActivity implements
		View.OnClickListener {

	/**
	 * None of these view fields is assigned in this class; they are filled by ViewUtil.autoFind in
	 * onCreate before any of them is used.
	 */
	private TextView tv_title;
	private TextView tv_back;
	private TextView tv_call;
	private TextView tv_comment;
	private TextView tv_public;
	/**
	 * Shared by the comment and circle tabs, so whichever tab was clicked last decides its header,
	 * row type and endpoint.
	 */
	private XRecyclerView xrecyclerview;
	private XRecyclerView xrecyclerview_rent;
	private XRecyclerView xrecyclerview_sell;
	private XRecyclerView xrecyclerview_want;
	/**
	 * Stays null until the intent extra or the fetch supplies it; the comment, circle and public
	 * handlers do nothing while it is null.
	 */
	private MasterInfo mMasterInfo;
	private StickScrollView scorll_content;
	private TextView tv_intro;
	private TextView tv_share;
	private TextView tv_cricle;
	private RoundImageView im_head;
	private ImageView im_rank;
	private RelativeLayout ll_header;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usercenter);
		// Must run before initView, which registers listeners on these views right away.
		ViewUtil.autoFind(this);
		initView();
	} 



	private void initView() {
		setClickViews(
				Arrays.asList(new View[] { tv_back, tv_comment, tv_public, tv_cricle,
						tv_call, tv_share }), this);
		mMasterInfo = (MasterInfo) getIntent().getSerializableExtra(
				"mMasterInfo");
		// Without a passed profile, the page fetches one by the "memberid" extra with role "2",
		// and the progress dialog stays up until success or failure.
		if (mMasterInfo == null) {
			mCustomProgressDialog.show();
			Api.fetch(
					"getDbUserInfo",
					new ParamBuild()
							.add("memberid",
									getIntent().getStringExtra("memberid"))
							.add("role", "2").build()).subscribe(
					new Action1<JSONObject>() {

						@Override
						public void call(JSONObject obj) {
							mCustomProgressDialog.dismiss();
							// The "infos" field holds the profile as a JSON string; the header is
							// filled only after it is parsed.
							mMasterInfo = CommUtil.getObjByJson(
									obj.optString("infos"), MasterInfo.class);
							initUserInfo();
						}
					}, new Action1<Throwable>() {

						@Override
						public void call(Throwable e) {
							mCustomProgressDialog.dismiss();
							e.printStackTrace();
							ToastUtils.show("用户不存在！");
							// A failed lookup closes the page, so no later code runs with a null
							// profile on this path.
							finish();
						}
					});
		} else {
			initUserInfo();
		}
	}

	private void initUserInfo() {
		tv_title.setText(mMasterInfo.getNickname() + "个人主页");
		// Only a numeric rank above zero picks an icon, and ranks are 1-based: rank 1 uses index 0
		// of mMasterRank_icons, rank 3 uses index 2. A rank of "0" or a non-numeric one keeps the
		// layout's default.
		if (CommUtil.isInteger(mMasterInfo.getRank_id())
				&& Integer.parseInt(mMasterInfo.getRank_id()) > 0) {
			im_rank.setBackgroundResource(DataServer.mMasterRank_icons[Integer
					.parseInt(mMasterInfo.getRank_id()) - 1]);
		}
		if (!CommUtil.isEmpty(mMasterInfo.getIntroduce())) {
			tv_intro.setText(mMasterInfo.getIntroduce());
		}
		// Writes the name, avatar URL and "t_type" onto this activity's own intent, so later
		// readers of getIntent() see them.
		getIntent()
				.putExtra("name", mMasterInfo.getNickname())
				.putExtra("image_url",
						Constant.DOMAIN + mMasterInfo.getSelfphoto())
				.putExtra("t_type", "2");
		// The avatar URL is Constant.DOMAIN plus the stored photo path, the same value put in
		// "image_url" above.
		ImageLoader.getInstance().displayImage(
				Constant.DOMAIN + mMasterInfo.getSelfphoto(), im_head,
				DTApplication.mMasteroptions, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// Use a blurred copy of the avatar as the header background
						try {
							// Radius 30 and factor 1 are passed as given; an OutOfMemoryError is
							// caught so the header keeps its previous background instead of
							// crashing.
							ll_header
									.setBackground(new BitmapDrawable(
											DTApplication.getAppResources(),
											BitmapHelper.blur(loadedImage, 30,
													1)));
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
							Log.e("iv_headbg", "OutOfMemoryError");
						}

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
		// Runs last so the public listings are what the page shows first.
		initPublicInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.tv_share:
			// The share link ends with the profile owner's member id, and the avatar URL is used
			// as the share image.
			CommUtil.share(
					this,
					"【机械管家】快来看看我上传的设备，要租挖机的老板看过来!",
					"用机械管家出租设备，一键同步到58和百度。",
					"http://wx.share.example/MyPage/mypage.html?ads=1&appid=1&memberid="
							+ mMasterInfo.getMemberid(),
					Constant.DOMAIN + mMasterInfo.getSelfphoto());
			break;
		case R.id.tv_call:
			// An empty stored member id means the viewer is not logged in, so they are asked to
			// log in and no call is offered. Otherwise a "MasterCall" analytics event is logged
			// with the viewer's id before the call prompt.
			if (CommUtil.isEmpty(SpUtil.get("memberid"))) {
				CommUtil.askToLogin(UserCenterActivity.this);
			} else {
				MobclickAgent.onEvent(
						UserCenterActivity.this,
						"MasterCall",
						new EventBuild().add("memberid",
								SpUtil.get("memberid")).build());
				CommUtil.askToCall(UserCenterActivity.this,
						mMasterInfo.getContact_phone());
			}
			break;
		case R.id.tv_comment:
			if (mMasterInfo != null) {
				clearTab();
				tv_comment.setTextColor(Color.parseColor("#ff7200"));
				tv_comment
						.setBackgroundResource(R.drawable.index_shape);
				// Hides the listings and shows the shared list with CommentHeadVH as header and
				// UserCommentVH rows from "getCommentList".
				hideViews(scorll_content).showViews(xrecyclerview);
				xrecyclerview
						.setHeadView(CommentHeadVH.class)
						.setView(UserCommentVH.class)
						.send(new ParamBuild().add("memberid",
								mMasterInfo.getMemberid()))
						.to("getCommentList").fetch();
			}
			break;
		case R.id.tv_cricle:
			if (mMasterInfo != null) {
				clearTab();
				tv_cricle.setTextColor(Color.parseColor("#ff7200"));
				tv_cricle
						.setBackgroundResource(R.drawable.index_shape);
				hideViews(scorll_content).showViews(xrecyclerview);
				xrecyclerview
						.setHeadView(null)
						.setView(FriendsViewHolder.class)
						.send(new ParamBuild().add("memberid",
								mMasterInfo.getMemberid()))
						.to("getJiyouquanList").fetch();
			}
			break;
		case R.id.tv_public:
			clearTab();
			tv_public.setTextColor(Color.parseColor("#ff7200"));
			tv_public.setBackgroundResource(R.drawable.index_shape);
			// Each click on this tab repeats all three listing requests.
			initPublicInfo();

			break;

		default:
			break;
		}

	}



	/**
	 * Sends three independent requests, each asking for 9 items from begin "1"; replies can arrive
	 * in any order. Each reply sets its own list's height from its row count.
	 */
	private void initPublicInfo() {
		if (mMasterInfo != null) {
			hideViews(xrecyclerview).showViews(scorll_content);
			Api.fetch(
					"getMyLeaseList",
					new ParamBuild().add("memberid",
							mMasterInfo.getMemberid()).add("count", "9")
							.add("begin", "1").build()).subscribe(
					new Action1<JSONObject>() {

						@Override
						public void call(JSONObject obj) {
							JSONArray arr = obj.optJSONArray("list");
							// Height is 150dp per row, so 3 rows give 450dp converted to pixels.
							xrecyclerview_rent
									.setView(RentViewHolder.class)
									.setData(arr.toString())
									.setLayoutParams(
											new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,DpUtils.dipToPx(150) * arr.length()));
						}
					}, new Action1<Throwable>() {
						@Override
						public void call(Throwable e) {
							e.printStackTrace();
							xrecyclerview.setData("");
						}
					});

			Api.fetch(
					"getMyRentList",
					new ParamBuild().add("memberid",
							mMasterInfo.getMemberid()).add("count", "9")
							.add("begin", "1").build()).subscribe(
					new Action1<JSONObject>() {

						@Override
						public void call(JSONObject obj) {
							JSONArray arr = obj.optJSONArray("list");
							// Each row takes the pixel value of 135dp plus 1, so 2 rows give 2 ×
							// (px(135) + 1).
							xrecyclerview_want
									.setView(SolicitViewHolder.class)
									.setData(arr.toString())
									.setLayoutParams(
											new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
													(DpUtils.dipToPx(135) + 1)
															* arr.length()));
						}
					}, new Action1<Throwable>() {
						@Override
						public void call(Throwable e) {
							e.printStackTrace();
							xrecyclerview.setData("");
						}
					});

			Api.fetch(
					"getDbDeviceSellList",
					new ParamBuild().add("memberid",
							mMasterInfo.getMemberid()).add("count", "9")
							.add("begin", "1").build()).subscribe(
					new Action1<JSONObject>() {

						@Override
						public void call(JSONObject obj) {
							JSONArray arr = obj.optJSONArray("list");
							// A fixed 50dp plus 110dp per row: 0 rows still give 50dp, and 4 rows
							// give 50dp + 440dp.
							xrecyclerview_sell
									.setView(SellViewHolder.class)
									.setData(arr.toString())
									.setLayoutParams(
											new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
													DpUtils.dipToPx(50) +DpUtils.dipToPx(110)
															* arr.length()));
						}
					}, new Action1<Throwable>() {
						@Override
						public void call(Throwable e) {
							e.printStackTrace();
							xrecyclerview.setData("");
						}
					});
		}
	}

	/**
	 * Sets all three tabs to grey text on white; callers then mark one tab with orange text and
	 * the index_shape background.
	 */
	private void clearTab() {
		tv_comment.setTextColor(Color.parseColor("#333333"));
		tv_public.setTextColor(Color.parseColor("#333333"));
		tv_public.setBackgroundColor(Color.WHITE);
		tv_comment.setBackgroundColor(Color.WHITE);
		tv_cricle.setTextColor(Color.parseColor("#333333"));
		tv_cricle.setBackgroundColor(Color.WHITE);
	}

}
