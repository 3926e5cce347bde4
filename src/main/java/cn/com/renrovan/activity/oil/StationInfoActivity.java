/*
 * Shows a station page built from the JSON that must already be in AppCache under "StationInfo".
 * The page has the avatar with a blurred copy as header background, a masked plate with the load,
 * the address, a rating, and a paged comment list. Pull-to-refresh resets begin to 1 and load-more
 * increments it. getGasstationCommentList sends that page with a size of 10 and passes the results
 * and begin to the adapter. Tabs switch between the info panel and an XRecyclerView set up for
 * either the friends feed or user comments; clearTab resets all three tab styles before one is
 * highlighted.
 */
package cn.com.renrovan.activity.oil;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.com.renrovan.AppCache;
import cn.com.renrovan.Constant;
import cn.com.renrovan.DTApplication;
import cn.com.renrovan.R;
import cn.com.renrovan.activity.adapter.CommentAdapter;
import cn.com.renrovan.activity.adapter.viewholder.CommentHeadVH;
import cn.com.renrovan.activity.adapter.viewholder.FriendsViewHolder;
import cn.com.renrovan.activity.adapter.viewholder.UserCommentVH;
import cn.com.renrovan.base.Api;
import cn.com.renrovan.base.CoreActivity;
import cn.com.renrovan.base.EventBuild;
import cn.com.renrovan.base.ParamBuild;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.beans.CommentInfo;
import cn.com.renrovan.view.RoundImageView;
import cn.com.renrovan.view.XListView;
import cn.com.renrovan.view.XRecyclerView;

import com.mob.tools.utils.BitmapHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;

import org.json.JSONObject;

import rx.functions.Action1;

/**
 * @Description 商家页面
 */
public class StationInfoActivity extends CoreActivity implements OnClickListener {
	private TextView tv_back, tv_share, tv_info, tv_comment, tv_call, tv_service_address, tv_plate_number, tv_count, tv_cricle;
	private LinearLayout ll_info, ll_comment, ll_header;
	private XListView listView;
	/**
	 * 1-based page number shared by the list listener and the fetch; the response callback reads
	 * it when the reply arrives.
	 */
	private int begin = 1;
	private RoundImageView im_head;
	private JSONObject mStationInfo;
	private CommentAdapter mCommentAdapter;
	private RatingBar rm_ratingBar;
	private XRecyclerView xrecyclerview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_station);
		ViewUtil.autoFind(this);
		initView();
	}

	private void initView() {
		setClickViews(Arrays.<View> asList(tv_back, tv_comment, tv_info, tv_call, tv_share,tv_cricle), this);
		// Must be non-null: every field shown below and both request parameters are read from it.
		mStationInfo = (JSONObject) AppCache.getCache("StationInfo");

		ImageLoader.getInstance().displayImage(Constant.DOMAIN + mStationInfo.optString("merchant_face"), im_head, DTApplication.mDriveroptions, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// An OutOfMemoryError during the blur is caught, leaving the header background
				// unchanged instead of crashing.
				try {
					ll_header.setBackground(new BitmapDrawable(DTApplication.getAppResources(), BitmapHelper.blur(loadedImage, 30, 1)));
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					Log.e("iv_headbg", "OutOfMemoryError");
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});
		// At most the first two characters of the plate are shown; e.g. a plate "AB1234" shows as
		// "AB***".
		tv_plate_number.setText(mStationInfo.optString("plate_number").substring(0, Math.min(2, mStationInfo.optString("plate_number").length())) + "***" + "  " + mStationInfo.optString("car_load") + "吨");
		tv_service_address.setText(mStationInfo.optString("service_address"));
		// With a maximum of 100 and the score multiplied by 20, a score of 5 fills the bar and 4.5
		// gives 90.
		rm_ratingBar.setMax(100);
		// Non-numeric scores leave the bar at zero, but the raw text is still shown in the count
		// line. A station without a score object has no ratings: 0 points from 0 people.
		JSONObject score = mStationInfo.optJSONObject("score") != null ? mStationInfo.optJSONObject("score") : new JSONObject();
		if (CommUtil.isDouble(score.optString("score"))) {
			rm_ratingBar.setProgress((int) (Double.parseDouble(score.optString("score")) * 20));
		}
		// Missing score or count fields show as "0".
		tv_count.setText(score.optString("score", "0") + "分 " + "(" + score.optString("cnt", "0") + "人评价)");

		mCommentAdapter = new CommentAdapter(this);
		listView.setAdapter(mCommentAdapter);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setRefreshTime(CommUtil.getDate());

		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Refresh restarts from the first page before requesting.
				begin = 1;
				getGasstationCommentList();
			}

			@Override
			public void onLoadMore() {
				// begin is advanced before the request, so the request asks for the next page.
				begin++;
				getGasstationCommentList();
			}
		});

		getGasstationCommentList();
	}

	private void getGasstationCommentList() {
		// Comments are fetched for the station's memberid, ten per page, starting at begin.
		Api.fetch("getGasstationCommentList", new ParamBuild().add("target_memberid", mStationInfo.optString("memberid")).add("begin", begin + "").add("count", "10").add("c_type", "4").build()).subscribe(new Action1<JSONObject>() {

			@Override
			public void call(JSONObject obj) {
				mCommentAdapter.setBeans(CommUtil.<CommentInfo> getListByJson(obj.optString("list"), CommentInfo.class), begin);
				// Both loading indicators are stopped on success and on failure, so neither stays
				// spinning.
				listView.stopLoadMore();
				listView.stopRefresh();
			}
		}, new Action1<Throwable>() {

			@Override
			public void call(Throwable e) {
				listView.stopLoadMore();
				listView.stopRefresh();
				e.printStackTrace();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_share:
			// 分享
			CommUtil.share(StationInfoActivity.this, "【机械管家】快来看看我的加油车，加柴油的老板看过来！", "上机械管家，查看更多本地加油车信息！", "http://wx.share.example/DbGasstation/info.html?appid=1&merchant_type=2&id=" + mStationInfo.optString("id"), Constant.DOMAIN + mStationInfo.optString("merchant_face"));
			break;
		case R.id.tv_cricle:
			//朋友圈
			clearTab();
			tv_cricle.setTextColor(Color.parseColor("#ff6600"));
			tv_cricle.setBackgroundResource(R.drawable.index_shape);
			showViews(xrecyclerview).hideViews(ll_comment, ll_info);
			//集友圈头部不要
			xrecyclerview.setHeadView(null)
			.setView(FriendsViewHolder.class)
			.send(new ParamBuild().add("memberid",mStationInfo.optString("memberid")))
			.to("getJiyouquanList")
			.fetch();
			break;
		case R.id.tv_info:
			clearTab();
			tv_info.setTextColor(Color.parseColor("#ff7200"));
			tv_info.setBackgroundResource(R.drawable.index_shape);
			showViews(ll_info).hideViews(ll_comment,xrecyclerview);
			break;
		case R.id.tv_call:
			// Calling needs a stored memberid; without one the user is asked to log in.
			if (CommUtil.isEmpty(SpUtil.get("memberid"))) {
				CommUtil.askToLogin(this);
			} else {
				// 否 打电话
				MobclickAgent.onEvent(this, "StationCall", new EventBuild().add("memberid", SpUtil.get("memberid")).build());
				CommUtil.askToCall(this, mStationInfo.optString("contact_phone"));
			}
			break;
			case R.id.tv_comment:
			clearTab();
			tv_comment.setTextColor(Color.parseColor("#ff7200"));
			tv_comment.setBackgroundResource(R.drawable.index_shape);	
			
			//获取评论
			showViews(xrecyclerview).hideViews(ll_comment,ll_info);
			// Unlike the friends tab, the comment view has a CommentHeadVH header and loads from
			// "getCommentList".
			xrecyclerview.setHeadView(CommentHeadVH.class)
				.setView(UserCommentVH.class)
				.send(new ParamBuild().add("memberid", mStationInfo.optString("memberid")))
				.to("getCommentList")
				.fetch();
			break;
		case R.id.tv_back:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * Restores all three tabs to grey text on white, the unselected style.
	 */
	private void clearTab() {
		tv_comment.setTextColor(Color.parseColor("#333333"));
		tv_info.setTextColor(Color.parseColor("#333333"));
		tv_cricle.setTextColor(Color.parseColor("#333333"));
		tv_info.setBackgroundColor(Color.WHITE);
		tv_comment.setBackgroundColor(Color.WHITE);
		tv_cricle.setBackgroundColor(Color.WHITE);
	}

}
