/*
 * An adapter that lists hot cities for a city-picker Activity. Tapping a row either returns the
 * chosen city to the caller or saves it in SpUtil, and then closes the Activity. The Context must
 * be that Activity, because the click handler casts it in order to read the launching intent, set
 * the result and finish.
 */
package cn.com.renrovan.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.renrovan.R;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.beans.JYCity;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class HotCityAdapter extends BaseAdapter {
	private List<JYCity> beans = new ArrayList<JYCity>();
	private Context mContext;

	public HotCityAdapter(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public JYCity getItem(final int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final JYCity mJYCity = getItem(position);
		ViewHolder holder;
		View view = null;
		if (convertView != null) {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		} else {
			view = LayoutInflater.from(mContext).inflate(R.layout.list_hotcity_item, null);
			holder = new ViewHolder();
			ViewUtil.autoFind(holder, view);
			view.setTag(holder);
		}
		holder.tv_name.setText(mJYCity.name);
		
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// If the launching intent carries a "type" extra, the name and id go back as
				// RESULT_OK extras. Otherwise the whole JYCity is saved as Gson JSON under
				// "JYCity". Either way the Activity then finishes.
				if (((Activity) mContext).getIntent().getStringExtra("type") != null) {
					((Activity) mContext).setResult(Activity.RESULT_OK,
							new Intent().putExtra("city_name", mJYCity.name).putExtra("city_id", mJYCity.id));
				} else {
					SpUtil.push("JYCity", new Gson().toJson(mJYCity));
				}
				((Activity) mContext).finish();
			}
		});
		return view;
	}

	public class ViewHolder {
		TextView tv_name;
	}

	/**
	 * A null list becomes an empty list, and the reference is stored as is.
	 */
	public void setBeans(List<JYCity> beans) {
		if (beans == null)
			beans = new ArrayList<JYCity>();
		this.beans = beans;
		notifyDataSetChanged();
	}

}
