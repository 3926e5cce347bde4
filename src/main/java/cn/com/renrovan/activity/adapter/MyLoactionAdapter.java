/*
 * Lists Data entries as a title and a snippet inflated from listitem_location, reusing rows
 * through a ViewHolder kept in the view tag.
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
import cn.com.renrovan.beans.Data;

import java.util.ArrayList;

/**
 * 地址列表（地图搜索结果、历史地址）
 */
public class MyLoactionAdapter extends BaseAdapter {
	/**
	 * Starts empty, so getCount is 0 before setData.
	 */
	private ArrayList<Data> beans = new ArrayList<Data>();
	private Context mContext;

	public MyLoactionAdapter(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public Data getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view;
		// Recycled rows reuse the holder from their tag; new rows are inflated once and their
		// holder fields filled by ViewUtil.autoFind.
		if (convertView != null) {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		} else {
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_location, null);
			holder = new ViewHolder();
			ViewUtil.autoFind(holder, view);
			view.setTag(holder);
		}
		holder.tv_title.setText(getItem(position).title);
		holder.tv_snippet.setText(getItem(position).snippet);
		return view;
	}

	public class ViewHolder {
		TextView tv_title;
		TextView tv_snippet;
	}

	public void setData(ArrayList<Data> beans) {
		// Keeps the caller's list itself, not a copy, and refreshes the view.
		this.beans = beans;
		notifyDataSetChanged();
	}

	/**
	 * 加载更多：传入的是已追加下一页的同一列表
	 */
	public void addData(ArrayList<Data> beans) {
		// Same as setData because the caller passes the whole grown list, not only the new page.
		setData(beans);
	}
}
