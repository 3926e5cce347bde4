/*
 * Shows one order's details and drives its payment, rating, cancellation and complaint actions.
 * The OrderInfo comes from the intent. If it has no memberid, the full record is fetched first.
 * initOrderInfoData then builds the OrderState later sent by setDbOrderState, and initOrderState
 * picks which payment data to load from the order state and type. The fetches fill shared fields
 * such as pay_amount, long_pay_id, coupon_num and real_amount, which the pay buttons read. The
 * chosen voucher travels through the AppCache "mVoucher" entry. Alipay results return through
 * mAliPayHandler and WeChat results through the "onWXPayFinish" bus event; success on either path
 * ends in CheckDbPayState, which reloads the order.
 */
package cn.com.renrovan.activity.master;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.com.renrovan.AppCache;
import cn.com.renrovan.R;
import cn.com.renrovan.activity.ComplaintActivity;
import cn.com.renrovan.activity.HistoryActivity;
import cn.com.renrovan.activity.adapter.PayInfoAdapter;
import cn.com.renrovan.activity.driver.DriverInfoActivity;
import cn.com.renrovan.base.Api;
import cn.com.renrovan.base.FetchListener;
import cn.com.renrovan.base.ParamBuild;
import cn.com.renrovan.base.mvp.ActivityPresenterImpl;
import cn.com.renrovan.base.mvp.view.MasterOrderInfoView;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.ParamsUtil;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ToastUtils;
import cn.com.renrovan.beans.DriverInfo;
import cn.com.renrovan.beans.OrderInfo;
import cn.com.renrovan.beans.OrderState;
import cn.com.renrovan.beans.Param;
import cn.com.renrovan.beans.PayResult;
import cn.com.renrovan.beans.Voucher;
import cn.com.renrovan.layout.ConfigDialog;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.functions.Action1;

public class MasterOrderInfoActivity extends ActivityPresenterImpl<MasterOrderInfoView> implements View.OnClickListener {

    /**
     * Replaced wholesale when getOrderInfoData(false) succeeds, so no reference to the old object
     * should be kept elsewhere.
     */
    private OrderInfo mOrderInfo;
    private Activity activity;
    /**
     * Request body for setDbOrderState; it stays null until initOrderInfoData runs, so the rating
     * and cancel paths need the order to be loaded first.
     */
    private OrderState mOrderState; // 订单确认bean
    private PayInfoAdapter mPayInfoAdapter;
    private DriverInfo mDriverInfo;

    // 支付类型：支付宝 微信
    private String pay_type = "2"; // 1：现金2：支付宝3：微信
    /**
     * Both come from the createOrderPayments response; pay_id is later sent by CheckDbPayState to
     * confirm the payment.
     */
    private String pay_id, pay_num;
    protected String real_pay_amount;

    // 现金抵扣卷
    private String real_amount = "", pay_amount = "", coupon_num = "", long_pay_id = "";
    /**
     * The share button needs both red_packet_money and coupon_share; the im_share click refuses if
     * either is missing.
     */
    protected String red_packet_money = "";
    protected JSONObject coupon_share;

    // 微信
    private final IWXAPI wxApi = WXAPIFactory.createWXAPI(this, null);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	initView();
	registerWXPayBus();
    }

    @Override
    public void onResume() {
	super.onResume();
	// Recomputes the discount on every return, including after picking a voucher in
	// HistoryActivity. For example, pay_amount "100" and voucher money "20" give real_amount
	// "80.0", because the double is concatenated with "".
	AppCache.getAppStore().isGetmVoucher = true;
	if (AppCache.getCache("mVoucher") != null && CommUtil.isNumber(pay_amount) && CommUtil.isNumber(((Voucher) AppCache.getCache("mVoucher")).getMoney())) {
	    coupon_num = ((Voucher) AppCache.getCache("mVoucher")).getCoupon_num();
	    real_amount = Double.parseDouble(pay_amount) - Double.parseDouble(((Voucher) AppCache.getCache("mVoucher")).getMoney()) + "";
	}
	// Only state 3 (awaiting payment) redraws the voucher row.
	if ("3".equals(mOrderInfo.getOrder_state())) {
	    mView.initVoucher(coupon_num, real_amount, pay_amount);
	}
    }

    private void initView() {
	wxApi.registerApp("YOUR_WECHAT_APP_ID");
	activity = this;
	// The caller must pass a serializable "mOrderInfo" extra; a null here makes the next line
	// throw.
	mOrderInfo = (OrderInfo) getIntent().getSerializableExtra("mOrderInfo");
	// An empty memberid marks a partial record. The full one is fetched, and initOrderInfoData
	// runs from that fetch's success callback instead of here.
	if (CommUtil.isEmpty(mOrderInfo.getMemberid()))
	    getOrderInfoData(false);
	else
	    initOrderInfoData();
	// Flag 0 matches the default pay_type "2" (Alipay) set in the field initializer.
	setPayTypeState(0);
    }

    // 订单订单信息
    private void initOrderInfoData() {
	initOrderState(mOrderInfo.getOrder_state());
	mPayInfoAdapter = new PayInfoAdapter(activity, mOrderInfo);
	mView.initOrderInfoData(mOrderInfo, mPayInfoAdapter);

	// Fresh OrderState built from the session and the loaded order; order_num takes the full
	// order_num_all value, not the single order_num.
	mOrderState = new OrderState();
	mOrderState.setUsersession(SpUtil.getUserSession());
	mOrderState.setMemberid(SpUtil.get("memberid"));
	mOrderState.setRole(SpUtil.get("role"));
	mOrderState.setOrder_type(mOrderInfo.getOrder_type());
	mOrderState.setDev_type(mOrderInfo.getDev_type());
	mOrderState.setDb_start_time(mOrderInfo.getDb_start_time());
	mOrderState.setOrder_num(mOrderInfo.getOrder_num_all());
	mOrderState.setTip_amount(mOrderInfo.getTip_amount());
	mOrderState.setTarget_memberid(mOrderInfo.getTarget_memberid());
    }

    private void initOrderState(String state) {
	// State may arrive as a comma list and only the first entry is used, so "3,5" becomes "3".
	// Integer.parseInt below throws if that entry is not numeric.
	state = state.split(",")[0];
	mView.initOrderState(state, mOrderInfo);
	// 当发单方已经选择员工时
	if (!CommUtil.isEmpty(mOrderInfo.getTarget_memberid())) {
	    getDriverInfoData();
	}
	// The trimmed state is stored back so the onClick switch can parse it directly.
	mOrderInfo.setOrder_state(state);

	// State 2 loads payments only for order type "6". State 3 loads the type "6" list or the
	// temporary breakdown. States 4 and 5 re-fetch the order only to read red-packet data, and
	// state 5 also loads a payment view.
	switch (Integer.parseInt(state)) {
	case 2: // 未付款
	    if (mOrderInfo.getOrder_type().equals("6"))
		initLongPayInfoData();
	    break;
	case 3: // 待支付
	    if (mOrderInfo.getOrder_type().equals("6")) {
		initLongPayInfoData();
	    } else {
		initTempPayInfoData();
	    }
	    break;
	case 4: // 支付成功
	    getOrderInfoData(true);
	    break;
	case 5: // 已完成
	    getOrderInfoData(true);
	    // Here the test is on type "5": any type other than "5" loads the long-order list.
	    if (mOrderInfo.getOrder_type().equals("5")) {
		initTempPayInfoData();
	    } else {
		initLongPayInfoData();
	    }
	    break;
	}
	// 判断是否显示面试按钮
	if (mOrderInfo.getOrder_type().equals("6") && CommUtil.isEmpty(mOrderInfo.getTarget_memberid())) {
	    mView.showEmploy();
	}
    }

    // 长单的支付列表数据
    private void initLongPayInfoData() {
	Api.fetch("getOrderPaymentsList", new ParamBuild().add("order_num", mOrderInfo.getOrder_num()).add("order_type", "6").add("memberid", SpUtil.get("memberid")).build(),
		new FetchListener() {
		    @Override
		    public void onSuccess(Message msg) {
			JSONArray infos = ((JSONObject) msg.obj).optJSONArray("list");
			if (infos != null && infos.length() > 0) {
			    // The last list entry is treated as the current payment. With three entries, index
			    // 2 supplies long_pay_id and pay_amount for cashPayOrder and getPayParams.
			    JSONObject item = infos.optJSONObject(infos.length() - 1);
			    long_pay_id = item.optString("pay_id");
			    pay_amount = item.optString("pay_amount");
			    AppCache.addCache("pay_amount", pay_amount);
			    mView.showLongOrderList(infos, mPayInfoAdapter, mOrderInfo.getOrder_state());
			} else {
			    mView.hideLongOrderList();
			}
		    }

		    @Override
		    public void onFail(int resultCode, String message) {
			mView.hideLongOrderList();
		    }
		});
    }

    // 获取订单的信息
    private void getOrderInfoData(final boolean isGetRedPacket) {
	// The progress dialog is dismissed in both callbacks.
	mCustomProgressDialog.show();
	Api.fetch("getDbUserOrderInfo", new ParamBuild().add("order_num", mOrderInfo.getOrder_num()).build(), new FetchListener() {

	    @Override
	    public void onSuccess(Message msg) {
		mCustomProgressDialog.dismiss();
		JSONObject infos = ((JSONObject) msg.obj).optJSONObject("infos");
		// With true, only the coupon fields are read, to toggle the share button, and mOrderInfo
		// is kept. With false, mOrderInfo is replaced and the screen is rebuilt.
		if (isGetRedPacket) {
		    JSONObject coupon = infos.optJSONObject("coupon");
		    coupon_share = infos.optJSONObject("coupon_share");
		    if (coupon != null && coupon_share != null) {
			mView.showShare(true);
			red_packet_money = coupon.optString("money");
		    } else {
			mView.showShare(false);
		    }
		} else {
		    mOrderInfo = CommUtil.getObjByJson(infos.toString(), OrderInfo.class);
		    if (mOrderInfo != null && !CommUtil.isEmpty(mOrderInfo.getMemberid())) {
			// order_num_all falls back to order_num when it is empty or "0". The first number in
			// the resulting comma list becomes FatherOrderNum, which a cancel sends.
			mOrderInfo.setOrder_num_all(!CommUtil.isEmpty(mOrderInfo.getOrder_num_all()) && !"0".equals(mOrderInfo.getOrder_num_all()) ? mOrderInfo.getOrder_num_all() : mOrderInfo
				.getOrder_num());
			mOrderInfo.setFatherOrderNum(mOrderInfo.getOrder_num_all().split(",")[0]);
			// Re-runs initOrderState; for states 4 and 5 that calls getOrderInfoData(true), whose
			// branch does not rebuild, so the chain stops there.
			initOrderInfoData();
		    }
		}
	    }

	    @Override
	    public void onFail(int resultCode, String message) {
		mCustomProgressDialog.dismiss();
		ToastUtils.show(message);
	    }
	});
    }

    // 获取支付信息： 包括时间 费用明细
    private void initTempPayInfoData() {
	Api.fetch("ms_get_pay_check_info",
		new ParamBuild().add("memberid", SpUtil.get("memberid")).add("order_num", "[\"" + mOrderInfo.getOrder_num_all() + "\"]").build(), new FetchListener() {
		    @Override
		    public void onSuccess(Message msg) {
			JSONObject detail = ((JSONObject) msg.obj).optJSONObject("detail");
			JSONArray detail_list = detail.optJSONArray("detail_list");
			mPayInfoAdapter.setBeans(detail_list);
			// The server's total replaces pay_amount and is also published under the AppCache key
			// "pay_amount".
			pay_amount = detail.optString("real_payment_amount_all");
			AppCache.addCache("pay_amount", pay_amount);
			mView.setNextText(pay_amount);

			String coupon = detail.optString("coupon");
			Log.e("coupon", coupon);
			// A server-side coupon is cached as "mVoucher". initVoucher then shows coupon_num and
			// real_amount as last computed in onResume or setPayTypeState.
			if (!CommUtil.isEmpty(coupon)) {
			    AppCache.addCache("mVoucher", CommUtil.getObjByJson(coupon, Voucher.class));
			    mView.initVoucher(coupon_num, real_amount, pay_amount);
			}

		    }

		    @Override
		    public void onFail(int resultCode, String message) {
			ToastUtils.show(message);
		    }
		});
    }

    private void getDriverInfoData() {
	// The target member's profile backs both the avatar click and the complaint button.
	Api.fetch("getDbUserInfo", new ParamBuild().add("memberid", mOrderInfo.getTarget_memberid()).add("role", "3").build(), new FetchListener() {
	    @Override
	    public void onSuccess(Message msg) {
		String infos = ((JSONObject) msg.obj).optString("infos");
		mDriverInfo = CommUtil.getObjByJson(infos, DriverInfo.class);
		mView.initDriverData(mDriverInfo);
	    }

	    @Override
	    public void onFail(int resultCode, String message) {
		ToastUtils.show(message);
	    }
	});
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	// 查看个人信息
	case R.id.im_user:
	    // Opens the profile only once getDriverInfoData has filled mDriverInfo with a memberid.
	    if (mDriverInfo != null && !CommUtil.isEmpty(mDriverInfo.getMemberid())) {
		Intent it = new Intent(activity, DriverInfoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("mDriverInfo", mDriverInfo);
		it.putExtras(bundle);
		startActivity(it);
	    }
	    break;

	// 待支付-支付订单
	case R.id.tv_next:
	    // The same button pays, submits a rating, or joins an interview, depending on the stored
	    // state.
	    switch (Integer.parseInt(mOrderInfo.getOrder_state())) {
	    case 3:// 待支付
		HashMap<String, String> map1 = new HashMap<String, String>();
		map1.put("target_memberid", mOrderInfo.getMemberid());
		map1.put("memberid", SpUtil.get("memberid"));
		map1.put("target_order_num", mOrderInfo.getOrder_num());
		MobclickAgent.onEvent(activity, "PayOrder", map1);

		// Cash (pay_type "1") is settled directly. Alipay and WeChat first request signed payment
		// parameters from the server.
		if (pay_type.equals("1")) {
		    cashPayOrder();
		} else {
		    getPayParams();
		}
		break;

	    case 4:// 已支付
		// A score of 0 means no star was picked; both a score and comment text are required before
		// submitting.
		int score = mView.getProgress();
		if (score == 0) {
		    ToastUtils.show("请轻按星形打分!");
		    return;
		}
		if (CommUtil.isEmpty(mView.getComment_content())) {
		    ToastUtils.show("请输入评论内容!");
		    return;
		}
		mOrderState.setComment_content(mView.getComment_content());
		mOrderState.setScore(score + "");
		// Also mirrors the rating into the order's comment object, which must be non-null here.
		mOrderInfo.getComment().setComment_content(mView.getComment_content());
		mOrderInfo.getComment().setScore(score + "");
		mOrderState.setC_type("3");
		// Submitting a rating moves the order to state 5 with c_type "3".
		setDbOrderState(5);
		break;
	    default:
		// 当订单是待面试时，点击加入面试，跳转到用户匹配接口
		if (mOrderInfo.getOrder_type().equals("6") && CommUtil.isEmpty(mOrderInfo.getTarget_memberid())) {
		    Intent it = new Intent(activity, NearDriversActivity.class);
		    it.putExtra("type", "interview");
		    it.putExtra("order_num", mOrderInfo.getOrder_num());
		    startActivity(it);
		}
		break;
	    }
	    break;

	// 关闭

	case R.id.tv_close:
	    finish();
	    break;

	// 查看长单支付明细
	case R.id.ll_longorder:
	    Intent it = new Intent(activity, HistoryActivity.class);
	    it.putExtra("type", "longorder");
	    it.putExtra("order_num", mOrderInfo.getOrder_num());
	    startActivity(it);
	    break;

	// 取消订单
	case R.id.tv_cancel:
	    // The button's current text selects the action: the cancel label asks for confirmation,
	    // and any other text opens a complaint.
	    if (mView.getTv_cancel().equals("取消订单")) {
		final ConfigDialog mConfigDialog = new ConfigDialog(activity, "是否确认取消订单", "若此单为续单则会取消全部订单");
		mConfigDialog.show();
		mConfigDialog.setYesListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View arg0) {
			// State -1 is sent only after the user confirms in the dialog.
			setDbOrderState(-1);
			mConfigDialog.dismiss();
		    }
		});
		mConfigDialog.setNoListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View arg0) {
			mConfigDialog.dismiss();
		    }
		});
	    } else {
		// A complaint needs the loaded driver profile; without it, a network hint is shown
		// instead.
		if (mDriverInfo != null) {// 投诉
		    Intent it1 = new Intent(activity, ComplaintActivity.class);
		    it1.putExtra("complaint_memberid", mDriverInfo.getMemberid());
		    startActivity(it1);
		} else {
		    ToastUtils.show("请检查您的网络！");
		}
	    }
	    break;

	// 支付宝
	case R.id.rl_alipay:
	    // Each payment row sets pay_type and passes its row index (0, 1 or 2) for highlighting.
	    pay_type = "2";
	    setPayTypeState(0);
	    break;
	// 微信
	case R.id.rl_wechatpay:
	    pay_type = "3";
	    setPayTypeState(1);
	    break;
	// 现金
	case R.id.rl_cashpay:
	    pay_type = "1";
	    setPayTypeState(2);
	    break;
	// 抵扣卷
	case R.id.rl_voucher:
	    Intent it2 = new Intent(activity, HistoryActivity.class);
	    it2.putExtra("type", "voucher");
	    startActivity(it2);
	    break;
	// 红包分享
	case R.id.im_share:
	    // Both values are filled only by getOrderInfoData(true) or CheckDbPayState.
	    if (CommUtil.isEmpty(red_packet_money) || coupon_share == null) {
		ToastUtils.show("红包信息获取失败!");
		return;
	    }
	    CommUtil.showRedPacketDialog(activity, red_packet_money, coupon_share);
	    break;
	}
    }

    /**
     * 现金支付订单
     */
    private void cashPayOrder() {
	// A type "5" order is identified by the order_num array, and any other type by long_pay_id.
	// The undiscounted pay_amount is sent, with no coupon number.
	Api.fetch(
		"cashPayOrder",
		new ParamBuild().add("memberid", mOrderInfo.getTarget_memberid())
			.add(mOrderInfo.getOrder_type().equals("5") ? new Param("order_num", "[\"" + mOrderInfo.getOrder_num_all() + "\"]") : new Param("pay_id", long_pay_id))
			.add("real_amount", pay_amount).build(), new FetchListener() {
		    @Override
		    public void onSuccess(Message msg) {
			// Moves the screen to state 4 locally, which also re-fetches the red-packet data.
			initOrderState("4");
			mOrderState.setOrder_state("4");
			ToastUtils.show("现金支付成功！");
		    }

		    @Override
		    public void onFail(int resultCode, String message) {
			ToastUtils.show(message);
		    }

		});
    }

    protected void setDbOrderState(int order_state) {
	// A cancel sends the first number of order_num_all instead of the full list kept in
	// mOrderState.
	if (order_state == -1) {
	    mOrderState.setOrder_num(mOrderInfo.getFatherOrderNum());
	}
	mOrderState.setOrder_state(order_state + "");
	// Every OrderState field is turned into request parameters; on success, the order is reloaded
	// and the screen rebuilt.
	Api.fetchOnce("setDbOrderState", ParamsUtil.getParamsFromObj(mOrderState), new FetchListener() {

	    @Override
	    public void onSuccess(Message msg) {
		ToastUtils.show("提交成功");
		getOrderInfoData(false);
	    }

	    @Override
	    public void onFail(int resultCode, String message) {
		ToastUtils.show(message);
	    }

	});
    }

    private void setPayTypeState(int flag) {
	mView.setPayTypeState(flag, pay_type, pay_amount);
	// Cash clears any coupon and charges the full amount; other methods reapply the cached voucher
	// as in onResume.
	if (pay_type.equals("1")) {
	    coupon_num = "";
	    real_amount = pay_amount;
	} else {
	    if (AppCache.getCache("mVoucher") != null && CommUtil.isNumber(pay_amount) && CommUtil.isNumber(((Voucher) AppCache.getCache("mVoucher")).getMoney())) {
		coupon_num = ((Voucher) AppCache.getCache("mVoucher")).getCoupon_num();
		real_amount = Double.parseDouble(pay_amount) - Double.parseDouble(((Voucher) AppCache.getCache("mVoucher")).getMoney()) + "";
	    }

	}
    }

    // 获取支付参数
    private void getPayParams() {
	// Stays open until the payment finishes. A fetch failure, the Alipay handler, a WeChat failure
	// or CheckDbPayState dismisses it.
	mCustomProgressDialog.show();
	Api.fetch(
		"createOrderPayments",
		new ParamBuild()
			.add("memberid", mOrderInfo.getTarget_memberid())
			.add(mOrderInfo.getOrder_type().equals("5") ? new Param("order_num", "[\"" + mOrderInfo.getOrder_num_all() + "\"]") : new Param("pay_id", long_pay_id))
			.add("real_amount", pay_amount).add("pay_type", pay_type).add("app_id", "2").add("role", "2").addIfNotNull("coupon_num", coupon_num).build(), new FetchListener() {
		    @Override
		    public void onSuccess(Message msg) {
			JSONObject obj = (JSONObject) msg.obj;

			// These response fields must be read before the payment call, since CheckDbPayState
			// later relies on pay_id.
			pay_num = obj.optJSONObject("order_info").optString("pay_num");
			pay_id = obj.optJSONObject("order_info").optString("pay_id");
			real_pay_amount = obj.optJSONObject("order_info").optString("real_pay_amount");

			// For WeChat, the server's pay_info is copied into a PayReq. The outcome arrives later
			// through the "onWXPayFinish" event, not here.
			if (pay_type.equals("3")) {
			    JSONObject pay_info = obj.optJSONObject("pay_info");
			    PayReq request = new PayReq();
			    request.appId = pay_info.optString("appid");
			    request.partnerId = pay_info.optString("partnerid");
			    request.prepayId = pay_info.optString("prepayid");
				request.packageValue = pay_info.optString("package");
			    request.nonceStr = pay_info.optString("noncestr");
			    request.timeStamp = pay_info.optString("timestamp");
			    request.sign = pay_info.optString("sign");
			    wxApi.registerApp("YOUR_WECHAT_APP_ID");
			    wxApi.sendReq(request);
			} else if (pay_type.equals("2")) {
			    // 订单信息由服务器生成并签名，商户私钥不下发到客户端
			    initAliPay(obj.optString("pay_info"));
			}
		    }

		    @Override
		    public void onFail(int resultCode, String message) {
			ToastUtils.show(message);
			mCustomProgressDialog.dismiss();
		    }
		});
    }

    /**
     * Runs PayTask.pay on a new thread and posts its raw result string to mAliPayHandler, which
     * handles it on the main thread.
     */
    protected void initAliPay(final String payInfo) {
	// 支付宝支付须在子线程中调用
	Runnable payRunnable = new Runnable() {
	    @Override
	    public void run() {
		PayTask alipay = new PayTask(activity);
		String result = alipay.pay(payInfo);
		Message msg = new Message();
		msg.obj = result;
		mAliPayHandler.sendMessage(msg);
	    }
	};
	Thread payThread = new Thread(payRunnable);
	payThread.start();
    }

    /**
     * Created without a Looper argument, so it binds to the thread that builds the activity and
     * runs handleMessage there.
     */
    @SuppressLint("HandlerLeak")
    private Handler mAliPayHandler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
	    mCustomProgressDialog.dismiss();
	    PayResult payResult = new PayResult((String) msg.obj);
	    String resultStatus = payResult.getResultStatus();

	    // 判断resultStatus 为9000则代表支付成功
	    if (TextUtils.equals(resultStatus, "9000")) {
		ToastUtils.show("支付成功");
		CheckDbPayState();
	    } else if (TextUtils.equals(resultStatus, "8000")) {
		ToastUtils.show("支付结果确认中");
	    } else {
		ToastUtils.show("支付失败");
	    }
	}
    };

    /**
     * Asks the server for the payment record by pay_id and pay_type. On success it drops the
     * voucher, reloads the order and offers the red packet if both coupon objects are present.
     */
    protected void CheckDbPayState() {
	mCustomProgressDialog.show();
	Api.fetch("getDbUserOrderPayInfo", new ParamBuild().add("memberid", SpUtil.get("memberid")).add("app_id", "2").add("pay_id", pay_id).add("pay_type", pay_type).build(),
		new FetchListener() {

		    @Override
		    public void onSuccess(Message msg) {
			AppCache.removeCache("mVoucher");
			getOrderInfoData(false);
			mOrderState.setOrder_state("4");
			JSONObject infos = ((JSONObject) msg.obj).optJSONObject("infos");

			JSONObject coupon = infos.optJSONObject("coupon");
			coupon_share = infos.optJSONObject("coupon_share");
			if (coupon != null && coupon_share != null) {
			    red_packet_money = coupon.optString("money");
			    CommUtil.showRedPacketDialog(activity, red_packet_money, coupon_share);
			}
			mCustomProgressDialog.dismiss();
		    }

		    @Override
		    public void onFail(int resultCode, String message) {
			ToastUtils.show(message);
			mCustomProgressDialog.dismiss();
		    }

		});
    }

    @Override
    protected void onDestroy() {
	// Pending Alipay results are dropped so the handler never acts after destroy; the voucher flag
	// and cache are cleared with it.
	mAliPayHandler.removeCallbacksAndMessages(null);
	AppCache.getAppStore().isGetmVoucher = false;
	AppCache.removeCache("mVoucher");
	super.onDestroy();
    }

    /** 微信支付结果回调 **/
    private void registerWXPayBus() {
	// A code of "0" counts as success; any other code shows failure and closes the dialog.
	on("onWXPayFinish", new Action1<Object>() {
	    @Override
	    public void call(Object event) {
		String code_str = (String) event;
		if (code_str.equals("0")) {
		    ToastUtils.show("微信支付成功！");
		    CheckDbPayState();
		} else {
		    ToastUtils.show("微信支付失败！");
		    mCustomProgressDialog.dismiss();
		}
	    }

	});
    }
}
