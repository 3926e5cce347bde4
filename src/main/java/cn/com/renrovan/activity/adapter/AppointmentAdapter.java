/*
 * Shows a week of booking slots as one row per entry in a day-status array. Each row is paired
 * with a day label from DataServer.getNextWeekDays and marked full or free.
 */
package cn.com.renrovan.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.renrovan.DataServer;
import cn.com.renrovan.R;
import cn.com.renrovan.activity.driver.DriverInfoActivity;
import cn.com.renrovan.base.util.ViewUtil;

import java.util.List;

public class AppointmentAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Holds one status per day: a value of 1 means full and any other value means free. The
	 * initial seven zeros mean every day is free.
	 */
	private int[] mTimeLine = new int[7];
	/**
	 * The day labels are computed once, when the adapter is created.
	 */
	private List<String> mNextWeekDays = DataServer.getNextWeekDays();

	public AppointmentAdapter(Context context) {
		this.mContext = context;
	}

	@Override
	public int getCount() {
		// The row count follows the status array, and each row reads its label at the same index
		// in the day list.
		return mTimeLine.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class ViewHolder {
		TextView tv_time;
		TextView tv_state;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view;
		if (convertView != null) {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		} else {
			view = LayoutInflater.from(mContext).inflate(R.layout.list_appointment_item, null);
			holder = new ViewHolder();
			ViewUtil.autoFind(holder, view);
			view.setTag(holder);
		}
		if (mTimeLine[position] == 1) {
			holder.tv_state.setText("已满");
			holder.tv_state.setTextColor(Color.parseColor("#ff6600"));
			holder.tv_state.setBackgroundResource(R.drawable.driver_schedule_full);
		} else {
			holder.tv_state.setText("空闲");
			holder.tv_state.setTextColor(Color.parseColor("#666666"));
			holder.tv_state.setBackgroundResource(R.drawable.driver_schedule_empty);
		}
		holder.tv_time.setText(mNextWeekDays.get(position));
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Tapping any row opens the driver info screen without passing which day was
				// chosen.
				Intent it = new Intent(mContext, DriverInfoActivity.class);
				mContext.startActivity(it);
			}
		});
		return view;
	}

	public void setBeans(int[] mTimeLine) {
		// Null resets the array to seven free days.
		this.mTimeLine = mTimeLine == null ? new int[7] : mTimeLine;
		notifyDataSetChanged();
	}
}
