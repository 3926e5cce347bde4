/*
 * Lets the user pick an address from a map. A location fix, typed text, the stored city and each
 * map pan all become an AMap POI keyword search, fetched in pages of eight. Results go into two
 * parallel lists, one of title/snippet pairs and one of points, and a tapped row is written to the
 * shared app store before the screen closes. The activity is itself the map's location source and
 * the listener for location, camera, POI search and reverse geocoding, so all those callbacks meet
 * in shared fields: query, poiSearch, currentPage, mlist and mPoints. Panning reverse-geocodes the
 * camera centre and then searches the returned address. onPoiSearched fills the lists and, once a
 * location has been handled, posts to handler, which gives them to the adapter.
 */
package cn.com.renrovan.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.renrovan.AppCache;
import cn.com.renrovan.R;
import cn.com.renrovan.activity.adapter.MyLoactionAdapter;
import cn.com.renrovan.activity.oil.SelectCityActivity;
import cn.com.renrovan.base.CoreActivity;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ToastUtils;
import cn.com.renrovan.beans.Data;
import cn.com.renrovan.beans.JYCity;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;
import java.util.List;

public class LocationActivity extends CoreActivity implements LocationSource, AMapLocationListener,
		PoiSearch.OnPoiSearchListener, View.OnClickListener, AMap.OnCameraChangeListener,
		GeocodeSearch.OnGeocodeSearchListener {

	private AMap aMap;
	private MapView mapView;
	/**
	 * Set by activate and cleared by deactivate; getNearAddressList does nothing while it is null.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	/**
	 * Created lazily in activate; deactivate destroys it and sets it to null, so the next activate
	 * builds a new one.
	 */
	private LocationManagerProxy mAMapLocationManager;
	private MyLoactionAdapter baseAdapter;
	private ListView listView_place;
	private View location_footer;
	/**
	 * Taken from the location's "desc" extra by getNearAddressList, then searched by
	 * doSearchQuery.
	 */
	private String keyWord = "";// POI搜索关键字
	private EditText ev_search;// 搜索输入框
	private TextView tv_search;// 搜索按钮
	private TextView tv_city;// 所在市点击事件
	private PoiResult poiResult; // poi返回的结果
	/**
	 * Every new search resets this to 0, and 0 tells onPoiSearched and handler to replace the
	 * lists rather than append to them.
	 */
	private int currentPage = 0;// 当前页面，从0开始计数
	/**
	 * onPoiSearched drops any result whose query is not equal to this one, so starting a newer
	 * search discards late answers to an older one.
	 */
	private PoiSearch.Query query;// Poi查询条件类
	private PoiSearch poiSearch;// POI搜索
	private double latitude; // 纬度
	private double longitude; // 经度
	private TextView returnButton;
	/**
	 * Set once a fix has been handled with a listener present, so later fixes are ignored; a fix
	 * with an empty "desc" returns before this is set, so the next fix tries again.
	 */
	private boolean hasGot;
	/**
	 * mlist and mPoints are parallel: index i in both belongs to the same POI and to list row i,
	 * which the item click relies on.
	 */
	private ArrayList<Data> mlist = new ArrayList<Data>();
	private ArrayList<LatLonPoint> mPoints = new ArrayList<LatLonPoint>();
	/**
	 * lon and lat hold the last point as text; they are updated by a location fix, by the first
	 * POI of a jumping search and by each finished camera move.
	 */
	private String lon = "";
	private String lat = "";
	/**
	 * True when the search came from typed text, the city or the cached location; only then does
	 * the camera jump to the first POI. A map-pan search clears it.
	 */
	private boolean isSrearch = false;
	/**
	 * Stays false until getNearAddressList has shown a fix; until then onPoiSearched still
	 * collects results but does not post them to handler.
	 */
	private boolean isOK = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_activity);
		ev_search = (EditText) findViewById(R.id.ev_search);
		tv_search = (TextView) findViewById(R.id.tv_search);
		tv_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Blank or whitespace-only input starts no search.
				if (!ev_search.getText().toString().trim().equals("")) {
					isSrearch = true;
					currentPage = 0;
					query = new PoiSearch.Query(ev_search.getText().toString(),
							"", "");
					// Eight POIs per page; the list footer asks showMore for the next page of this
					// same query.
					query.setPageSize(8);
					query.setPageNum(currentPage);
					poiSearch = new PoiSearch(LocationActivity.this, query);
					poiSearch.setOnPoiSearchListener(LocationActivity.this);
					poiSearch.searchPOIAsyn();
				}
			}
		});
		tv_city = (TextView) findViewById(R.id.tv_city);
		if (!CommUtil.isEmpty(SpUtil.get("JYCity"))) {
			JYCity mJYCity = CommUtil.getObjByJson(SpUtil.get("JYCity"), JYCity.class);
			tv_city.setText(mJYCity.name);
		}
		tv_city.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isSrearch = false;
				startActivity(new Intent(LocationActivity.this,
						SelectCityActivity.class));
			}
		});
		listView_place = (ListView) findViewById(R.id.listView_place);
		location_footer = getLayoutInflater().inflate(
				R.layout.listview_footer, null);
		returnButton = (TextView) findViewById(R.id.tv_close);
		returnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		mapView = (MapView) findViewById(R.id.map);
		location_footer.setOnClickListener(this);
		// MapView needs the Activity lifecycle calls forwarded to it; onResume, onPause,
		// onSaveInstanceState and onDestroy below do the same.
		mapView.onCreate(savedInstanceState);
		// Dismissed when a POI answer arrives, when handler runs, or when a fix has no usable
		// "desc".
		mCustomProgressDialog.show();
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
		if (AppCache.getCache("AMapLocation") != null) {
			AMapLocation aLocation = (AMapLocation) AppCache
					.getCache("AMapLocation");
			getNearAddressList(aLocation);
		}
		baseAdapter = new MyLoactionAdapter(this);
		// The footer is added as not selectable, so taps on it go to its own click listener and on
		// to showMore, never to the item listener.
		listView_place.addFooterView(location_footer, null, false);
		listView_place.setAdapter(baseAdapter);
		listView_place.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The stored address is snippet followed by title, with the tapped item's own point.
				AppCache.getAppStore().local = mlist.get(position).snippet
						+ mlist.get(position).title;
				AppCache.getAppStore().lon = mPoints.get(position).getLongitude() + "";
				AppCache.getAppStore().lat = mPoints.get(position).getLatitude() + "";
				finish();
			}
		});
	}

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			mCustomProgressDialog.dismiss();
			if (currentPage == 0) {
				baseAdapter.setData(mlist);
			} else {
				baseAdapter.addData(mlist);
			}
		};

	};

	/**
	 * Picks the keyword for the search started on each resume. Opened with type "changeadress" and
	 * with a stored city whose id differs from the current city, it searches the stored city's
	 * name. Otherwise, if a location is cached, it searches that location's address. Both paths
	 * set isSrearch, so the camera jumps to the first result.
	 */
	private void init() {
		JYCity mJYCity = CommUtil.getObjByJson(SpUtil.get("JYCity"),
				JYCity.class);
		JYCity mNowCity = CommUtil.getObjByJson(SpUtil.get("NowCity"),
				JYCity.class);
		// 当前城市与所选地区不相同
		if (mNowCity != null && mJYCity != null
				&& !mNowCity.id.equals(mJYCity.id)
				&& "changeadress".equals(getIntent().getStringExtra("type"))) {
			tv_city.setText(mJYCity.name);
			Log.e("detaileAdress", SpUtil.get("detaileAdress") + "mJYCity"
					+ mJYCity.name + "  mNowCity " + mNowCity.name);
			isSrearch = true;
			currentPage = 0;
			query = new PoiSearch.Query(mJYCity.name, "", "");
			query.setPageSize(8);
			query.setPageNum(currentPage);
			poiSearch = new PoiSearch(this, query);
			poiSearch.setOnPoiSearchListener(this);
			poiSearch.searchPOIAsyn();
		} else {
			if (AppCache.getCache("AMapLocation") != null) {
				if (mJYCity != null) {
					tv_city.setText(mJYCity.name);
				}
				AMapLocation aLocation = (AMapLocation) AppCache
						.getCache("AMapLocation");
				isSrearch = true;
				currentPage = 0;
				query = new PoiSearch.Query(aLocation.getAddress(), "", "");
				query.setPageSize(8);
				query.setPageNum(currentPage);
				poiSearch = new PoiSearch(this, query);
				poiSearch.setOnPoiSearchListener(this);
				poiSearch.searchPOIAsyn();
			}
		}
	}

	/**
	 * 设置当前默认位置信息
	 * 
	 * @param aLocation
	 */
	private void getNearAddressList(AMapLocation aLocation) {
		// Only the first usable fix is acted on; the search starts before the blue dot is shown
		// and lon/lat are stored.
		if (mListener != null && aLocation != null) {
			if (!hasGot) {
				Bundle locBundle = aLocation.getExtras();
				if (locBundle != null) {
					keyWord = locBundle.getString("desc", "");
				}

				// With no "desc" the keyword falls back to the city, but no search is made and
				// hasGot stays false.
				if ("".equals(keyWord)) {
					keyWord = aLocation.getCity();
					mCustomProgressDialog.dismiss();
					ToastUtils.show("对不起，查询不到您的信息");
					return;
				} else {
					doSearchQuery();
				}

				mListener.onLocationChanged(aLocation); // 显示系统小蓝点
				lon = aLocation.getLongitude() + "";
				lat = aLocation.getLatitude() + "";
				// From now on onPoiSearched posts its results to handler.
				isOK = true;
			}
			hasGot = true;
		}
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		aMap.getUiSettings().setZoomControlsEnabled(false);
		aMap.getUiSettings().setTiltGesturesEnabled(false);
		aMap.getUiSettings().setRotateGesturesEnabled(false);
		aMap.getUiSettings().setMyLocationButtonEnabled(false); // 不显示定位按钮
		aMap.setLocationSource(this);// 设置定位监听
		aMap.setMyLocationEnabled(true);// 可触发定位并显示定位层
		// Zoom level 18; activate applies the same zoom again when the map starts locating.
		aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
		// 定义 amap 地图状态改变事件监听
		aMap.setOnCameraChangeListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
		init();
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
		deactivate();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * Starts page 0 for keyWord without touching isSrearch, so whether the camera jumps depends on
	 * the last search that set it.
	 */
	protected void doSearchQuery() {
		currentPage = 0;
		query = new PoiSearch.Query(keyWord, "", "");
		query.setPageSize(8);
		query.setPageNum(currentPage);
		poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();

	}

	/**
	 * Reuses the same query object, so onPoiSearched accepts the answer and appends it. Example:
	 * with getPageCount 3 and currentPage 1, 3-1=2>1 and page 2 is fetched; at page 2, 2>2 is
	 * false and the "no data" toast shows.
	 */
	private void showMore() {
		if (query == null || poiSearch == null || poiResult == null) {
			return;
		}
		if (poiResult.getPageCount() - 1 > currentPage) {
			currentPage++;
			query.setPageNum(currentPage);
			poiSearch.searchPOIAsyn();
		} else {
			ToastUtils.show("没有数据");
		}
	}

	/**
	 * All suggested cities are joined into one toast, one line each with name, city code and ad
	 * code.
	 */
	private void showSuggestCity(List<SuggestionCity> cities) {
		String infomation = "推荐城市\n";
		for (int i = 0; i < cities.size(); i++) {
			infomation += "城市名称:" + cities.get(i).getCityName() + "城市区号:"
					+ cities.get(i).getCityCode() + "城市编码:"
					+ cities.get(i).getAdCode() + "\n";
		}
		ToastUtils.show(infomation);

	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		getNearAddressList(aLocation);
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			mAMapLocationManager.requestLocationUpdates(
					"lbs", 5000, 10, this);
		}
	}

	@Override
	public void deactivate() {
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail detail, int rCode) {
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		mCustomProgressDialog.dismiss();
		if (rCode == 0) {
			if (result != null && result.getQuery() != null) {// 搜索poi的结果
				if (result.getQuery().equals(query)) {// 是否是同一条
					poiResult = result;
					List<PoiItem> poiItems = poiResult.getPois();// 取得当前页的poiitem数据，页数从数字0开始
					List<SuggestionCity> suggestionCities = poiResult
							.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会返回含有竖向城市信息的list
					// Only a search with isSrearch set moves the camera to the first POI;
					// otherwise, if there are no POIs, suggested cities are shown.
					if (isSrearch && poiItems != null && poiItems.size() > 0) {
						LatLng mLatLng = new LatLng(poiItems.get(0)
								.getLatLonPoint().getLatitude(), poiItems.get(0)
								.getLatLonPoint().getLongitude());
						aMap.moveCamera(CameraUpdateFactory.changeLatLng(mLatLng));
						latitude = poiItems.get(0).getLatLonPoint()
								.getLatitude();
						longitude = poiItems.get(0).getLatLonPoint()
								.getLongitude();
						lon = longitude + "";
						lat = latitude + "";
					} else {
						if (suggestionCities != null
								&& suggestionCities.size() > 0) {// 如果搜索关键字明显为误输入，则会返回拟建议的相关城市
							showSuggestCity(suggestionCities);
						}
					}

					// Page 0 builds fresh lists, so the adapter receives new list objects instead
					// of appending to the old ones.
					if (currentPage == 0) {
						mlist = new ArrayList<Data>();
						mPoints = new ArrayList<LatLonPoint>();
					}
					// A page without a POI list, e.g. only suggestion cities, adds nothing.
					for (int x = 0; poiItems != null && x < poiItems.size(); x++) {
						mlist.add(new Data(poiItems.get(x).getTitle(), poiItems
								.get(x).getSnippet()));
						mPoints.add(poiItems.get(x).getLatLonPoint());
					}
					if (isOK) {
						Message m = new Message();
						handler.sendMessage(m);
					}
				}
			} else {
				ToastUtils.show("没有数据");
			}
		} else if (rCode == 27) {
			ToastUtils.show("获取失败");
		} else if (rCode == 32) {
			ToastUtils.show("获取失败");
		} else {
			ToastUtils.show("获取失败");
		}
	}

	@Override
	public void onClick(View v) {
		if (v == location_footer) {
			showMore();
		}
	}

	@Override
	public void onCameraChange(CameraPosition position) {
	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		LatLonPoint latLonPoint = new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude);
		lon = cameraPosition.target.longitude + "";
		lat = cameraPosition.target.latitude + "";
		GeocodeSearch geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
				GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(query);
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rcode) {
		if (rcode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				String addressName = result.getRegeocodeAddress()
						.getFormatAddress();
				// A pan-triggered search leaves the camera where the user put it.
				isSrearch = false;
				currentPage = 0;
				query = new PoiSearch.Query(addressName, "", "");
				query.setPageSize(8);
				query.setPageNum(currentPage);
				poiSearch = new PoiSearch(this, query);
				poiSearch.setOnPoiSearchListener(this);
				poiSearch.searchPOIAsyn();
			} else {
				ToastUtils.show("没有数据");
			}
		} else {
			ToastUtils.show("没有数据");
		}
	}
}
