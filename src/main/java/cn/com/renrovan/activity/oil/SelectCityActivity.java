/*
 * Lets the user pick a city from a full list, a search filter, a located city, the last chosen
 * city or a grid of hot cities, then records the choice and closes. The list comes from DataServer
 * once the raw city list is cached under "citylist", which is fetched from the "getCityList" API
 * when the cache is empty. Every selection path ends in changeCity. It stores the name in
 * AppCache. For the first loaded JYCity with that name, it either returns the name and id as the
 * activity result, when the launching intent has a "type" extra, or saves the city as JSON under
 * "JYCity".
 */
package cn.com.renrovan.activity.oil;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.renrovan.AppCache;
import cn.com.renrovan.DataServer;
import cn.com.renrovan.R;
import cn.com.renrovan.activity.adapter.CityItemAdapt;
import cn.com.renrovan.activity.adapter.HotCityAdapter;
import cn.com.renrovan.base.Api;
import cn.com.renrovan.base.CoreActivity;
import cn.com.renrovan.base.ParamBuild;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.StringUtil;
import cn.com.renrovan.base.util.ToastUtils;
import cn.com.renrovan.beans.CityBean;
import cn.com.renrovan.beans.JYCity;
import cn.com.renrovan.view.SelectSidebar;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

import rx.functions.Action1;

/**
 * @function 选择城市页面
 */
@SuppressLint({ "DefaultLocale", "HandlerLeak" })
public class SelectCityActivity extends CoreActivity {

	private EditText citySearchEdittext;
	private ListView allCityListView;
	private CityItemAdapt cityItemAdapt;
	// City names in the same order as mJYCitys; the search watcher scans this array rather than
	// the adapter's list.
	private String[] mcitys;
	private List<JYCity> mJYCitys = new ArrayList<JYCity>();
	private InputMethodManager manager;
	// Stays null until initCityInfo runs, so onCreate can tell whether the data was loaded
	// synchronously.
	private List<CityBean> cityList;
	private SelectSidebar sidebar;
	private TextView tv_back, tv_local, tv_his;
	// Passed to changeCity by both back paths; within this class it keeps its initial value.
	private String city = "";
	private GridView gv_hot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_select_city);
		// City data must be loaded before initView, which reads mJYCitys and cityList; when the
		// list has to be fetched, initView and onClick run from the fetch's callback instead.
		GetCity();
		if (cityList != null) {
			initView();
			onClick();
		}
	}

	private void GetCity() {
		// The raw "list" string is cached before initCityInfo runs, so a later open with a
		// non-empty cache skips the request.
		if (CommUtil.isEmpty(SpUtil.get("citylist"))) {
			Api.fetch("getCityList", new ParamBuild().build()).subscribe(new Action1<JSONObject>() {

				@Override
				public void call(JSONObject obj) {
					SpUtil.push("citylist", obj.optString("list"));
					initCityInfo();
					initView();
					onClick();
				}
			}, new Action1<Throwable>() {

				@Override
				public void call(Throwable e) {
					e.printStackTrace();
					ToastUtils.show("获取失败");
					// On failure the views were never set up, so the screen is closed instead of
					// shown empty.
					finish();
				}
			});
		} else {
			initCityInfo();
		}
	}

	protected void initCityInfo() {
		// 加载城市数据
		mJYCitys  = DataServer.getJYCitys();
		cityList  = DataServer.getcityList();
		// Index i of mcitys always holds the name of mJYCitys.get(i).
		mcitys = new String[mJYCitys.size()];
		for (int i = 0; i < mJYCitys.size(); i++) {
			mcitys[i] = mJYCitys.get(i).name;
		}
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		sidebar = (SelectSidebar) findViewById(R.id.sidebar);
		citySearchEdittext = (EditText) findViewById(R.id.city_search_edittext);
		tv_back = (TextView) findViewById(R.id.tv_back);
		allCityListView = (ListView) findViewById(R.id.all_city_listview);
		manager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
		// 添加头部数据
		LinearLayout ll_headview = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_city_headerview, null);
		// The header takes list position 0, which is why item clicks subtract one before reading
		// the adapter.
		allCityListView.addHeaderView(ll_headview);
		tv_local = (TextView) ll_headview.findViewById(R.id.tv_local);
		tv_his = (TextView) ll_headview.findViewById(R.id.tv_his);
		gv_hot = (GridView) ll_headview.findViewById(R.id.gv_hot);
		cityItemAdapt = new CityItemAdapt(this, cityList);
		allCityListView.setAdapter(cityItemAdapt);
		sidebar.setListView(allCityListView);

		// If "MyCity" holds no usable JSON, tv_local keeps its layout text and gets no click
		// listener.
		final JYCity mLocalCity = CommUtil.getObjByJson(SpUtil.get("MyCity"), JYCity.class);
		Log.e("MyCity", "MyCity" + SpUtil.get("MyCity"));
		// 定位城市
		if (mLocalCity != null) {
			tv_local.setText(mLocalCity.name);
			tv_local.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					changeCity(mLocalCity.name);
				}
			});
		}
		// 历史城市
		final JYCity mHisCity = CommUtil.getObjByJson(SpUtil.get("JYCity"), JYCity.class);
		if (mHisCity != null) {
			tv_his.setText(mHisCity.name);
			tv_his.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					changeCity(mHisCity.name);
				}
			});
		}
		// 热门城市
		List<JYCity> mHotJYCitys = new ArrayList<JYCity>();
		for (JYCity c : mJYCitys) {
			// A hot_status of "1" marks a hot city; every city needs a non-null hot_status here.
			if (c.hot_status.equals("1")) {
				mHotJYCitys.add(c);
			}
		}
		HotCityAdapter mHotCityAdapter = new HotCityAdapter(this);
		mHotCityAdapter.setBeans(mHotJYCitys);
		gv_hot.setAdapter(mHotCityAdapter);

	}

	/**
	 * 监听
	 */
	private void onClick() {
		// 返回
		tv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				hideKeyboard();
				changeCity(city);
			}
		});
		citySearchEdittext.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each name containing the typed text becomes a new CityBean whose head is the
				// upper-cased first letter of its first character. The beans are then sorted by
				// head, so the filtered list stays grouped by letter.
				if (s.toString().length() > 0) {
					// 当在搜索框中输入城市名时，重新排列城市列表
					List<CityBean> mcityList = new ArrayList<CityBean>();
					for (String city : mcitys) {
						if (city.contains(s)) {
							CityBean cityBean = new CityBean();
							cityBean.setName(city);
							cityBean.setHead(StringUtil.getFirstLetter(city.substring(0, 1)).toUpperCase());
							// Any name containing "重庆" gets head "C", whatever getFirstLetter
							// returned for its first character.
							if (city.contains("重庆")) {
								cityBean.setHead("C");
							}
							mcityList.add(cityBean);
						}
					}
					// Collections.sort is stable, so cities with the same head keep their order
					// from mcitys.
					Collections.sort(mcityList, new Comparator<CityBean>() {

						@Override
						public int compare(CityBean lhs, CityBean rhs) {
							return lhs.getHead().compareTo(rhs.getHead());
						}
					});

					cityItemAdapt.setCityList(mcityList);
					cityItemAdapt.notifyDataSetChanged();
				}
				// Clearing the box restores the full cityList rather than an empty filter result.
				if (s.toString().length() == 0) {
					cityItemAdapt.setCityList(cityList);
					cityItemAdapt.notifyDataSetChanged();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		allCityListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int i, long arg3) {
				// Position 0 is the header and is ignored; a click at position 3 selects adapter
				// item 2.
				if (i > 0) {
					changeCity(cityItemAdapt.getItem(i - 1).getName());
					hideKeyboard();

				}
			}
		});
	}

	/**
	 * 隐藏输入法软件盘
	 */
	private void hideKeyboard() {
		// Skips hiding when the window's soft input mode equals the hidden state or no view has
		// focus; the focused view is needed for its window token.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN && getCurrentFocus() != null)
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 点击城市事件，缓存选择城市
	 * 
	 * @param mcity
	 */
	private void changeCity(String mcity) {
		Log.e("changeCity", mcity);
		// The name is cached even when no loaded city matches it.
		AppCache.addCache("city", mcity);
		for (JYCity c : mJYCitys) {
			// Only the first city with a matching name is used; the break stops the scan.
			if (c.name.equals(mcity)) {
				Log.e("JYCity", new Gson().toJson(c));
				// 带type参数时返回所选城市
				if (getIntent().getStringExtra("type") != null) {
					Log.e("setResult", c.name);
					setResult(RESULT_OK, new Intent().putExtra("city_name", c.name).putExtra("city_id", c.id));
				} else {
					// 保存为本地城市
					SpUtil.push("JYCity", new Gson().toJson(c));
				}
				break;
			}

		}
		// The screen closes whether or not a city matched.
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back goes through changeCity so it caches and finishes the same way as the back button.
		changeCity(city);
	}

}
