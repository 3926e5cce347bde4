/*
 * Binds one used-equipment-for-sale listing, given as a JSONObject, into a list row and wires up
 * its actions. onBindViewHolder parses it into a SellInfo and fills title, price, year and hours,
 * address and time. It loads the photo named by dev_photo and keeps its URL in im_dev's tag for
 * the share thumbnail. A click on the row opens SellInfoActivity. Inside TabListActivity the edit
 * box offers delete and take-down/put-up, each confirmed through CommUtil.askToDo and reported on
 * RxBus as delete_item or update_item.
 */
package cn.com.renrovan.activity.adapter.viewholder;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.renrovan.Constant;
import cn.com.renrovan.DTApplication;
import cn.com.renrovan.DataServer;
import cn.com.renrovan.R;
import cn.com.renrovan.activity.master.TabListActivity;
import cn.com.renrovan.activity.trade.SellInfoActivity;
import cn.com.renrovan.base.Api;
import cn.com.renrovan.base.IVH;
import cn.com.renrovan.base.ParamBuild;
import cn.com.renrovan.base.Task;
import cn.com.renrovan.base.rxandroid.RxBus;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.ToastUtils;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.beans.SellInfo;
import cn.com.renrovan.beans.UpDateData;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

public class SellViewHolder extends RecyclerView.ViewHolder implements
		IVH {
	TextView tv_state;
	TextView tv_title;
	ImageView im_dev;
	TextView tv_price;
	TextView tv_info;
	TextView tv_time;
	TextView tv_add;
	TextView tv_share;
	LinearLayout ll_edit_box;
	TextView tv_del;
	TextView tv_changestate;

	public SellViewHolder(View itemView) {
		super(itemView);
		// ViewUtil.autoFind fills the view fields above from itemView; nothing else assigns them,
		// so each field needs a matching view in the row layout.
		ViewUtil.autoFind(this, itemView);
	}

	@Override
	public int getType() {
		return R.layout.list_sell_item;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder h, final JSONObject item) {
		final SellInfo mSellInfo = CommUtil.getObjByJson(item.toString(),
				SellInfo.class);
		// The pending badge shows only when approval is exactly "0"; a missing key yields "" and
		// hides it.
		tv_state.setVisibility("0".equals(item.optString("approval")) ? View.VISIBLE
				: View.GONE);
		// The title is 出售 (for sale), then the category's type name, a space and the model.
		tv_title.setText("出售"
				+ DataServer.getNameByKey(mSellInfo.getDev_category(),
						DataServer.getDev_Type()) + " "
				+ mSellInfo.getDev_model());
		// Price is in units of ten thousand (万), e.g. "12.5" shows 12.5万.
		tv_price.setText(mSellInfo.getPrice() + "万");
		// The year (the first four characters of produce_date, or all of a shorter one) is
		// followed by the work hours.
		tv_info.setText(mSellInfo.getProduce_date().substring(0, Math.min(4, mSellInfo.getProduce_date().length())) + "年" + "|"
				+ mSellInfo.getWork_hour() + "小时");
		tv_add.setText(mSellInfo.getAddress());
		tv_time.setText(CommUtil.getMyTime(mSellInfo.getCreate_date()));
		// dev_photo is expected as "prefix#suffix"; only the exact two-part form loads an image,
		// built as DOMAIN + prefix + "0.png". Otherwise a recycled row drops the previous
		// listing's photo (and any load still running for it) and its share thumbnail.
		if (mSellInfo.getDev_photo().split("#").length == 2) {
			ImageLoader.getInstance().displayImage(
					Constant.DOMAIN + mSellInfo.getDev_photo().split("#")[0]
							+ "0.png", im_dev, DTApplication.options);
			im_dev.setTag(Constant.DOMAIN + mSellInfo.getDev_photo().split("#")[0]
					+ "0.png");
		} else {
			ImageLoader.getInstance().cancelDisplayTask(im_dev);
			im_dev.setImageResource(R.drawable.default_equipment_map);
			im_dev.setTag(null);
		}
		// mSellInfo is captured per bind, so every listener is reattached on each bind to act on
		// the listing now shown.
		h.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(v.getContext(), SellInfoActivity.class);
				it.putExtra("id", mSellInfo.getId());
				Bundle bundle = new Bundle();
				bundle.putSerializable("mSellInfo", mSellInfo);
				it.putExtras(bundle);
				v.getContext().startActivity(it);
			}
		});
		// The edit box shows only when the row's context class is exactly TabListActivity,
		// compared by canonical name.
		ll_edit_box.setVisibility(TabListActivity.class.getCanonicalName()
				.equals(h.itemView.getContext().getClass()
						.getCanonicalName()) ? View.VISIBLE : View.GONE);
		tv_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				CommUtil.askToDo(v.getContext(), "确认删除？", new Task() {
					@Override
					public void onDo() {
						// Called only after confirmation. On success delete_item carries the
						// holder's position at response time so the list can remove the row;
						// failures are only printed.
						Api.fetch("delMySellDevice",
								new ParamBuild().add("id", mSellInfo.getId())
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
				// The link carries the listing id. The thumbnail is the photo URL stored in
				// im_dev's tag, or the app logo when the tag is empty or null.
				String url = "http://wx.machinery.example/DbDeviceSell/detail.html?appid=1&devicesellid="
						+ mSellInfo.getId();
				String s = "http://wx.machinery.example/Public/Home/images/applogo.png";
				if (!CommUtil.isEmpty((String) im_dev.getTag()))
					s = (String) im_dev.getTag();
				CommUtil.share(v.getContext(), tv_title.getText().toString(),
						"上机械管家，查看更多精品二手机！", url, s);
			}
		});
		// Status "0" means the listing is up, so the button offers 下架 (take down); any other value
		// offers 上架 (put up).
		tv_changestate.setText(mSellInfo.getStatus().equals("0") ? "下架" : "上架");
		tv_changestate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				CommUtil.askToDo(v.getContext(),
						"确认" + tv_changestate.getText().toString() + "?",
						new Task() {// op=-1 下架, op=0 上架
									@Override
									public void onDo() {
										// op comes from the button label at confirm time: 下架 sends
										// -1 and 上架 sends 0.
										Api.fetch(
												"up_down_sell",
												new ParamBuild()
														.add("id",
																mSellInfo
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
																	// The label is still the old one, so this test gives
																	// the new status: -1 after taking down, 0 after
																	// putting up. The update_item event then lets the
																	// list rebind the row, which relabels the button.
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
