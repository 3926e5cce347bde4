/*
 * Lists drivers in a paged, pull-to-refresh list in one of three modes, chosen by the "type"
 * extra. In "home" mode, getData first geocodes the selected city's name over HTTP and then asks
 * "getDbNearlyDrivers" for drivers around either the geocoded point or the stored location. In
 * "interview" mode it asks "getGrabDbDriverList" for the drivers who applied to one order. In any
 * other mode it asks for drivers near the coordinates held in AppCache. Every path signs the
 * parameters with an MD5 "chdata" value, pages through begin, and dismisses the progress dialog
 * that initView shows.
 */
package cn.com.renrovan.activity.master;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.renrovan.AppCache;
import cn.com.renrovan.R;
import cn.com.renrovan.activity.WebViewActivity;
import cn.com.renrovan.activity.adapter.DriverAdapter;
import cn.com.renrovan.base.Api;
import cn.com.renrovan.base.CoreActivity;
import cn.com.renrovan.base.FetchListener;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.MD5Tools;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ToastUtils;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.beans.DriverInfo;
import cn.com.renrovan.beans.JYCity;
import cn.com.renrovan.beans.Param;
import cn.com.renrovan.view.XListView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

public class NearDriversActivity extends CoreActivity implements
		View.OnClickListener {
	private TextView tv_long, tv_temp, tv_back, tv_title, tv_count, tv_tip;
	private XListView listView;
	private DriverAdapter mDriverAdapter;
	private int begin = 1;
	private String type = "";
	private LinearLayout ll_bottom;
	private Activity context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_neardriver);
		ViewUtil.autoFind(this);
		initView();
		// Data loads once here rather than in onResume, so coming back to the screen does not
		// reload the list.
		getData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// In modes other than "home", the screen closes on return once AppCache holds a
		// "target_driverInfo" value.
		if (!"home".equals(type)) {
			if (AppCache.getCache("target_driverInfo") != null) {
				context.finish();
			}
		}
	}

	private void getData() {
		if ("home".equals(type)) {
			tv_count.setVisibility(View.VISIBLE);
			tv_tip.setVisibility(View.VISIBLE);
			String name = "";
			try {
				// The city name goes into a query string, so it is percent-encoded as UTF-8; if
				// the lookup or encoding throws, the error is logged and name keeps its initial
				// value.
				name = URLEncoder.encode(CommUtil
						.getObjByJson(SpUtil.get("JYCity"), JYCity.class).name,
						"UTF-8");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// Geocode the selected city to get its coordinates
			Api.fetch(
					"http://restapi.amap.com/v3/geocode/geo?key=YOUR_AMAP_KEY&s=rsv3&city=35&address="
							+ name).subscribe(new Action1<String>() {

				@Override
				public void call(String result) {
					JSONObject obj = null;
					try {
						obj = new JSONObject(result);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					// On success, the first geocode's "location" is a "lon,lat" pair: "116.4,39.9"
					// splits into arr[0]="116.4" (lon) and arr[1]="39.9" (lat), which is why lat
					// is taken from index 1 below.
					if (obj.optString("info").equals("OK")) {
						String[] arr = obj.optJSONArray("geocodes")
								.optJSONObject(0).optString("location")
								.split(",");
						if (arr != null) {
							List<Param> params = new ArrayList<Param>();
							params.add(new Param("usersession", SpUtil
									.get("session")));
							JYCity mSelectCity = CommUtil.getObjByJson(
									SpUtil.get("JYCity"), JYCity.class);
							JYCity mLocalCity = CommUtil.getObjByJson(
									SpUtil.get("MyCity"), JYCity.class);
							// If either city is missing, or the selected city differs from the
							// user's own city, the request uses the selected city's geocoded
							// point. If they match, it uses the finer lat/lon saved in
							// preferences.
							if (mSelectCity == null || mLocalCity == null
									|| !mSelectCity.name
											.equals(mLocalCity.name)) {
								params.add(new Param("lat", arr[1]));
								params.add(new Param("lon", arr[0]));
							} else {
								params.add(new Param("lat", SpUtil.get("lat")));
								params.add(new Param("lon", SpUtil.get("lon")));
							}
							params.add(new Param("begin", begin + ""));
							params.add(new Param("count", "10"));
							String strMD5 = MD5Tools.GetMD5(params);
							params.add(new Param("chdata", strMD5));
							Api.fetch("getDbNearlyDrivers", params,
									new FetchListener() {
										@Override
										public void onSuccess(Message msg) {
											mCustomProgressDialog.dismiss();
											List<DriverInfo> mDriverInfos;
											JSONObject obj = (JSONObject) msg.obj;
											// This branch runs only when type is "home", so the
											// key chosen here is "infos".
											String infos = obj
													.optString("interview"
															.equals(type) ? "order_list"
															: "infos");
											// Shows the server's "count" field, the total number
											// of nearby drivers, not just the size of this page.
											tv_count.setText("您身边有"
													+ obj.optString("count")
													+ "位机手");
											mDriverInfos = CommUtil
													.getListByJson(infos,
															DriverInfo.class);
											if (begin == 1) {
												mDriverAdapter
														.setBeans(mDriverInfos);
											} else {
												mDriverAdapter
														.addBeans(mDriverInfos);
											}

											listView.stopLoadMore();
											listView.stopRefresh();
											// Fewer than the requested 10 rows marks the last page
											// and turns load-more off.
											if (mDriverInfos.size() < 10) {
												listView.setNoMoreData();
											}
										}

										@Override
										public void onFail(int resultCode,
												String message) {
											ToastUtils.show(message);
											listView.stopLoadMore();
											listView.stopRefresh();
											listView.setNoMoreData();

											mCustomProgressDialog.dismiss();
										}
									});
						}
					} else {
						// Any other info (no match, quota, key error) ends the load as a failure does.
						listView.stopLoadMore();
						listView.stopRefresh();
						listView.setNoMoreData();
						mCustomProgressDialog.dismiss();
					}
				}
			}, new Action1<Throwable>() {

				// Network or parsing errors from the geocode request end the refresh and load-more
				// states and close the dialog, as a failed driver query does.
				@Override
				public void call(Throwable e) {
					e.printStackTrace();
					listView.stopLoadMore();
					listView.stopRefresh();
					listView.setNoMoreData();
					mCustomProgressDialog.dismiss();
				}
			});
		} else {
			List<Param> params = new ArrayList<Param>();
			params.add(new Param("usersession", SpUtil.get("session")));
			// "interview" mode identifies the order by the "order_num" extra plus the member id
			// and sends no coordinates; the other modes send the coordinates from AppCache's
			// store.
			if ("interview".equals(type)) {
				params.add(new Param("memberid", SpUtil.get("memberid")));
				params.add(new Param("order_num", getIntent().getStringExtra(
						"order_num")));
			} else {
				params.add(new Param("lat", AppCache.getAppStore().lat));
				params.add(new Param("lon", AppCache.getAppStore().lon));
			}
			params.add(new Param("begin", begin + ""));
			params.add(new Param("count", "10"));
			String strMD5 = MD5Tools.GetMD5(params);
			params.add(new Param("chdata", strMD5));
			// Mode picks both the endpoint and the key that holds the rows: "interview" uses
			// "getGrabDbDriverList" with "order_list", anything else uses "getDbNearlyDrivers"
			// with "infos".
			Api.fetch(
					"interview".equals(type) ? "getGrabDbDriverList"
							: "getDbNearlyDrivers", params, new FetchListener() {
						@Override
						public void onSuccess(Message msg) {
							mCustomProgressDialog.dismiss();
							List<DriverInfo> mDriverInfos;
							JSONObject obj = (JSONObject) msg.obj;

							String infos = obj.optString("interview"
									.equals(type) ? "order_list" : "infos");

							mDriverInfos = CommUtil.getListByJson(infos,
									DriverInfo.class);
							if (begin == 1) {
								mDriverAdapter.setBeans(mDriverInfos);
							} else {
								mDriverAdapter.addBeans(mDriverInfos);
							}

							listView.stopLoadMore();
							listView.stopRefresh();
							if (mDriverInfos.size() < 10) {
								listView.setNoMoreData();
							}
						}

						@Override
						public void onFail(int resultCode, String message) {
							ToastUtils.show(message);
							listView.stopLoadMore();
							listView.stopRefresh();
							listView.setNoMoreData();

							mCustomProgressDialog.dismiss();
						}
					});
		}
	}

	@SuppressLint("InlinedApi")
	private void initView() {
		context = this;
		type = getIntent().getStringExtra("type");
		// Title text follows the same three modes that getData branches on.
		if ("interview".equals(type)) {
			tv_title.setText("应聘机手");
		} else if ("home".equals(type)) {
			tv_title.setText("附近机手");
		} else {
			tv_title.setText("周边机手");
		}
		mDriverAdapter = new DriverAdapter(context, type);
		listView.setAdapter(mDriverAdapter);
		setClickViews(Arrays.asList(new View[] { tv_temp, tv_long, tv_back, tv_tip }), this);
		// The bottom bar holding the order buttons (tv_temp, tv_long) is shown only in "home"
		// mode.
		ll_bottom.setVisibility("home".equals(type) ? View.VISIBLE : View.GONE);
		// Shown once on open; each success or failure path in getData dismisses it, including
		// later refreshes when it is already hidden.
		mCustomProgressDialog.show();
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setRefreshTime(CommUtil.getDate());
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				begin = 1;
				getData();
			}

			@Override
			public void onLoadMore() {
				begin++;
				getData();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.tv_tip:
			// Opens the in-app web page that explains the service, passing share fields and the
			// page address under the "type" extra.
			startActivity(new Intent(this, WebViewActivity.class)
					.putExtra("shareTitle", "机械管家找机手服务说明")
					.putExtra("shareDes", "机械管家找机手服务说明")
					.putExtra("shareImg",
							"http://wx.app.example/Public/Home/images/applogo.png")
					.putExtra("title", "服务说明")
					.putExtra("type",
							"http://wx.app.example/Static/fdriverintro.html?ads=1&appid=1"));
			break;
		case R.id.tv_temp:
			// Without a stored member id the user is asked to log in; otherwise a "temp" order
			// form opens and this screen closes.
			if (CommUtil.isEmpty(SpUtil.get("memberid"))) {
				CommUtil.askToLogin(context);
			} else {
				Intent it = new Intent(context, SubmitOrderActivity.class);
				it.putExtra("type", "temp");
				startActivity(it);

				finish();
			}
			break;
		case R.id.tv_long:
			// Same login check as above, but the order form opens with "long".
			if (CommUtil.isEmpty(SpUtil.get("memberid"))) {
				CommUtil.askToLogin(context);
			} else {
				Intent it = new Intent(context, SubmitOrderActivity.class);
				it.putExtra("type", "long");
				startActivity(it);
				finish();
			}
			break;

		default:
			break;
		}
	}
}
