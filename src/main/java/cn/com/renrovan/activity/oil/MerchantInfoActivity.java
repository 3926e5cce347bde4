/*
 * Shows and edits the logged-in station's profile. The cached "stationinfo" JSON fills the form
 * and the rating, a paged comment list comes from getGasstationCommentList, and three tabs switch
 * between the info, dev and comment panels. Saving copies the editable fields into the same
 * StationInfo, posts it with updateGasstation, then reloads the station, rewrites the cached
 * "stationinfo" and "userinfo" entries and refills the form. mStationInfo is shared by display and
 * save, so initStationInfo has to run before any save.
 */
package cn.com.renrovan.activity.oil;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.renrovan.Constant;
import cn.com.renrovan.DTApplication;
import cn.com.renrovan.R;
import cn.com.renrovan.activity.adapter.CommentAdapter;
import cn.com.renrovan.base.Api;
import cn.com.renrovan.base.CoreActivity;
import cn.com.renrovan.base.FetchListener;
import cn.com.renrovan.base.ParamBuild;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.ParamsUtil;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ToastUtils;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.beans.CommentInfo;
import cn.com.renrovan.beans.StationInfo;
import cn.com.renrovan.view.XListView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Arrays;

import org.json.JSONObject;

import rx.functions.Action1;

public class MerchantInfoActivity extends CoreActivity implements OnClickListener {

	private TextView tv_back, tv_save, tv_comment, tv_info, tv_dev;
	/**
	 * Comment page sent with a count of 10. Refresh resets it to 1 and load-more adds one.
	 */
	private int begin = 1;
	private XListView listView;

	private CommentAdapter mCommentAdapter;

	private LinearLayout ll_info, ll_dev, ll_comment;
	private ScrollView sv_content;
	private EditText et_nickname, et_service_address, et_name, et_phone, et_plate_number, et_car_load, et_carnum,
			et_driver;

	private ImageView im_merchant_face;
	private TextView tv_count;

	private RatingBar rb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchantinfo);
		ViewUtil.autoFind(this);
		initView();
		initStationInfo();
	}

	/**
	 * Parsed in initStationInfo and again after each successful save. updateGasstation changes and
	 * sends this object, so fields not on the form go out as last loaded.
	 */
	private StationInfo mStationInfo;

	private void initStationInfo() {
		mStationInfo = CommUtil.getObjByJson(SpUtil.get("stationinfo"), StationInfo.class);
		et_nickname.setText(mStationInfo.getNickname());
		et_service_address.setText(mStationInfo.getService_address());
		et_name.setText(mStationInfo.getName());
		et_phone.setText(mStationInfo.getContact_phone());
		et_plate_number.setText(mStationInfo.getPlate_number());
		et_car_load.setText(mStationInfo.getCar_load());
		et_driver.setText(mStationInfo.getDriver_name());
		et_carnum.setText(mStationInfo.getDriver_number());
		// Nickname, driver and driver-number stay editable, and they are the only fields
		// updateGasstation reads back.
		et_service_address.setEnabled(false);
		et_name.setEnabled(false);
		et_phone.setEnabled(false);
		et_plate_number.setEnabled(false);
		et_car_load.setEnabled(false);
		et_service_address.setEnabled(false);

		ImageLoader.getInstance().displayImage(Constant.DOMAIN + mStationInfo.getMerchant_face(), im_merchant_face,
				DTApplication.options);
		// Score is out of 5, the bar runs to 100
		rb.setMax(100);
		if (CommUtil.isDouble(mStationInfo.getScore().getScore())) {
			// A score of "4.5" gives 4.5 * 20 = 90 of 100. A non-numeric score leaves the progress
			// unchanged.
			rb.setProgress((int) (Double.parseDouble(mStationInfo.getScore().getScore()) * 20));
		}
		// The raw score string and the rating count are shown even when the score is not numeric.
		tv_count.setText(mStationInfo.getScore().getScore() + "分 (" + mStationInfo.getScore().getCnt() + "人评价)");

	}

	private void initView() {
		setClickViews(Arrays.asList(new View[] { tv_back, tv_dev, tv_comment, tv_info, tv_save }), this);

		mCommentAdapter = new CommentAdapter(this);
		listView.setAdapter(mCommentAdapter);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setRefreshTime(CommUtil.getDate());
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				begin = 1;
				getGasstationCommentList();
			}

			@Override
			public void onLoadMore() {
				begin++;
				getGasstationCommentList();
			}
		});
		// The first page is requested at start, without waiting for a pull gesture.
		getGasstationCommentList();

	}

	private void getGasstationCommentList() {
		// Requests comments about the logged-in member with c_type "4", the same type
		// OilCommentActivity sends when posting a comment.
		Api.fetch("getGasstationCommentList",
				new ParamBuild().add("target_memberid", SpUtil.get("memberid")).add("begin", begin + "")
						.add("count", "10").add("c_type", "4").build()).subscribe(new Action1<JSONObject>() {
			@Override
			public void call(JSONObject obj) {
				// begin is read when the reply arrives, not when the request was sent, so a
				// refresh or load-more started in between changes the value passed.
				mCommentAdapter.setBeans(CommUtil.getListByJson(obj.optString("list"), CommentInfo.class), begin);
				listView.stopLoadMore();
				listView.stopRefresh();

			}

		}, new Action1<Throwable>() {

			@Override
			public void call(Throwable e) {
				// A failed request still closes both indicators, so the list does not stay in a
				// loading state.
				listView.stopLoadMore();
				listView.stopRefresh();
				e.printStackTrace();
			}

		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.tv_save:
			updateGasstation();
			break;
		case R.id.tv_dev:
			clearTab();
			tv_dev.setTextColor(Color.parseColor("#ff7200"));
			tv_dev.setBackgroundResource(R.drawable.index_shape);
			// sv_content holds both the info and dev panels, so each of those tabs shows it and
			// hides the other panel. The comment tab hides the whole scroll view.
			showViews(sv_content, ll_dev).hideViews(ll_info, ll_comment);
			break;
		case R.id.tv_info:
			clearTab();
			tv_info.setTextColor(Color.parseColor("#ff7200"));
			tv_info.setBackgroundResource(R.drawable.index_shape);
			showViews(sv_content, ll_info).hideViews(ll_dev, ll_comment);
			break;
		case R.id.tv_comment:
			// The keyboard is hidden because this tab hides every editable field.
			CommUtil.hideKeyboard(this);
			clearTab();
			tv_comment.setTextColor(Color.parseColor("#ff7200"));
			tv_comment.setBackgroundResource(R.drawable.index_shape);
			showViews(ll_comment).hideViews(sv_content);
			break;

		default:

			break;
		}
	}

	private void updateGasstation() {
		// Only an empty trimmed nickname blocks saving. The driver fields may be blank.
		if (CommUtil.isEmpty(et_nickname.getText().toString().trim())) {
			ToastUtils.show("昵称不能为空！");
		} else {
			// The session is set on the bean itself because the request parameters are built from
			// the bean alone.
			mStationInfo.setUsersession(SpUtil.getUserSession());
			mStationInfo.setNickname(et_nickname.getText().toString().trim());
			mStationInfo.setDriver_name(et_driver.getText().toString().trim());
			mStationInfo.setDriver_number(et_carnum.getText().toString().trim());
			Api.fetch("updateGasstation", ParamsUtil.getParamsFromObj(mStationInfo)).subscribe(
					new Action1<JSONObject>() {
						@Override
						public void call(JSONObject obj) {
							// Reload the saved station and refresh the cached copies
							Api.fetchOnce("getGasstationInfo",
									new ParamBuild().add("id", SpUtil.getStationId()).build(), new FetchListener() {
										@Override
										public void onSuccess(Message msg) {
											ToastUtils.show("保存成功！");
											// initStationInfo then re-parses from the cache, so
											// the form shows what the server returned rather than
											// what was typed.
											JSONObject infos = ((JSONObject) msg.obj).optJSONObject("infos");
											SpUtil.push("stationinfo", infos.toString());
											SpUtil.push("userinfo", CommUtil.getUserInfoFromStation(infos));
											initStationInfo();
										}

										@Override
										public void onFail(int resultCode, String message) {
											ToastUtils.show(message);

										}
									});
						}
					}, new Action1<Throwable>() {
						@Override
						public void call(Throwable e) {
							ToastUtils.show(e.getMessage());
							e.printStackTrace();
						}
					});
		}
	}

	/**
	 * Sets all three tabs to grey text on white. Each tab case calls this first, then highlights
	 * its own tab.
	 */
	private void clearTab() {
		tv_comment.setTextColor(Color.parseColor("#333333"));
		tv_info.setTextColor(Color.parseColor("#333333"));
		tv_dev.setTextColor(Color.parseColor("#333333"));
		tv_info.setBackgroundColor(Color.WHITE);
		tv_comment.setBackgroundColor(Color.WHITE);
		tv_dev.setBackgroundColor(Color.WHITE);
	}

}
