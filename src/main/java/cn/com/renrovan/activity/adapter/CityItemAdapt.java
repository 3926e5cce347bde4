/*
 * Backs a city ListView grouped by each city's head letter and implements SectionIndexer over the
 * same groups. getView shows the letter only on the first city of each run sharing a head. It also
 * marks the city whose name matches the one saved under "JYCity". Sections are rebuilt from the
 * list on every call, so they follow setCityList without extra state.
 */
package cn.com.renrovan.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.beans.CityBean;
import cn.com.renrovan.beans.JYCity;
import cn.com.renrovan.view.JYCityItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市列表，按首字母分组，每组第一项显示字母
 */
public class CityItemAdapt extends BaseAdapter implements SectionIndexer {
	private Context mContext;
	private List<CityBean> cityList;
	/**
	 * Stays empty when nothing is stored under "JYCity".
	 */
	private String selectName = "";

	public CityItemAdapt(Context mContext, List<CityBean> cityList) {
		this.mContext = mContext;
		this.cityList = cityList;
		JYCity mJYCity = CommUtil.getObjByJson(SpUtil.get("JYCity"), JYCity.class);
		if (mJYCity != null) {
			selectName = mJYCity.name;
		}
	}

	/**
	 * Only swaps the list; it does not notify the list view.
	 */
	public void setCityList(List<CityBean> cityList) {
		this.cityList = cityList;
	}

	@Override
	public int getCount() {
		return cityList.size();
	}

	@Override
	public CityBean getItem(int position) {
		return cityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JYCityItem item = convertView != null ? (JYCityItem) convertView : new JYCityItem(mContext);
		CityBean city = getItem(position);
		item.setName(city.getName());
		item.setHead(city.getHead());
		// 每组第一个城市显示首字母
		if (position == 0 || !city.getHead().equals(getItem(position - 1).getHead())) {
			item.displayHead();
		} else {
			item.hintHead();
		}
		if (city.getName().equals(selectName)) {
			item.setSelect();
		} else {
			item.setUnSelect();
		}
		return item;
	}

	@Override
	public Object[] getSections() {
		// Heads are collected in list order without duplicates, so A, A, B, C, C gives [A, B, C].
		// Grouping into sections holds only when the list is sorted by head.
		List<String> heads = new ArrayList<String>();
		for (CityBean city : cityList) {
			if (!heads.contains(city.getHead())) {
				heads.add(city.getHead());
			}
		}
		return heads.toArray();
	}

	@Override
	public int getPositionForSection(int section) {
		Object[] sections = getSections();
		// Returns the first city whose head equals the section, so section 1 above gives position
		// 2, or 0 when nothing matches.
		for (int i = 0; i < cityList.size(); i++) {
			if (cityList.get(i).getHead().equals(sections[section])) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		Object[] sections = getSections();
		// A linear search of the sections for the position's head, after a full rebuild of the
		// sections.
		for (int i = 0; i < sections.length; i++) {
			if (sections[i].equals(getItem(position).getHead())) {
				return i;
			}
		}
		return 0;
	}
}
