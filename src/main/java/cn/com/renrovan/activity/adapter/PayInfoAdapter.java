/*
 * Shows one payment-detail row per JSON object in a JSONArray, alongside order-level totals from
 * an OrderInfo. setBeans swaps in a new array and refreshes the list. getView reuses row views
 * through a ViewHolder kept in the view tag, then fills in the service date, tip, amount due and
 * total from the row's fields. When the order's pay type and coupon money and the row's
 * real_payment_amount all pass CommUtil.isInteger, the row also shows the pay type and coupon
 * line, and its total is replaced by the order-level real payment amount.
 */
package cn.com.renrovan.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.renrovan.DataServer;
import cn.com.renrovan.R;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.beans.OrderInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayInfoAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Order-level data; only its pay amount block and real payment amount are read, and only in
     * getView's override branch.
     */
    private OrderInfo mOrderInfo;

    public PayInfoAdapter(Context context, OrderInfo mOrderInfo) {
        this.mContext = context;
        this.mOrderInfo = mOrderInfo;
    }

    @Override
    public int getCount() {
        // The field initializer runs before the constructor body, and setBeans turns null into an
        // empty array, so detail_list is never null here.
        return detail_list.length();
    }

    private JSONArray detail_list = new JSONArray();

    @Override
    public JSONObject getItem(int position) {
        // optJSONObject returns null when the position is past the end or the element is not a
        // JSON object.
        return detail_list.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JSONObject infos = this.getItem(position);
        View view = null;
        ViewHolder mViewHolder;
        if (convertView != null) {
            view = convertView;
            mViewHolder = (ViewHolder) view.getTag();
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.list_pay_item, null);
            mViewHolder = new ViewHolder();
            // Field lookup runs only when a row is first inflated; recycled rows get their holder
            // back from the tag.
            ViewUtil.autoFind(mViewHolder, view);
            view.setTag(mViewHolder);
        }

        mViewHolder.tv_realtime.setText("服务日期:" + CommUtil.getMyTime(infos.optString("db_start_time")));

        // An empty tip_amount is shown as "￥0" instead of a bare currency sign.
        mViewHolder.tv_tipmoney.setText("￥" + (CommUtil.isEmpty(infos.optString("tip_amount")) ? "0" : infos.optString("tip_amount")));

        // The tips row is shown only when the row has a w_real_payment_amount.
        mViewHolder.ll_tips.setVisibility(CommUtil.isEmpty(infos.optString("w_real_payment_amount")) ? View.GONE : View.VISIBLE);

        // The amount due falls back to pay_amount when w_real_payment_amount is empty, e.g. an
        // empty value and pay_amount "300" give "￥300".
        mViewHolder.tv_needpay.setText(CommUtil.isEmpty(infos.optString("w_real_payment_amount")) ? "￥" + infos.optString("pay_amount") : "￥" + infos.optString("w_real_payment_amount"));


        // Sets the per-row total, using pay_amount when real_payment_amount is empty; the branch
        // below may overwrite this text.
        mViewHolder.tv_totalprice.setText(CommUtil.isEmpty(infos.optString("real_payment_amount")) ? "共计支付：￥" + infos.optString("pay_amount") : "共计支付：￥" + infos.optString("real_payment_amount"));


        // All three values must parse as integers before the override runs. Otherwise the row
        // keeps the per-row total set above and hides the pay type and coupon row. The pay type
        // is used as an array index below, so it must be numeric.
        if (mOrderInfo.getPay_amount() != null && CommUtil.isInteger(mOrderInfo.getPay_amount().getPay_type()) && CommUtil.isInteger(infos.optString("real_payment_amount")) && CommUtil.isInteger(mOrderInfo.getPay_amount().getCoupon_money())) {
            mViewHolder.ll_couponmoney.setVisibility(View.VISIBLE);

            // The integer pay type is used directly as an index into DataServer.mPayType.
            mViewHolder.tv_paytype.setText(DataServer.mPayType[Integer.parseInt(mOrderInfo.getPay_amount().getPay_type())]);
            // This is an exact string comparison, so only the text "0" hides the coupon line.
            if (mOrderInfo.getPay_amount().getCoupon_money().equals("0")) {
                mViewHolder.ll_couponmoney.setVisibility(View.GONE);
            } else {
                mViewHolder.ll_couponmoney.setVisibility(View.VISIBLE);
                mViewHolder.tv_couponmoney.setText("- ￥" + mOrderInfo.getPay_amount().getCoupon_money());
            }

            // Every row that reaches this branch shows the same order-wide total, with the label
            // "共计" in place of "共计支付".
            mViewHolder.tv_totalprice.setText("共计：￥" + mOrderInfo.getReal_payment_amount());
        } else {
            // Hides the coupon line so that a recycled row does not keep it from a previous
            // binding.
            mViewHolder.ll_couponmoney.setVisibility(View.GONE);
        }
        return view;
    }

    public class ViewHolder {
        LinearLayout ll_tips;
        TextView tv_realtime;
        TextView tv_tipmoney;
        TextView tv_needpay;
        TextView tv_totalprice;

        LinearLayout ll_couponmoney;
        TextView tv_paytype;
        TextView tv_couponmoney;

    }

    /**
     * The array is stored by reference, not copied, and the list is redrawn at once.
     */
    public void setBeans(JSONArray beans) {
        if (beans == null) {
            beans = new JSONArray();
        }
        detail_list = beans;
        this.notifyDataSetChanged();
    }
}
