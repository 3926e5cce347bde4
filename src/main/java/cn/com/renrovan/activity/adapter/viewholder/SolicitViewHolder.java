/*
 * Binds one equipment-wanted (rent request) listing, given as a JSONObject, into a list row that
 * has no photo. onBindViewHolder parses it into a SolicitInfo, builds the title from quantity and
 * equipment type, and maps pay_type to a label. It also shows publish time, duration and address.
 * A click on the row opens SolicitInfoActivity. Inside TabListActivity the edit box offers delete
 * and take-down/put-up, each confirmed through CommUtil.askToDo and reported on RxBus as
 * delete_item or update_item.
 */
package cn.com.renrovan.activity.adapter.viewholder;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.renrovan.DataServer;
import cn.com.renrovan.R;
import cn.com.renrovan.activity.master.TabListActivity;
import cn.com.renrovan.activity.trade.SolicitInfoActivity;
import cn.com.renrovan.base.Api;
import cn.com.renrovan.base.IVH;
import cn.com.renrovan.base.ParamBuild;
import cn.com.renrovan.base.Task;
import cn.com.renrovan.base.rxandroid.RxBus;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.ToastUtils;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.beans.SolicitInfo;
import cn.com.renrovan.beans.UpDateData;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

public class SolicitViewHolder extends RecyclerView.ViewHolder implements
		IVH {
	TextView tv_title;
	TextView tv_paytype;
	TextView tv_type;
	TextView tv_time;
	TextView tv_add;
	TextView tv_share;
	LinearLayout ll_edit_box;
	TextView tv_del;
	TextView tv_changestate;

	public SolicitViewHolder(View itemView) {
		super(itemView);
		// ViewUtil.autoFind fills the view fields above from itemView; nothing else assigns them.
		ViewUtil.autoFind(this, itemView);
	}

	@Override
	public int getType() {
		return R.layout.list_rent_item;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder h, final JSONObject item) {

		final SolicitInfo mSolicitInfo = CommUtil.getObjByJson(item.toString(),
				SolicitInfo.class);
		// The title reads 求租 (wanted for rent), the quantity, 台 (units), then the type name; e.g.
		// number "3" gives 求租3台 followed by the category name.
		tv_title.setText("求租" + mSolicitInfo.getNumber() + "台"
				+ DataServer.getNameByKey(mSolicitInfo.getDev_category(),
						DataServer.getDev_Type()));
		// pay_type counts from 1: its value minus one, made non-negative, indexes mRentPayTypes,
		// so "1" picks entry 0 and "2" picks entry 1. A non-integer leaves the label unchanged.
		if (CommUtil.isInteger(mSolicitInfo.getPay_type()))
			tv_paytype
					.setText(Arrays
							.asList(DataServer.mRentPayTypes)
							.get(Math.abs(Integer.parseInt(mSolicitInfo
									.getPay_type()) - 1)));
		// Shows the formatted create time, 发布 (published), then 工期 N 天, the job's duration in
		// days.
		tv_time.setText(CommUtil.getMyTime(mSolicitInfo.getCreate_date())
				+ "发布" + "  工期" + mSolicitInfo.getHow_long() + "天");
		tv_add.setText(mSolicitInfo.getAddress());
		h.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(v.getContext(),
						SolicitInfoActivity.class);
				it.putExtra("id", mSolicitInfo.getId());
				Bundle bundle = new Bundle();
				bundle.putSerializable("mSolicitInfo", mSolicitInfo);
				it.putExtras(bundle);
				v.getContext().startActivity(it);
			}
		});
		// The edit box shows only when the row's context class is exactly TabListActivity.
		ll_edit_box
				.setVisibility(TabListActivity.class.getCanonicalName()
						.equals(h.itemView.getContext().getClass()
								.getCanonicalName()) ? View.VISIBLE
						: View.GONE);
		tv_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				CommUtil.askToDo(v.getContext(), "确认删除？", new Task() {
					@Override
					public void onDo() {
						// Called only after confirmation. On success delete_item carries the
						// holder's position at response time; errors are only printed.
						Api.fetch("delMyRentDevice",
								new ParamBuild().add("id", mSolicitInfo.getId())
										.build())
								.subscribe(new Action1<JSONObject>() {
									@Override
									public void call(JSONObject obj) {
										ToastUtils.show("操作成功!");
										RxBus.$().post("delete_item",
												h.getPosition());
									}
								}, new Action1<Throwable>() {
									@Override
									public void call(Throwable e) {
										e.printStackTrace();
									}
								});
					}
				});
			}
		});
		tv_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				String url = "http://wx.machinery.example/DbDeviceRent/rentdetail.html?appid=1&rent_id="
						+ mSolicitInfo.getId();
				// This listing type has no photo, so the share thumbnail is always the app logo.
				String s = "http://wx.machinery.example/Public/Home/images/applogo.png";
				CommUtil.share(v.getContext(), tv_title.getText().toString(),
						"上机械管家，查看更多本地求租信息！", url, s);
			}
		});

		// Status "0" offers 下架 (take down); any other status offers 上架 (put up).
		tv_changestate.setText(mSolicitInfo.getStatus().equals("0") ? "下架"
				: "上架");
		tv_changestate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				CommUtil.askToDo(v.getContext(),
						"确认" + tv_changestate.getText().toString() + "?",
						new Task() {// op=-1 下架, op=0 上架

									@Override
									public void onDo() {
										// op is derived from the label at confirm time: 下架 sends
										// -1 and 上架 sends 0.
										Api.fetch(
												"up_down_rent",
												new ParamBuild()
														.add("id",
																mSolicitInfo
																		.getId())
														.add("op",
																(tv_changestate
																		.getText()
																		.toString()
																		.equals("下架") ? "-1"
																		: "0"))
														.build())
												.subscribe(
														new Action1<JSONObject>() {
															@Override
															public void call(
																	JSONObject obj) {
																ToastUtils
																		.show("操作成功!");
																try {
																	// The label has not changed yet, so this stores -1
																	// after taking down and 0 after putting up.
																	// update_item then lets the list rebind the row with
																	// the new status.
																	item.put(
																			"status",
																			(tv_changestate
																					.getText()
																					.toString()
																					.equals("下架") ? "-1"
																					: "0"));// 下架,上架
																	RxBus.$()
																			.post("update_item",
																					new UpDateData(
																							h.getPosition(),
																							item));
																} catch (JSONException e) {
																	e.printStackTrace();
																}
															}
														},
														new Action1<Throwable>() {
															@Override
															public void call(
																	Throwable e) {
																e.printStackTrace();
															}
														});
									}
								});
			}
		});
	}
}
