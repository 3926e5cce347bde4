/*
 * Shows paged order lists in a ViewPager, with one page and one tab label per entry of the current
 * tab array, in one of two modes: fuel orders (the default, isInDriverTemp false) or the orders
 * fetched through "getOrderList". The two top buttons switch mode. Each switch rebuilds the pages,
 * adapters and tabs, then loads data. Selecting a tab or swiping a page stores oldIndex, resets
 * begin to 1 and calls getData, which picks the API by mode and fills the adapter at oldIndex. All
 * pages share oldIndex and begin, so request state is tracked only for the page currently shown.
 */
package cn.com.renrovan.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.renrovan.AppCache;
import cn.com.renrovan.DataServer;
import cn.com.renrovan.R;
import cn.com.renrovan.activity.HistoryActivity;
import cn.com.renrovan.activity.adapter.AddOilAdapter;
import cn.com.renrovan.activity.adapter.MyViewPagerAdapter;
import cn.com.renrovan.activity.adapter.OrderAdapter;
import cn.com.renrovan.base.Api;
import cn.com.renrovan.base.CoreFragment;
import cn.com.renrovan.base.FetchListener;
import cn.com.renrovan.base.ParamBuild;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.DpUtils;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ToastUtils;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.beans.AddOilBean;
import cn.com.renrovan.beans.OrderInfo;
import cn.com.renrovan.beans.Param;
import cn.com.renrovan.view.XListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import rx.functions.Action1;

public class OrderFragment extends CoreFragment implements View.OnClickListener {
	private LinearLayout ll_statetabs, ll_tabs;
	private TextView tv_lefttab, tv_righttab, tv_history;
	private ViewPager viewPager;
	private List<View> views;
	private List<OrderAdapter> mOrderAdapters;
	private List<LinearLayout> mNoOrderLinearLayouts;
	private List<AddOilAdapter> mAddOilAdapters;
	private List<TextView> mTabTxtViews;
	/**
	 * A value of -1 means no tab is highlighted yet, and selectedTabsByIndex then skips restoring
	 * the previous tab's colours.
	 */
	private int oldIndex = -1;
	private List<XListView> mXListViews;
	private String[] mTabs;
	private String[] mOrder_states;
	private Activity context;
	/**
	 * A single cached instance, cleared in onDestroy and on the "FragmentClear" event so the next
	 * getInstance builds a fresh fragment.
	 */
	private static OrderFragment mInstance;
	/**
	 * A 1-based page number sent as "begin", with a fixed count of 10 per request.
	 */
	private int begin = 1;
	/**
	 * Chooses both the API and which adapter list InitViewPager fills. Only one of mOrderAdapters
	 * and mAddOilAdapters is populated at a time, so index lookups must match the current mode.
	 */
	private boolean isInDriverTemp = false;

	public static Fragment getInstance() {
		if (mInstance == null) {
			mInstance = new OrderFragment();
		}
		return mInstance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_order_master, container,
				false);
		ViewUtil.autoFind(this, v);
		init(v);
		return v;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Reloads the first page each time the fragment is shown again.
		if (!hidden && isVisible()) {
			begin = 1;
			getData();
		}
	}

	@Override
	public void onResume() {
		if (isVisible()) {
			begin = 1;
			getData();
		}
		
		Log.e("onResume", "onResume");
		
		// "showDoingOrder" is a one-shot flag: it is removed from the cache, then tab index 2 is
		// selected in whichever mode is active.
		if(!CommUtil.isEmpty((String)AppCache.getCache("showDoingOrder")))
		{
			AppCache.removeCache("showDoingOrder");
			selectedTabsByIndex(2);
		}
		
		// Role "4" hides the state tab bar.
		ll_statetabs.setVisibility(SpUtil.get("role").equals("4") ? View.GONE
				: View.VISIBLE);
		super.onResume();
	}

	private Handler mHandler = new Handler();

	/**
	 * Handles a failed request for the current page. It shows the empty placeholder if that page's
	 * adapter holds nothing, clears the adapter when the first page failed, stops both pull
	 * indicators and marks the list as having no more data.
	 */
	private void handNoData() {
		// oldIndex can still be -1 before any tab is selected, so it is clamped to 0.
		int index = oldIndex > 0 ? oldIndex : 0;
		if (isInDriverTemp) {
			if (mOrderAdapters.get(index).getCount() == 0) {
				mNoOrderLinearLayouts.get(index).setVisibility(View.VISIBLE);
			}
			if (begin == 1) {
				mOrderAdapters.get(index).setBeans(null, false);
			}
		} else {
			if (mAddOilAdapters.get(index).getCount() == 0) {
				mNoOrderLinearLayouts.get(index).setVisibility(View.VISIBLE);
			}
			if (begin == 1) {
				mAddOilAdapters.get(index).setBeans(null);
			}
		}
		mXListViews.get(index).stopLoadMore();
		mXListViews.get(index).stopRefresh();
		mXListViews.get(index).setNoMoreData();
	}

	private void init(View v) {
		context = getActivity();

		// Only the two mode buttons are routed to onClick. tv_history gets its own listener below.
		setClickViews(Arrays.asList(new View[] { tv_lefttab, tv_righttab }), this);

		on("FragmentClear", new Action1<Object>() {
			@Override
			public void call(Object event) {
				mInstance = null;
			}
		});

		tv_history.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(context, HistoryActivity.class);
				// The history screen is told "order" or "oil" according to the current mode.
				it.putExtra("type", isInDriverTemp ? "order" : "oil");
				context.startActivity(it);
			}
		});
		// Starts in fuel mode.
		getAddoil();
	}

	private void getMaster() {
		// Resets to -1 because the tab labels are recreated, so there is no earlier highlight to
		// restore.
		oldIndex = -1;
		mOrder_states = DataServer.mMasterOrder_states;
		mTabs = DataServer.mMasterTabs;
		InitViewPager();
		initTabs();
		// initTabs has already fetched through selectedTabsByIndex(0). This delayed call requests
		// data again after 500 ms.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				getData();
			}
		}, 500);
	}

	private void getAddoil() {
		oldIndex = -1;
		mOrder_states = DataServer.mStation_states;
		mTabs = DataServer.mStationTabs;
		InitViewPager();
		initTabs();
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				getData();
			}
		}, 500);
	}

	private void getData() {
		// Clamps -1 to 0 so the state array lookup below stays in range.
		oldIndex = oldIndex < 0 ? 0 : oldIndex;

		// In this mode an empty state string for the tab sends type=all, otherwise order_state. In
		// fuel mode, tab index 2 sends order_state=4 and every other tab sends its state string as
		// type.
		if (isInDriverTemp) {
			// 订单列表
			Api.fetchOnce(
					"getOrderList",
					new ParamBuild()
							.add(CommUtil.isEmpty(mOrder_states[oldIndex]) ? new Param(
									"type", "all") : new Param("order_state",
									mOrder_states[oldIndex]))
							.add("memberid", SpUtil.get("memberid"))
							.add("role", SpUtil.get("role"))
							.add("begin", begin + "").add("count", "10")
							.build(), new FetchListener() {
						@Override
						public void onSuccess(Message msg) {
							mCustomProgressDialog.dismiss();
							// Drops a response that arrives after the user has switched to fuel
							// mode, because the order adapters would then no longer exist.
							if (isInDriverTemp) {
								JSONObject obj = (JSONObject) msg.obj;
								String order_list = obj
										.optString("order_list");
								// Writes the counts into tab labels 3 and 4, so the master tab
								// array needs at least five entries.
								ViewUtil.setMessage(mTabTxtViews.get(3),
										obj.optString("order_count_3"));
								ViewUtil.setMessage(mTabTxtViews.get(4),
										obj.optString("order_count_4"));
								List<OrderInfo> mOrderInfos = CommUtil
										.getListByJson(order_list,
												OrderInfo.class);
								int index = oldIndex > 0 ? oldIndex : 0;
								// The first page hides the placeholder and passes false to
								// setBeans. Later pages pass true.
								if (begin == 1) {
									mNoOrderLinearLayouts.get(index)
											.setVisibility(View.GONE);
									mOrderAdapters.get(index).setBeans(
											mOrderInfos, false);
								} else {
									mOrderAdapters.get(index).setBeans(
											mOrderInfos, true);
								}

								mXListViews.get(index).stopLoadMore();
								mXListViews.get(index).stopRefresh();

							}
						}

						@Override
						public void onFail(int resultCode, String message) {
							ToastUtils.show(message);
							handNoData();
							mCustomProgressDialog.dismiss();
						}
					});
		} else {
			// 加油订单列表
			Api.fetchOnce(
					"getJyOrderList",
					new ParamBuild()
							.add(oldIndex == 2 ? new Param("order_state", "4")
									: new Param("type", mOrder_states[oldIndex]))
							.add("memberid", SpUtil.get("memberid"))
							.add("role", SpUtil.get("role"))
							.add("begin", begin + "").add("count", "10")
							.build(), new FetchListener() {
						@Override
						public void onSuccess(Message msg) {
							// Same stale-mode guard as in the other branch.
							if (!isInDriverTemp) {
								JSONObject obj = (JSONObject) msg.obj;
								String order_list = obj
										.optString("order_list");
								List<AddOilBean> mAddOilBeans = CommUtil
										.getListByJson(order_list,
												AddOilBean.class);
								int index = oldIndex > 0 ? oldIndex : 0;

								if (begin == 1) {
									mNoOrderLinearLayouts.get(index)
											.setVisibility(View.GONE);
									mAddOilAdapters.get(index).setBeans(
											mAddOilBeans);
								} else {
									// Later pages go through addBeans instead of setBeans.
									mAddOilAdapters.get(index).addBeans(
											mAddOilBeans);
								}
								mXListViews.get(index).stopLoadMore();
								mXListViews.get(index).stopRefresh();
							}
							mCustomProgressDialog.dismiss();
						}

						@Override
						public void onFail(int resultCode, String message) {
							ToastUtils.show(message);
							handNoData();
							mCustomProgressDialog.dismiss();
						}
					});
		}
	}

	/**
	 * Builds one inflated page per tab, with its own list view, placeholder and adapter. The lists
	 * are rebuilt from scratch, so adapters from the previous mode are discarded.
	 */
	@SuppressLint("InlinedApi")
	private void InitViewPager() {
		views = new ArrayList<View>();
		mOrderAdapters = new ArrayList<OrderAdapter>();
		mAddOilAdapters = new ArrayList<AddOilAdapter>();
		mNoOrderLinearLayouts = new ArrayList<LinearLayout>();
		mXListViews = new ArrayList<XListView>();
		for (int i = 0; i < mTabs.length; i++) {
			View v = LayoutInflater.from(context).inflate(
					R.layout.order_page_item, null);
			XListView mXListView = (XListView) v.findViewById(R.id.listView);
			LinearLayout ll_no_order = (LinearLayout) v
					.findViewById(R.id.ll_no_order);
			if (isInDriverTemp) {
				OrderAdapter adapter = new OrderAdapter(context);
				mXListView.setAdapter(adapter);
				mOrderAdapters.add(adapter);
			} else {
				AddOilAdapter adapter = new AddOilAdapter(context);
				mXListView.setAdapter(adapter);
				mAddOilAdapters.add(adapter);
			}
			mNoOrderLinearLayouts.add(ll_no_order);
			views.add(v);
			mXListView.setPullLoadEnable(true);
			mXListView.setPullRefreshEnable(true);
			mXListView.setRefreshTime(CommUtil.getDate());
			mXListView.setXListViewListener(new XListView.IXListViewListener() {

				@Override
				public void onRefresh() {
					// Pull-to-refresh restarts from page 1 for the page at oldIndex.
					begin = 1;
					getData();
				}

				@Override
				public void onLoadMore() {
					// Load-more bumps the shared page counter, for example from 1 to 2, before
					// fetching.
					begin++;
					getData();
				}
			});
			mXListViews.add(mXListView);
		}
		viewPager.setAdapter(new MyViewPagerAdapter(views));
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	private void initTabs() {
		mTabTxtViews = new ArrayList<TextView>();
		ll_tabs.removeAllViews();
		// Splits the screen width evenly across the tabs. For example, 1080 px over 4 tabs gives
		// 270 px each; integer division drops any remainder.
		int width = CommUtil.getSrceenParams(context).widthPixels / mTabs.length;
		for (int i = 0; i < mTabs.length; i++) {
			String tab = mTabs[i];
			TextView tv = new TextView(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,
					DpUtils.dipToPx(40));
			tv.setGravity(Gravity.CENTER);
			tv.setText(tab);
			tv.setLayoutParams(lp);
			tv.setTextColor(Color.parseColor("#333333"));
			// Each tab starts with a "0" badge until counts arrive.
			ViewUtil.setMessage(tv, "0");
			ll_tabs.addView(tv);
			mTabTxtViews.add(tv);
			final int index = i;
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Moving the pager fires onPageSelected, which runs the same selection path as
					// a swipe.
					viewPager.setCurrentItem(index);
				}
			});
		}
		// Highlights the first tab, which also triggers the first fetch.
		selectedTabsByIndex(0);
	}

	/**
	 * Restores the old tab's colours, highlights tab i, records it as oldIndex, moves the pager
	 * and reloads page 1 for that tab.
	 */
	private void selectedTabsByIndex(int i) {
		if (oldIndex != -1) {
			mTabTxtViews.get(oldIndex).setTextColor(Color.parseColor("#333333"));
			mTabTxtViews.get(oldIndex).setBackgroundColor(Color.WHITE);
		}
		mTabTxtViews.get(i).setTextColor(Color.parseColor("#ff6600"));
		mTabTxtViews.get(i).setBackgroundResource(R.drawable.index_shape);

		oldIndex = i;
		viewPager.setCurrentItem(i);
		begin = 1;
		getData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mInstance = null;
	}

	/**
	 * Each button acts only when it would change the mode, so tapping the active one does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_lefttab:
			if (isInDriverTemp) {
				mCustomProgressDialog.show();
				tv_righttab.setBackgroundResource(R.drawable.tab_bg_righton);
				tv_righttab.setTextColor(Color.parseColor("#ffffff"));
				tv_lefttab.setBackgroundResource(R.drawable.tab_bg);
				tv_lefttab.setTextColor(Color.parseColor("#ff7200"));
				isInDriverTemp = false;
				getAddoil();
				// The opposite button is disabled for 1000 ms so rapid taps cannot start
				// overlapping rebuilds.
				tv_righttab.setClickable(false);
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						tv_righttab.setClickable(true);
					}
				}, 1000);

			}
			break;

		case R.id.tv_righttab:
			if (!isInDriverTemp) {
				mCustomProgressDialog.show();
				tv_lefttab.setBackgroundResource(R.drawable.tab_bg_lefton);
				tv_righttab.setBackgroundResource(R.drawable.tab_bg);
				tv_righttab.setTextColor(Color.parseColor("#ff7200"));
				tv_lefttab.setTextColor(Color.parseColor("#ffffff"));
				isInDriverTemp = true;
				getMaster();
				tv_lefttab.setClickable(false);
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						tv_lefttab.setClickable(true);
					}
				}, 1000);
			}
			break;
		default:
			break;
		}
	}

	// 页面更改事件
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int arg0) {
			// Swipes go through tab selection, so swiping and tapping update the highlight and
			// data the same way.
			selectedTabsByIndex(arg0);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
	}

}
