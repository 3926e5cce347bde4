/*
 * An adapter that shows a JSONArray of payment records as rows. Each row gives the pay id, the
 * amount prefixed with "+", and the pay time. setBeans replaces the array and addBeans appends to
 * it.
 */
package cn.com.renrovan.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.renrovan.R;
import cn.com.renrovan.base.util.ViewUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class IntegralAdapter extends BaseAdapter {
	private JSONArray beans = new JSONArray();
	private Context mContext;

	public IntegralAdapter(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return beans.length();
	}

	@Override
	public JSONObject getItem(final int position) {
		// Returns null when the entry at that position is not a JSON object.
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
			view = LayoutInflater.from(mContext).inflate(R.layout.list_integral_item, null);
			holder = new ViewHolder();
			ViewUtil.autoFind(holder, view);
			view.setTag(holder);
		}

		JSONObject item = getItem(position);
		holder.tv_info.setText("在线支付订单  支付号："+item.optString("pay_id"));
		holder.tv_integral.setText("+"+item.optString("money"));
		// Keeps only the first 16 characters of pay_time, so a "yyyy-MM-dd HH:mm:ss" value loses
		// its seconds. The value must be at least 16 characters long, or substring throws.
		holder.tv_time.setText(item.optString("pay_time").substring(0, 16));
		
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
	 * Each entry is copied into the current array with optJSONObject, so an entry that is not an
	 * object is put as null.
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
