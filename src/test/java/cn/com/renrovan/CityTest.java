/*
 * Robolectric tests for the service city and the home address. MainActivity's tv_city opens
 * LocationActivity, whose tv_city opens SelectCityActivity. The chosen city is saved under JYCity,
 * and the stored linghao value changes only after main resumes. On the map screen, searching,
 * tapping a row or panning the camera fills the place list, and a tapped place is written into
 * AppCache's store as the local address and coordinates.
 */
package cn.com.renrovan;

import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import cn.com.renrovan.activity.LocationActivity;
import cn.com.renrovan.activity.MainActivity;
import cn.com.renrovan.activity.oil.SelectCityActivity;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.beans.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Change the service city, change the home address on the map. */
public class CityTest extends AppTest {
	private static String place(ListView list, int i) {
		// Each row of the place list is a Data bean whose title is the place name.
		return ((Data) list.getItemAtPosition(i)).title;
	}

	@Test
	public void changesServiceCity() {
		MainActivity main = launch();
		assertEquals("6.35", SpUtil.get("linghao"));
		LocationActivity map = open(main, R.id.tv_city, LocationActivity.class);
		assertEquals("武汉", text(map, R.id.tv_city));
		SelectCityActivity pick = open(map, R.id.tv_city, SelectCityActivity.class);
		click(pick, R.id.tv_back);
		// Backing out keeps 武汉 as the city.
		assertTrue(pick.isFinishing() && SpUtil.get("JYCity").contains("武汉"));
		pick = open(map, R.id.tv_city, SelectCityActivity.class);
		ListView cities = pick.findViewById(R.id.all_city_listview);
		assertEquals(1 + 5, cities.getCount());
		type(pick, R.id.city_search_edittext, "长");
		// Typing 长 narrows the list to the single 长沙 match.
		assertEquals(1 + 1, cities.getCount());
		shadowOf(cities).performItemClick(1);
		assertTrue(pick.isFinishing() && SpUtil.get("JYCity").contains("长沙"));
		click(map, R.id.tv_close);
		resume(main);
		// linghao is read again for 长沙 once main resumes.
		assertEquals("6.41", SpUtil.get("linghao"));
	}

	@Test
	public void fetchesCityListNotStoredYet() {
		// An empty citylist forces a fetch. Offline, the screen shows 获取失败 and finishes; online,
		// the list loads.
		SpUtil.push("citylist", "");
		SelectCityActivity failed = offline(() -> start(SelectCityActivity.class));
		assertEquals("获取失败", toast());
		assertTrue(failed.isFinishing());
		SelectCityActivity pick = start(SelectCityActivity.class);
		assertEquals(1 + 5, ((ListView) pick.findViewById(R.id.all_city_listview)).getCount());
	}

	@Test
	public void changesHomeAddressOnTheMap() {
		MainActivity main = launch();
		LocationActivity map = open(main, R.id.tv_city, LocationActivity.class);
		ListView places = map.findViewById(R.id.listView_place);
		assertEquals("光谷广场", place(places, 0));
		// A query of only spaces is ignored and the list stays as it was.
		type(map, R.id.ev_search, "  ");
		click(map, R.id.tv_search);
		assertEquals("光谷广场", place(places, 0));
		type(map, R.id.ev_search, "江滩");
		click(map, R.id.tv_search);
		assertEquals("汉口江滩", place(places, 0));
		// The view for the last row, built straight from the adapter, shows 没有数据 when clicked.
		click(places.getAdapter().getView(places.getCount() - 1, null, places));
		assertEquals("没有数据", toast());
		shadowOf(places).performItemClick(0);
		assertTrue(map.isFinishing());
		resume(main);
		assertEquals("沿江大道汉口江滩", text(main, R.id.tv_city));
		// Picking a place finishes the map screen and stores its latitude in AppCache's store.
		assertEquals("30.5883", AppCache.getAppStore().lat);
	}

	@Test
	public void mapStoresTheTappedPlaceAndKeepsThePan() throws Exception {
		MainActivity main = launch();
		locate(null);
		((AMapLocation) AppCache.getCache("AMapLocation")).getExtras().remove("desc");
		LocationActivity map = open(main, R.id.tv_city, LocationActivity.class);
		assertTrue(ShadowToast.showedToast("对不起，查询不到您的信息"));
		ListView places = map.findViewById(R.id.listView_place);
		type(map, R.id.ev_search, "广场");
		click(map, R.id.tv_search);
		assertEquals("五一广场", place(places, 1));
		shadowOf(places).performItemClick(1);
		assertEquals("湖南省长沙市芙蓉区五一大道五一广场", AppCache.getAppStore().local);
		assertEquals("28.1962,112.977", AppCache.getAppStore().lat + "," + AppCache.getAppStore().lon);

		map = open(main, R.id.tv_city, LocationActivity.class);
		AMap amap = ((MapView) map.findViewById(R.id.map)).getMap();
		// Panning the camera reloads the nearby places. Reading AMap's target field through
		// reflection checks that the pan was kept and not reset.
		amap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(30.6067, 114.4246)));
		idle();
		assertEquals("武汉火车站", place((ListView) map.findViewById(R.id.listView_place), 0));
		Field centre = AMap.class.getDeclaredField("target");
		centre.setAccessible(true);
		assertEquals(30.6067, ((LatLng) centre.get(amap)).latitude, 0);
	}
}
