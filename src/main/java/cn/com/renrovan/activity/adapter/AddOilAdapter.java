/*
 * Feeds a list of fuel orders to a ListView, with one recycled row per order showing place,
 * amount, start time and a state label. Rows differ by the stored "role" setting. For role "2"
 * they offer pay or rate actions and, once an order is past state 1, load the linked gas station's
 * details. For other roles they load the ordering member's name and phone. These lookups answer
 * asynchronously, so each row tags itself with its current order and drops replies meant for any
 * other. Tapping a row opens the order detail screen.
 */
package cn.com.renrovan.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.com.renrovan.Constant;
import cn.com.renrovan.DTApplication;
import cn.com.renrovan.DataServer;
import cn.com.renrovan.R;
import cn.com.renrovan.activity.oil.OilCommentActivity;
import cn.com.renrovan.activity.oil.OilOrderInfoActivity;
import cn.com.renrovan.activity.oil.PayOilOrderActivity;
import cn.com.renrovan.base.Api;
import cn.com.renrovan.base.FetchListener;
import cn.com.renrovan.base.ParamBuild;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ToastUtils;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.beans.AddOilBean;
import cn.com.renrovan.beans.CreatedOil;
import cn.com.renrovan.beans.MasterInfo;
import cn.com.renrovan.beans.StationInfo;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import rx.functions.Action1;

public class AddOilAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Starts empty so getCount works before any data arrives, and setBeans may later replace it
	 * with the caller's own list.
	 */
	private List<AddOilBean> mAddOilBeans = new ArrayList<AddOilBean>();

	public AddOilAdapter(Context context) {
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return mAddOilBeans.size();
	}

	@Override
	public AddOilBean getItem(int position) {
		return mAddOilBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class ViewHolder {
		TextView tv_add;
		TextView tv_price;
		TextView tv_time;
		TextView tv_state;
		TextView tv_action;
		TextView tv_tag;
		TextView tv_infoname;
		TextView tv_infodes;
		ImageView im_img;
		RatingBar rm_ratingBar;
		LinearLayout ll_carinfo;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		View view;
		if (convertView != null) {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		} else {
			view = LayoutInflater.from(mContext).inflate(R.layout.list_addoil_item, null);
			holder = new ViewHolder();
			ViewUtil.autoFind(holder, view);
			view.setTag(holder);

		}
		final AddOilBean mAddOilBean = getItem(position);
		// An empty jy_position falls back to a fixed place name.
		holder.tv_add.setText(mAddOilBean.jy_position.equals("") ? "北京上地" : mAddOilBean.jy_position);
		holder.tv_price.setText(mAddOilBean.payment_amount + "元");
		holder.tv_time.setText(mAddOilBean.jy_start_time);
		// The state list is read with an offset of one, so order_state "-1" maps to index 0 and
		// "4" maps to index 5.
		holder.tv_state.setText(DataServer.mOilStates[Integer.parseInt(mAddOilBean.order_state) + 1]);

		holder.ll_carinfo.setVisibility(View.GONE);
		// The order the row shows now; a reply for another order (the row was recycled) is dropped.
		holder.ll_carinfo.setTag(mAddOilBean);
		// Each optional part is reset before being set again, because the row may be recycled from
		// another order.
		holder.tv_tag.setVisibility(View.GONE);
		if (SpUtil.get("role").equals("2")) {
			// For role "2", an unpaid order (is_pay "0") that is not in state "-1" shows the pay
			// button and the tag. Otherwise only state "4" shows the rate button, so is_pay "1"
			// with state "2" shows no button.
			if (mAddOilBean.order_state.equals("-1") || !mAddOilBean.is_pay.equals("0")) {
				if (mAddOilBean.order_state.equals("4")) {
					holder.tv_action.setVisibility(View.VISIBLE);
					holder.tv_action.setText("立即评价");
				} else {
					holder.tv_action.setVisibility(View.GONE);
				}
			} else {
				holder.tv_action.setVisibility(View.VISIBLE);
				holder.tv_tag.setVisibility(View.VISIBLE);
				holder.tv_action.setText("立即支付");
			}
		} else {
			holder.tv_action.setVisibility(View.GONE);
		}

		holder.tv_action.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Serialising the bean to JSON and parsing it back builds a CreatedOil holding the
				// fields both classes share.
				CreatedOil mCreatedOil = CommUtil.getObjByJson(new Gson().toJson(mAddOilBean),
						CreatedOil.class);
				// The click decides by is_pay alone, which matches the pay case chosen above. Paid
				// orders open the comment screen only in state "4".
				if (mAddOilBean.is_pay.equals("0")) {
					Intent it = new Intent(mContext, PayOilOrderActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("mCreatedOil", mCreatedOil);
					it.putExtras(bundle);
					mContext.startActivity(it);
				} else {
					if (mAddOilBean.order_state.equals("4")) {
						Intent it = new Intent(mContext, OilCommentActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("mAddOilBean", mAddOilBean);
						it.putExtras(bundle);
						mContext.startActivity(it);
					}
				}
			}
		});

		if (SpUtil.get("role").equals("2")) {// 车主
			// Station details are shown only for orders beyond state 1. For state "0" or "1" the
			// block stays hidden and no request is sent.
			holder.ll_carinfo.setVisibility(Integer.parseInt(mAddOilBean.order_state) > 1 ? View.VISIBLE : View.GONE);
			if (Integer.parseInt(mAddOilBean.order_state) > 1) {
				Api.fetchOnce("getGasstationInfo", new ParamBuild().add("id", mAddOilBean.target_gasstationid).build(),
						new FetchListener() {
							@Override
							public void onSuccess(Message msg) {
								if (holder.ll_carinfo.getTag() != mAddOilBean)
									return;
								JSONObject infos = ((JSONObject) msg.obj).optJSONObject("infos");
								StationInfo mStationInfo = CommUtil.getObjByJson(infos.toString(),
										StationInfo.class);
								ImageLoader.getInstance().displayImage(
										Constant.DOMAIN + mStationInfo.getMerchant_face(), holder.im_img,
										DTApplication.mDriveroptions);
								holder.tv_infoname.setText(mStationInfo.getNickname() + " "
										+ mStationInfo.getPlate_number());
								holder.rm_ratingBar.setMax(100);
								// The score uses a five-point scale and the bar runs to 100, so a
								// score of 4.5 becomes progress 90. With no score object the bar
								// stays empty and the count shows "0".
								holder.rm_ratingBar
										.setProgress(infos.optJSONObject("score") == null ? 0 : (int) (infos.optJSONObject("score").optDouble("score") * 20));
								holder.tv_infodes.setText(" (" + (infos.optJSONObject("score") == null ? "0" : infos.optJSONObject("score").optString("cnt")) + ")");
							}

							@Override
							public void onFail(int resultCode, String message) {

							}
						});
			}
		} else {
			holder.ll_carinfo.setVisibility(View.VISIBLE);
			// For roles other than "2", the row shows the member's name and phone with no rating.
			holder.rm_ratingBar.setVisibility(View.GONE);
			// This lookup asks for the member with role "2", and any failure is shown as a toast
			// with the error message.
			Api.fetch("getDbUserInfo", new ParamBuild().add("memberid", mAddOilBean.memberid).add("role", "2").build())
					.subscribe(new Action1<JSONObject>() {
						@Override
						public void call(JSONObject obj) {
							if (holder.ll_carinfo.getTag() != mAddOilBean)
								return;
							JSONObject infos = obj.optJSONObject("infos");
							MasterInfo mMasterInfo = CommUtil.getObjByJson(infos.toString(),
									MasterInfo.class);
							mMasterInfo.setContact_phone(infos.optString("phone"));
							ImageLoader.getInstance().displayImage(Constant.DOMAIN + mMasterInfo.getSelfphoto(),
									holder.im_img, DTApplication.mMasteroptions);
							holder.tv_infoname.setText("机主： " + infos.optString("nickname"));
							holder.tv_infodes.setText("电话： " + infos.optString("phone"));
						}
					}, new Action1<Throwable>() {
						@Override
						public void call(Throwable e) {
							ToastUtils.show(e.getMessage());
							e.printStackTrace();
						}
					});
		}

		// Each bind sets a new listener that captures this row's order, so a recycled view never
		// opens the order it showed before.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(mContext, OilOrderInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("mAddOilBean", mAddOilBean);
				it.putExtras(bundle);
				mContext.startActivity(it);
			}
		});
		return view;
	}

	public void setBeans(List<AddOilBean> beans) {
		// Keeps the given list itself rather than a copy, and null becomes an empty list.
		this.mAddOilBeans = beans == null ? new ArrayList<AddOilBean>() : beans;
		notifyDataSetChanged();
	}

	public void addBeans(List<AddOilBean> beans) {
		// Appends into the current list, which after setBeans is the caller's own list.
		List<AddOilBean> mBeans = beans == null ? new ArrayList<AddOilBean>() : beans;
		mAddOilBeans.addAll(mBeans);
		notifyDataSetChanged();
	}
}
