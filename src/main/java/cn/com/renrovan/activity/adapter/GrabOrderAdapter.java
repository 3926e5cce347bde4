/*
 * A ListView adapter that shows orders a driver can grab or apply for, and opens the order detail
 * screen when a row or its button is tapped. The list is replaced by setBeans and extended by
 * addBeans, and both refresh the list. getView recycles row views through a ViewHolder, then fills
 * in the time, distance, address, income and device type. It also sets the state of the grab
 * button. Tapping the row and tapping the button run the same check: the detail screen opens only
 * if the order is not taken, or if the current member (memberid in SpUtil) is the one who took it.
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

import cn.com.renrovan.DataServer;
import cn.com.renrovan.R;
import cn.com.renrovan.activity.driver.GrabOrderInfoActivity;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ToastUtils;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.beans.GrabOrder;

import java.util.ArrayList;
import java.util.List;

public class GrabOrderAdapter extends BaseAdapter {
	private List<GrabOrder> beans = new ArrayList<GrabOrder>();
	private Context mContext;

	public GrabOrderAdapter(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public GrabOrder getItem(final int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final GrabOrder mGrabOrder = getItem(position);
		ViewHolder holder;
		View view = null;
		// A recycled row already carries its ViewHolder as a tag. A new row is inflated, and its
		// TextViews are bound to the holder's fields by ViewUtil.autoFind before the holder is
		// tagged onto it.
		if (convertView != null) {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		} else {
			view = LayoutInflater.from(mContext).inflate(R.layout.list_grab_item, null);
			holder = new ViewHolder();
			ViewUtil.autoFind(holder, view);
			view.setTag(holder);
		}

		// For a start time shaped like "yyyy-MM-dd HH:mm", characters 5–10 are "MM-dd ", which
		// becomes "MM月dd日". A multi-day order then shows "…起,共N天", where N is the number of
		// db_hours entries.
		if (mGrabOrder.getDb_hours().size() > 1) {
			holder.tv_state.setVisibility(View.VISIBLE);
			holder.tv_time.setText(mGrabOrder.getDb_start_time().get(0).substring(5, 11).replace("-", "月")
					.replace(" ", "日") + "起,共" + mGrabOrder.getDb_hours().size() + "天");
		} else {
			holder.tv_state.setVisibility(View.GONE);
			// Characters 5–15 keep the clock time as well, giving "MM月dd日HH:mm". Order type "6"
			// appends db_days with 天; any other type appends the first db_hours value with 小时.
			holder.tv_time.setText(mGrabOrder.getDb_start_time().get(0).substring(5, 16).replace("-", "月")
					.replace(" ", "日")
					+ " "
					+ (mGrabOrder.getOrder_type().equals("6") ? (mGrabOrder.getDb_days() + "天") : ((mGrabOrder.getDb_hours().get(0)) + "小时")));
		}

		holder.tv_dis.setText("距离您 " + mGrabOrder.getDistance());
		holder.tv_add.setText(mGrabOrder.getDb_position());
		holder.tv_income.setText("预计收入:" + mGrabOrder.getWait_payment_amount_all() + "元" + (mGrabOrder.getOrder_type().equals("6") ? "/月" : ""));
		holder.tv_type.setText(DataServer.getNameByKey(mGrabOrder.getDev_type(), DataServer.getDev_Type()));
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!mGrabOrder.getTarget_order_status().equals("1") || mGrabOrder.getTarget_memberid().equals(SpUtil.get("memberid"))) {
					Intent it = new Intent(mContext, GrabOrderInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("mGrabOrder", mGrabOrder);
					it.putExtras(bundle);
					mContext.startActivity(it);
				} else {
					ToastUtils.show("此订单已被抢！");
				}
			}
		});
		
		// A taken order (target_order_status "1") gets a black button labelled 已抢 for type "5" and
		// 已招 otherwise. An open order gets yellow/抢单 for type "5" and green/应聘 for other types.
		if (mGrabOrder.getTarget_order_status().equals("1")) {
			holder.tv_grab.setBackgroundResource(R.drawable.black_cricle_boder);
			holder.tv_grab.setText(mGrabOrder.getOrder_type().equals("5")?"已抢":"已招");
		}else{
			holder.tv_grab.setBackgroundResource(mGrabOrder.getOrder_type().equals("5")?R.drawable.yellow_cricle_boder:R.drawable.green_cricle_boder);
			holder.tv_grab.setText(mGrabOrder.getOrder_type().equals("5")?"抢单":"应聘");
		}
		
		// This runs after the order-status branch, so 已报 overrides whatever that branch set.
		if(mGrabOrder.getTarget_grab_status().equals("1")){
			holder.tv_grab.setBackgroundResource(R.drawable.black_cricle_boder);
			holder.tv_grab.setText("已报");
		}
		
		holder.tv_grab.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!mGrabOrder.getTarget_order_status().equals("1") || mGrabOrder.getTarget_memberid().equals(SpUtil.get("memberid"))) {
					Intent it = new Intent(mContext, GrabOrderInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("mGrabOrder", mGrabOrder);
					it.putExtras(bundle);
					mContext.startActivity(it);
				} else {
					ToastUtils.show("此订单已被抢！");
				}
			}
		});
		
		return view;
	}

	public class ViewHolder {
		TextView tv_state, tv_add, tv_dis, tv_income, tv_time, tv_type, tv_grab;
	}

	/**
	 * A null list becomes an empty list. The caller's list is stored by reference, so later
	 * addBeans calls append into that same list.
	 */
	public void setBeans(List<GrabOrder> beans) {
		if (beans == null)
			beans = new ArrayList<GrabOrder>();
		this.beans = beans;
		notifyDataSetChanged();
	}

	public void addBeans(List<GrabOrder> beans) {
		if (beans == null)
			beans = new ArrayList<GrabOrder>();
		this.beans.addAll(beans);
		notifyDataSetChanged();
	}

}
