/*
 * Renders one order for the worker: order details, a status line with a three-step progress bar,
 * the employer's photo and name, and panels for payment, long orders and reviews. Order type "6"
 * is treated as a long order, priced per day, in every method that checks it. Callers fill the
 * view with initOrderData, initMasterInfo and initState, then update the payment and long-order
 * panels through the setters. initState decides which panels are visible, so a later initState
 * call can undo a hideLongOrderList.
 */
package cn.com.renrovan.base.mvp.view;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.renrovan.Constant;
import cn.com.renrovan.DTApplication;
import cn.com.renrovan.DataServer;
import cn.com.renrovan.R;
import cn.com.renrovan.base.mvp.ViewImpl;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.beans.MasterInfo;
import cn.com.renrovan.beans.OrderInfo;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DriverOrderInfoView extends ViewImpl {


    private TextView tv_type;

    private TextView tv_payaward;

    private TextView tv_time;

    private TextView tv_add;

    private TextView tv_state;

    private TextView tv_des;

    private TextView tv_tips;

    private TextView tv_hour;

    private TextView tv_next;

    private TextView tv_comment;

    private TextView tv_name;

    private ImageView im_user;

    private ImageView im_1;
    private ImageView im_2;
    private ImageView im_3;

    private TextView tv_1;
    private TextView tv_2;
    private TextView tv_3;

    private LinearLayout ll_comment;

    private LinearLayout ll_longorder;


    private RatingBar rb_coment;
    private LinearLayout ll_longtimebox;
    private TextView tv_award;
    private EditText et_price;
    private TextView tv_long_price;
    /**
     * 支付信息
     */
    private TextView tv_paytype;
    private TextView tv_endtime;
    private TextView tv_starttime;
    private TextView tv_close;
    private TextView tv_tipmoney;
    private TextView tv_complaint;
    private TextView tv_call;
    private TextView tv_longpaytips;
    private TextView tv_real_payment_amount_all;
    private TextView tv_w_real_payment_amount;
    private TextView tv_totalprice;
    private TextView tv_endpay;
    private TextView tv_middlepay;

    private LinearLayout ll_tipmoney;
    private LinearLayout ll_paytype;
    private LinearLayout ll_real;
    private LinearLayout ll_bottom;
    private LinearLayout ll_payprice;
    private LinearLayout ll_pay_info;
    private LinearLayout ll_pay_box;
    private LinearLayout ll_statebox;

    private TextView tv_info;
    private TextView tv_timetips;
    private RelativeLayout rl_long_price;
    private RelativeLayout rl_endtime;

    private LinearLayout ll_master_info;
    private LinearLayout ll_order_info;


    @Override
    public int getLayoutId() {
        return R.layout.activity_driver_orderinfo;
    }

    @Override
    public List<View> getClickViews() {
        // The list is built fresh from the current fields on each call, so it holds whatever views
        // are assigned at that moment.
        return Arrays.asList(tv_call, tv_close, im_user, tv_next,tv_complaint,rl_endtime,tv_middlepay,tv_endpay,ll_longorder);
    }

    public void initOrderData(OrderInfo mOrderInfo) {
        // Keeps only the first 16 characters of the start time and throws
        // StringIndexOutOfBoundsException if the string is shorter.
        tv_time.setText("服务时间:" + mOrderInfo.getDb_start_time().substring(0, 16));
        tv_add.setText("服务地点:" + mOrderInfo.getDb_position());
        tv_type.setText("服务类型:" + DataServer.getNameByKey(mOrderInfo.getDev_type(), DataServer.getDev_Type()));
        tv_des.setText("工作内容描述:" + mOrderInfo.getWork_content());
        // The span starts at index 3, just past the three-character 小费: label, so only the amount
        // and 元 turn orange; when CommUtil.isInteger rejects the tip, 无 is shown instead.
        if (CommUtil.isInteger(mOrderInfo.getTip_amount())) {
            String tips = "小费:" + mOrderInfo.getTip_amount() + "元";
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(tips);
            ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6600")), 3, tips.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_tips.setText(ssb);
        } else {
            tv_tips.setText("小费:无");
        }
        // Unlike tv_tips, this only checks for emptiness, so a tip that fails the integer check
        // still appears here; an empty tip becomes ￥0.
        tv_tipmoney.setText("￥" + (CommUtil.isEmpty(mOrderInfo.getTip_amount()) ? "0" : mOrderInfo.getTip_amount()));

        // For order type 6 the subsidy comes from the stored subsidy_option setting and gets a /天
        // suffix; other orders use the order's own subsidy_amount. setLongDays later edits this
        // text.
        tv_payaward.setText((mOrderInfo.getOrder_type().equals("6") ? SpUtil.get("subsidy_option") : mOrderInfo.getSubsidy_amount()) + "元" + (mOrderInfo.getOrder_type().equals("6") ? "/天" : ""));
        tv_award.setText("官方奖励:" + (mOrderInfo.getOrder_type().equals("6") ? SpUtil.get("subsidy_option") : mOrderInfo.getSubsidy_amount()) + "元" + (mOrderInfo.getOrder_type().equals("6") ? "/天" : "") + "(仅限线上支付)");
        tv_hour.setText("服务时长:" + (mOrderInfo.getOrder_type().equals("6") ? mOrderInfo.getDb_days() + "天" : mOrderInfo.getDb_hours() + "小时"));
    }

    public void initState(String state, OrderInfo mOrderInfo, boolean hasFinish) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        // mStates is read at index state + 1, so state must parse as an integer and state + 1 must
        // fall inside the array; a non-numeric state throws NumberFormatException.
        sb.append("订单状态:" + DataServer.mStates[Integer.parseInt(state) + 1]);
        // Index 5 is just past the five-character 订单状态: prefix, so only the state name turns
        // orange.
        sb.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6600")), 5, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_state.setText(sb);
        tv_complaint.setText("投诉");
        // This group is reset on every call so that each case shows only its own panels; views
        // outside the list, such as tv_next, ll_tipmoney and ll_statebox, keep whatever visibility
        // an earlier call left them.
        hideViews(ll_bottom, ll_comment, tv_timetips, ll_pay_info, ll_payprice, ll_longtimebox, tv_longpaytips, ll_pay_box, ll_longorder, rl_long_price);
        // Steps light up to index state - 1: state 1 lights the first circle, state 3 or higher
        // lights all three, and state 0 or below lights none.
        setTabState(Integer.parseInt(state) - 1);
        switch (Integer.parseInt(state)) {
            case 1:
                tv_complaint.setText("取消订单");
                showViews(ll_master_info, ll_order_info).hideViews(ll_pay_info);
                tv_next.setText("到达工地");
                break;
            case 2:
                // hasFinish switches an in-service order from the order details to the panels for
                // entering payment.
                if (!hasFinish) {
                    showViews(ll_master_info, ll_order_info).hideViews(ll_pay_info);
                    tv_next.setText("完成服务");
                } else {
                    showViews(ll_pay_box, tv_timetips, ll_pay_info, ll_payprice).hideViews(ll_master_info, ll_order_info, ll_paytype, ll_real);
                    // Long orders swap in the per-day price box and the earnings estimate and hide
                    // tv_next, so the label set below does not show for them.
                    if (mOrderInfo.getOrder_type().equals("6")) {
                        showViews(ll_longtimebox, ll_bottom, tv_longpaytips, ll_longorder, rl_long_price).hideViews(tv_timetips, tv_next, ll_tipmoney);
                    }
                    tv_next.setText("提交并发送给机主");
                }
                break;
            case 3:
                showViews(ll_master_info, ll_order_info, tv_next);
                tv_next.setText("提醒雇主支付");
                if (mOrderInfo.getOrder_type().equals("6")) {
                    showViews(ll_longorder);
                    // For long orders awaiting payment, the estimate is reset to ￥0.
                    setLongPrice(0);
                } else {
                    showViews(ll_pay_box, ll_pay_info, ll_paytype, ll_real).hideViews(ll_longorder);
                }
                break;
            default:
                // Reached for state 0 or below and for 4 and above, because 1 to 3 have their own
                // cases; only positive states show the payment panels.
                if (Integer.parseInt(state) > 0) {
                    if (mOrderInfo.getOrder_type().equals("6")) {
                        showViews(ll_longorder);
                    } else {
                        showViews(ll_pay_box, ll_pay_info, ll_paytype, ll_real).hideViews(ll_longorder);
                    }

                    // Above 4 the order must carry a comment with an integer score, or the lines
                    // below throw.
                    if (Integer.parseInt(state) > 4) {
                        ll_comment.setVisibility(View.VISIBLE);
                        tv_comment.setText(mOrderInfo.getComment().getComment_content());
                        rb_coment.setMax(100);
                        rb_coment.setIsIndicator(true);
                        // With a max of 100, the score out of 5 becomes a percentage by integer
                        // math: a score of 4 gives 4*100/5 = 80, and a score of 3 gives 60.
                        rb_coment.setProgress(Integer.parseInt(mOrderInfo.getComment().getScore()) * 100 / 5);
                    } else {
                        ll_comment.setVisibility(View.GONE);
                    }
                } else {
                    ll_pay_info.setVisibility(View.GONE);
                }
                // In these states the progress box and the action button are always dropped.
                hideViews(ll_statebox, tv_next);
                break;
        }
    }

    public void setLongtv_starttime(String time) {
        tv_starttime.setText(time);
    }

    public void setLongPrice(int price) {
        tv_long_price.setText("预计收入：￥" + price);
    }

    private void setTabState(int state) {
        // Pairs each circle image with the label at the same index; steps whose index is above
        // state are drawn empty and grey, the rest full and orange.
        for (int i = 0; i < Arrays.asList(im_1, im_2, im_3).size(); i++) {
            Arrays.asList(im_1, im_2, im_3).get(i).setBackgroundResource(i > state ? R.drawable.order_circle_empty : R.drawable.order_circle_full);
            Arrays.asList(tv_1, tv_2, tv_3).get(i).setTextColor(i > state ? Color.parseColor("#333333") : Color.parseColor("#ff6600"));
        }
    }

    public void showLongOrderList(JSONArray infos) {
        // Only the last stage is shown. infos needs at least one element, because on an empty
        // array optJSONObject returns null and the next line throws.
        JSONObject item = infos.optJSONObject(infos.length() - 1);
        tv_starttime.setText(CommUtil.getMyTime(item.optString("db_end_time")));
        // The stage number is the element count. An is_pay of 0 reads 未, and anything else,
        // including a missing key, reads 已. Income is pay_amount plus db_real_hours times 10,
        // printed with up to two decimals: 200 and 3.5 hours give 200 + 35 = 235.
        tv_info.setText("阶段" + CommUtil.getChineseNum(infos.length() + "") + "(" + (item.optString("is_pay").equals("0") ? "未" : "已") + "支付)： 共计收入" + new DecimalFormat("#.##").format(item.optDouble("pay_amount", 0) + item.optDouble("db_real_hours", 0) * 10) + "元");
    }

    public void hideLongOrderList() {
        this.ll_longorder.setVisibility(View.GONE);
    }

    public void initMasterInfo(MasterInfo mMasterInfo) {
        if (!CommUtil.isEmpty(mMasterInfo.getSelfphoto())) {
            // The stored photo path is prefixed with Constant.DOMAIN; with no photo, the image
            // view is left as it is.
            ImageLoader.getInstance().displayImage(Constant.DOMAIN + mMasterInfo.getSelfphoto(), this.im_user, DTApplication.mDriveroptions);
        }
        // Only the nickname's first character plus 老板 is shown; a nickname of one character or
        // none leaves tv_name unchanged.
        if (!CommUtil.isEmpty(mMasterInfo.getNickname()) && mMasterInfo.getNickname().length() > 1) {
            this.tv_name.setText(mMasterInfo.getNickname().substring(0, 1) + "老板");
        }
    }

    public void initTempPayData(JSONObject infos, OrderInfo mOrderInfo) {
        // optString returns an empty string for missing keys, so an absent amount shows a bare ￥.
        tv_w_real_payment_amount.setText("￥" + infos.optString("w_real_payment_amount"));
        tv_totalprice.setText("￥" + infos.optString("real_payment_amount"));
        if (mOrderInfo.getPay_amount() != null && CommUtil.isInteger(mOrderInfo.getPay_amount().getPay_type())) {
            // pay_type indexes DataServer.mPayType directly, so it must fall inside that array.
            tv_paytype.setText(DataServer.mPayType[Integer.parseInt(mOrderInfo.getPay_amount().getPay_type())]);
            // Types above 1 also show the overall total; this line is only ever made visible here
            // and is never hidden again.
            if (Integer.parseInt(mOrderInfo.getPay_amount().getPay_type()) > 1) {
                tv_real_payment_amount_all.setVisibility(View.VISIBLE);
                tv_real_payment_amount_all.setText("总计 ： ￥" + infos.optString("real_payment_amount_all"));
            }
        }
    }

    public String getEt_price() {
        // Returns the trimmed text, which may be empty; no numeric check is done.
        return et_price.getText().toString().trim();
    }

    public EditText getEt_priceView() {
        return et_price;
    }

    public String getTv_complaint() {
        // Returns the label initState set: 取消订单 for state 1, otherwise 投诉.
        return tv_complaint.getText().toString();
    }

    public void setEndTime(String date) {
        tv_endtime.setText(date);
        tv_endtime.setTextColor(Color.parseColor("#333333"));
    }

    public void setLongDays(String day) {
        String old = tv_payaward.getText().toString();
        // Keeps the text before the first * and appends day, so a day starting with * replaces the
        // old suffix instead of stacking: 300元/天 with *3 becomes 300元/天*3, and a later *5 cuts at
        // index 6 to give 300元/天*5. A * at index 0 is treated as absent.
        tv_payaward.setText(old.substring(0, old.indexOf("*") > 0 ? old.indexOf("*") : old.length()) + day);
    }
}
