/*
 * Lists fuel trucks near the selected city. The city name cached under "JYCity" is geocoded
 * through a web geocoding API, and the returned coordinates are sent to getGasstationList with the
 * current page and merchant type. A header inflated into the list shows prices and a count, and
 * its two tabs switch merchant_type between "1" and "2" and restart at page 1. Refresh, load-more
 * and tab taps all go through getGasstationList, whose reply and error paths each stop the list
 * indicators and dismiss the progress dialog.
 */
package cn.com.renrovan.activity.oil;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.renrovan.R;
import cn.com.renrovan.activity.WebViewActivity;
import cn.com.renrovan.activity.adapter.NearStationAdapter;
import cn.com.renrovan.base.Api;
import cn.com.renrovan.base.CoreActivity;
import cn.com.renrovan.base.ParamBuild;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.PriceUtil;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ToastUtils;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.beans.JYCity;
import cn.com.renrovan.view.XListView;

import java.net.URLEncoder;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

public class NearStationActivity extends CoreActivity implements OnClickListener {

	private XListView listView;
	private TextView tv_back, tv_addoil, tv_tip, tv_lefttab, tv_righttab, tv_count;

	private NearStationAdapter mNearStationAdapter;
	private RelativeLayout rl_price;

	/**
	 * "1" belongs to the left tab and "2" to the right. The default matches the left tab, which
	 * the layout presents as selected.
	 */
	private String merchant_type = "1";
	/**
	 * Page number sent with a count of 10. Refresh and tab switches reset it to 1, and load-more
	 * adds one.
	 */
	private int begin = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearstation);
		ViewUtil.autoFind(this);
		initView();
	}

	private void initView() {
		mNearStationAdapter = new NearStationAdapter(this);
		listView.setAdapter(mNearStationAdapter);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setRefreshTime(CommUtil.getDate());
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				begin = 1;
				getGasstationList();
			}

			@Override
			public void onLoadMore() {
				begin++;
				getGasstationList();
			}
		});

		LinearLayout ll_headview = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.layout_nearstation_header, null);
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		ll_headview.setLayoutParams(lp);
		listView.addHeaderView(ll_headview);
		rl_price = (RelativeLayout) ll_headview.findViewById(R.id.rl_price);
		// These views live in the inflated header, so they are looked up on it. They must be set
		// before setClickViews below and before the first reply writes tv_count.
		tv_lefttab=(TextView)ll_headview.findViewById(R.id.tv_lefttab);
		tv_righttab=(TextView)ll_headview.findViewById(R.id.tv_righttab);
		tv_count=(TextView)ll_headview.findViewById(R.id.tv_count);
		// The key joins two cached strings and drops the dots, so "7.15" and "6.80" become
		// "715680".
		PriceUtil.setPrice(this,
				(SpUtil.get("linghao") + SpUtil.get("fushihao")).replace(".", ""),
				rl_price);
		setClickViews(Arrays.asList(new View[] { tv_back, tv_addoil, tv_tip, tv_lefttab, tv_righttab }), this);
		// The first load comes after the header is built because the success handler writes
		// tv_count.
		getGasstationList();
	}

	// Geocodes the selected city, then loads the stations near that point
	private void getGasstationList() {
		// Any failure here, including a JYCity entry that cannot be read, is only logged, and the
		// request still goes out with name as initialised.
		String name = "";
		try {
			name = URLEncoder.encode(CommUtil.getObjByJson(SpUtil.get("JYCity"), JYCity.class).name,
					"UTF-8");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Called with a full URL, fetch yields the raw response String, which is parsed by hand
		// below. Called with a method name, it yields a JSONObject.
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

				// Only an "OK" geocode reply with a location goes on; any other reply stops the
				// spinners and says so.
				JSONObject geocode = obj != null && obj.optString("info").equals("OK") && obj.optJSONArray("geocodes") != null ? obj.optJSONArray("geocodes").optJSONObject(0) : null;
				// A location of "116.48,39.99" splits into two parts. The code sends the first as
				// lon and the second as lat.
				if (geocode != null && geocode.optString("location").split(",").length > 1) {
					String[] arr = geocode.optString("location").split(",");
					if (arr != null) {
						Api.fetch(
								"getGasstationList",
								new ParamBuild().add("begin", begin + "").add("count", "10")
										.add("merchant_type", merchant_type).add("lat", arr[1]).add("lon", arr[0])
										.build()).subscribe(new Action1<JSONObject>() {
							@Override
							public void call(JSONObject obj) {
								// The count comes from the server's "count" field, not from the
								// size of this page.
								tv_count.setText("您身边有" +obj.optString("count")+"辆加油车信息") ;
								mNearStationAdapter.setBeans(obj.optJSONArray("list"), begin);
								listView.stopLoadMore();
								listView.stopRefresh();
								// A page of fewer than 10 stations is the last one.
								if (obj.optJSONArray("list") == null || obj.optJSONArray("list").length() < 10) {
									// A page of 7 rows turns load-more off, and a full page of 10
									// turns it back on.
									listView.setNoMoreData();
								} else {
									listView.setPullLoadEnable(true);
								}
								mCustomProgressDialog.dismiss();
							}
						}, new Action1<Throwable>() {
							@Override
							public void call(Throwable e) {
								listView.stopLoadMore();
								listView.stopRefresh();
								ToastUtils.show(e.getMessage());
								mCustomProgressDialog.dismiss();
								e.printStackTrace();
							}

						});

					}
				} else {
					listView.stopLoadMore();
					listView.stopRefresh();
					ToastUtils.show("获取失败");
					mCustomProgressDialog.dismiss();
				}
			}
		}, new Action1<Throwable>() {
			@Override
			public void call(Throwable e) {
				listView.stopLoadMore();
				listView.stopRefresh();
				ToastUtils.show("获取失败");
				mCustomProgressDialog.dismiss();
				e.printStackTrace();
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
			startActivity(new Intent(v.getContext(), WebViewActivity.class)
					.putExtra("shareTitle", "机械管家上门加油服务说明").putExtra("shareDes", "机械管家上门加油服务说明")
					.putExtra("shareImg", "http://wx.app.example/Public/Home/images/applogo.png").putExtra("title", "服务说明")
					.putExtra("type", "http://wx.app.example/Static/updooroilintro.html?ads=1&appid=1"));

			break;
		case R.id.tv_addoil:
			// A visitor without a memberid gets the login prompt and stays here. Otherwise
			// AddOilActivity opens and this screen closes.
			if (CommUtil.isEmpty(SpUtil.get("memberid"))) {
				CommUtil.askToLogin(this);
				return;
			}
			startActivity(new Intent(this, AddOilActivity.class));
			finish();

			break;
			
		case R.id.tv_lefttab:
			// Restarting at page 1 stops the new type's rows from being fetched at the old offset.
			// The request starts before the tabs are restyled.
			merchant_type = "1";
			begin = 1;
			getGasstationList();
			tv_lefttab.setBackgroundResource(R.drawable.tab_bg_lefton);
			tv_righttab.setBackgroundResource(0);
			tv_righttab.setTextColor(Color.parseColor("#ff7200"));
			tv_lefttab.setTextColor(Color.parseColor("#ffffff"));
			
			break;

		case R.id.tv_righttab:
			merchant_type = "2";
			begin = 1;
			getGasstationList();
			tv_righttab.setBackgroundResource(R.drawable.tab_bg_righton);
			tv_righttab.setTextColor(Color.parseColor("#ffffff"));
			tv_lefttab.setBackgroundResource(0);
			tv_lefttab.setTextColor(Color.parseColor("#ff7200"));

			break;

		default:
			break;
		}
	}
}
