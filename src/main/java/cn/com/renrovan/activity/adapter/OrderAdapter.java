/*
 * Lists OrderInfo orders where one order may carry several comma-separated start times, and lets
 * such a grouped row open and close its child rows in place. setBeans marks each incoming order as
 * a father, normalises its order numbers and expands grouped orders through CommUtil.getChildOrder
 * before storing them. getView then draws either a collapsed group row or an ordinary order row.
 * Taps route to a detail screen chosen by the stored role and order type. showChildOrder and
 * hideChildOrder move the children between beans and AppCache under the father's order number, so
 * a collapse must come before the next expand of the same group.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.renrovan.AppCache;
import cn.com.renrovan.DataServer;
import cn.com.renrovan.R;
import cn.com.renrovan.activity.driver.DriverInfoActivity;
import cn.com.renrovan.activity.driver.DriverOrderInfoActivity;
import cn.com.renrovan.activity.master.MasterOrderInfoActivity;
import cn.com.renrovan.activity.master.NearDriversActivity;
import cn.com.renrovan.base.Api;
import cn.com.renrovan.base.FetchListener;
import cn.com.renrovan.base.ParamBuild;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ToastUtils;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.beans.DriverInfo;
import cn.com.renrovan.beans.OrderInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 订单列表适配器
 */
public class OrderAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Holds the top-level rows and any expanded child rows in display order. Because the expand
	 * and collapse steps edit it by position, row positions change as groups open and close.
	 */
	private List<OrderInfo> beans = new ArrayList<OrderInfo>();

	public OrderAdapter(Context pContext) {
		this.mContext = pContext;
	}

	/**
	 * 获得数据条数
	 */
	@Override
	public int getCount() {
		return beans.size();
	}

	/**
	 * 获得某一位置的数据
	 */

	@Override
	public OrderInfo getItem(int position) {
		return beans.get(position);
	}

	/**
	 * 获得唯一标识
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 获得View
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final OrderInfo mOrderInfo = getItem(position);
		View view;
		ViewHolder mHolder;
		if (convertView != null) {
			view = convertView;
			mHolder = (ViewHolder) view.getTag();
		} else {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.list_order_item, null);
			mHolder = new ViewHolder();
			ViewUtil.autoFind(mHolder, view);
			view.setTag(mHolder);
		}
		// line_space is shown only above rows marked as fathers, which separates one top-level
		// order from the next.
		mHolder.line_space.setVisibility(mOrderInfo.isFather() ? View.VISIBLE
				: View.GONE);

		// A row with children is drawn collapsed: the state, left line and main info are hidden,
		// and a "续" badge with a summary of the start date and day count is shown instead.
		if (mOrderInfo.isHasChild()) {
			mHolder.line_head.setVisibility(View.GONE);
			mHolder.tv_time.setVisibility(View.VISIBLE);
			// The day count is the number of comma-separated start times, so three entries end in
			// "共3天". The date part comes from characters 5 to 15 of the first entry, with "-" and
			// " " replaced.
			mHolder.tv_time.setText(mOrderInfo.getDb_start_time().split(",")[0].substring(5, 16).replace("-", "月").replace(" ", "日") + "起,共" + mOrderInfo.getDb_start_time().split(",").length + "天");
			mHolder.tv_state.setVisibility(View.GONE);
			mHolder.line_left.setVisibility(View.GONE);
			mHolder.ll_maininfo.setVisibility(View.GONE);
			mHolder.tv_continue_state.setText("续");
			mHolder.tv_continue_state
					.setBackgroundResource(R.drawable.yellow_text_boder);
			mHolder.tv_continue_state.setVisibility(View.VISIBLE);
			// The open or closed state is kept on the OrderInfo itself, so it survives row
			// recycling.
			mHolder.ll_main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOrderInfo.isShow()) {
                        mOrderInfo.setShow(false);
                        // The number of rows to remove is the number of db_hours entries. It must
                        // match the count that showChildOrder inserted, or rows belonging to other
                        // orders would be taken out.
                        hideChildOrder(mOrderInfo.getOrder_num(), position,
                                mOrderInfo.getDb_hours().split(",").length);
					} else {
						mOrderInfo.setShow(true);
						showChildOrder(mOrderInfo.getOrder_num(), position);
					}
				}
			});
		} else {
			mHolder.line_head.setVisibility(View.VISIBLE);
			mHolder.tv_time.setVisibility(View.GONE);
			mHolder.tv_state.setVisibility(View.VISIBLE);

			if (mOrderInfo.getOrder_type().equals("6")
                    && CommUtil.isEmpty(mOrderInfo.getTarget_memberid())) {
				// 面试订单尚未确定司机
				if (SpUtil.get("role").equals("3")) {
					// 司机端显示等待面试信息
					mHolder.tv_state.setText("等待机主面试中");
				}else{
					// The state titles are indexed by order_state + 1, so state -1 maps to index
					// 0. A "#" in a title is replaced by the target member number. Of a
					// comma-separated state only the first entry is used, as below.
					mHolder.tv_state.setText(DataServer.mStateTitles[Integer.parseInt(mOrderInfo.getOrder_state().split(",")[0]) + 1].replace("#", mOrderInfo.getTarget_member_num()));
				}
			}else{
				// This is the same state-title lookup as in the branch above, used for every order
				// that is not an interview order still without a driver.
				mHolder.tv_state
				.setText(DataServer.mStateTitles[Integer.parseInt(mOrderInfo.getOrder_state().split(",")[0]) + 1]
						.replace("#", mOrderInfo.getTarget_member_num()));
			}
			//面试订单已聘用其他司机
			if (mOrderInfo.getOrder_type().equals("6") && SpUtil.get("role").equals("3")) {
				// For role "3" on a type "6" order, a target member other than the stored memberid
				// replaces the state text set above.
				if (!CommUtil.isEmpty(mOrderInfo.getTarget_memberid())
						&& !mOrderInfo.getTarget_memberid().equals(
								SpUtil.get("memberid"))) {
					mHolder.tv_state.setText("机主已经聘用他人");
				}
			}
			mHolder.ll_maininfo.setVisibility(View.VISIBLE);
			mHolder.tv_continue_state.setVisibility(View.GONE);
			// line_left marks rows that are children of an expanded group.
			mHolder.line_left
					.setVisibility(mOrderInfo.isChild() ? View.VISIBLE : View.GONE);
			// Role "2" always opens MasterOrderInfoActivity. Other roles open
			// DriverOrderInfoActivity, except that a type "6" order seen by role "3" whose target
			// is another member only shows a toast.
			mHolder.ll_main.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (SpUtil.get("role").equals("2")) {
						Intent it = new Intent(mContext,
								MasterOrderInfoActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("mOrderInfo", mOrderInfo);
						it.putExtras(bundle);
						mContext.startActivity(it);
					} else {
						if (mOrderInfo.getOrder_type().equals(
								"6")
								&& SpUtil.get("role").equals(
										"3")) {
							if (!CommUtil.isEmpty(mOrderInfo.getTarget_memberid())
									&& !mOrderInfo.getTarget_memberid().equals(
											SpUtil.get("memberid"))) {
								ToastUtils.show("机主已经聘用他人");
							} else {
								Intent it = new Intent(mContext,
										DriverOrderInfoActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("mOrderInfo",
                                        mOrderInfo);
								it.putExtras(bundle);
								mContext.startActivity(it);
							}
						} else {
							Intent it = new Intent(mContext,
									DriverOrderInfoActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("mOrderInfo", mOrderInfo);
							it.putExtras(bundle);
							mContext.startActivity(it);
						}

					}

				}
			});
		}

		// This runs after both branches, so a type "6" order shows the green "聘" badge even on a
		// group row that was just given "续".
		if (mOrderInfo.getOrder_type().equals("6")) {
			mHolder.tv_continue_state.setText("聘");
			mHolder.tv_continue_state
			.setBackgroundResource(R.drawable.green_text_boder);
			mHolder.tv_continue_state.setVisibility(View.VISIBLE);
		}
		// The text shows the start time, then the day count for type "6" orders or the hour count
		// for all others.
		mHolder.tv_info
				.setText(mOrderInfo.getDb_start_time().substring(5, 16)
						.replace("-", "月").replace(" ", "日")
						+ " "
						+ (mOrderInfo.getOrder_type().equals(
                        "6") ? mOrderInfo
                                .getDb_days() + "天" : (mOrderInfo.getDb_hours() + "小时")));

		mHolder.tv_type.setText(DataServer.getNameByKey(
				mOrderInfo.getDev_type(), DataServer.getDev_Type()));

		mHolder.tv_add.setText(mOrderInfo.getDb_position());
		// An empty work description is shown as a fixed default text instead of a blank.
		mHolder.tv_des.setText(CommUtil.isEmpty(mOrderInfo
				.getWork_content()) ? "无特殊说明" : mOrderInfo
				.getWork_content());

		// Only role "2" sets the visibility of, and binds listeners to, the driver-info and action
		// buttons.
		if (SpUtil.get("role").equals("2")) {
			// Driver info is hidden while the first state entry is 0 or below, unless the order is
			// type "6". For example, state "-1,2" on a type "1" order hides it.
			if (Integer.parseInt(mOrderInfo.getOrder_state().split(",")[0]) <= 0
					&& !mOrderInfo.getOrder_type().equals(
							"6")) {
                mHolder.tv_driverinfo.setVisibility(View.GONE);
			} else {
                mHolder.tv_driverinfo.setVisibility(View.VISIBLE);

			}

			// A combined state such as "3,3" offers "合并支付" only when its first entry is 3. A
			// single state of 3 offers "立即支付", 4 offers "立即评价", and any other state hides the
			// button.
			if (mOrderInfo.getOrder_state().contains(",")) {
				if (Integer.parseInt(mOrderInfo.getOrder_state().split(",")[0]) == 3) {
                    mHolder.tv_comment.setVisibility(View.VISIBLE);
                    mHolder.tv_comment.setText("合并支付");
                } else {
                    mHolder.tv_comment.setVisibility(View.GONE);
                }
            } else {
                if (Integer.parseInt(mOrderInfo.getOrder_state()) == 3) {
                    mHolder.tv_comment.setVisibility(View.VISIBLE);
                    mHolder.tv_comment.setText("立即支付");
                } else if (Integer.parseInt(mOrderInfo.getOrder_state()) == 4) {
                    mHolder.tv_comment.setVisibility(View.VISIBLE);
                    mHolder.tv_comment.setText("立即评价");
                } else {
                    mHolder.tv_comment.setVisibility(View.GONE);
                }
            }
            // Every label of this button leads to the same MasterOrderInfoActivity, which receives
            // the whole OrderInfo.
            mHolder.tv_comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(mContext, MasterOrderInfoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("mOrderInfo", mOrderInfo);
                    it.putExtras(bundle);
                    mContext.startActivity(it);
                }
            });
			mHolder.tv_driverinfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An interview order with no driver yet opens NearDriversActivity in interview
					// mode for this order number. Otherwise the driver's profile is fetched first
					// and shown only if the request succeeds.
					if (mOrderInfo.getOrder_type().equals(
							"6")
							&& CommUtil.isEmpty(mOrderInfo.getTarget_memberid())) {
						Intent it = new Intent(mContext,
								NearDriversActivity.class);
						it.putExtra("type", "interview");
						it.putExtra("order_num", mOrderInfo.getOrder_num());
						mContext.startActivity(it);
					} else {
						// 获取司机信息
						Api.fetch(
								"getDbUserInfo",
								new ParamBuild().add("memberid", mOrderInfo.getTarget_memberid())
										.add("role", "3").build(),
								new FetchListener() {
									@Override
									public void onSuccess(Message msg) {

										// The response's "infos" string is parsed into a
										// DriverInfo before DriverInfoActivity is started.
										String infos = ((JSONObject) msg.obj)
												.optString("infos");
										DriverInfo mDriverInfo = CommUtil
												.getObjByJson(infos,
														DriverInfo.class);
										Intent it = new Intent(mContext,
												DriverInfoActivity.class);
										Bundle bundle = new Bundle();
										bundle.putSerializable("mDriverInfo",
												mDriverInfo);
										it.putExtras(bundle);
										mContext.startActivity(it);
									}

									@Override
									public void onFail(int resultCode,
											String message) {
										ToastUtils.show(message);
									}
								});
					}
				}
			});
		}
		// A whole-row tap toggles children when db_start_time has several entries, and otherwise
		// routes by role exactly as the ll_main listener above does.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mOrderInfo.getDb_start_time().contains(","))
				{
					if (mOrderInfo.isShow()) {
						mOrderInfo.setShow(false);
						hideChildOrder(mOrderInfo.getOrder_num(), position,
								mOrderInfo.getDb_hours().split(",").length);
					} else {
						mOrderInfo.setShow(true);
						showChildOrder(mOrderInfo.getOrder_num(), position);
					}
				} else {
					if (SpUtil.get("role").equals("2")) {
						Intent it = new Intent(mContext, MasterOrderInfoActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("mOrderInfo",mOrderInfo);
						it.putExtras(bundle);
						mContext.startActivity(it);
					} else {
						if (mOrderInfo.getOrder_type().equals(
								"6")
								&& SpUtil.get("role").equals(
										"3")) {
							if (!CommUtil.isEmpty(mOrderInfo.getTarget_memberid())
									&& !mOrderInfo.getTarget_memberid().equals(
											SpUtil.get("memberid"))) {
								ToastUtils.show("机主已经聘用他人");
							} else {
								Intent it = new Intent(mContext,
										DriverOrderInfoActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("mOrderInfo",
										mOrderInfo);
								it.putExtras(bundle);
								mContext.startActivity(it);
							}
						} else {
							Intent it = new Intent(mContext,
									DriverOrderInfoActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("mOrderInfo", mOrderInfo);
							it.putExtras(bundle);
							mContext.startActivity(it);
						}
					}
				}
			}
		});
		return view;
	}

	/**
	 * Inserts the list cached under the father's order number right after the father's position.
	 * It then drops the cache entry, so each cached list is inserted only once.
	 */
	protected void showChildOrder(String fatherOrderNum, int position) {
		List<OrderInfo> mChildOrders = (List<OrderInfo>) AppCache
				.getCache(fatherOrderNum);// 子订单
		// The cache entry must already hold a list for this order number, placed there for example
		// by hideChildOrder.
		beans.addAll(position + 1, mChildOrders);
		notifyDataSetChanged();
		AppCache.removeCache(fatherOrderNum);
	}

	protected void hideChildOrder(String fatherOrderNum, int position,
			int length) {
		List<OrderInfo> mChildOrders = new ArrayList<OrderInfo>();// 子订单
		// Takes the length rows directly after the father. With the father at 2 and length 3, rows
		// 3, 4 and 5 are taken.
		for (int i = 1; i <= length; i++) {
			mChildOrders.add(beans.get(position + i));
		}
		// The children are cached before they are removed, so the next showChildOrder for this
		// order can put them back.
		AppCache.addCache(fatherOrderNum, mChildOrders);
		for (OrderInfo mChildOrder : mChildOrders) {
			// List.remove(Object) removes the first element equal to each child.
			beans.remove(mChildOrder);
		}
		notifyDataSetChanged();
	}

    public class ViewHolder {
        LinearLayout ll_main;
        View line_space;
        View line_head;
        TextView tv_time;
        TextView tv_state;
        View line_left;
        LinearLayout ll_maininfo;
        TextView tv_info;
        TextView tv_type;
        TextView tv_add;
        TextView tv_des;
        TextView tv_driverinfo;
        TextView tv_continue_state;
        TextView tv_comment;

    }

    /**
     * Replaces the current rows. Goes through the same pipeline as addBeans with isAdd set to
     * false.
     */
    public void setBeans(List<OrderInfo> beans) {
        setBeans(beans, false);
    }

    /**
     * Appends to the current rows through the same pipeline, so appended orders are marked and
     * expanded in the same way.
     */
    public void addBeans(List<OrderInfo> beans) {
        setBeans(beans, true);
    }

    public void setBeans(List<OrderInfo> list, final boolean isAdd) {
        // Replacing with a null or empty list clears the rows directly and skips the pipeline.
        // Adding a null list runs the pipeline on an empty list, so nothing is appended but the
        // list is still refreshed.
        if (!isAdd && (list == null || list.size() == 0)) {
            beans = new ArrayList<OrderInfo>();
            notifyDataSetChanged();
        } else {
            // No scheduler is given, so RxJava runs the whole chain on the calling thread and
            // beans is updated before setBeans returns.
            Observable.from(list == null ? new ArrayList<OrderInfo>() : list)
                    .map(new Func1<OrderInfo, OrderInfo>() {
                        @Override
                        public OrderInfo call(OrderInfo mOrderInfo) {
                            // Every incoming order is marked as a father before expansion, even
                            // those that are later replaced by their children.
                            mOrderInfo.setFather(true);
                            // An empty or "0" order_num_all falls back to order_num. For example,
                            // order_num_all "0" with order_num "A" becomes "A".
                            mOrderInfo
                                    .setOrder_num_all(CommUtil
                                            .isEmpty(mOrderInfo
                                                    .getOrder_num_all())
                                            || "0".equals(mOrderInfo.getOrder_num_all())
                                            ? mOrderInfo.getOrder_num()
                                            : mOrderInfo.getOrder_num_all());
                            // fatherOrderNum is the first of the combined numbers, so "A,B" gives
                            // "A".
                            mOrderInfo.setFatherOrderNum(mOrderInfo
                                    .getOrder_num_all().split(",")[0]);
                            return mOrderInfo;
                        }
                    })// 首先将每个订单标记是否是父亲
                    .flatMap(new Func1<OrderInfo, Observable<OrderInfo>>() {

                        @Override
                        public Observable<OrderInfo> call(OrderInfo mOrderInfo) {
                            // An order with several comma-separated start times is replaced in the
                            // stream by the orders CommUtil.getChildOrder returns for it. Other
                            // orders pass through unchanged.
                            return mOrderInfo.getDb_start_time().contains(",") ? Observable
                                    .from(CommUtil.getChildOrder(mOrderInfo))
                                    : Observable.just(mOrderInfo);
                        }

                    })
                    // 将子订单扩充到父列表
                    .toList().subscribe(new Action1<List<OrderInfo>>() {
                        @Override
                        public void call(List<OrderInfo> mOrderInfos) {
                            // toList collects the whole expanded stream first, so each call
                            // changes beans and notifies the list exactly once.
                            if (isAdd) {
                                beans.addAll(mOrderInfos);
                            } else {
                                // beans is replaced by the collected list itself, and later show
                                // and hide calls change that list in place.
                                beans = mOrderInfos;
                            }
                            notifyDataSetChanged();
                        }
                    });
        }

    }
}
