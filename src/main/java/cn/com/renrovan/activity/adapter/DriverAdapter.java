/*
 * Binds drivers to rows with a photo, a short name with a rank badge, vehicle type, years of
 * driving, a rating bar, order count and distance. When the type is "interview" each row also
 * shows a pass button. It calls "setGrabSuccessStatus" with the stored member id and the driver's
 * target_id; on success it sets the "showOrder" and "showDoingOrder" cache flags to "true" and
 * finishes the host, which must therefore be an Activity. Tapping a row opens DriverInfoActivity
 * with the driver's member id, photo URL, name, t_type "3" and the whole record.
 */
package cn.com.renrovan.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.com.renrovan.AppCache;
import cn.com.renrovan.Constant;
import cn.com.renrovan.DTApplication;
import cn.com.renrovan.DataServer;
import cn.com.renrovan.R;
import cn.com.renrovan.activity.driver.DriverInfoActivity;
import cn.com.renrovan.base.Api;
import cn.com.renrovan.base.FetchListener;
import cn.com.renrovan.base.ParamBuild;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ToastUtils;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.beans.DriverInfo;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class DriverAdapter extends BaseAdapter {

	private List<DriverInfo> beans = new ArrayList<DriverInfo>();
	private Context mContext;
	private String type;

	public DriverAdapter(Context context, String type) {
		mContext = context;
		this.type = type;
	}

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public DriverInfo getItem(int position) {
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
		final DriverInfo mDriverInfo = getItem(position);
		if (convertView != null) {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		} else {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.list_driver_item, null);
			holder = new ViewHolder();
			ViewUtil.autoFind(holder, view);
			view.setTag(holder);
		}
		// Set both ways on every bind so a reused row does not keep the other state.
		holder.ll_bottom
				.setVisibility("interview".equals(type) ? View.VISIBLE
						: View.GONE);
		holder.tv_pass.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Api.fetch("setGrabSuccessStatus", new ParamBuild().add(
						"memberid", SpUtil.get("memberid")).add(
						"target_id", mDriverInfo.getTarget_id()).build(),
						new FetchListener() {

							@Override
							public void onSuccess(Message msg) {
								ToastUtils.show("面试通过！");
								AppCache.addCache("showOrder", "true");
								AppCache.addCache("showDoingOrder",
										"true");
								((Activity) mContext).finish();
							}

							@Override
							public void onFail(int resultCode, String message) {
								ToastUtils.show(message);

							}
						});
			}
		});
		// An empty photo path shows the bundled driver image instead of loading a URL.
		if (!CommUtil.isEmpty(mDriverInfo.getFront_photo())) {
			ImageLoader.getInstance().displayImage(
					Constant.DOMAIN + mDriverInfo.getFront_photo(), holder.im,
					DTApplication.mDriveroptions);
		} else {
			holder.im.setImageResource(R.drawable.driver);
		}
		// A name longer than one character shows its first character plus a fixed suffix, e.g.
		// "AB" becomes "A" and the suffix; empty or one-character names show two spaces.
		holder.name
				.setText(!CommUtil.isEmpty(mDriverInfo.getName())
						&& mDriverInfo.getName().length() > 1 ? mDriverInfo
						.getName().substring(0, 1) + "师傅" : "  ");
		// The rank must be an integer, above 0 and below the badge table's length; the badge used
		// is rank minus one, so rank 2 takes mRank_ResId[1], and the extra label appears only from
		// rank 2 up.
		if (CommUtil.isInteger(mDriverInfo.getRank_id())
				&& Integer.parseInt(mDriverInfo.getRank_id()) > 0
				&& Integer.parseInt(mDriverInfo.getRank_id()) < DataServer.mRank_ResId.length) {
			ViewUtil.setDrawableRight(holder.name,
					DataServer.mRank_ResId[Integer.parseInt(mDriverInfo
							.getRank_id()) - 1]);
			holder.zhiyue
					.setVisibility(Integer.parseInt(mDriverInfo.getRank_id()) > 1 ? View.VISIBLE
							: View.GONE);
		} else {
			// Clears the badge and label so a recycled row shows none of the previous driver's
			// rank.
			ViewUtil.setDrawableRight(holder.name, 0);
			holder.zhiyue.setVisibility(View.GONE);
		}
		holder.duty.setText(DataServer.getNameByKey(mDriverInfo.getDev_type(),
				DataServer.getDev_Type()));
		// An empty value shows as zero years.
		holder.driveage
				.setText(CommUtil.isEmpty(mDriverInfo.getDrive_age()) ? "0年驾龄"
						: mDriverInfo.getDrive_age() + "年驾龄");
		// The average, out of 5, is scaled to 0 to 100, e.g. "4.5" gives 4.5 * 100 / 5 = 90; a
		// value that is not a number gives 0.
		holder.rm_ratingBar.setMax(100);
		holder.rm_ratingBar.setProgress(CommUtil.isDouble(mDriverInfo.getAver()) ? (int) (Double
				.parseDouble(mDriverInfo.getAver()) * 100 / 5) : 0);
		holder.time.setText("已服务" + mDriverInfo.getOrder_count() + "单");
		// Shown as the record gives it, without any formatting.
		holder.add.setText(mDriverInfo.getDistance());
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, DriverInfoActivity.class)
						.putExtra("t_type", "3")
						.putExtra("memberid", mDriverInfo.getMemberid())
						.putExtra("image_url",
								Constant.DOMAIN + mDriverInfo.getFront_photo())
						.putExtra("name", mDriverInfo.getName());
				Bundle bundle = new Bundle();
				bundle.putSerializable("mDriverInfo", mDriverInfo);
				it.putExtras(bundle);
				mContext.startActivity(it);
			}
		});
		return view;
	}

	public class ViewHolder {
		ImageView im;
		TextView name;
		TextView duty;
		TextView driveage;
		TextView time;
		TextView add;
		TextView zhiyue;
		RatingBar rm_ratingBar;
		TextView tv_pass;
		LinearLayout ll_bottom;
	}

	public void setBeans(List<DriverInfo> beans) {
		this.beans = beans == null ? new ArrayList<DriverInfo>() : beans;
		notifyDataSetChanged();
	}

	public void addBeans(List<DriverInfo> beans) {
		beans = beans == null ? new ArrayList<DriverInfo>() : beans;
		this.beans.addAll(beans);
		notifyDataSetChanged();
	}
}
