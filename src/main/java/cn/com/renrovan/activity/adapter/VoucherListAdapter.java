/*
 * Renders a voucher list and shares selection state with other screens through AppCache. When
 * AppCache.getAppStore().isGetmVoucher is set, the list is in selection mode. The circle then
 * marks the voucher cached under "mVoucher", matched by coupon_num. Only vouchers whose
 * limit_money does not exceed the cached "pay_amount" are drawn as usable. Tapping a voucher
 * either deselects it or stores it and closes the host activity. Outside selection mode, rows are
 * display-only, and expired vouchers are greyed out in both modes.
 */
package cn.com.renrovan.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.renrovan.AppCache;
import cn.com.renrovan.R;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.ToastUtils;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.beans.Voucher;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description:代金券列表
 */
public class VoucherListAdapter extends BaseAdapter {

    private Context mContext;

    private List<Voucher> mVouchers = new ArrayList<Voucher>();

    public VoucherListAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mVouchers.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so getView reads mVouchers directly instead of calling
        // getItem.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Voucher mVoucher = mVouchers.get(position);
        View view = null;
        ViewHolder mViewHolder;
        if (convertView != null) {
            view = convertView;
            mViewHolder = (ViewHolder) view.getTag();
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.list_voucher_item, null);
            mViewHolder = new ViewHolder();
            ViewUtil.autoFind(mViewHolder, view);
            view.setTag(mViewHolder);
        }
        final ViewHolder holder = mViewHolder;

        // The circle is set only in selection mode; otherwise im keeps whatever background it was
        // inflated or recycled with.
        if (AppCache.getAppStore().isGetmVoucher) {
            //查看是否有选择的voucher
            if (AppCache.getCache("mVoucher") != null && ((Voucher) AppCache.getCache("mVoucher")).getCoupon_num().equals(mVoucher.getCoupon_num())) {
                Log.e("mVoucher--getView", ((Voucher) AppCache.getCache("mVoucher")).getCoupon_num());
                holder.im.setBackgroundResource(R.drawable.order_circle_full);
            } else {
                holder.im.setBackgroundResource(R.drawable.order_circle_empty);
            }
        }
        holder.tv_money.setText(mVoucher.getMoney());
        holder.tv_limit.setText("满" + mVoucher.getLimit_money() + "可用");
        // expire_time must have at least 10 characters; substring(0, 10) throws
        // StringIndexOutOfBoundsException on anything shorter.
        holder.tv_time.setText("有效期至" + mVoucher.getExpire_time().substring(0, 10));
        // Only order_type "2" gets the "加油券" label; every other value, including an unknown one,
        // shows "代班券".
        holder.tv_type.setText(mVoucher.getOrder_type().equals("2") ? "加油券" : "代班券");

        // When CommUtil.isAfter returns true for the 10-character expiry and today's 10-character
        // date, the voucher is drawn as expired, with the off background, grey text and the
        // "(已过期)" suffix.
        if (CommUtil.isAfter(mVoucher.getExpire_time().substring(0, 10), CommUtil.getDate().substring(0, 10))) {
            holder.ll_bg.setBackgroundResource(R.drawable.bg_voucher_off);
            holder.tv_money.setTextColor(Color.parseColor("#999999"));
            holder.tv_moneytype.setTextColor(Color.parseColor("#999999"));
            holder.tv_time.setText("有效期至" + mVoucher.getExpire_time().substring(0, 10) + "(已过期)");
        } else {
            if (AppCache.getAppStore().isGetmVoucher) {
                // Both amounts must be integer strings before they are parsed. For example,
                // pay_amount "200" with limit "100" is drawn as usable, while "50" with limit
                // "100" is greyed out.
                if (CommUtil.isInteger((String) AppCache.getCache("pay_amount")) && CommUtil.isInteger(mVoucher.getLimit_money()) && Integer.parseInt((String) AppCache.getCache("pay_amount")) >= Integer.parseInt(mVoucher.getLimit_money())) {
                    holder.ll_bg.setBackgroundResource(R.drawable.bg_voucher_on);
                    holder.tv_money.setTextColor(Color.parseColor("#ff7200"));
                    holder.tv_moneytype.setTextColor(Color.parseColor("#ff7200"));
                } else {
                    holder.ll_bg.setBackgroundResource(R.drawable.bg_voucher_off);
                    holder.tv_money.setTextColor(Color.parseColor("#999999"));
                    holder.tv_moneytype.setTextColor(Color.parseColor("#999999"));
                }
            } else {
                // Outside selection mode, every voucher that is not expired is drawn as usable
                // whatever the pay amount.
                holder.ll_bg.setBackgroundResource(R.drawable.bg_voucher_on);
                holder.tv_money.setTextColor(Color.parseColor("#ff7200"));
                holder.tv_moneytype.setTextColor(Color.parseColor("#ff7200"));
            }

        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing outside selection mode.
                if (AppCache.getAppStore().isGetmVoucher) {
                    // Tapping the voucher that is already selected clears the cached choice and
                    // the circle, and keeps the screen open.
                    if (AppCache.getCache("mVoucher") != null && ((Voucher) AppCache.getCache("mVoucher")).getCoupon_num().equals(mVoucher.getCoupon_num())) {
                        AppCache.removeCache("mVoucher");
                        holder.im.setBackgroundResource(R.drawable.order_circle_empty);
                    }
                    //已过期
                    else if (CommUtil.isAfter(mVoucher.getExpire_time().substring(0, 10), CommUtil.getDate().substring(0, 10))) {
                        ToastUtils.show("过期代金券不能使用!");
                    } else {
                        // This applies the same integer and amount check used for drawing, so a
                        // voucher that is drawn greyed out cannot be picked.
                        if (CommUtil.isInteger((String) AppCache.getCache("pay_amount")) && CommUtil.isInteger(mVoucher.getLimit_money()) && Integer.parseInt((String) AppCache.getCache("pay_amount")) >= Integer.parseInt(mVoucher.getLimit_money())) {
                            holder.im.setBackgroundResource(R.drawable.order_circle_full);
                            // The chosen voucher is passed on through the "mVoucher" cache entry,
                            // then the host activity is closed; this requires mContext to be an
                            // Activity.
                            AppCache.addCache("mVoucher",mVoucher);
                            ((Activity) mContext).finish();
                        }else{
                            ToastUtils.show("未达到代金券使用金额!");
                        }
                    }

                }

            }
        });

        return view;
    }

    public class ViewHolder {
        LinearLayout ll_bg;
        TextView tv_money;
        TextView tv_moneytype;

        TextView tv_type;
        TextView tv_time;
        TextView tv_limit;
        ImageView im;
    }

    /**
     * Replaces the list with the caller's list by reference; null becomes an empty list.
     */
    public void setBeans(List<Voucher> beans) {
        if (beans == null) {
            beans = new ArrayList<Voucher>();
        }
        this.mVouchers = beans;
        this.notifyDataSetChanged();
    }

    /**
     * Appends to whatever list is current. If setBeans stored a caller's list, that list is
     * changed as well.
     */
    public void addBeans(List<Voucher> beans) {
        if (beans == null) {
            beans = new ArrayList<Voucher>();
        }
        mVouchers.addAll(beans);
        this.notifyDataSetChanged();
    }
}
