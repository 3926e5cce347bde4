/*
 * Draws the machine owner's order detail page: order fields, a five-step state bar, pay box,
 * voucher line, long-order stage, driver card and comment box. initOrderState hides the optional
 * parts first and then shows the ones its state needs. It should therefore run before calls that
 * show extra parts, such as showEmploy or showLongOrderList. The tv_next text it sets names the
 * next action (pay, comment, interview). Getters give the caller the comment rating, the comment
 * text and the cancel button text.
 */
package cn.com.renrovan.base.mvp.view;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.renrovan.Constant;
import cn.com.renrovan.DTApplication;
import cn.com.renrovan.DataServer;
import cn.com.renrovan.R;
import cn.com.renrovan.activity.adapter.PayInfoAdapter;
import cn.com.renrovan.base.mvp.ViewImpl;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.beans.DriverInfo;
import cn.com.renrovan.beans.OrderInfo;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 机主订单详情
 */
public class MasterOrderInfoView extends ViewImpl {

    private TextView tv_close;
    private TextView tv_cancel;
    private TextView tv_state;
    private TextView tv_hint;
    private TextView tv_next;
    private TextView tv_time;
    private TextView tv_add;
    private TextView tv_type;
    private TextView tv_des;
    private TextView tv_tips;
    private TextView tv_hour;
    private TextView tv_info;
    private TextView tv_voucher;

    private ImageView im_1;
    private ImageView im_2;
    private ImageView im_3;
    private ImageView im_4;
    private ImageView im_5;
    private TextView tv_1;
    private TextView tv_2;
    private TextView tv_3;
    private TextView tv_4;
    private TextView tv_5;

    private LinearLayout ll_longorder;
    private LinearLayout ll_paybox;
    private RelativeLayout rl_alipay;
    private RelativeLayout rl_wechatpay;
    private RelativeLayout rl_cashpay;
    private RelativeLayout rl_voucher;
    private ImageView im_pay1;
    private ImageView im_pay2;
    private ImageView im_pay3;
    private ListView lv_payinfo;

    /**
     * 机手信息
     */
    private LinearLayout ll_driver_info;
    private ImageView im_user;
    private TextView name;
    private ImageView im_verify;
    private TextView age;
    private TextView driveage;
    private TextView time;
    private RatingBar rm_ratingBar;
    private TextView tv_commentNum;

    /**
     * 评价
     */
    private LinearLayout ll_comment;
    private RatingBar rb_coment;
    private EditText comment_content;

    private ImageView im_share;

    @Override
    public int getLayoutId() {
        return R.layout.activity_master_orderinfo;
    }

    @Override
    public List<View> getClickViews() {
        // Each view listed here gets the presenter's click listener when the presenter implements
        // OnClickListener.
        return Arrays.asList(im_user, tv_next, tv_close, ll_longorder, tv_cancel, rl_alipay, rl_wechatpay, rl_cashpay, rl_voucher, im_share);
    }

    public void initOrderInfoData(OrderInfo mOrderInfo, PayInfoAdapter mPayInfoAdapter) {
        // The start time keeps its first 16 characters, the yyyy-MM-dd HH:mm part, so it needs at
        // least that many.
        tv_time.setText("服务时间:" + first(mOrderInfo.getDb_start_time()).substring(0, 16));
        tv_add.setText("服务地点:" + mOrderInfo.getDb_position());
        tv_type.setText("服务类型:" + DataServer.getNameByKey(mOrderInfo.getDev_type(), DataServer.getDev_Type()));
        tv_des.setText("工作内容描述:" + mOrderInfo.getWork_content());
        tv_tips.setText("小费:" + (CommUtil.isInteger(mOrderInfo.getTip_amount()) ? mOrderInfo.getTip_amount() + "元" : "无"));
        // Order type "6" is shown in days; every other type shows the first hours entry.
        tv_hour.setText("服务时长:" + (mOrderInfo.getOrder_type().equals("6") ? mOrderInfo.getDb_days() + "天" : first(mOrderInfo.getDb_hours()) + "小时"));
        lv_payinfo.setAdapter(mPayInfoAdapter);
    }

    /** The first entry of a value held as a comma list or, as the order form sends it, as JSON-array text. */
    private static String first(String value) {
        // Strips brackets and double quotes, then takes the text before the first comma:
        // ["8","10"] becomes 8,10 and then 8. A plain value without commas comes back whole.
        return value.replaceAll("[\\[\\]\"]", "").split(",")[0];
    }

    public void initOrderState(String state, OrderInfo mOrderInfo) {
        // State names and titles are offset by one, so state -1 reads index 0; a # in the title
        // becomes the target member number.
        int s = Integer.parseInt(state);
        tv_state.setText("订单状态:" + DataServer.mStates[s + 1]);
        tv_hint.setText(DataServer.mStateTitles[s + 1].replace("#", mOrderInfo.getTarget_member_num()));
        // Everything optional is hidden first, so only the parts shown below for this state
        // remain.
        hideViews(ll_paybox, lv_payinfo, ll_comment, im_share, tv_next);
        setTabState(s);
        // Negative states have no cancel button. States 0 and 1 offer cancel and later ones
        // complaint, and getTv_cancel lets the caller tell them apart.
        tv_cancel.setVisibility(s < 0 ? View.GONE : View.VISIBLE);
        tv_cancel.setText(s < 2 ? "取消订单" : "投诉");
        if (s >= 3) {
            // The payment breakdown appears from state 3 on.
            showViews(lv_payinfo);
        }
        switch (s) {
            // State 3 awaits payment and state 4 takes an editable comment. State 5 shows the
            // saved comment read-only, if one exists.
            case 3:
                showViews(ll_paybox, tv_next);
                tv_next.setText("立即支付");
                break;
            case 4:
                showViews(ll_comment, tv_next);
                tv_next.setText("提交评价");
                rb_coment.setIsIndicator(false);
                comment_content.setEnabled(true);
                break;
            case 5:
                if (mOrderInfo.getComment() != null) {
                    showViews(ll_comment);
                    rb_coment.setIsIndicator(true);
                    if (CommUtil.isInteger(mOrderInfo.getComment().getScore())) {
                        // A non-integer score leaves the bar at its previous rating.
                        rb_coment.setRating(Integer.parseInt(mOrderInfo.getComment().getScore()));
                    }
                    comment_content.setText(mOrderInfo.getComment().getComment_content());
                    comment_content.setEnabled(false);
                }
                break;
        }
    }

    /**
     * 步骤标记：订单状态 0-4 依次点亮
     */
    private void setTabState(int state) {
        List<ImageView> ims = Arrays.asList(im_1, im_2, im_3, im_4, im_5);
        List<TextView> tvs = Arrays.asList(tv_1, tv_2, tv_3, tv_4, tv_5);
        for (int i = 0; i < ims.size(); i++) {
            // Step i is filled when i <= state, so state 2 lights steps 1-3 and state -1 lights
            // none.
            ims.get(i).setBackgroundResource(i > state ? R.drawable.order_circle_empty : R.drawable.order_circle_full);
            tvs.get(i).setTextColor(i > state ? Color.parseColor("#333333") : Color.parseColor("#ff6600"));
        }
    }

    /**
     * 长单无机手：显示面试按钮
     */
    public void showEmploy() {
        showViews(tv_next);
        tv_next.setText("面试机手");
    }

    public void showLongOrderList(JSONArray infos, PayInfoAdapter mPayInfoAdapter, String orderState) {
        // The last entry is taken as the current stage. The entry count, as a Chinese numeral,
        // names the stage.
        JSONObject item = infos.optJSONObject(infos.length() - 1);
        showViews(ll_longorder);
        tv_info.setText("阶段" + CommUtil.getChineseNum(infos.length() + "") + "(" + (item.optString("is_pay").equals("0") ? "未" : "已") + "支付)：" + item.optString("pay_amount") + "元");
        // Only in state 3 does the pay list shrink to this stage and the button show its amount.
        if ("3".equals(orderState)) {
            mPayInfoAdapter.setBeans(new JSONArray().put(item));
            setNextText(item.optString("pay_amount"));
        }
    }

    public void hideLongOrderList() {
        ll_longorder.setVisibility(View.GONE);
    }

    public void showShare(boolean show) {
        im_share.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setNextText(String payAmount) {
        // An empty amount leaves the plain pay text without a price.
        tv_next.setText(CommUtil.isEmpty(payAmount) ? "立即支付" : "立即支付 ￥" + payAmount);
    }

    public void initVoucher(String couponNum, String realAmount, String payAmount) {
        // A voucher line is shown only with a coupon number and both amounts numeric. The discount
        // is their difference: pay 100 and real 80 give -￥20.0, and the button then shows the real
        // amount.
        if (!CommUtil.isEmpty(couponNum) && CommUtil.isNumber(realAmount) && CommUtil.isNumber(payAmount)) {
            tv_voucher.setText("-￥" + (Double.parseDouble(payAmount) - Double.parseDouble(realAmount)));
            setNextText(realAmount);
        } else {
            tv_voucher.setText("");
            setNextText(payAmount);
        }
    }

    public void initDriverData(DriverInfo mDriverInfo) {
        ll_driver_info.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().displayImage(Constant.DOMAIN + mDriverInfo.getFront_photo(), im_user, DTApplication.mDriveroptions);
        name.setText(mDriverInfo.getName());
        // rank_id must be an integer from 1 up to one less than the icon array length, and picks
        // index rank_id - 1.
        if (CommUtil.isInteger(mDriverInfo.getRank_id()) && Integer.parseInt(mDriverInfo.getRank_id()) > 0
                && Integer.parseInt(mDriverInfo.getRank_id()) < DataServer.mRank_ResId.length)
            ViewUtil.setDrawableRight(name, DataServer.mRank_ResId[Integer.parseInt(mDriverInfo.getRank_id()) - 1]);
        im_verify.setVisibility("2".equals(mDriverInfo.getApproval()) ? View.VISIBLE : View.GONE);
        age.setText(mDriverInfo.getAge() + "岁");
        driveage.setText("驾龄:" + mDriverInfo.getDrive_age() + "年");
        rm_ratingBar.setMax(100);
        // The average rating is scaled onto the 0-100 max, so 4.0 gives 80; a non-numeric value
        // leaves the bar unchanged.
        if (CommUtil.isDouble(mDriverInfo.getAver()))
            rm_ratingBar.setProgress((int) (Double.parseDouble(mDriverInfo.getAver()) * 100 / 5));
        time.setText("服务:" + mDriverInfo.getOrder_count() + "单");
        tv_commentNum.setText("(" + mDriverInfo.getComment_count() + "人评价)");
    }

    public int getProgress() {
        // Truncates the rating, so 3.5 stars reads 3.
        return (int) rb_coment.getRating();
    }

    public String getComment_content() {
        return comment_content.getText().toString().trim();
    }

    public String getTv_cancel() {
        return tv_cancel.getText().toString();
    }

    /**
     * flag: 0 支付宝 1 微信 2 现金
     */
    public void setPayTypeState(int flag, String payType, String payAmount) {
        // Only the icon at flag is checked; a flag outside 0-2 unchecks all three.
        List<ImageView> ims = Arrays.asList(im_pay1, im_pay2, im_pay3);
        for (int i = 0; i < ims.size(); i++) {
            ims.get(i).setBackgroundResource(i == flag ? R.drawable.icon_item_details_checked : R.drawable.icon_item_details_unchecked);
        }
        // payType "1" hides the voucher row and clears any discount, putting the full amount back
        // on the button.
        rl_voucher.setVisibility(payType.equals("1") ? View.GONE : View.VISIBLE);
        if (payType.equals("1")) {
            tv_voucher.setText("");
            setNextText(payAmount);
        }
    }
}
