/*
 * Binds oil orders to rows showing the place, start time, distance from the location stored in
 * preferences, and a title with the payment amount, an oil label and the litres it buys at the
 * stored "linghao" price. A badge on each row shows whether the order is open, taken or already
 * grabbed by this user. Tapping the row or the badge opens GrabOilOrderActivity with the order.
 * setBeans replaces the list when begin is 1 and appends otherwise, so page 1 starts afresh.
 */
package cn.com.renrovan.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.renrovan.R;
import cn.com.renrovan.activity.oil.GrabOilOrderActivity;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.beans.OilGrabOrder;

import java.util.ArrayList;
import java.util.List;

public class GrabOilOrderAdapter extends BaseAdapter {

	private List<OilGrabOrder> beans = new ArrayList<OilGrabOrder>();
	private Context mContext;

	public GrabOilOrderAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public OilGrabOrder getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		final OilGrabOrder mOilGrabOrder = getItem(position);
		if (convertView != null) {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		} else {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.list_grab_item, null);
			holder = new ViewHolder();
			ViewUtil.autoFind(holder, view);
			view.setTag(holder);
		}
		holder.tv_add.setText(mOilGrabOrder.jy_position);
		holder.tv_time.setText(mOilGrabOrder.jy_start_time);
		// Runs only if the stored longitude parses; the stored latitude and the order's own lon
		// and lat must then parse too, or parseDouble throws.
		if (CommUtil.isDouble(SpUtil.get("lon"))) {
			// The order's longitude and latitude come first, then the stored ones.
			double dist = CommUtil.getDistance(Double
					.parseDouble(mOilGrabOrder.lon), Double.parseDouble(
					mOilGrabOrder.lat), Double.parseDouble(SpUtil
							.get("lon")), Double.parseDouble(SpUtil
							.get("lat")));
			// Over 1000 is shown in km cut to two decimals, e.g. 2345.6 gives (int) 234.56 = 234,
			// so "2.34km"; otherwise the raw metre value with its decimals.
			holder.tv_dis
					.setText("距离您:"
							+ (dist > 1000 ? (int) (100.0 * dist / 1000.0) / 100.0 + "km"
									: dist + "m"));
		}

		// Litres are the amount divided by the stored price, cut to two decimals, e.g. 300 / 7.2 =
		// 41.666 gives 41.66; oil_no "1" takes the first label and any other value the second.
		if (CommUtil.isDouble(SpUtil.get("linghao"))) {
			holder.tv_title.setText("￥"
					+ mOilGrabOrder.payment_amount
					+ (mOilGrabOrder.oil_no.equals("1") ? " 0#柴油" : "-10#柴油")
					+ "* "
					+ ((int) (Double.parseDouble(mOilGrabOrder.payment_amount)
							/ Double.parseDouble(SpUtil.get("linghao")) * 100) / 100.0)
					+ "L");
		}

		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, GrabOilOrderActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("mOilGrabOrder", mOilGrabOrder);
				it.putExtras(bundle);
				mContext.startActivity(it);
			}
		});

		// Both status fields must be non-null since equals is called on them; the grab status is
		// checked last, so "1" there overrides the text and background set here.
		if (mOilGrabOrder.target_order_status.equals("1")) {
			holder.tv_grab.setBackgroundResource(R.drawable.black_cricle_boder);
			holder.tv_grab.setText("被抢");
		} else {
			holder.tv_grab.setBackgroundResource(R.drawable.yellow_cricle_boder);
			holder.tv_grab.setText("抢单");
		}
		if (mOilGrabOrder.target_grab_status.equals("1")) {
			holder.tv_grab.setBackgroundResource(R.drawable.black_cricle_boder);
			holder.tv_grab.setText("已抢");
		}
		holder.tv_grab.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, GrabOilOrderActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("mOilGrabOrder", mOilGrabOrder);
				it.putExtras(bundle);
				mContext.startActivity(it);
			}
		});

		return view;
	}

	public class ViewHolder {
		TextView tv_add;
		TextView tv_time;
		TextView tv_dis;
		TextView tv_title;
		TextView tv_grab;
	}

	/**
	 * A null list counts as empty, so begin 1 with null clears the rows and any other begin adds
	 * nothing.
	 */
	public void setBeans(List<OilGrabOrder> beans, int begin) {
		beans = beans == null ? new ArrayList<OilGrabOrder>() : beans;
		if (begin == 1)
			this.beans = beans;
		else
			this.beans.addAll(beans);
		notifyDataSetChanged();
	}
}
