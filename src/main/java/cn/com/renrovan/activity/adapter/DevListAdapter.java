/*
 * Binds a list of devices to rows showing a photo, brand and model, size and category names, and
 * edit, apply and delete buttons. The type string passed to the constructor decides what tapping a
 * row does. "home" stores the device as JSON under the "mHomeDev" preference and finishes the
 * host; "pick" puts it in AppCache under "mDevInfo" and finishes; any other value opens
 * AddDevActivity to edit it. Delete asks for confirmation, calls "delDbDevices" and on success
 * drops the device from the list. setBeans keeps the list it is given rather than a copy, so later
 * deletes and appends change that same list.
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
import android.widget.TextView;

import cn.com.renrovan.AppCache;
import cn.com.renrovan.Constant;
import cn.com.renrovan.DataServer;
import cn.com.renrovan.R;
import cn.com.renrovan.activity.master.AddDevActivity;
import cn.com.renrovan.activity.trade.ApplyAdActivity;
import cn.com.renrovan.base.Api;
import cn.com.renrovan.base.FetchListener;
import cn.com.renrovan.base.ParamBuild;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ToastUtils;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.beans.DevInfo;
import cn.com.renrovan.layout.ConfigDialog;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class DevListAdapter extends BaseAdapter {

	/**
	 * Starts empty, so the list shows no rows until setBeans or addBeans is called.
	 */
	private List<DevInfo> beans = new ArrayList<DevInfo>();
	private Context mContext;
	/**
	 * "pick" also hides the apply button; "home" and "pick" cast the context to Activity, so the
	 * adapter must then be built with an Activity.
	 */
	private String type;

	public DevListAdapter(Context context, String type) {
		mContext = context;
		this.type = type;
	}

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public DevInfo getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is only the position, so it does not stay with a device when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		// Read before the recycling branch so that every click handler below captures the device
		// of this bind, not of the row's earlier use.
		final DevInfo mDevInfo = getItem(position);
		if (convertView != null) {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		} else {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.list_dev_item, null);
			holder = new ViewHolder();
			ViewUtil.autoFind(holder, view);
			// Keeping the holder as the tag lets a recycled row reuse it instead of being set up
			// again.
			view.setTag(holder);
		}

		// With no photo a recycled row drops the previous row's picture (and any load still
		// running for it) and shows the default one.
		if (!CommUtil.isEmpty(mDevInfo.getDev_photo())) {
			ImageLoader.getInstance().displayImage(
					Constant.DOMAIN + mDevInfo.getDev_photo(), holder.im);
		} else {
			ImageLoader.getInstance().cancelDisplayTask(holder.im);
			holder.im.setImageResource(R.drawable.default_equipment_map);
		}
		// Brand name, a space, then the model, e.g. a brand resolving to "X" with model "Y" gives
		// "X Y".
		holder.tv_type.setText(DataServer.getBrandNameByKey(
				mDevInfo.getDev_category(), mDevInfo.getDev_brand())
				+ " " + mDevInfo.getDev_model());
		// Size name and category name are joined with no separator between them.
		holder.tv_name.setText(DataServer.getNameByKey(mDevInfo.getDev_size(),
				DataServer.getDev_Size())
				+ DataServer.getNameByKey(mDevInfo.getDev_category(),
						DataServer.getDev_Type()));
		// Listeners are set again on every bind because a recycled row would otherwise act on the
		// device it showed before.
		holder.tv_edit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, AddDevActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("mDevInfo", mDevInfo);
				it.putExtras(bundle);
				mContext.startActivity(it);
			}
		});
		// Both branches set the visibility, since a reused row may still carry the other state.
		if ("pick".equals(type)) {
			holder.tv_applyad.setVisibility(View.GONE);
		} else
			holder.tv_applyad.setVisibility(View.VISIBLE);

		holder.tv_applyad.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, ApplyAdActivity.class);
				it.putExtra("dev_id", mDevInfo.getDev_id());
				Bundle bundle = new Bundle();
				bundle.putSerializable("mDevInfo", mDevInfo);
				it.putExtras(bundle);
				mContext.startActivity(it);
			}
		});
		holder.ll_dev.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if ("home".equals(type)) {
					SpUtil.push("mHomeDev",
							new Gson().toJson(mDevInfo));
					((Activity) mContext).finish();
				} else if ("pick".equals(type)) {
					AppCache.addCache("mDevInfo", mDevInfo);
					((Activity) mContext).finish();
				} else {
					Intent it = new Intent(mContext, AddDevActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("mDevInfo", mDevInfo);
					it.putExtras(bundle);
					mContext.startActivity(it);
				}
			}
		});

		holder.tv_del.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final ConfigDialog mConfigDialog = new ConfigDialog(mContext,
						"是否确认删除？");
				mConfigDialog.show();
				mConfigDialog.setYesListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						mConfigDialog.dismiss();
						// The delete request runs only after the user confirms, and the dialog is
						// closed before it starts.
						Api.fetch("delDbDevices", new ParamBuild()
								.add("dev_id", mDevInfo.getDev_id()).build(),
								new FetchListener() {

									@Override
									public void onSuccess(Message msg) {
										ToastUtils.show("刪除成功！");
										// Removes the deleted device itself, not the position the
										// row had when bound, as the list may have changed since.
										beans.remove(mDevInfo);
										notifyDataSetChanged();
									}

									@Override
									public void onFail(int resultCode,
											String message) {
										ToastUtils.show(message);
									}
								});

					}
				});
				mConfigDialog.setNoListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						mConfigDialog.dismiss();
					}
				});

			}
		});

		return view;
	}

	public class ViewHolder {
		ImageView im;
		TextView tv_type;
		TextView tv_name;
		TextView tv_edit;
		TextView tv_applyad;
		TextView tv_del;
		LinearLayout ll_dev;
	}

	/**
	 * A null list becomes an empty one, so getCount never meets null.
	 */
	public void setBeans(List<DevInfo> beans) {
		this.beans = beans == null ? new ArrayList<DevInfo>() : beans;
		notifyDataSetChanged();
	}

	/**
	 * A null argument appends nothing; the list held from setBeans must support addAll.
	 */
	public void addBeans(List<DevInfo> beans) {
		beans = beans == null ? new ArrayList<DevInfo>() : beans;
		this.beans.addAll(beans);
		notifyDataSetChanged();
	}
}
