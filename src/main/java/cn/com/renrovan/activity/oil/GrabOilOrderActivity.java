/*
 * Shows a fuel order from the intent extra "mOilGrabOrder" and lets the user grab it. The title
 * combines the amount and the diesel grade, adding estimated litres when a numeric price is stored
 * under SpUtil "linghao". The distance is shown when a numeric longitude is stored. The call
 * button fetches the owner's phone. The grab button refuses an order that is taken or already
 * grabbed by this user; otherwise it asks for confirmation and posts grabJyOrder, then sets
 * AppCache "showOrder" on success.
 */
package cn.com.renrovan.activity.oil;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import cn.com.renrovan.AppCache;
import cn.com.renrovan.R;
import cn.com.renrovan.base.Api;
import cn.com.renrovan.base.CoreActivity;
import cn.com.renrovan.base.FetchListener;
import cn.com.renrovan.base.ParamBuild;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ToastUtils;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.beans.OilGrabOrder;
import cn.com.renrovan.layout.ConfigDialog;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * 加油抢单详情页
 */
public class GrabOilOrderActivity extends CoreActivity implements OnClickListener {
	/**
	 * Holds this activity for use as the Context inside anonymous listeners, where "this" refers
	 * to the listener.
	 */
	private GrabOilOrderActivity activity;
	private OilGrabOrder mOilGrabOrder;
	private TextView tv_close, tv_title, tv_paystate, tv_time, tv_add, tv_dis, tv_des, tv_createtime, tv_call, tv_grand;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grab_orderoil);
		ViewUtil.autoFind(this);
		initView();
	}

	private void initView() {
		activity = this;
		mOilGrabOrder = (OilGrabOrder) getIntent().getSerializableExtra("mOilGrabOrder");
		// oil_no "1" shows 0# diesel, and any other value shows -10#.
		tv_title.setText("￥" + mOilGrabOrder.payment_amount + (mOilGrabOrder.oil_no.equals("1") ? " 0#柴油" : " -10#柴油"));
		if (CommUtil.isDouble(SpUtil.get("linghao"))) {
			// Litres are amount divided by price, truncated to two decimals. For example 500 / 7.3
			// = 68.493…, which becomes 6849 and then 68.49 L.
			tv_title.append(" * " + ((int) (Double.parseDouble(mOilGrabOrder.payment_amount) / Double.parseDouble(SpUtil.get("linghao")) * 100) / 100.0) + "L");
		}
		tv_paystate.setText(mOilGrabOrder.is_pay.equals("0") ? "未支付" : "已支付");
		tv_time.setText("加油时间:" + mOilGrabOrder.jy_start_time);
		tv_add.setText("加油地点:" + mOilGrabOrder.jy_position);
		if (CommUtil.isDouble(SpUtil.get("lon"))) {
			// The order's longitude and latitude come first, followed by the stored own position.
			double dist = CommUtil.getDistance(Double.parseDouble(mOilGrabOrder.lon), Double.parseDouble(mOilGrabOrder.lat),
					Double.parseDouble(SpUtil.get("lon")), Double.parseDouble(SpUtil.get("lat")));
			// Distances over 1000 m are shown in km, truncated to two decimals: 2345.6 gives
			// 234.56, then 234, then 2.34 km. Shorter distances are shown in raw metres.
			tv_dis.setText("距离您:" + (dist > 1000 ? (int) (100.0 * dist / 1000.0) / 100.0 + "km" : dist + "m"));
		}
		tv_des.setText("备注:" + mOilGrabOrder.work_content);
		tv_createtime.setText("发布时间：" + mOilGrabOrder.order_create_time);
		setClickViews(Arrays.asList(tv_close, tv_grand, tv_call), this);
		// The taken-by-others label is set first, and the already-grabbed check below overrides
		// it.
		if (mOilGrabOrder.target_order_status.equals("1")) {
			tv_grand.setBackgroundResource(R.drawable.btn_black_selector);
			tv_grand.setText("被抢");
		} else {
			tv_grand.setBackgroundResource(R.drawable.comment_btn_selctor);
			tv_grand.setText("抢单");
		}
		if (mOilGrabOrder.target_grab_status.equals("1")) {
			tv_grand.setBackgroundResource(R.drawable.btn_black_selector);
			tv_grand.setText("已抢");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_close:
			finish();
			break;
		case R.id.tv_call:
			Api.fetch("getDbUserInfo", new ParamBuild().add("memberid", mOilGrabOrder.memberid).add("role", "2").build(), new FetchListener() {
				@Override
				public void onSuccess(Message msg) {
					JSONObject infos = ((JSONObject) msg.obj).optJSONObject("infos");
					// Offers to dial the phone field of the returned infos.
					CommUtil.askToCall(activity, infos.optString("phone"));
				}

				@Override
				public void onFail(int resultCode, String message) {
					ToastUtils.show(message);
				}
			});
			break;
		case R.id.tv_grand:
			// These checks use the same two flags that set the button label.
			if (mOilGrabOrder.target_order_status.equals("1")) {
				ToastUtils.show("此订单已经被抢！");
				return;
			}
			if (mOilGrabOrder.target_grab_status.equals("1")) {
				ToastUtils.show("此订单您已抢！");
				return;
			}
			final ConfigDialog mConfigDialog = new ConfigDialog(activity, "是否确认抢单？", "抢单前请致电机主确认订单信息");
			mConfigDialog.show();
			mConfigDialog.setYesListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The request is sent and the dialog is closed at once; the result arrives
					// later in the listener.
					grabOrder();
					mConfigDialog.dismiss();
				}
			});
			mConfigDialog.setNoListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mConfigDialog.dismiss();
				}
			});
			break;
		}
	}

	/**
	 * 抢单
	 */
	protected void grabOrder() {
		Api.fetch("grabJyOrder", new ParamBuild().add("memberid", SpUtil.get("memberid")).add("order_num", mOilGrabOrder.order_num).build(),
				new FetchListener() {
					@Override
					public void onSuccess(Message msg) {
						ToastUtils.show("抢单成功！");
						// Leaves a "showOrder" flag in AppCache before closing, for whichever
						// screen reads it.
						AppCache.addCache("showOrder", "true");
						finish();
					}

					@Override
					public void onFail(int resultCode, String message) {
						ToastUtils.show(message);
					}
				});
	}
}
