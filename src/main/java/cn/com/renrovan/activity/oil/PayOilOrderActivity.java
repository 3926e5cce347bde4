/*
 * Payment screen for an already created fuel order. It reads the order from the launching intent,
 * shows the litres bought and a 20-minute countdown from the order's creation time, and lets the
 * user pick Alipay, WeChat or cash and apply a voucher. Pay type, amounts and coupon number live
 * in shared fields that the voucher and payment-type logic rewrite. Paying posts
 * createJyOrderPayments and then hands the server's pay info to the Alipay SDK on a worker thread,
 * or to the WeChat SDK. Alipay results come back through mAliPayHandler and WeChat results through
 * the onWXPayFinish event; on success the code flags showOrder in AppCache and closes.
 */
package cn.com.renrovan.activity.oil;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.renrovan.AppCache;
import cn.com.renrovan.R;
import cn.com.renrovan.activity.HistoryActivity;
import cn.com.renrovan.base.Api;
import cn.com.renrovan.base.CoreActivity;
import cn.com.renrovan.base.EventBuild;
import cn.com.renrovan.base.FetchListener;
import cn.com.renrovan.base.ParamBuild;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ToastUtils;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.beans.CreatedOil;
import cn.com.renrovan.beans.PayResult;
import cn.com.renrovan.beans.Voucher;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;

import org.json.JSONObject;

import rx.functions.Action1;

public class PayOilOrderActivity extends CoreActivity implements View.OnClickListener {

	private RelativeLayout rl_voucher, rl_cashpay, rl_wechatpay, rl_alipay;

	private LinearLayout ll_timedown;
	
	private TextView tv_back, tv_pay, tv_num, tv_paynum, tv_payamount,
			tv_pay_amount, tv_coupon, tv_voucher, tv_real_payment_amount_all, tv_timedown;

	private ImageView im_pay1, im_pay2, im_pay3;

	private EditText et_invoice_title, et_remark;

	private CreatedOil mCreatedOil;

	private Activity activity;

	// 应付金额 实际支付金额 使用的优惠券 支付方式
	private String pay_amount = "", real_amount = "",coupon_num = "", pay_type = "2";

	/**
	 * Drives the one-second countdown ticks; getMinTime clears it at zero and onDestroy clears it
	 * on exit.
	 */
	private Handler mHanlder = new Handler();

	private final IWXAPI wxApi = WXAPIFactory.createWXAPI(this, null);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payoilorder);
		// Views must be bound before initData, which touches ll_timedown and tv_timedown.
		ViewUtil.autoFind(this);
		initData();
		initView();
		registerWXPayBus();
	}

	@SuppressLint("SimpleDateFormat")
	private void initData() {
		// The extra is dereferenced right away, so the launching intent must carry a CreatedOil
		// under this key.
		mCreatedOil = (CreatedOil) getIntent().getSerializableExtra("mCreatedOil");
		pay_amount = mCreatedOil.getPayment_amount();
		AppCache.addCache("pay_amount", pay_amount);
		ll_timedown.setVisibility(View.GONE);
		Log.e("mCreatedOil", String.valueOf(mCreatedOil.getOrder_create_time()));
		if(!CommUtil.isEmpty(mCreatedOil.getOrder_create_time())){
			try {
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				long time1 = df.parse(mCreatedOil.getOrder_create_time()).getTime();
				// Integer division truncates to whole minutes, so an order created 125 seconds ago
				// gives 2.
				long between_mins = (System.currentTimeMillis() - time1)/(1000 * 60);
				Log.e("between_mins", String.valueOf(between_mins));
				// The countdown is shown only while the order is between 0 and 20 minutes old;
				// otherwise the panel stays hidden.
				if(between_mins >=0 && between_mins <= 20){
					ll_timedown.setVisibility(View.VISIBLE);
					tv_timedown.setText(getMinTime(time1));
					// The runnable re-posts itself every second until getMinTime removes all
					// callbacks.
					mHanlder.postDelayed(new Runnable() {
						public void run() {
							tv_timedown.setText(getMinTime(time1));
							mHanlder.postDelayed(this, 1000);
						}
					}, 1000);
				}
			} catch (ParseException e) {
				Log.e("ParseException", "ParseException");
				e.printStackTrace();
			}
		}
	}

	private String getMinTime(long time1){
		// Seconds left in the 20-minute window: 125 seconds elapsed gives 1200 - 125 = 1075, shown
		// as 17分55秒.
		long sencondsTime = 20*60 - (System.currentTimeMillis() - time1)/1000;
		int m = (int) (sencondsTime/60);
		int s = (int) (sencondsTime%60);
		String time = m + "分" + s +"秒";
		// 倒计时结束后停止刷新并隐藏
		if (m <= 0 && s <= 0) {
			mHanlder.removeCallbacksAndMessages(null);
			ll_timedown.setVisibility(View.GONE);
		}
		return time;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Sets the store's flag on each resume; onDestroy sets it back to false.
		AppCache.getAppStore().isGetmVoucher = true;
		// A voucher chosen in HistoryActivity comes back through AppCache under "mVoucher"; it is
		// used only when both amounts parse as numbers.
		if (AppCache.getCache("mVoucher") != null
				&& CommUtil.isNumber(pay_amount)
				&& CommUtil.isNumber(((Voucher) (AppCache
						.getCache("mVoucher"))).getMoney())) {
			Voucher mVoucher = (Voucher) AppCache.getCache("mVoucher");
			coupon_num = mVoucher.getCoupon_num();
			// The string comes from a double, so 300 minus 20 gives "280.0".
			real_amount = Double.parseDouble(pay_amount)
					- Double.parseDouble(((Voucher) (AppCache
							.getCache("mVoucher"))).getMoney()) + "";
			mVoucherMoney = mVoucher.getMoney();
		} else {
			coupon_num = "";
			mVoucherMoney = "0";
			real_amount = pay_amount;
		}
		// initPayment recomputes everything again, so cash payment drops the voucher set above.
		initPayment();
	}

	private void initView() {
		activity = this;
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		// Only the unit price is checked before parsing; pay_amount is parsed as is.
		if (CommUtil.isDouble(mCreatedOil.getPayment_price())) {
			// 按订单单价换算加油升数，保留两位小数
			tv_num.setText((int) (Double.parseDouble(pay_amount)
					/ Double.parseDouble(mCreatedOil.getPayment_price()) * 100.0) / 100.0 + "L");
			tv_paynum.setText("0#柴油   * "
					+ (int) (Double.parseDouble(pay_amount)
							/ Double.parseDouble(mCreatedOil.getPayment_price()) * 100.0) / 100.0
					+ "L");
		}
		setClickViews(Arrays.asList(rl_voucher, rl_cashpay, rl_wechatpay,
				rl_alipay, tv_back, tv_pay), this);
		// Index 0 matches the default pay_type "2", which is Alipay.
		setPayTypeState(0);
	}

	private void setPayTypeState(int index) {
		// Indexes 0, 1 and 2 map to Alipay, WeChat and cash, the same order onClick uses.
		for (int i = 0; i < 3; i++) {
			View v = Arrays
					.asList(im_pay1, im_pay2, im_pay3).get(i);
			v.setBackgroundResource(i == index ? R.drawable.icon_item_details_checked
					: R.drawable.icon_item_details_unchecked);
		}
		initPayment();
	}

	private String mVoucherMoney = "0";

	private void initPayment() {
		// Starting from the full amount on every call keeps voucher deductions from piling up.
		real_amount = pay_amount;
		// Cash ("1") hides the voucher row and clears the coupon, so no coupon number is sent.
		if (pay_type.equals("1")) {
			rl_voucher.setVisibility(View.GONE);
			mVoucherMoney = "0";
			coupon_num = "";
		} else {
			rl_voucher.setVisibility(View.VISIBLE);
			if (AppCache.getCache("mVoucher") != null
					&& CommUtil.isNumber(pay_amount)
					&& CommUtil.isNumber(((Voucher) (AppCache
							.getCache("mVoucher"))).getMoney())) {
				real_amount = Double.parseDouble(pay_amount)
						- Double.parseDouble(((Voucher) (AppCache
								.getCache("mVoucher"))).getMoney()) + "";
				mVoucherMoney = ((Voucher) (AppCache.getCache("mVoucher")))
						.getMoney();
				coupon_num = ((Voucher) (AppCache.getCache("mVoucher")))
						.getCoupon_num();
			}
		}
		// tv_voucher is blank when no voucher applies, while tv_coupon always shows the deduction,
		// even "-￥0".
		tv_voucher.setText(mVoucherMoney.equals("0") ? "" : "-￥" + mVoucherMoney);
		tv_coupon.setText("-￥" + mVoucherMoney);
		tv_payamount.setText("￥" + pay_amount);
		tv_pay_amount.setText(real_amount + "元");
		tv_real_payment_amount_all.setText("合计金额：￥" + real_amount);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.tv_pay:
			createJyOrderPayments();
			break;
		case R.id.rl_alipay:
			pay_type = "2";
			setPayTypeState(0);
			break;
		case R.id.rl_wechatpay:
			pay_type = "3";
			setPayTypeState(1);
			break;
		case R.id.rl_cashpay:
			pay_type = "1";
			setPayTypeState(2);
			break;
		case R.id.rl_voucher:
			// Opens the voucher list for this order type; the choice is read back in onResume.
			Intent it = new Intent(this, HistoryActivity.class);
			it.putExtra("type", "voucher");
			it.putExtra("order_type", "2");
			startActivity(it);
			break;
		}
	}

	private void createJyOrderPayments() {
		MobclickAgent.onEvent(activity, "createJyOrderPayments",
				new EventBuild().add("memberid", SpUtil.get("memberid")).build());
		mCustomProgressDialog.show();
		// coupon_num is empty when no usable voucher is cached or when paying cash.
		Api.fetch("createJyOrderPayments", new ParamBuild().add("order_num", mCreatedOil.getOrder_num())
						.add("pay_type", pay_type).add("coupon_num", coupon_num)
						.add("invoice_title", et_invoice_title.getText().toString().trim())
						.add("remark", et_remark.getText().toString().trim())
						.build(), new FetchListener() {
					@Override
					public void onSuccess(Message msg) {
						mCustomProgressDialog.dismiss();
						JSONObject obj = (JSONObject) msg.obj;
						// pay_num and pay_id are kept for later, and real_amount is replaced by
						// the server's real_pay_amount string.
						pay_num = obj.optJSONObject("order_info").optString(
								"pay_num");
						pay_id = obj.optJSONObject("order_info").optString(
								"pay_id");
						real_amount = obj.optJSONObject("order_info").optString(
								"real_pay_amount");
						// Branches on pay_type as it stands when the response arrives.
						if (pay_type.equals("3")) {
							JSONObject pay_info = obj.optJSONObject("pay_info");
							PayReq request = new PayReq();
							request.appId = pay_info.optString("appid");
							request.partnerId = pay_info.optString("partnerid");
							request.prepayId = pay_info.optString("prepayid");
							request.packageValue = pay_info
									.optString("package");
							request.nonceStr = pay_info.optString("noncestr");
							request.timeStamp = pay_info.optString("timestamp");
							request.sign = pay_info.optString("sign");
							// The WeChat result does not come back here; it arrives through the
							// onWXPayFinish event subscribed in registerWXPayBus.
							wxApi.registerApp("YOUR_WECHAT_APP_ID");
							wxApi.sendReq(request);
						} else if (pay_type.equals("2")) {
							// 订单信息由服务器生成并签名，商户私钥不下发到客户端
							if (obj.has("pay_info")) {
								initAliPay(obj.optString("pay_info"));
							}
						} else if (pay_type.equals("1")) {
							// Cash needs no online step, so the order view is flagged and the
							// screen closes.
							AppCache.addCache("showOrder", "true");
							finish();
						}
					}

					@Override
					public void onFail(int resultCode, String message) {
						mCustomProgressDialog.dismiss();
					}
				});
	}

	/**
	 * PayTask.pay blocks until Alipay finishes, so it runs on a new thread and posts its result
	 * string to mAliPayHandler.
	 */
	protected void initAliPay(final String payInfo) {

		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(activity);
				String result = alipay.pay(payInfo);
				// 构造Message 对象
				Message msg = new Message();
				msg.obj = result;
				// 将支付结果交给主线程处理
				mAliPayHandler.sendMessage(msg);
			}
		};

		// 在子线程中调用支付接口
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Runs on the thread that created the activity and parses the raw Alipay result string with
	 * PayResult.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mAliPayHandler = new Handler() {
		public void handleMessage(Message msg) {
			mCustomProgressDialog.dismiss();
			PayResult payResult = new PayResult((String) msg.obj);
			// 获取 交易状态 码
			String resultStatus = payResult.getResultStatus();
			// "9000" takes the success path and closes the screen; "8000" only shows a pending
			// toast and leaves the screen open; anything else shows a failure toast.
			if (TextUtils.equals(resultStatus, "9000")) {
				ToastUtils.show("支付成功");
				CheckDbPayState();
			} else if (TextUtils.equals(resultStatus, "8000")) {
				ToastUtils.show("支付结果确认中");
			} else {
				ToastUtils.show("支付失败");
			}
		};
	};

	private String pay_num;
	
	private String pay_id;

	@Override
	protected void onDestroy() {
		// Stops pending countdown ticks and Alipay messages, and removes the cached voucher so the
		// next order starts without one.
		mHanlder.removeCallbacksAndMessages(null);
		mAliPayHandler.removeCallbacksAndMessages(null);
		AppCache.getAppStore().isGetmVoucher = false;
		AppCache.removeCache("mVoucher");
		super.onDestroy();
	}

	/**
	 * Shared end of a successful Alipay or WeChat payment: logs pay_id, sets the showOrder flag
	 * and finishes.
	 */
	protected void CheckDbPayState() {
		Log.e("pay_id",pay_id);
		AppCache.addCache("showOrder", "true");
		finish();
	}
	
	private void registerWXPayBus() {
		// The event payload is cast to String; "0" is treated as success and any other value as
		// failure.
		on("onWXPayFinish", new Action1<Object>() {
			@Override
			public void call(Object event) {
				if(((String)event).equals("0")){
					ToastUtils.show("微信支付成功！");	
					CheckDbPayState();
				}else{
					ToastUtils.show("微信支付失败！");				}
			}
		});
	}
	
}
