/*
 * Shows one fuel order, reloads it from the server on every resume, and changes what the buttons
 * do by the stored role and the order state. Both onCreate (when the passed bean is full) and each
 * fetch result go through initData. initData fills the text fields, then restarts the unpaid
 * countdown, sets the action buttons and loads the counterpart's card. That card fetch fills the
 * phone field the call button reads. The action button's text later chooses what a click does, so
 * initAction and onClick must use the same strings.
 */
package cn.com.renrovan.activity.oil;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.com.renrovan.Constant;
import cn.com.renrovan.DTApplication;
import cn.com.renrovan.DataServer;
import cn.com.renrovan.R;
import cn.com.renrovan.activity.ComplaintActivity;
import cn.com.renrovan.base.Api;
import cn.com.renrovan.base.CoreActivity;
import cn.com.renrovan.base.FetchListener;
import cn.com.renrovan.base.ParamBuild;
import cn.com.renrovan.base.Task;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.JsonUtil;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ToastUtils;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.beans.AddOilBean;
import cn.com.renrovan.beans.CreatedOil;
import cn.com.renrovan.beans.StationInfo;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * 加油订单详情
 */
public class OilOrderInfoActivity extends CoreActivity implements View.OnClickListener {

	private TextView tv_back, tv_state, tv_ordernum, tv_price, tv_paynum, tv_time, tv_add, tv_createtime,
			tv_timedown, tv_infoname, tv_infodes, tv_complaint, tv_action;
	private LinearLayout ll_tv1, ll_im1, ll_timedown, ll_carinfo;
	private ImageView im_img, im_call;
	private RatingBar rm_ratingBar;

	/**
	 * The order shown; replaced whole by each getJyOrderInfo result and read by every click
	 * handler.
	 */
	private AddOilBean mAddOilBean;
	// 加油车或机主的电话
	private String phone = "";
	/**
	 * Runs the countdown on the main thread; initTimeDown and onDestroy clear all its callbacks so
	 * at most one countdown ticks.
	 */
	private Handler mHanlder = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_oilorderinfo);
		ViewUtil.autoFind(this);
		setClickViews(Arrays.asList(tv_back, im_call, tv_complaint, tv_action), this);
		// Only the order number is needed for the reload in onResume; a bean without memberid
		// (from a notification or push) is not drawn until that reload returns.
		mAddOilBean = (AddOilBean) getIntent().getSerializableExtra("mAddOilBean");
		// 通知、推送只带订单号
		if (!CommUtil.isEmpty(mAddOilBean.memberid)) {
			initData();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Fetched on each resume, so returning from the pay or comment screen shows the new state.
		getOrderInfo();
	}

	private void getOrderInfo() {
		Api.fetch("getJyOrderInfo", new ParamBuild().add("order_num", mAddOilBean.order_num).build(), new FetchListener() {
			@Override
			public void onSuccess(Message msg) {
				String infos = ((JSONObject) msg.obj).optString("infos");
				// The whole bean is replaced from the infos JSON before redrawing.
				mAddOilBean = CommUtil.getObjByJson(infos, AddOilBean.class);
				initData();
			}

			@Override
			public void onFail(int resultCode, String message) {
				ToastUtils.show(message);
			}
		});
	}

	private void initData() {
		int state = Integer.parseInt(mAddOilBean.order_state);
		// State names are offset by one, so state -1 reads index 0. In the step loop below, step i
		// turns full and orange when i + 1 <= state; for state 2 the first two steps light and the
		// last two stay empty.
		tv_state.setText(DataServer.mOilStates[state + 1]);
		// 步骤：下单 接单 配送 完成
		for (int i = 0; i < ll_im1.getChildCount(); i++) {
			((ViewGroup) ll_im1.getChildAt(i)).getChildAt(0).setBackgroundResource(i + 1 > state ? R.drawable.order_circle_empty : R.drawable.order_circle_full);
			((TextView) ll_tv1.getChildAt(i)).setTextColor(Color.parseColor(i + 1 > state ? "#333333" : "#ff6600"));
		}
		tv_ordernum.setText("订单编号：" + mAddOilBean.order_num);
		tv_price.setText(mAddOilBean.payment_amount + "元");
		// Litres are shown only when both the amount and the value stored under linghao parse as
		// doubles. The quotient is cut, not rounded, to two decimals: 100 / 6.5 = 15.3846 → 1538 →
		// 15.38L. oil_no "1" labels 0# diesel and any other value -10#.
		if (CommUtil.isDouble(SpUtil.get("linghao")) && CommUtil.isDouble(mAddOilBean.payment_amount)) {
			tv_paynum.setText((mAddOilBean.oil_no.equals("1") ? "0#柴油" : "-10#柴油") + " * "
					+ (int) (Double.parseDouble(mAddOilBean.payment_amount) / Double.parseDouble(SpUtil.get("linghao")) * 100) / 100.0 + "L");
		}
		tv_time.setText("加油时间：" + mAddOilBean.jy_start_time);
		tv_add.setText("加油地点：" + mAddOilBean.jy_position);
		tv_createtime.setText("下单时间：" + mAddOilBean.order_create_time);
		// Each redraw resets the countdown, buttons and card for the new state.
		initTimeDown();
		initAction(state);
		initCarInfo(state);
	}

	private void initAction(int state) {
		// Both buttons are hidden first so a redraw after a state change never leaves a stale
		// button.
		tv_action.setVisibility(View.GONE);
		tv_complaint.setVisibility(View.GONE);
		// Role "2" is the machine owner (see initCarInfo). An unpaid order not in state -1 offers
		// payment first, and state 4 offers rating; complaints open once state passes 1. Other
		// roles get only 出发 in state 2 and 完成加油 in state 3, which onClick maps to new states 3 and
		// 4.
		if (SpUtil.get("role").equals("2")) {
			if (state != -1 && mAddOilBean.is_pay.equals("0")) {
				tv_action.setVisibility(View.VISIBLE);
				tv_action.setText("立即支付");
			} else if (state == 4) {
				tv_action.setVisibility(View.VISIBLE);
				tv_action.setText("立即评价");
			}
			tv_complaint.setVisibility(state > 1 ? View.VISIBLE : View.GONE);
		} else if (state == 2 || state == 3) {
			tv_action.setVisibility(View.VISIBLE);
			tv_action.setText(state == 2 ? "出发" : "完成加油");
		}
	}

	private void initCarInfo(int state) {
		if (SpUtil.get("role").equals("2")) {// 机主看加油车
			// The fuel truck card appears only from state 2 on, looked up by the order's target
			// station; a failed lookup leaves the card without data.
			ll_carinfo.setVisibility(state > 1 ? View.VISIBLE : View.GONE);
			if (state > 1) {
				Api.fetch("getGasstationInfo", new ParamBuild().add("id", mAddOilBean.target_gasstationid).build(), new FetchListener() {
					@Override
					public void onSuccess(Message msg) {
						JSONObject infos = ((JSONObject) msg.obj).optJSONObject("infos");
						StationInfo mStationInfo = CommUtil.getObjByJson(infos.toString(), StationInfo.class);
						ImageLoader.getInstance().displayImage(Constant.DOMAIN + mStationInfo.getMerchant_face(), im_img, DTApplication.mDriveroptions);
						tv_infoname.setText(mStationInfo.getNickname() + " " + mStationInfo.getPlate_number());
						rm_ratingBar.setMax(100);
						// The score is scaled onto a 0-100 max, so a score of 4.5 sets progress
						// 90.
						rm_ratingBar.setProgress((int) (infos.optJSONObject("score").optDouble("score") * 20));
						tv_infodes.setText(" (" + infos.optJSONObject("score").optString("cnt") + ")");
						// Fills the number used by the call button.
						phone = mStationInfo.getContact_phone();
					}

					@Override
					public void onFail(int resultCode, String message) {
					}
				});
			}
		} else {// 加油车看机主
			// The other role always sees the owner card, without a rating bar, loaded by memberid
			// with role "2".
			ll_carinfo.setVisibility(View.VISIBLE);
			rm_ratingBar.setVisibility(View.GONE);
			Api.fetch("getDbUserInfo", new ParamBuild().add("memberid", mAddOilBean.memberid).add("role", "2").build(), new FetchListener() {
				@Override
				public void onSuccess(Message msg) {
					JSONObject infos = ((JSONObject) msg.obj).optJSONObject("infos");
					ImageLoader.getInstance().displayImage(Constant.DOMAIN + infos.optString("selfphoto"), im_img, DTApplication.mMasteroptions);
					tv_infoname.setText("机主： " + infos.optString("nickname"));
					tv_infodes.setText("电话： " + infos.optString("phone"));
					phone = infos.optString("phone");
				}

				@Override
				public void onFail(int resultCode, String message) {
					ToastUtils.show(message);
				}
			});
		}
	}

	/**
	 * 未支付订单20分钟内显示倒计时
	 */
	private void initTimeDown() {
		// Clears any countdown from an earlier redraw before deciding whether to start a new one;
		// otherwise each onResume would add another ticking Runnable.
		mHanlder.removeCallbacksAndMessages(null);
		ll_timedown.setVisibility(View.GONE);
		// Only an order still in state 0 and unpaid gets a countdown.
		if (!mAddOilBean.order_state.equals("0") || !mAddOilBean.is_pay.equals("0")) {
			return;
		}
		try {
			// The creation time must be in yyyy-MM-dd HH:mm:ss; a parse failure is logged and no
			// countdown is shown.
			final long time1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mAddOilBean.order_create_time).getTime();
			mHanlder.post(new Runnable() {
				public void run() {
					// Seconds left of a 20 minute window: created 330 s ago gives 1200 - 330 =
					// 870, shown as 14分30秒. Once it reaches zero the box hides and the Runnable
					// stops reposting.
					long sencondsTime = 20 * 60 - (System.currentTimeMillis() - time1) / 1000;
					ll_timedown.setVisibility(sencondsTime > 0 ? View.VISIBLE : View.GONE);
					if (sencondsTime > 0) {
						tv_timedown.setText(sencondsTime / 60 + "分" + sencondsTime % 60 + "秒");
						mHanlder.postDelayed(this, 1000);
					}
				}
			});
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.im_call:
			// phone is empty until the counterpart card loads, so taps before then are ignored.
			if (!CommUtil.isEmpty(phone))
				CommUtil.askToCall(this, phone);
			break;
		case R.id.tv_complaint:
			Intent it = new Intent(this, ComplaintActivity.class);
			it.putExtra("type", "oil");
			// The complaint names the order's target member.
			it.putExtra("complaint_memberid", mAddOilBean.target_memberid);
			startActivity(it);
			break;
		case R.id.tv_action:
			// The button's current text, set by initAction, decides the action.
			if (tv_action.getText().toString().equals("立即支付")) {
				Intent it1 = new Intent(this, PayOilOrderActivity.class);
				Bundle bundle = new Bundle();
				// The bean becomes a CreatedOil through a JSON round trip, so only fields with
				// matching names carry over.
				bundle.putSerializable("mCreatedOil", CommUtil.getObjByJson(JsonUtil.object2Json(mAddOilBean), CreatedOil.class));
				it1.putExtras(bundle);
				startActivity(it1);
			} else if (tv_action.getText().toString().equals("立即评价")) {
				Intent it2 = new Intent(this, OilCommentActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("mAddOilBean", mAddOilBean);
				it2.putExtras(bundle);
				startActivity(it2);
			} else {
				// Any text other than 出发 here is 完成加油, so the new state is 3 or 4, sent only after
				// the confirm dialog.
				final String order_state = tv_action.getText().toString().equals("出发") ? "3" : "4";
				CommUtil.askToDo(this, order_state.equals("3") ? "是否确认出发？" : "是否确认已完成加油？", new Task() {
					@Override
					public void onDo() {
						setJyOrderState(order_state);
					}
				});
			}
			break;
		}
	}

	/**
	 * 加油车：出发 / 完成加油
	 */
	private void setJyOrderState(String order_state) {
		// fetchOnce keeps a repeated tap from sending the same change twice; on success the order
		// is reloaded so the buttons follow the new state.
		Api.fetchOnce("setJyOrderState", new ParamBuild().add("memberid", SpUtil.get("memberid")).add("order_num", mAddOilBean.order_num)
				.add("order_state", order_state).build(), new FetchListener() {
			@Override
			public void onSuccess(Message msg) {
				ToastUtils.show("提交成功");
				getOrderInfo();
			}

			@Override
			public void onFail(int resultCode, String message) {
				ToastUtils.show(message);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown so it no longer posts once the screen is gone.
		mHanlder.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
