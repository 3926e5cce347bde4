/*
 * Shows one grab-able order passed in through the Intent and lets the driver view its device, call
 * the owner, read the hiring agreement and grab or apply for the order. onCreate binds the views,
 * then initView reads the order and fills in every label, then initDevInfo loads the device
 * section from the server. Order type "6" switches much of the wording and pricing to a per-day,
 * per-month form. Clicks lead through confirmation dialogs to grabOrder, which on an unapproved
 * account routes to goAuth.
 */
package cn.com.renrovan.activity.driver;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.renrovan.AppCache;
import cn.com.renrovan.Constant;
import cn.com.renrovan.DTApplication;
import cn.com.renrovan.DataServer;
import cn.com.renrovan.R;
import cn.com.renrovan.base.Api;
import cn.com.renrovan.base.CoreActivity;
import cn.com.renrovan.base.EventBuild;
import cn.com.renrovan.base.FetchListener;
import cn.com.renrovan.base.ParamBuild;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ToastUtils;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.beans.DevInfo;
import cn.com.renrovan.beans.DriverInfo;
import cn.com.renrovan.beans.GrabOrder;
import cn.com.renrovan.layout.AgreementDialog;
import cn.com.renrovan.layout.ConfigDialog;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 抢单详情页
 * 
 */
public class GrabOrderInfoActivity extends CoreActivity implements
		OnClickListener {
	/**
	 * Reference to this activity, used as the Context inside anonymous listeners.
	 */
	private GrabOrderInfoActivity activity;
	/**
	 * The order read from the "mGrabOrder" Intent extra; every method reads it, so it must be set
	 * before anything else runs.
	 */
	private GrabOrder mGrabOrder;
	private TextView tv_close, tv_time, tv_add, tv_tip, tv_grand, tv_call,
			tv_award, tv_devtype, tv_devbrand, tv_devmodel, tv_devremark,
			tv_type, tv_des, tv_state, tv_createtime, tv_income, tv_agreement;
	private ImageView im_dev;
	private LinearLayout ll_agreement, ll_devinfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grab_orderinfo);
		ViewUtil.autoFind(this);
		initView();
		// initView must run first because it assigns mGrabOrder, which initDevInfo dereferences
		// immediately.
		initDevInfo();
	}

	private void initDevInfo() {
		// A dev_id of "0" hides the device block without a request. A failed request hides it the
		// same way.
		if (mGrabOrder.getDev_id().equals("0")) {
			ll_devinfo.setVisibility(View.GONE);
		} else {
			Api.fetch(
					"getDbDevicesInfo",
					new ParamBuild().add("dev_id", mGrabOrder.getDev_id())
							.build(), new FetchListener() {

						@Override
						public void onSuccess(Message msg) {
							// The "infos" string is parsed into a DevInfo; the photo path is
							// relative and is prefixed with Constant.DOMAIN before loading.
							String infos = ((JSONObject) msg.obj)
									.optString("infos");
							DevInfo mDevInfo = CommUtil.getObjByJson(infos,
									DevInfo.class);
							ImageLoader.getInstance()
									.displayImage(Constant.DOMAIN
											+ mDevInfo.getDev_photo(),
											im_dev, DTApplication.options);
							// The type line joins two lookups with no separator: the size name
							// from getDev_Size, then the category name from getDev_Type.
							tv_devtype
									.setText("设备类型:"
											+ DataServer.getNameByKey(
													mDevInfo.getDev_size(),
													DataServer.getDev_Size())
											+ DataServer
													.getNameByKey(
															mDevInfo.getDev_category(),
															DataServer
																	.getDev_Type()));
							tv_devbrand
									.setText("设备品牌:"
											+ DataServer.getBrandNameByKey(
													mDevInfo.getDev_category(),
													mDevInfo.getDev_brand()));
							tv_devmodel.setText("设备型号:"
									+ mDevInfo.getDev_model());
							tv_devremark.setText("设备备注:"
									+ mDevInfo.getRemark());

						}

						@Override
						public void onFail(int resultCode, String message) {
							ll_devinfo.setVisibility(View.GONE);
							ToastUtils.show(message);
						}
					});

		}

	}

	private void initView() {
		activity = this;
		mGrabOrder = (GrabOrder) getIntent()
				.getSerializableExtra("mGrabOrder");
		String timeInfo = "服务时间:";
		// Each start time is cut to its first 16 characters and paired with the hours at the same
		// index, so db_hours must be at least as long as db_start_time. Entries are joined with a
		// newline and tabs that indent under the label. E.g. two slots of 4 and 6 hours give two
		// lines ending "(4小时)" and "(6小时)". For type "6" the last slot shows getDb_days() with "天"
		// instead of its hours.
		for (int i = 0; i < mGrabOrder.getDb_start_time().size(); i++) {
			if (i == mGrabOrder.getDb_start_time().size() - 1)
				timeInfo = timeInfo
						+ mGrabOrder.getDb_start_time().get(i)
								.substring(0, 16)
						+ "\t("
						+ (mGrabOrder.getOrder_type().equals("6") ? mGrabOrder
								.getDb_days() + "天)"
								: mGrabOrder.getDb_hours().get(i) + "小时)");
			else
				timeInfo = timeInfo
						+ mGrabOrder.getDb_start_time().get(i)
								.substring(0, 16) + "\t("
						+ mGrabOrder.getDb_hours().get(i)
						+ "小时)\n\t\t\t\t\t\t\t\t";
		}
		tv_time.setText(timeInfo);
		tv_add.setText("服务地点:" + mGrabOrder.getDb_position());
		tv_type.setText("服务类型:"
				+ DataServer.getNameByKey(mGrabOrder.getDev_type(),
						DataServer.getDev_Type()));
		tv_des.setText("工作描述:" + mGrabOrder.getWork_content());
		// Type "6" shows a tip of "0" and the next line also hides the tip row.
		tv_tip.setText("服务小费:"
				+ (mGrabOrder.getOrder_type().equals("6") ? "0" : mGrabOrder
						.getTip_amount_all()) + "元");
		tv_tip.setVisibility(mGrabOrder.getOrder_type().equals("6") ? View.GONE
				: View.VISIBLE);
		// Type "5" shows the order's own subsidy total. Other types show the stored
		// "subsidy_option" value, with "/天" appended for type "6".
		tv_award.setText("官方奖励:"
				+ (mGrabOrder.getOrder_type().equals("5") ? mGrabOrder
						.getSubsidy_amount_all()
						: SpUtil.get("subsidy_option")) + "元"
				+ (mGrabOrder.getOrder_type().equals("6") ? "/天" : "")
				+ "(仅限线上支付)");
		tv_income.setText("预计收入:" + mGrabOrder.getWait_payment_amount_all()
				+ "元" + (mGrabOrder.getOrder_type().equals("6") ? "/月" : ""));
		tv_createtime.setText("发布时间：" + mGrabOrder.getOrder_create_time());
		// The extra note is shown only when the order has more than one time slot.
		tv_state.setVisibility(mGrabOrder.getDb_hours().size() > 1 ? View.VISIBLE
				: View.GONE);
		setClickViews(Arrays.asList(tv_close, tv_grand, tv_call, im_dev,
				tv_agreement), this);
		// The order status sets the button's colour and text: taken or open, in grab or apply
		// wording.
		if (mGrabOrder.getTarget_order_status().equals("1")) {
			tv_grand.setBackgroundResource(R.drawable.btn_black_selector);
			tv_grand.setText(mGrabOrder.getOrder_type().equals("6") ? "已招" : "已抢");
		} else {
			tv_grand.setBackgroundResource(R.drawable.comment_btn_selctor);
			tv_grand.setText(mGrabOrder.getOrder_type().equals("6") ? "应聘"
					: "抢单");
		}

		// This check runs after the order-status branch, so "already registered" overrides
		// whatever that branch set.
		if (mGrabOrder.getTarget_grab_status().equals("1")) {
			tv_grand.setBackgroundResource(R.drawable.btn_black_selector);
			tv_grand.setText("已报");
		}
		ll_agreement
				.setVisibility(mGrabOrder.getOrder_type().equals("6") ? View.VISIBLE
						: View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_close:
			finish();
			break;
		case R.id.tv_agreement:
			final AgreementDialog mAgreementDialog = new AgreementDialog(
					activity, "《机手代班长期招聘协议》",
					"http://www.app.example/db1210/agreement.html");
			mAgreementDialog.show();
			mAgreementDialog.setYesListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mAgreementDialog.dismiss();
				}
			});
			break;
		case R.id.tv_call:
			// The analytics event is sent before any check, so it is recorded even when no call is
			// made.
			MobclickAgent.onEvent(activity, "GrabCall", new EventBuild().add(
					"target_memberid", mGrabOrder.getMemberid()).add(
					"memberid", SpUtil.get("memberid")).build());
			// Orders whose source is "120" do nothing beyond the analytics event. Otherwise the
			// cached user must have approval "2" before the owner's phone is fetched.
			if (!"120".equals(mGrabOrder.getOrder_source())) {
				if ("2".equals(CommUtil.getObjByJson(
						SpUtil.get("userinfo"), DriverInfo.class)
						.getApproval())) {
					// Requests the owner's profile with role "2" and passes its "phone" field to
					// askToCall.
					Api.fetch("getDbUserInfo", new ParamBuild().add(
							"memberid", mGrabOrder.getMemberid()).add("role",
							"2").build(), new FetchListener() {

						@Override
						public void onSuccess(Message msg) {
							JSONObject infos = ((JSONObject) msg.obj)
									.optJSONObject("infos");
							CommUtil.askToCall(activity,
									infos.optString("phone"));
						}

						@Override
						public void onFail(int resultCode, String message) {
							ToastUtils.show(message);
						}
					});
				} else
					ToastUtils.show("您还未认证！");
			}
			break;
		case R.id.tv_grand:
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("target_memberid", mGrabOrder.getMemberid());
			map.put("memberid", SpUtil.get("memberid"));
			map.put("target_order_num", mGrabOrder.getOrder_num());
			MobclickAgent.onEvent(activity, "GrabOrder", map);
			// These checks repeat the states shown on the button, so a taken or already-applied
			// order only shows a toast and never reaches the dialog.
			if (mGrabOrder.getTarget_order_status().equals("1")) {
				ToastUtils.show(mGrabOrder.getOrder_type().equals("6") ? "此订单已经招到人！"
						: "此订单已经被抢！");
				return;
			}
			if (mGrabOrder.getTarget_grab_status().equals("1")) {
				ToastUtils.show("此订单您已报名！");
				return;
			}
			final ConfigDialog mConfigDialog = new ConfigDialog(activity,
					mGrabOrder.getOrder_type().equals("6") ? "是否确认报名？" : "是否确认抢单？",
					"抢单前请致电机主确认订单信息");
			mConfigDialog.show();
			mConfigDialog.setYesListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// grabOrder is asynchronous, so the dialog closes right away while the request
					// is still running.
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
		default:
			break;
		}
	}

	/**
	 * 抢单
	 */
	protected void grabOrder() {
		// Type "6" posts to the long-order endpoint and every other type to the standard grab
		// endpoint, both with the driver's memberid and the order number.
		Api.fetch(
				mGrabOrder.getOrder_type().equals("6") ? "grabLongOrder"
						: "grabDbOrder",
				new ParamBuild().add("memberid", SpUtil.get("memberid"))
						.add("order_num", mGrabOrder.getOrder_num()).build(),
				new FetchListener() {
					@Override
					public void onSuccess(Message msg) {
						ToastUtils.show(mGrabOrder.getOrder_type().equals("6") ? "报名成功！"
								: "抢单成功！");
						// Sets the "showOrder" cache flag to "true" before closing the page.
						AppCache.addCache("showOrder", "true");
						finish();
					}

					@Override
					public void onFail(int resultCode, String message) {
						// Constant.NOT_APPROVE turns the server message into an offer to verify
						// identity. Every other failure code only shows a toast.
						if (resultCode == Constant.NOT_APPROVE) {
							goAuth(message);
						} else
							ToastUtils.show(message);
					}
				});
	}

	/**
	 * Shows the server's message in a confirmation dialog. Accepting opens IdentityAuthActivity
	 * with type "auth", and declining only closes the dialog.
	 */
	public void goAuth(String message) {
		final ConfigDialog mDialog = new ConfigDialog(activity, message);
		mDialog.show();
		mDialog.setYesListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				Intent it = new Intent(activity, IdentityAuthActivity.class);
				it.putExtra("type", "auth");
				startActivity(it);
			}
		});
		mDialog.setNoListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
	}
}
