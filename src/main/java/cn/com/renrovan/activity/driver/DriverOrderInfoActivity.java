/*
 * Shows one order from the driver's side and moves it through its states with server calls.
 * onCreate takes the order from the intent; when it has no member id, getOrderData first fetches
 * the full record by order number, and then initOrderData fills the view, loads the owner's info
 * and builds mOrderState, the request object reused for every state change. initState decides what
 * to load for the current state: long-rental orders (type "6") fetch their payment list and other
 * orders fetch a pay check summary. onClick drives the next step, cancellation, staged payments
 * and the end-date picker, and each successful change calls getOrderData again so the screen is
 * rebuilt from fresh server data. last_end_time and db_end_time are shared by the date picker, the
 * price watcher and the payment request.
 */
package cn.com.renrovan.activity.driver;

import static cn.com.renrovan.base.util.CommUtil.askToCall;
import static cn.com.renrovan.base.util.CommUtil.daysBetween;
import static cn.com.renrovan.base.util.CommUtil.getMyTime;
import static cn.com.renrovan.base.util.CommUtil.getObjByJson;
import static cn.com.renrovan.base.util.CommUtil.hideKeyboard;
import static cn.com.renrovan.base.util.CommUtil.isEmpty;
import static cn.com.renrovan.base.util.CommUtil.isInWorkPlace;
import static cn.com.renrovan.base.util.CommUtil.isInteger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import cn.com.renrovan.DataServer;
import cn.com.renrovan.R;
import cn.com.renrovan.activity.ComplaintActivity;
import cn.com.renrovan.activity.HistoryActivity;
import cn.com.renrovan.activity.master.UserInfoActivity;
import cn.com.renrovan.base.Api;
import cn.com.renrovan.base.FetchListener;
import cn.com.renrovan.base.ParamBuild;
import cn.com.renrovan.base.mvp.ActivityPresenterImpl;
import cn.com.renrovan.base.mvp.view.DriverOrderInfoView;
import cn.com.renrovan.base.util.ParamsUtil;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ToastUtils;
import cn.com.renrovan.beans.MasterInfo;
import cn.com.renrovan.beans.OrderInfo;
import cn.com.renrovan.beans.OrderState;
import cn.com.renrovan.layout.ConfigDialog;
import cn.com.renrovan.layout.WheelDialog;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All widgets are reached through mView, which is not declared in this class; this class only
 * reads inputs from it and pushes fetched data into it.
 */
public class DriverOrderInfoActivity extends
        ActivityPresenterImpl<DriverOrderInfoView> implements View.OnClickListener {

    /**
     * Last element of the most recent non-empty payment list. It stays null until such a list
     * arrives, and while it is null each period start falls back to the order service time.
     */
    protected JSONObject mLastPayitem;
    private OrderInfo mOrderInfo;/* 订单信息 */
    private MasterInfo mMasterInfo;
    /**
     * Built in initOrderData and null before that, so setOrderState depends on the order data
     * having loaded first.
     */
    private OrderState mOrderState;/* 用于存储订单要上传的数据 */
    /**
     * Set by the first tap on next in state 2, which opens the payment inputs. The second tap then
     * checks the wage and completes the order.
     */
    private boolean hasFinish = false;
    /**
     * Wage text last read from the price field. It is sent as real_payment_amount on completion
     * and as pay_amount on staged payments.
     */
    protected String realprice = "";
    private Activity activity;
    /**
     * Start of the period not yet paid for. It is seeded from the service time and replaced once
     * the payment list reports a later end.
     */
    private String last_end_time = "";// 上一次租金结束时间
    /**
     * Stays empty until a date is picked. While empty, payments are refused and the long price
     * leaves out the day component.
     */
    protected String db_end_time = "";// 结束时间
    protected String db_real_hours = "";// 时间差

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        mOrderInfo = (OrderInfo) getIntent().getSerializableExtra("mOrderInfo");
        // A passed order without a member id lacks the details the screen needs, so it is
        // refetched by order number; otherwise the passed object is used as it is.
        if (isEmpty(mOrderInfo.getMemberid())) {
            getOrderData();
        } else {
            initOrderData();
        }
    }

    private void getOrderData() {
        Api.fetch("getDbUserOrderInfo", new ParamBuild()
                        .add("order_num", mOrderInfo.getOrder_num()).build(),
                new FetchListener() {
                    @Override
                    public void onSuccess(Message msg) {
                        JSONObject infos = ((JSONObject) msg.obj)
                                .optJSONObject("infos");
                        mOrderInfo = getObjByJson(infos.toString(),
                                OrderInfo.class);
                        // Normalises the combined order list: an empty or "0" value falls back to
                        // the single order number. For example, "A1,A2" is kept as it is, and an
                        // empty value on order "A1" becomes "A1".
                        mOrderInfo
                                .setOrder_num_all(!isEmpty(mOrderInfo
                                        .getOrder_num_all())
                                        && !"0".equals(mOrderInfo.getOrder_num_all()) ? mOrderInfo
                                        .getOrder_num_all() : mOrderInfo.getOrder_num());
                        // The first entry of the combined list is taken as the father order, so
                        // "A1,A2" gives "A1" and a lone "A1" gives "A1". Cancellation is sent with
                        // this number.
                        mOrderInfo.setFatherOrderNum(mOrderInfo.getOrder_num_all().split(",")[0]);
                        // initOrderData runs only after the fetched record replaces mOrderInfo, so
                        // the view and mOrderState are built from server data.
                        initOrderData();
                    }

                    @Override
                    public void onFail(int resultCode, String message) {
                    }
                });
    }

    private void initOrderData() {
        // Seeds the period start before initState may start the payment list fetch, which can
        // later replace it.
        last_end_time = mOrderInfo.getOrder_service_time();
        // initState runs before mOrderState is rebuilt below. None of its branches read
        // mOrderState, so this order is allowed.
        initState(mOrderInfo.getOrder_state());
        initMasterInfo();
        mView.initOrderData(mOrderInfo);
        mOrderState = new OrderState();
        mOrderState.setUsersession(SpUtil.getUserSession());
        mOrderState.setMemberid(mOrderInfo.getMemberid());
        // Role "3" is the same role sent with staged payments, while the owner lookup uses role
        // "2".
        mOrderState.setRole("3");
        mOrderState.setOrder_type(mOrderInfo.getOrder_type());
        mOrderState.setDev_type(mOrderInfo.getDev_type());
        mOrderState.setDb_start_time(mOrderInfo.getDb_start_time());
        mOrderState.setOrder_num(mOrderInfo.getOrder_num());
        mOrderState.setTip_amount(mOrderInfo.getTip_amount());
        mOrderState.setTarget_memberid(mOrderInfo.getTarget_memberid());
        mOrderState.setNew_set_hours("1");
    }

    private void initState(String state) {
        mView.initState(state, mOrderInfo, hasFinish);
        // The state must be a numeric string, since Integer.parseInt throws on anything else.
        switch (Integer.parseInt(state)) {
            case 1:
                /** 待开始 :1 */
                mOrderInfo.setOrder_state(state);
                break;
            case 2:
                // State 2 has two phases. Before the first next tap it only records the state;
                // after it, long orders load payments and get the price watcher.
                if (hasFinish) {
                    /** 待完成 */
                    if (mOrderInfo.getOrder_type().equals("6")) {
                        initLongPayData();
                        // 长租单才需要监听
                        mView.getEt_priceView().addTextChangedListener(
                                new TextWatcher() {
                                    @Override
                                    public void onTextChanged(CharSequence s,
                                                              int start, int before, int count) {
                                        if (isInteger(s.toString())) {
                                            // Total = days × subsidy_option + wage. For example, 3
                                            // days with subsidy "50" and wage "600" gives 3×50+600
                                            // = 750. A non-numeric subsidy counts as 1 (3+600 =
                                            // 603), and an empty end date drops the day part. The
                                            // update only runs when the new text is an integer.
                                            mView.setLongPrice((isEmpty(db_end_time) ? 0 : (Integer
                                                    .parseInt(daysBetween(last_end_time,
                                                            db_end_time)) * (isInteger(SpUtil
                                                    .get("subsidy_option")) ? Integer
                                                    .parseInt(SpUtil
                                                            .get("subsidy_option"))
                                                    : 1)))
                                                    + (isInteger(mView.getEt_price()) ? Integer
                                                    .parseInt(mView.getEt_price())
                                                    : 0));
                                        }
                                    }

                                    @Override
                                    public void beforeTextChanged(
                                            CharSequence s, int start,
                                            int count, int after) {
                                    }

                                    @Override
                                    public void afterTextChanged(
                                            Editable s) {
                                    }
                                });
                    }
                } else {
                    mOrderInfo.setOrder_state(state);
                }
                break;
            case 3:
                /** 待评价 */
                if (mOrderInfo.getOrder_type().equals("6")) {
                    initLongPayData();
                } else {
                    initTempPayData();
                }
                break;
            default:
                // States above 3 load payment data like state 3. Zero and negative states, such as
                // -1 after cancellation, load nothing beyond the view's own state display.
                if (Integer.parseInt(state) > 0) {
                    if (mOrderInfo.getOrder_type().equals("6")) {
                        initLongPayData();
                    } else {
                        initTempPayData();
                    }
                }
                break;
        }
    }

    private void initLongPayData() {//订单支付列表
        Api.fetch(
                "getOrderPaymentsList",
                new ParamBuild().add("order_num", mOrderInfo.getOrder_num())
                        .add("order_type", "6")
                        .add("memberid", SpUtil.get("memberid")).build(),
                new FetchListener() {
                    @Override
                    public void onSuccess(Message msg) {
                        JSONArray infos = ((JSONObject) msg.obj)
                                .optJSONArray("list");
                        // A null or empty list hides the section and leaves mLastPayitem as it
                        // was.
                        if (infos != null && infos.length() > 0) {
                            // Only the final payment matters, because its end time is where the
                            // next period starts.
                            mLastPayitem = infos.optJSONObject(infos.length() - 1);
                            mView.showLongOrderList(infos);
                        } else {
                            mView.hideLongOrderList();
                        }
                        // With a previous payment, the next period starts from that payment's end
                        // time as processed by DataServer.getLastEndTime; otherwise it starts at
                        // the order service time.
                        last_end_time = mLastPayitem == null ? mOrderInfo
                                .getOrder_service_time() : DataServer
                                .getLastEndTime(mLastPayitem
                                        .optString("db_end_time"));
                        mView.setLongtv_starttime(getMyTime(last_end_time));
                    }

                    @Override
                    public void onFail(int resultCode, String message) {
                        // On failure the list is hidden, but the start time is still derived the
                        // same way so the picker has a base.
                        mView.hideLongOrderList();
                        last_end_time = mLastPayitem == null ? mOrderInfo.getOrder_service_time() : DataServer
                                .getLastEndTime(mLastPayitem
                                        .optString("db_end_time"));
                        mView.setLongtv_starttime(getMyTime(last_end_time));
                    }
                });
    }

    private void initMasterInfo() {// 获取机主信息
        Api.fetch(
                "getDbUserInfo",
                new ParamBuild().add("memberid", mOrderInfo.getMemberid())
                        .add("role", "2").build(), new FetchListener() {
                    @Override
                    public void onSuccess(Message msg) {
                        // Read as a string because getObjByJson parses JSON text into the bean.
                        String infos = ((JSONObject) msg.obj)
                                .optString("infos");
                        // Cached for the call, complaint and profile actions, which all check it
                        // for null before use.
                        mMasterInfo = getObjByJson(infos,
                                MasterInfo.class);
                        mView.initMasterInfo(mMasterInfo);
                    }

                    @Override
                    public void onFail(int resultCode, String message) {
                        ToastUtils.show(message);
                    }
                });
    }

    protected void setDbOrderCancel() {// 取消订单

        // Uses the father order number, so cancelling a follow-up order is sent under the first
        // order of the combined list.
        Api.fetch("setDbOrderCancel",
                new ParamBuild().add("memberid", SpUtil.get("memberid"))
                        .add("order_num", mOrderInfo.getFatherOrderNum()).build(),
                new FetchListener() {
                    @Override
                    public void onSuccess(Message msg) {

                        // Both the request object and the displayed order switch to -1.
                        // initState(-1) then only refreshes the view, because the default branch
                        // skips negative states.
                        mOrderState.setOrder_state("-1");
                        mOrderInfo.setOrder_state("-1");
                        initState(mOrderState.getOrder_state());
                        ToastUtils.show("取消成功！");
                    }

                    @Override
                    public void onFail(int resultCode, String message) {
                        ToastUtils.show(message);
                    }
                });
    }

    protected void setDbOrderComplete() {// 结束工作订单

        Api.fetch(
                "setDbOrderComplete",
                new ParamBuild().add("memberid", SpUtil.get("memberid"))
                        .add("master_memberid", mOrderInfo.getMemberid())
                        .add("order_num", mOrderInfo.getOrder_num())
                        .add("real_payment_amount", realprice).build(),
                new FetchListener() {
                    @Override
                    public void onSuccess(Message msg) {
                        ToastUtils.show("提交成功");
                        // Refetches the order so the screen reflects the server's new state
                        // instead of patching it locally.
                        getOrderData();
                    }

                    @Override
                    public void onFail(int resultCode, String message) {
                        ToastUtils.show(message);
                    }
                });
    }

    private void initTempPayData() {
        Api.fetch(
                "ds_get_pay_check_info",
                new ParamBuild().add("order_num", mOrderInfo.getOrder_num())
                        .build(), new FetchListener() {
                    @Override
                    public void onSuccess(Message msg) {
                        JSONObject infos = ((JSONObject) msg.obj)
                                .optJSONObject("infos");
                        // Hands the raw summary to the view together with the order, which decides
                        // how to show it.
                        mView.initTempPayData(infos, mOrderInfo);
                    }

                    @Override
                    public void onFail(int resultCode, String message) {
                        ToastUtils.show(message);
                    }
                });
    }

    protected void setOrderState(String state) {

        // The progress dialog is dismissed on both success and failure so the screen is never left
        // blocked.
        mCustomProgressDialog.show();
        // The new state is written into the shared mOrderState, and the whole object is then
        // turned into request parameters, so every field set in initOrderData goes along.
        mOrderState.setOrder_state(state);
        // A successful change refetches the order, which rebuilds mOrderState through
        // initOrderData.
        Api.fetchOnce("setDbOrderState",
                ParamsUtil.getParamsFromObj(mOrderState),
                new FetchListener() {
                    @Override
                    public void onSuccess(Message msg) {
                        mCustomProgressDialog.dismiss();
                        ToastUtils.show("提交成功");
                        getOrderData();
                    }

                    @Override
                    public void onFail(int resultCode, String message) {
                        ToastUtils.show(message);
                        mCustomProgressDialog.dismiss();
                    }
                });
    }

    private void createOrderPayments(String pay_stages) {// 创建付款

        // Reads the field at the moment of the tap, so realprice also holds whatever was typed
        // last, even if the checks below reject it.
        realprice = mView.getEt_price();
        // Checks run in order: end date first, then integer format, then range. Only the first
        // failure is shown, and no request is sent.
        if (isEmpty(db_end_time)) {
            ToastUtils.show("结束时间不能为空！");
            return;
        } else if (!isInteger(realprice)) {
            ToastUtils.show("请输入正确的工资金额！");
            return;
        } else {
            // This payment range tops out at 50000, while the completion check caps at 5000.
            if (Integer.parseInt(realprice) > 50000
                    || Integer.parseInt(realprice) < 120) {
                ToastUtils.show("请输入合理的工资金额(120-50000)！");
                return;
            }
            // The dialog is shown only after every check has passed, so the early returns leave no
            // dialog to close.
            mCustomProgressDialog.show();
            Api.fetch(
                    "createOrderPayments",
                    new ParamBuild()
                            .add("memberid", mOrderInfo.getTarget_memberid())
                            .add("order_num",
                                    "[\"" + mOrderInfo.getOrder_num_all()
                                            + "\"]")
                            .add("pay_amount", realprice)
                            .add("role", "3")
                            .add("db_start_time", last_end_time)
                            .add("db_end_time", db_end_time)
                            .add("db_real_hours",
                                    daysBetween(
                                            mLastPayitem == null ? mOrderInfo
                                                    .getOrder_service_time()
                                                    : mLastPayitem
                                                    .optString("db_end_time"),
                                            db_end_time))
                            .add("pay_stages", pay_stages).build(),
                    new FetchListener() {
                        @Override
                        public void onSuccess(Message msg) {
                            mCustomProgressDialog.dismiss();
                            // A successful payment refetches the order, which reloads the payment
                            // list and moves last_end_time forward.
                            getOrderData();
                        }

                        @Override
                        public void onFail(int resultCode, String message) {
                            ToastUtils.show(message);
                            mCustomProgressDialog.dismiss();
                        }
                    });
        }

    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_next:
                /** 下一步 */
                switch (Integer.parseInt(mOrderInfo.getOrder_state())) {
                    case 1:
                        /** 待开始状态 */
                        if (isInWorkPlace(mOrderInfo)) {
                            setOrderState("2");
                        } else {
                            ToastUtils.show("您当前不在服务地址范围，不能进行此操作！");
                        }

                        break;
                    case 2:
                        /** 待结束状态 */
                        hideKeyboard(activity);
                        realprice = mView.getEt_price();
                        // The first tap only sets hasFinish and re-runs initState("2") to show the
                        // payment inputs; later taps validate and submit.
                        if (hasFinish) {
                            if (isInteger(realprice)) {
                                // Completion accepts wages from 120 to 5000 inclusive: "5000"
                                // passes and "5001" or "119" is rejected.
                                if (Integer.parseInt(realprice) > 5000
                                        || Integer.parseInt(realprice) < 120) {
                                    ToastUtils.show("请输入合理的工资金额(120-5000)！");
                                } else {
                                    // The wage is submitted only after the driver confirms it in
                                    // the dialog, because the dialog warns it cannot be changed
                                    // afterwards.
                                    final ConfigDialog mConfigDialog = new ConfigDialog(
                                            activity, "确认实际工资金额为" + realprice + "元?",
                                            "需与机主协商，提交成功后无法修改");
                                    mConfigDialog.show();
                                    mConfigDialog
                                            .setYesListener(new View.OnClickListener() {
                                                // 是
                                                @Override
                                                public void onClick(View v) {
                                                    mConfigDialog.dismiss();
                                                    setDbOrderComplete();
                                                }
                                            });
                                    mConfigDialog
                                            .setNoListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    mConfigDialog.dismiss();
                                                }
                                            });
                                }
                            } else {
                                ToastUtils.show("请输入正确的工资金额！");
                            }

                        } else {
                            hasFinish = true;
                            initState("2");
                        }

                        break;
                    case 3:
                        /** 待评价状态 */
                        if (mMasterInfo != null) {
                            askToCall(activity, mMasterInfo.getContact_phone());
                        } else {
                            ToastUtils.show("请检查您的网络！");
                        }
                        break;
                    default:
                        break;
                }
                break;
            case R.id.tv_close:
                finish();
                break;
            case R.id.tv_complaint:
                // The same button serves two roles, chosen by its current label: one opens a
                // complaint about the owner and the other asks to cancel.
                if (mView.getTv_complaint().equals("投诉")) {
                    if (mMasterInfo != null) {
                        Intent it = new Intent(activity, ComplaintActivity.class);
                        it.putExtra("complaint_memberid",
                                mMasterInfo.getMemberid());
                        startActivity(it);
                    } else {
                        ToastUtils.show("请检查您的网络！");
                    }

                } else {
                    // 取消
                    final ConfigDialog mConfigDialog = new ConfigDialog(
                            activity, "是否确认取消？",
                            "连续取消两次订单当天没有抢单资格\n若此单为续单则会取消全部订单");
                    mConfigDialog.show();
                    mConfigDialog.setYesListener(new View.OnClickListener() {
                        // 是
                        @Override
                        public void onClick(View v) {
                            mConfigDialog.dismiss();
                            setDbOrderCancel();
                        }
                    });
                    mConfigDialog.setNoListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mConfigDialog.dismiss();
                        }
                    });

                }
                break;
            case R.id.ll_longorder:
                // Opens the history screen for this order's long-rental payments, keyed by order
                // number.
                Intent it_list = new Intent(activity, HistoryActivity.class);
                it_list.putExtra("type", "longorder");
                it_list.putExtra("order_num", mOrderInfo.getOrder_num());
                startActivity(it_list);
                break;
            case R.id.rl_endtime:
                // Counts the days from the current period start to now. The picker only opens when
                // more than one day has passed, so num ≤ 1 shows a toast instead.
                int num = Integer.parseInt(daysBetween(
                        last_end_time,
                        new SimpleDateFormat("yyyy-MM-dd hh:mm")
                                .format(new Date(Calendar.getInstance()
                                        .getTimeInMillis()))));
                if (num <= 1) {
                    ToastUtils.show("今日不能完成订单！");
                } else {
                    // The picker's options come from DataServer.getLongEndDates based on
                    // last_end_time, and the title string carries the same start time after two
                    // "#" separators.
                    new WheelDialog(activity)
                            .builder("选择时间#分期#" + last_end_time,
                                    DataServer.getLongEndDates(last_end_time))
                            .setonDataPicListener(new WheelDialog.onDataPicListener() {
                                @Override
                                public void onDataPic(String[] arr) {
                                    // The label shows the two wheel values joined as they are.
                                    String date = arr[0] + arr[1];
                                    mView.setEndTime(date);
                                    // Builds the stored end date by dropping the last character of
                                    // each wheel value, turning "年" into "-" in the first and
                                    // joining the two parts with "-".
                                    db_end_time = arr[0].substring(0,
                                            arr[0].length() - 1).replace("年", "-")
                                            + "-"
                                            + arr[1].substring(0,
                                            arr[1].length() - 1);
                                    // Applies the same days × subsidy + wage formula as the price
                                    // watcher, so the total updates without the wage field being
                                    // edited.
                                    mView.setLongPrice((isEmpty(db_end_time) ? 0 : (Integer
                                            .parseInt(daysBetween(last_end_time,
                                                    db_end_time)) * (isInteger(SpUtil
                                            .get("subsidy_option")) ? Integer
                                            .parseInt(SpUtil
                                                    .get("subsidy_option"))
                                            : 1)))
                                            + (isInteger(mView.getEt_price()) ? Integer
                                            .parseInt(mView.getEt_price())
                                            : 0));
                                    // Shows the day count as "*N天" next to the price, or nothing
                                    // when no end date is set.
                                    mView.setLongDays(isEmpty(db_end_time) ? "" : "*"
                                            + daysBetween(last_end_time,
                                            db_end_time) + "天");
                                }
                            }).show();
                }

                break;
            case R.id.im_user:// 机主信息
                // The profile opens only when the owner info has loaded and carries a member id.
                if (mMasterInfo != null && !isEmpty(mMasterInfo.getMemberid())) {
                    Intent it = new Intent(activity, UserInfoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("mMasterInfo", mMasterInfo);
                    it.putExtras(bundle);
                    it.putExtra("type", "driver");
                    startActivity(it);
                }
                break;
            case R.id.tv_call:// 电话联系
                // The owner's phone comes with the owner info, so calling waits until it has loaded.
                if (mMasterInfo != null) {
                    askToCall(activity, mMasterInfo.getContact_phone());
                } else {
                    ToastUtils.show("请检查您的网络！");
                }
                break;
            case R.id.tv_middlepay:// 中间付款
                // Both payment buttons share createOrderPayments and differ only in pay_stages:
                // "1" for the middle payment and "0" for the final one.
                createOrderPayments("1");
                break;
            case R.id.tv_endpay:// 结束付款
                createOrderPayments("0");
                break;
            default:
                break;
        }
    }
}
