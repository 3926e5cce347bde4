/*
 * Builds the home screen: an auto-playing banner pager, a rotating news headline, the user's saved
 * device, the city name and a short rental list. A stored location is resolved into a service city
 * through getCityInfo, and each resolution goes through getDbOilPriceNew, which also reloads the
 * rental list for that city. Shared preferences keys such as JYCity, MyCity, detaileAdress and
 * mHomeDev carry state between launches and between this fragment and other screens. A single
 * Handler drives both banner paging and headline rotation every 4000 ms; it is started in onResume
 * and stopped in onPause or while the pager is touched.
 */
package cn.com.renrovan.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.renrovan.AppCache;
import cn.com.renrovan.Constant;
import cn.com.renrovan.DataServer;
import cn.com.renrovan.R;
import cn.com.renrovan.activity.HistoryActivity;
import cn.com.renrovan.activity.LocationActivity;
import cn.com.renrovan.activity.MainActivity;
import cn.com.renrovan.activity.WebViewActivity;
import cn.com.renrovan.activity.adapter.MyPageTransformer;
import cn.com.renrovan.activity.adapter.MyPagerAdapter;
import cn.com.renrovan.activity.adapter.viewholder.RentFooterViewHolder;
import cn.com.renrovan.activity.adapter.viewholder.RentViewHolder;
import cn.com.renrovan.activity.chat.IMMainActivity;
import cn.com.renrovan.activity.master.DevListActivity;
import cn.com.renrovan.activity.master.NearDriversActivity;
import cn.com.renrovan.activity.oil.NearStationActivity;
import cn.com.renrovan.activity.trade.ApplyAdActivity;
import cn.com.renrovan.activity.trade.RentListActivity;
import cn.com.renrovan.activity.trade.SellListActivity;
import cn.com.renrovan.base.Api;
import cn.com.renrovan.base.CoreFragment;
import cn.com.renrovan.base.EventBuild;
import cn.com.renrovan.base.ParamBuild;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.DpUtils;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ToastUtils;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.beans.BannerInfo;
import cn.com.renrovan.beans.DevInfo;
import cn.com.renrovan.beans.JYCity;
import cn.com.renrovan.layout.ConfigDialog;
import cn.com.renrovan.view.AutoTextView;
import cn.com.renrovan.view.MyViewPager;
import cn.com.renrovan.view.RoundImageView;
import cn.com.renrovan.view.XRecyclerView;

import com.amap.api.location.AMapLocation;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

public class MasterHomeFragment extends CoreFragment implements View.OnClickListener {

	/**
	 * Shared instance handed out by getInstance; set back to null on the FragmentClear event and
	 * in onDestroy, so the next call builds a fresh fragment.
	 */
	private static MasterHomeFragment mInstance;

	private Activity activity;

	private LinearLayout ll_dev;

	private LinearLayout ll_news;

	AutoTextView tv_newstitle;

	private RoundImageView iv_dev;

	private TextView tv_city, tv_devtitle;

	private TextView tv_applyad, tv_devtype;

	private RelativeLayout rl_home, rl_driver, rl_near, rl_sell, rl_call, rl_notice, rl_rent, rl_fix;

	private TextView tv_notice;

	private LinearLayout custom_space;

	private MyViewPager viewpager;

	private MyPagerAdapter adapter;

	/**
	 * Banner data padded for looping: the last banner first, then all banners, then the first
	 * banner, so it is either empty or two longer than the stored list.
	 */
	private List<BannerInfo> mDatas;

	/**
	 * One ImageView per entry of mDatas, padding copies included, passed to the pager adapter.
	 */
	private ArrayList<ImageView> mImageViewList;

	/**
	 * Indicator dots, one per real banner, so dot k matches pager position k + 1.
	 */
	private ArrayList<View> mViewList;

	/**
	 * Current service city; stays null until it is read from preferences or a getCityInfo reply is
	 * parsed, and getDbOilPriceNew and the near-station click both depend on it.
	 */
	private JYCity mJYCity;

	XRecyclerView xrecyclerview;

	public static Fragment getInstance() {
		if (mInstance == null) {
			mInstance = new MasterHomeFragment();
		}
		return mInstance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initBannerData must run before init, because init sizes the pager pages and the dots
		// from mDatas.
		View v = inflater.inflate(R.layout.fragment_home, container, false);
		ViewUtil.autoFind(this, v);
		initBannerData();
		init(v);
		// Starts from the last coordinates saved in preferences; live fixes arrive later through
		// the onLocationChanged event.
		getCityInfo(SpUtil.get("lat"), SpUtil.get("lon"));
		initNews();
		getDevInfo();
		return v;
	}

	/**
	 * Parsed news reply; stays null until initNews succeeds, and initNewTitle does nothing until
	 * then.
	 */
	JSONArray mNewsList;

	private void initNews() {
		Api.fetch("http://news.example/db_cms/trunk/Article/faxian.html?app_id=2&page=1").subscribe(new Action1<String>() {
			@Override
			public void call(String s) {
				try {
					// Shows the first headline at once; later headlines are shown by the loopPlay
					// ticks.
					mNewsList = new JSONArray(s);
					initNewTitle();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Action1<Throwable>() {
			@Override
			public void call(Throwable e) {
				e.printStackTrace();
			}
		});

	}

	private void initRentList() {
		if (mJYCity != null) {
			// Requests up to five rentals for the current city, starting at begin 1; nothing is
			// requested while mJYCity is null.
			Api.fetch("getDbDeviceLeaseList", new ParamBuild().add("count", "5").add("begin", "1").add("city_id", mJYCity.id).build()).subscribe(new Action1<JSONObject>() {

				@Override
				public void call(JSONObject obj) {
					JSONArray arr = obj.optJSONArray("list");
					// Height is a fixed 80 dp for the footer plus 150 dp per row, so three rows
					// give 80 + 450 = 530 dp.
					xrecyclerview.setFooterView(RentFooterViewHolder.class).setView(RentViewHolder.class).setData(arr.toString()).setLayoutParams(
							new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DpUtils.dipToPx(80) + DpUtils.dipToPx(150) * arr.length()));
				}
			}, new Action1<Throwable>() {
				@Override
				public void call(Throwable e) {
					e.printStackTrace();
					// On failure the list is sized as if it had one row, 80 + 150 = 230 dp, to
					// leave room for the empty state.
					xrecyclerview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DpUtils.dipToPx(80) + DpUtils.dipToPx(150) * 1));
					xrecyclerview.setData("").setEmpty();
				}
			});

		}
	}

	private void getDevInfo() {
		// The first saved device is cached as JSON under mHomeDev, so after one successful fetch
		// later calls skip the network.
		if (!CommUtil.isEmpty(SpUtil.get("mHomeDev"))) {
			Log.e("getDevInfo", SpUtil.get("mHomeDev"));
			DevInfo mDevInfo = CommUtil.getObjByJson(SpUtil.get("mHomeDev"), DevInfo.class);
			initDevInfo(mDevInfo);
		} else {
			// Asks for one device only (count 1), limited by the jy_dev flag; an empty reply
			// leaves the cache and the card unchanged.
			Api.fetch("getDbDevicesList", new ParamBuild().add("memberid", SpUtil.get("memberid")).add("begin", "1 ").add("count", "1").add("jy_dev", "1").build(), new Action1<JSONObject>() {
				@Override
				public void call(JSONObject obj) {
					String infos = obj.optString("devices_list");
					List<DevInfo> mDevInfos = CommUtil.getListByJson(infos, DevInfo.class);
					if (mDevInfos.size() > 0) {
						DevInfo mDevInfo = mDevInfos.get(0);
						SpUtil.push("mHomeDev", new Gson().toJson(mDevInfo));
						initDevInfo(mDevInfo);
					}
				};
			});
		}
	}

	protected void initDevInfo(DevInfo mDevInfo) {
		Log.e("initDevInfo", new Gson().toJson(mDevInfo));
		// The card is filled only when a device with a photo path exists; otherwise it keeps its
		// earlier contents.
		if (mDevInfo != null && !CommUtil.isEmpty(mDevInfo.getDev_photo())) {
			ImageLoader.getInstance().displayImage(Constant.DOMAIN + mDevInfo.getDev_photo(), iv_dev);
			// Title is the brand name looked up by category and brand key, then a space and the
			// model.
			tv_devtitle.setText(DataServer.getBrandNameByKey(mDevInfo.getDev_category(), mDevInfo.getDev_brand()) + " " + mDevInfo.getDev_model());
			tv_devtype.setText(DataServer.getNameByKey(mDevInfo.getDev_size(), DataServer.getDev_Size()) + DataServer.getNameByKey(mDevInfo.getDev_category(), DataServer.getDev_Type()));
		}
	}

	@Override
	public void onResume() {
		// Restarts banner auto-play; onPause cancels it, so each pause and resume pair keeps at
		// most one loop running.
		mHandler.postDelayed(loopPlay, 4000);
		if (isVisible()) {
			// Reloads the service city saved by other screens and refreshes prices and rentals for
			// it.
			if (!CommUtil.isEmpty(SpUtil.get("JYCity"))) {
				mJYCity = CommUtil.getObjByJson(SpUtil.get("JYCity"), JYCity.class);
				getDbOilPriceNew();
			}
			// A non-empty local value in the app store is a newly chosen address: it is shown,
			// saved, and the stored service city is cleared so getCityInfo takes its first branch
			// and overwrites it without asking. Clearing local afterwards makes this happen once
			// per choice.
			if (!CommUtil.isEmpty(AppCache.getAppStore().local)) {
				Log.e("detaileAdress", "onResume " + AppCache.getAppStore().local);
				String detaileAdress = CommUtil.getDetaileAddress(AppCache.getAppStore().local);
				tv_city.setText(detaileAdress);
				SpUtil.push("detaileAdress", detaileAdress);
				// 清除城市信息重新获取
				SpUtil.push("JYCity", "");
				getCityInfo(AppCache.getAppStore().lat, AppCache.getAppStore().lon);
				AppCache.getAppStore().local = "";
			}
			getMessageCount();
			getDevInfo();
		}
		super.onResume();

	}

	/**
	 * 获取油价
	 */
	public void getDbOilPriceNew() {
		// Reloads the rentals first, because both lists depend on the same city; mJYCity must be
		// non-null here since its reid is read for the province.
		initRentList();
		Api.fetch("getDbOilPriceNew", new ParamBuild().add("merchant_memberid", "0").add("province_id", mJYCity.reid).build(), new Action1<JSONObject>() {
			@Override
			public void call(JSONObject obj) {
				// The two price fields are cached under linghao and fushihao for other screens to
				// read.
				SpUtil.push("linghao", obj.optJSONObject("infos").optString("linghao"));
				SpUtil.push("fushihao", obj.optJSONObject("infos").optString("fushihao"));
			}
		});

	}

	/**
	 * 初始化广告数据
	 */
	private void initBannerData() {
		List<BannerInfo> mDatasTemp = new ArrayList<BannerInfo>();
		// Reads banners cached under banner_list; nothing here fetches them.
		for (BannerInfo mBannerInfo : CommUtil.getListByJson(SpUtil.get("banner_list"), BannerInfo.class)) {
			mDatasTemp.add(mBannerInfo);
		}
		mDatas = new ArrayList<BannerInfo>();
		// 上图下：最后一张图片放在当前布局的最上面，实现ViewPager无限循环播放;
		// --上面往下是先增加最后一张图片，然后才是mImageList真正的图片集合，最后再增加首张图片 --
		if (mDatasTemp.size() > 0) {
			// Example: banners A, B, C give mDatas C, A, B, C, A, so swiping left from A shows C
			// and swiping right from C shows A.
			mDatas.add(mDatasTemp.get(mDatasTemp.size() - 1));
			mDatas.addAll(mDatasTemp);
			mDatas.add(mDatasTemp.get(0));
		}

	}

	@SuppressLint("InlinedApi")
	private void init(View view) {

		activity = getActivity();
		// One listener, this fragment, handles every tile, and onClick tells them apart by view
		// id.
		setClickViews(Arrays.asList(rl_rent, rl_home, rl_sell, rl_driver, rl_fix, rl_near, rl_call, tv_city, rl_notice, ll_dev, tv_applyad, ll_news), this);
		mImageViewList = new ArrayList<ImageView>();
		mViewList = new ArrayList<View>();
		for (int i = 0; i < mDatas.size(); i++) {
			ImageView imageView = new ImageView(activity);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			mImageViewList.add(imageView);
			// 首尾两张循环用的图片不加指示点
			if (i > 0 && i < mDatas.size() - 1) {
				View v = new View(activity);
				// Size and margins are raw pixels, not dp.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(14, 14);
				layoutParams.setMargins(3, 0, 3, 0);
				v.setLayoutParams(layoutParams);
				v.setBackgroundResource(i == 0 ? R.drawable.dot_focused : R.drawable.dot_normal);
				custom_space.addView(v);
				mViewList.add(v);
			}
		}
		// 给viewpager设置适配器
		adapter = new MyPagerAdapter(mImageViewList, mDatas, activity);
		// Keeps three pages on each side alive, so the neighbouring pages shown by the page margin
		// and transformer are already laid out.
		viewpager.setOffscreenPageLimit(3);
		viewpager.setPageMargin(DpUtils.dipToPx(10));
		viewpager.setAdapter(adapter);
		viewpager.setPageTransformer(true, new MyPageTransformer());
		viewpager.setOnPageChangeListener(new MyPageChangeListener());
		// config viewpager
		viewpager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// 触摸ViewPager的时候取消掉Handler发送的消息
						mHandler.removeCallbacksAndMessages(null);
						break;
					case MotionEvent.ACTION_MOVE:
						mHandler.removeCallbacksAndMessages(null);
						break;
					case MotionEvent.ACTION_UP:
						// 释放ViewPager的时候重新发送消息
						mHandler.postDelayed(loopPlay, 4000);
						break;
				}
				// Returns false so the pager still handles the touch and can be swiped.
				return false;
			}
		});
		// 设置默认选中第一个
		viewpager.setCurrentItem(1);

		on("FragmentClear", new Action1<Object>() {
			@Override
			public void call(Object event) {
				mInstance = null;
			}
		}).on("onLocationChanged", new Action1<Object>() {
			@Override
			public void call(Object location) {
				AMapLocation amapLocation = (AMapLocation) location;
				// Each location fix calls getCityInfo again, which may offer to switch the service
				// city.
				getCityInfo(amapLocation.getLatitude() + "", amapLocation.getLongitude() + "");
				// The address from a fix is saved only when none is stored yet, so a chosen
				// address is not replaced by the live one.
				if (CommUtil.isEmpty(SpUtil.get("detaileAdress"))) {
					SpUtil.push("detaileAdress", CommUtil.getDetaileAddress(amapLocation.getAddress()));
					tv_city.setText(CommUtil.getDetaileAddress(amapLocation.getAddress()));
				}
				Log.e("onLocationChanged", "getCityInfo");
			}
		});
		tv_city.setText(CommUtil.getDetaileAddress(SpUtil.get("detaileAdress")));
		// Holds space for five rows, the most initRentList asks for, until real data sets the
		// height.
		xrecyclerview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DpUtils.dipToPx(80) + DpUtils.dipToPx(150) * 5));

	}

	protected void getCityInfo(String lat, String lon) {

		// With no stored service city, the reply is taken as the service city without asking, and
		// oil price and rentals are loaded for it.
		if (CommUtil.isEmpty(SpUtil.get("JYCity"))) {
			Api.fetch("getCityInfo", new ParamBuild().add("lat", lat).add("lon", lon).build(), new Action1<JSONObject>() {
				@Override
				public void call(JSONObject obj) {
					SpUtil.push("JYCity", obj.optString("info"));
					// MyCity always follows the latest fix, while JYCity changes only when empty,
					// when cleared by onResume, or when the user accepts the dialog.
					SpUtil.push("MyCity", obj.optString("info"));
					Log.e("MyCity", obj.optString("info"));
					mJYCity = CommUtil.getObjByJson(obj.optString("info"), JYCity.class);
					getDbOilPriceNew();
				}
			});
		} else {
			Api.fetch("getCityInfo", new ParamBuild().add("lat", lat).add("lon", lon).build(), new Action1<JSONObject>() {
				@Override
				public void call(JSONObject obj) {
					final JYCity mNowJYCity = CommUtil.getObjByJson(obj.optString("info"), JYCity.class);
					JYCity mOldJYCity = CommUtil.getObjByJson(SpUtil.get("JYCity"), JYCity.class);
					// 当前定位城市MyCity，随时更新
					SpUtil.push("MyCity", obj.optString("info"));
					// 服务城市JYCity，只在提示后被覆写
					if (!mNowJYCity.name.equals(mOldJYCity.name) && !CommUtil.isEmpty(SpUtil.get("isReOnLine"))) {
						SpUtil.push("isReOnLine", "");
						askToChangeCity(mNowJYCity, obj.optString("info"));
					} else {
						// Otherwise the stored service city is kept and reloaded, and the stored
						// address is shown.
						mJYCity = CommUtil.getObjByJson(SpUtil.get("JYCity"), JYCity.class);
						tv_city.setText(SpUtil.get("detaileAdress"));
						getDbOilPriceNew();
					}
				}
			});
		}
	}

	protected void askToChangeCity(JYCity city, final String cityJson) {
		final ConfigDialog mConfigDialog = new ConfigDialog(activity, "是否切换到当前城市" + city.name + "?");
		mConfigDialog.show();
		mConfigDialog.setYesListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mConfigDialog.dismiss();
				// Accepting replaces both stored cities with the new reply and shows the address
				// from the cached AMap fix, if one exists.
				SpUtil.push("JYCity", cityJson);
				SpUtil.push("MyCity", cityJson);
				mJYCity = city;
				AMapLocation mAMapLocation = (AMapLocation) AppCache.getCache("AMapLocation");
				if (mAMapLocation != null) {
					tv_city.setText(CommUtil.getDetaileAddress(mAMapLocation.getAddress()));
					SpUtil.push("detaileAdress", CommUtil.getDetaileAddress(mAMapLocation.getAddress()));
				}
				getDbOilPriceNew();
			}
		});
		mConfigDialog.setNoListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mConfigDialog.dismiss();
				// Declining keeps the stored city but still reloads prices and rentals for it.
				mJYCity = CommUtil.getObjByJson(SpUtil.get("JYCity"), JYCity.class);
				getDbOilPriceNew();
			}
		});

	}

	private void getMessageCount() {
		// Counts unread messages (read_status 0) for the stored member and role.
		Api.fetch("getMessageCount", new ParamBuild().add("memberid", SpUtil.get("memberid")).add("read_status", "0").add("role", SpUtil.get("role")).build(), new Action1<JSONObject>() {
			@Override
			public void call(JSONObject obj) {
				int count = obj.optInt("count");
				// The badge is set only for a positive count, so a zero reply leaves any earlier
				// badge in place.
				if (count > 0) {
					ViewUtil.setMessage(tv_notice, count + "");
				}
			}
		});
	}

	@Override
	public void onPause() {
		// 当Activity不可见的时候停止切换
		mHandler.removeCallbacksAndMessages(null);
		super.onPause();
	}

	/**
	 * Created with the fragment on the thread that builds it; every loopPlay post and every cancel
	 * go through this one Handler.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Each tick moves to the next page and the next headline, then posts itself again, so paging
	 * and headlines share one 4000 ms cycle.
	 */
	Runnable loopPlay = new Runnable() {
		@Override
		public void run() {
			// 不断获取广告的最新切换
			int position = viewpager.getCurrentItem();
			// Moving onto a padding page is corrected by onPageSelected, which jumps without
			// animation to the matching real page.
			viewpager.setCurrentItem(position + 1);
			initNewTitle();
			mHandler.postDelayed(loopPlay, 4000);
		}
	};

	/**
	 * Position of the next headline to show in mNewsList.
	 */
	int index = 0;

	protected void initNewTitle() {
		if (mNewsList != null && mNewsList.length() > 0) {
			try {
				JSONObject item = mNewsList.getJSONObject(index);
				if (item != null) {
					String title = "[" + item.optString("type_name") + "]" + item.optString("title");
					tv_newstitle.setText(title);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Wraps around: with three items index goes 0, 1, 2, 0, so headlines repeat in order.
			if (index < mNewsList.length() - 1) {
				index++;
			} else {
				index = 0;
			}
		}

	}

	@Override
	public void onDestroy() {
		mInstance = null;
		super.onDestroy();
	}

	/**
	 * 广告条滑动监听器
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Every dot is reset first so exactly one is focused after the jump below.
			for (int i = 0; i < mViewList.size(); i++) {
				mViewList.get(i).setBackgroundResource(R.drawable.dot_normal);
			}
			// Example with banners A, B, C (five pages): landing on page 0, the copy of C, jumps
			// to page 3, the real C; landing on page 4, the copy of A, jumps to page 1.
			if (position == 0) {
				position = mDatas.size() - 2;
				viewpager.setCurrentItem(position, false);
			} else if (position == mDatas.size() - 1) {
				position = 1;
				viewpager.setCurrentItem(1, false);
			}
			// Page p maps to dot p - 1, so page 3 lights the third dot.
			mViewList.get(position - 1).setBackgroundResource(R.drawable.dot_focused);
		}
	}

	@Override
	public void onClick(View v) {
		Intent it;
		switch (v.getId()) {
			case R.id.ll_dev:
				// Device list, messages, notices and ad application all ask for login when no
				// memberid is stored.
				if (CommUtil.isEmpty(SpUtil.get("memberid"))) {
					CommUtil.askToLogin(activity);
				} else {
					Intent it1 = new Intent(activity, DevListActivity.class);
					it1.putExtra("dev_category", "edit");
					it1.putExtra("jy_dev", "jy_dev");
					it1.putExtra("type", "home");
					activity.startActivity(it1);
				}
				break;
			case R.id.rl_near:
			case R.id.rl_home:
			// Both tiles lead to the near-station screen; it opens only when a service city is
			// known and its jy_status is not "0".
			MobclickAgent.onEvent(activity, "NearStation", new EventBuild().add("memberid", SpUtil.get("memberid")).build());
			if (mJYCity != null && !mJYCity.jy_status.equals("0")) {
				Intent it1 = new Intent(activity, NearStationActivity.class);
				startActivity(it1);
			} else {
				ToastUtils.show("您所在的城市暂时没有加油车,快去邀请加好友吧！");
				if (!CommUtil.isEmpty(SpUtil.get("memberid"))) {
					// Logged-in users are sent the share screen through the main activity instead.
					post(MainActivity.class.getName(), ShareFragment.getInstance());
				}
			}
			break;
			case R.id.rl_call:
				if (CommUtil.isEmpty(SpUtil.get("memberid"))) {
					CommUtil.askToLogin(activity);
				} else {
					Intent it1 = new Intent(activity, IMMainActivity.class);
					startActivity(it1);
				}
				break;
			case R.id.tv_city:
				// The chosen address comes back through AppCache's local field, which onResume
				// reads.
				it = new Intent(activity, LocationActivity.class).putExtra("type", "changeadress");
				startActivity(it);
				break;
			case R.id.rl_notice:
				if (CommUtil.isEmpty(SpUtil.get("memberid"))) {
					CommUtil.askToLogin(activity);
				} else {
					Intent it1 = new Intent(activity, HistoryActivity.class);
					it1.putExtra("type", "notice");
					startActivity(it1);
				}
				break;
			case R.id.tv_applyad:
				if (CommUtil.isEmpty(SpUtil.get("memberid"))) {
					CommUtil.askToLogin(activity);
				} else {
					Intent it1 = new Intent(activity, ApplyAdActivity.class);
					startActivity(it1);
				}
				break;
			case R.id.rl_rent:
				MobclickAgent.onEvent(activity, "HomeRent", new EventBuild().add("memberid", SpUtil.get("memberid")).build());
				activity.startActivity(new Intent(activity, RentListActivity.class));

				break;
			case R.id.ll_news:
				MobclickAgent.onEvent(activity, "HomeNews", new EventBuild().add("memberid", SpUtil.get("memberid")).build());
				// News is shown as a fragment posted to the main activity, not as a new activity.
				post(MainActivity.class.getName(), NewsFragment.getInstance());
				break;
			case R.id.rl_driver:
				it = new Intent(activity, NearDriversActivity.class);
				it.putExtra("type", "home");
				startActivity(it);
				break;
			case R.id.rl_sell:
				MobclickAgent.onEvent(activity, "HomeSell", new EventBuild().add("memberid", SpUtil.get("memberid")).build());
				activity.startActivity(new Intent(activity, SellListActivity.class));
				break;
			case R.id.rl_fix:
				// Opens the questionnaire in the web view, with title, description and image
				// passed for sharing.
				startActivity(new Intent(v.getContext(), WebViewActivity.class).putExtra("shareTitle", "工程机械维修保养问卷调查").putExtra("shareDes", "工程机械维修保养问卷调查").putExtra("shareImg", "http://img.example/Public/Home/images/applogo.png")
						.putExtra("title", "问卷调查").putExtra("type", "http://form.mikecrm.com/f.php?t=HB0L0m"));
				break;
		}
	}

}
