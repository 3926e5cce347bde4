/*
 * Binds one equipment-for-rent listing, given as a JSONObject, into a list row and wires up its
 * actions. onBindViewHolder parses the JSON into a RentInfo and fills the text fields. It then
 * looks up the device record by dev_id to load the photo, and keeps that photo's URL in im_dev's
 * tag for sharing. A click on the row opens RentInfoActivity. Inside TabListActivity an edit box
 * also offers delete and take-down/put-up; each is confirmed through CommUtil.askToDo and reported
 * on RxBus as delete_item or update_item with the row's position.
 */
package cn.com.renrovan.activity.adapter.viewholder;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.renrovan.Constant;
import cn.com.renrovan.DTApplication;
import cn.com.renrovan.DataServer;
import cn.com.renrovan.R;
import cn.com.renrovan.activity.master.TabListActivity;
import cn.com.renrovan.activity.trade.RentInfoActivity;
import cn.com.renrovan.base.Api;
import cn.com.renrovan.base.FetchListener;
import cn.com.renrovan.base.IVH;
import cn.com.renrovan.base.ParamBuild;
import cn.com.renrovan.base.Task;
import cn.com.renrovan.base.rxandroid.RxBus;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.ToastUtils;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.beans.DevInfo;
import cn.com.renrovan.beans.RentInfo;
import cn.com.renrovan.beans.UpDateData;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

public class RentViewHolder extends RecyclerView.ViewHolder implements
		IVH {
	TextView tv_state;
	TextView tv_title;
	ImageView im_dev;
	TextView tv_price;
	TextView tv_brand;
	TextView tv_time;
	TextView tv_add;
	LinearLayout ll_edit_box;
	TextView tv_del;
	TextView tv_share;
	TextView tv_changestate;

	public RentViewHolder(View itemView) {
		super(itemView);
		// Nothing else assigns the view fields above; ViewUtil.autoFind fills them from itemView,
		// so a new field needs a matching view in the row layout.
		ViewUtil.autoFind(this, itemView);
	}

	@Override
	public int getType() {
		return R.layout.list_solicit_item;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder h, final JSONObject item) {
		Log.e("RentViewHolder onBindViewHolder", h.getPosition() + "");
		final RentInfo mRentInfo = CommUtil.getObjByJson(item.toString(),
				RentInfo.class);
		// When getObjByJson yields null, nothing below runs, so the row keeps the content and
		// listeners of its previous binding.
		if (mRentInfo != null) {
			// The pending badge shows only when approval is exactly "0"; a missing key gives ""
			// from optString and hides it.
			tv_state.setVisibility("0".equals(item.optString("approval")) ? View.VISIBLE
					: View.GONE);
			tv_title.setText("出租"
					+ DataServer.getNameByKey(mRentInfo.getDev_category(),
							DataServer.getDev_Type()) + " "
					+ mRentInfo.getDev_model());
			// A price shows only when price_type parses as an integer and price is not "0".
			// price_type then indexes mRentPriceTypes for the unit suffix, e.g. price "300" with
			// type "1" shows 300 followed by entry 1. Every other case shows 面议 (price
			// negotiable).
			if (CommUtil.isInteger(mRentInfo.getPrice_type())
					&& !mRentInfo.getPrice().equals("0")) {
				tv_price.setText(mRentInfo.getPrice()
						+ DataServer.mRentPriceTypes[Integer.parseInt(mRentInfo
								.getPrice_type())]);
			} else {
				tv_price.setText("面议");
			}
			tv_brand.setText(DataServer.getBrandNameByKey(
					mRentInfo.getDev_category(), mRentInfo.getDev_brand())
					+ " "
					+ DataServer.getNameByKey(mRentInfo.getDev_category(),
							DataServer.getDev_Type()));

			// For a value shaped like yyyy-MM-dd..., characters 5 to 10 are MM-dd, which is
			// rewritten as MM月dd日; an empty or shorter date leaves tv_time unchanged.
			if (!CommUtil.isEmpty(mRentInfo.getCreate_date())
					&& mRentInfo.getCreate_date().length() >= 10)
				tv_time.setText(mRentInfo.getCreate_date().substring(5, 10)
						.replace("-", "月")
						+ "日");
			tv_add.setText(mRentInfo.getAddress());
			// The photo arrives asynchronously, so on a recycled holder the callback may land
			// after the row has been rebound to another listing; the row's tag tells it to drop it.
			h.itemView.setTag(item);
			Api.fetch("getDbDevicesInfo",
					new ParamBuild().add("dev_id", mRentInfo.getDev_id())
							.build(), new FetchListener() {
						@Override
						public void onSuccess(Message msg) {
							String infos = ((JSONObject) msg.obj)
									.optString("infos");
							DevInfo mDevInfo = CommUtil.getObjByJson(infos,
									DevInfo.class);
							// The tag check compares references, so only the exact JSONObject
							// bound last is accepted; a failed lookup (onFail does nothing) leaves
							// im_dev and its tag untouched.
							if (mDevInfo != null && h.itemView.getTag() == item) {
								// The tag holds the full photo URL so the share button can use it
								// as the thumbnail.
								im_dev.setTag(Constant.DOMAIN
										+ mDevInfo.getDev_photo());
								ImageLoader.getInstance().displayImage(
										Constant.DOMAIN
												+ mDevInfo.getDev_photo(),
										im_dev, DTApplication.options);
							}
						}

						@Override
						public void onFail(int resultCode, String message) {
						}
					});
			// mRentInfo is captured per bind, so listeners are reattached on every bind to point
			// at the listing now shown.
			h.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(v.getContext(),
							RentInfoActivity.class);
					it.putExtra("id", mRentInfo.getId());
					Bundle bundle = new Bundle();
					bundle.putSerializable("mRentInfo", mRentInfo);
					it.putExtras(bundle);
					v.getContext().startActivity(it);
				}
			});

			// The edit box appears only when the row's context class is exactly TabListActivity,
			// compared by canonical name, so subclasses and other screens hide it.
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
							// Runs only after the user confirms. On success delete_item carries
							// the holder's position at response time, so the list owner can remove
							// that row; errors are only printed.
							Api.fetch("delMyLeaseDevice",
									new ParamBuild().add("id",
											mRentInfo.getId()).build())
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
					// The link carries the listing id. The thumbnail is the loaded photo URL, or
					// the app logo when im_dev has no tag.
					String url = "http://wx.machinery.example/DbDeviceLease/detail.html?appid=1&dev_id="
							+ mRentInfo.getId();
					String s = "http://wx.machinery.example/Public/Home/images/applogo.png";
					if (!CommUtil.isEmpty((String) im_dev.getTag()))
						s = (String) im_dev.getTag();
					CommUtil.share(v.getContext(), tv_title.getText()
							.toString(), "上机械管家，查看更多本地出租信息！", url, s);
				}
			});

			// Status "0" means the listing is up, so the button offers 下架 (take down); any other
			// status offers 上架 (put up).
			tv_changestate.setText(mRentInfo.getStatus().equals("0") ? "下架"
					: "上架");
			tv_changestate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					CommUtil.askToDo(v.getContext(), "确认"
							+ tv_changestate.getText().toString() + "?",
							new Task() {// op=-1 下架, op=0 上架
										@Override
										public void onDo() {
											// op is read from the button label when the user
											// confirms: 下架 sends -1 and 上架 sends 0.
											Api.fetch(
													"up_down_lease",
													new ParamBuild()
															.add("id",
																	mRentInfo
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
																		// The label has not changed yet, so the same test
																		// stores the new status: taking down writes -1 and
																		// putting up writes 0. update_item lets the list
																		// rebind the row, and the rebind flips the label
																		// through the status check above.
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
}
