/*
 * Shows notice entries from a JSON array as list rows. A tap on a row opens a screen chosen by the
 * notice's numeric type and by the role string read through SpUtil. setBeans replaces the array
 * and addBeans appends to it, and each then calls notifyDataSetChanged. getView reads the entry at
 * its position through getItem, fills a recycled row and binds a click listener that holds on to
 * that entry. Each branch of the listener reads the notice's nested data object and passes what it
 * finds to the started activity as intent extras.
 */
package cn.com.renrovan.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.renrovan.DataServer;
import cn.com.renrovan.R;
import cn.com.renrovan.activity.HistoryActivity;
import cn.com.renrovan.activity.WebViewActivity;
import cn.com.renrovan.activity.driver.DriverOrderInfoActivity;
import cn.com.renrovan.activity.driver.GrabOrderInfoActivity;
import cn.com.renrovan.activity.master.MasterOrderInfoActivity;
import cn.com.renrovan.activity.oil.GrabOilOrderActivity;
import cn.com.renrovan.activity.oil.OilOrderInfoActivity;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.beans.AddOilBean;
import cn.com.renrovan.beans.GrabOrder;
import cn.com.renrovan.beans.OilGrabOrder;
import cn.com.renrovan.beans.OrderInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Starts as an empty array so getCount returns 0 before any data is set. setBeans keeps the
     * caller's array rather than a copy.
     */
    private JSONArray beans = new JSONArray();

    public NoticeAdapter(Context pContext) {
        this.mContext = pContext;
    }

    /**
     * 获得数据条数
     */
    public int getCount() {
        return beans.length();
    }

    /**
     * 获得某一位置的数据
     */

    public JSONObject getItem(int position) {
        // optJSONObject returns null for a position past the end or for an entry that is not an
        // object.
        return beans.optJSONObject(position);
    }

    /**
     * 获得唯一标识
     */
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever entries are replaced or appended.
        return position;
    }

    /**
     * 获得View
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder mHolder;
        // A recycled row already carries its ViewHolder in its tag. Only a freshly inflated row
        // builds one and stores it, so the views are looked up once per inflated row.
        if (convertView != null) {
            view = convertView;
            mHolder = (ViewHolder) view.getTag();
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.list_notice_item, null);
            mHolder = new ViewHolder();
            ViewUtil.autoFind(mHolder, view);
            view.setTag(mHolder);
        }
        final JSONObject item = getItem(position);

        // The parsed type is reduced modulo the icon array length, so a non-negative type always
        // lands inside the array. With 5 icons, type 7 would pick index 2.
        mHolder.im_icon.setImageResource(DataServer.mNoticeIcon[Integer.parseInt(item.optString("type")) % DataServer.mNoticeIcon.length]);
        mHolder.tv_name.setText(item.optString("title"));
        mHolder.tv_info.setText(item.optString("content"));
        // Only the first 16 characters of create_time are shown, so the value must be at least
        // that long.
        mHolder.tv_time.setText(item.optString("create_time").substring(0,16));

        // The listener is set again on every bind, so a recycled row always acts on the entry it
        // currently shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int type = item.optInt("type");
                JSONObject mdata = item.optJSONObject("data");
                // Types without a case here make the tap do nothing.
                switch (type) {
                    case 1:
                        // "订单消息";
						OrderInfo mOrderInfo = new OrderInfo();
						if (mdata != null) {
							String order_num = mdata.optString("order_num");
                            Log.e("order_num", order_num);
                            // order_num may hold several numbers joined by commas, and only the
                            // first is used. For example, "A,B" becomes "A".
                            if (order_num.contains(",")) {
                                order_num = order_num.split(",")[0];
                            }
                            Log.e("order_num", order_num);
							if (!CommUtil.isEmpty(order_num)) {
								mOrderInfo.setOrder_num(order_num);
								// Role "3" opens DriverOrderInfoActivity and any other role opens
								// MasterOrderInfoActivity. Both receive an OrderInfo whose only
								// field set is order_num, under the key "mOrderInfo".
								if (SpUtil.get("role").equals("3")) {
									Intent i = new Intent(mContext,
											DriverOrderInfoActivity.class);
									Bundle mbundle2 = new Bundle();
									mbundle2.putSerializable("mOrderInfo",
                                            mOrderInfo);
									i.putExtras(mbundle2);
									mContext.startActivity(i);
									
								}else{
									Intent i = new Intent(mContext,
											MasterOrderInfoActivity.class);
									Bundle mbundle1 = new Bundle();
									mbundle1.putSerializable("mOrderInfo",
											mOrderInfo);
									i.putExtras(mbundle1);
									mContext.startActivity(i);
								}
							}
						}
                        break;
                    case 2:
                        // "系统消息";
						if (mdata != null) {
							String url = mdata.optString("url");
							if (!CommUtil.isEmpty(url)) {
                                Intent i = new Intent(mContext,
                                        WebViewActivity.class);
                                // The URL travels under the extra key "type", which is the key
                                // WebViewActivity is given here.
                                i.putExtra("type", url);
                                mContext.startActivity(i);
                            }
						}
                        break;
                    case 4:
                        // "优惠券消息";
                        if (SpUtil.get("role").equals("2")) {
                            Intent i = new Intent(mContext, HistoryActivity.class);
                            i.putExtra("type", "voucher");
                            mContext.startActivity(i);
                        }
                        break;
                    case 6:
                        // "抢单消息";
                        if (mdata != null) {
							// The check is on order_info read as a string, but the value handed to
							// fillOrderInfoByJson is the same field read as a JSON object. Only
							// role "3" goes on to open the screen.
							if (!CommUtil.isEmpty(mdata.optString("order_info"))) {
								GrabOrder mGrabOrder = CommUtil
										.fillOrderInfoByJson(mdata
												.optJSONObject("order_info"));
								if (SpUtil.get("role").equals(
										"3")) {
									Intent i = new Intent(mContext,
											GrabOrderInfoActivity.class);
									Bundle bundle6 = new Bundle();
									bundle6.putSerializable("mGrabOrder",
											mGrabOrder);
									i.putExtras(bundle6);
									mContext.startActivity(i);
								}
							}
						}
                        break;
                    case 8:
                        // "加油订单消息";
                        AddOilBean mAddOilBean = new AddOilBean();
                        // Like the other branches, a notice without a "data" object opens nothing.
                        if (mdata != null) {
                            // No role check is made for this type. Any role opens the oil order
                            // screen with an AddOilBean carrying only order_num.
                            mAddOilBean.order_num = mdata.optString("order_num");
                            Intent i = new Intent(mContext,
                                    OilOrderInfoActivity.class);
                            Bundle bundle6 = new Bundle();
                            bundle6.putSerializable("mAddOilBean", mAddOilBean);
                            i.putExtras(bundle6);
                            mContext.startActivity(i);
                        }
                        break;
                    case 9:
                        // "加油抢单消息";
                        if (mdata != null) {
                            if (!CommUtil.isEmpty(mdata.optString("order_info"))) {
                                if (SpUtil.get("role").equals("4")) {
                                    // Here order_info is parsed from its string form into an
                                    // OilGrabOrder, and only role "4" gets this far.
                                    OilGrabOrder mOilGrabOrder = CommUtil.getObjByJson(mdata.optString("order_info"), OilGrabOrder.class);
                                    Intent it = new Intent(mContext, GrabOilOrderActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("mOilGrabOrder", mOilGrabOrder);
                                    it.putExtras(bundle);
                                    mContext.startActivity(it);
                                }
                            }
                        }
                        break;
                }

            }
        });
        return view;
    }

    public class ViewHolder {

        ImageView im_icon;
        TextView tv_name;
        TextView tv_info;
        TextView tv_time;
    }

    /**
     * A null array is turned into an empty one, so getCount and getItem always have an array to
     * read.
     */
    public void setBeans(JSONArray beans) {
        this.beans = beans == null ? new JSONArray() : beans;
        notifyDataSetChanged();
    }

    /**
     * Each entry of the given array is appended to the current one, so the caller's array is left
     * unchanged. Passing null appends nothing but still refreshes the list.
     */
    public void addBeans(JSONArray beans) {
        beans = beans == null ? new JSONArray() : beans;
        for (int i = 0; i < beans.length(); i++) {
            this.beans.put(beans.optJSONObject(i));
        }
        notifyDataSetChanged();
    }
}
