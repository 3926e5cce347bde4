/*
 * An adapter that lists the payment stages of a long-term order from a JSONArray, one row per
 * stage. Stages are numbered from their position. Each row text depends on the "role" stored in
 * SpUtil. Tapping a row opens LongOrderInfoActivity with that stage's JSON and number. setBeans
 * replaces the array and addBeans appends to it.
 */
package cn.com.renrovan.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.renrovan.R;
import cn.com.renrovan.activity.driver.LongOrderInfoActivity;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ViewUtil;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public class LongOrderListAdapter extends BaseAdapter {
	private JSONArray beans = new JSONArray();
	private Context mContext;

	public LongOrderListAdapter(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return beans.length();
	}

	@Override
	public JSONObject getItem(final int position) {
		return beans.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		View view = null;
		if (convertView != null) {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		} else {
			view = LayoutInflater.from(mContext).inflate(R.layout.list_longorder_item, null);
			holder = new ViewHolder();
			ViewUtil.autoFind(holder, view);
			view.setTag(holder);
		}

		final JSONObject item = getItem(position);
		// The stage number is position+1, converted by CommUtil.getChineseNum. is_pay "0" shows 未
		// and any other value shows 已. Role "2" shows pay_amount as sent. Other roles show
		// pay_amount + db_real_hours×10; for example, 100.5 and 1 give 110.5, formatted "110.5".
		if(SpUtil.get("role").equals("2")){
			holder.tv_info.setText("阶段"+CommUtil.getChineseNum((position+1)+"")+"("+(item.optString("is_pay").equals("0")?"未":"已")+"支付)："+item.optString("pay_amount")+"元");
		}else{
			// A decimal pay_amount keeps its decimals; an empty one or empty db_real_hours counts as 0.
			holder.tv_info.setText("阶段"+CommUtil.getChineseNum((position+1)+"")+"("+(item.optString("is_pay").equals("0")?"未":"已")+"支付)： 共计收入"+new DecimalFormat("#.##").format(item.optDouble("pay_amount", 0)+item.optDouble("db_real_hours", 0)*10)+"元");
		}
		
		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The stage is passed as its JSON string together with its 1-based number, the
				// same number shown in the row.
				Intent it = new Intent(mContext, LongOrderInfoActivity.class);
				it.putExtra("info", item.toString());
				it.putExtra("num", (position+1)+"");
				mContext.startActivity(it);
			}
		});
		
		return view;
	}

	public class ViewHolder {
		TextView tv_info,tv_integral,tv_time;
	}

	public void setBeans(JSONArray beans) {
		if (beans == null)
			beans = new JSONArray();
		this.beans = beans;
		notifyDataSetChanged();
	}

	/**
	 * Entries are copied one by one into the current array, so rows already shown keep their
	 * positions.
	 */
	public void addBeans(JSONArray beans) {
		if (beans == null)
			beans = new JSONArray();
		for (int i = 0; i < beans.length(); i++) {
			this.beans.put(beans.optJSONObject(i));
		}
		notifyDataSetChanged();
	}
}
