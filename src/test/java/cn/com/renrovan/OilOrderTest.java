/*
 * Drives the oil-truck screens through the app's UI, checking what each screen shows and what
 * lands in the Backend tables. Tests seed Backend tables, AppCache and SpUtil preferences before
 * starting an activity, then move through screens with AppTest's shared helpers. The ordering test
 * fills the add-oil form in the order its own checks require: device, then place, then time, then
 * amount, then payment. press feeds a stepper button a full touch pair rather than a click.
 */
package cn.com.renrovan;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;

import backend.Backend;

import cn.com.renrovan.activity.LocationActivity;
import cn.com.renrovan.activity.LoginActivity;
import cn.com.renrovan.activity.MainActivity;
import cn.com.renrovan.activity.fragment.ShareFragment;
import cn.com.renrovan.activity.master.DevListActivity;
import cn.com.renrovan.activity.master.ServerAdressActivity;
import cn.com.renrovan.activity.oil.AddOilActivity;
import cn.com.renrovan.activity.oil.NearStationActivity;
import cn.com.renrovan.activity.oil.PayOilOrderActivity;
import cn.com.renrovan.activity.oil.StationInfoActivity;
import cn.com.renrovan.base.util.SpUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** An owner (机主) finds oil trucks near the service city, orders oil and pays cash on delivery. */
public class OilOrderTest extends AppTest {
	/**
	 * Sends an ACTION_DOWN then an ACTION_UP at (0,0) and idles the looper, so code that listens
	 * to touch events sees one complete press; the ordering test contrasts this with a down
	 * followed by a cancel.
	 */
	private static void press(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		idle();
	}

	@Test
	public void browsesTrucksAndProfileWithoutLogin() {
		MainActivity main = launch();
		NearStationActivity near = open(main, R.id.rl_near, NearStationActivity.class);
		String shown = screen(near);
		assertTrue(shown, shown.contains("您身边有1辆加油车信息") && shown.contains("鄂A*** 沌师傅"));
		// The right tab switches the list so rows can be found by their text; on this list the
		// call icon requires login while the row itself does not.
		click(near, R.id.tv_righttab);
		View row = row(near.findViewById(R.id.listView), "鄂A*** 光师傅");
		click(row.findViewById(R.id.im_call));
		// Tapping the call icon without a session leads to LoginActivity; the same row tapped on
		// its body still opens the station details.
		next(near, LoginActivity.class);
		click(row);
		StationInfoActivity station = next(near, StationInfoActivity.class);
		// The masked plate is followed by two spaces, the load and 吨.
		assertEquals("鄂A***  8吨", text(station, R.id.tv_plate_number));
		// Rating text is a score, 分, then the number of ratings in parentheses.
		assertTrue(text(station, R.id.tv_count).matches("[\\d.]+分 \\(\\d+人评价\\)"));
		open(station, R.id.tv_call, LoginActivity.class);
	}

	@Test
	public void showsTruckWithoutPlateOrRatings() throws Exception {
		// StationInfoActivity takes its station from the "StationInfo" cache entry, so it is
		// cached before the activity starts; this entry has no plate or rating fields, and the
		// expected output falls back to a bare *** and a zero score and count.
		AppCache.addCache("StationInfo", new JSONObject("{\"memberid\":\"1002\",\"nickname\":\"新加油车\",\"car_load\":\"8\"}"));
		StationInfoActivity station = start(StationInfoActivity.class);
		assertEquals("***  8吨", text(station, R.id.tv_plate_number));
		assertEquals("0分 (0人评价)", text(station, R.id.tv_count));
	}

	@Test
	public void pagesTrucksAndSaysWhenTheCityIsNotFound() {
		// Eleven copies of station 2, each with its own id and the same coordinates, so the
		// selected city finds 11 trucks, one more than a first page of 10.
		for (int i = 0; i < 11; i++) {
			JsonObject st = Backend.find("stations", "id", "2").deepCopy();
			st.addProperty("id", "cd" + i);
			st.addProperty("service_lat", "30.6574");
			st.addProperty("service_lon", "104.0659");
			Backend.table("stations").add(st);
		}
		// JYCity holds the selected city as JSON; only its name is given here.
		SpUtil.push("JYCity", "{\"name\":\"成都\"}");
		NearStationActivity near = start(NearStationActivity.class);
		ListView list = near.findViewById(R.id.listView);
		assertEquals("您身边有11辆加油车信息", text(near, R.id.tv_count));
		assertEquals(10, rows(list));
		// Clicking the adapter's last item loads the next page, taking the row count from 10 to
		// 11.
		click(list.getAdapter().getView(list.getCount() - 1, null, list));
		assertEquals(11, rows(list));
		// With JYCity empty there is no city to search, and the screen reports 获取失败 instead of a
		// list.
		SpUtil.push("JYCity", "");
		start(NearStationActivity.class);
		assertEquals("获取失败", toast());
	}

	@Test
	public void cityWithoutTrucksInvitesFriends() {
		// Located where the city has no trucks, the near button shows a toast and swaps the main
		// frame to ShareFragment instead of opening NearStationActivity.
		locate("34.7539,113.6649");
		MainActivity main = login();
		click(main, R.id.rl_near);
		assertEquals("您所在的城市暂时没有加油车,快去邀请加好友吧！", toast());
		assertTrue(main.getFragmentManager().findFragmentById(R.id.frameLayout) instanceof ShareFragment);
	}

	@Test
	public void ordersOilAndPaysCashOnDelivery() {
		MainActivity main = login();
		// Gives the logged-in session a device through MasterOrderTest's helper, so the device
		// list has an SY75 row to pick.
		MasterOrderTest.device(SpUtil.getUserSession());
		NearStationActivity near = open(main, R.id.rl_near, NearStationActivity.class);
		// linghao is set before AddOilActivity opens, so the amount-to-litres figures below are
		// computed with it.
		SpUtil.push("linghao", "6.41");
		AddOilActivity add = open(near, R.id.tv_addoil, AddOilActivity.class);
		// Next is pressed after each choice to show the order the form checks: device, then place,
		// then time.
		click(add, R.id.tv_next);
		assertEquals("请选择加油设备！", toast());
		DevListActivity devs = open(add, R.id.ll_dev, DevListActivity.class);
		click(row(devs.findViewById(R.id.listView), "SY75").findViewById(R.id.ll_dev));
		// Resuming the form after the picker closes makes it show the chosen device.
		resume(add);
		assertTrue(text(add, R.id.tv_dev).contains("SY75"));
		click(add, R.id.tv_next);
		assertEquals("请选择加油地点！", toast());
		ServerAdressActivity address = open(add, R.id.ll_add, ServerAdressActivity.class);
		LocationActivity location = open(address, R.id.ll_auto, LocationActivity.class);
		type(location, R.id.ev_search, "光谷广场");
		click(location, R.id.tv_search);
		ListView places = (ListView) location.findViewById(R.id.listView_place);
		// Picks the first search result; the screens underneath are then resumed in back-stack
		// order, address before form, so the place reaches the form.
		places.performItemClick(places.getChildAt(0), 0, 0);
		idle();
		resume(address);
		resume(add);
		assertTrue(text(add, R.id.tv_add), text(add, R.id.tv_add).contains("光谷广场"));
		click(add, R.id.tv_next);
		assertEquals("请选择加油时间！", toast());
		click(add, R.id.ll_time);
		pick(1 + 2);
		// From the starting amount, one decrement is refused with the 100-10000 range toast, and
		// one increment then shows 150 and 23.62L.
		press(add.findViewById(R.id.im_dec));
		assertEquals("价格必须在100-10000之间", toast());
		press(add.findViewById(R.id.im_add));
		assertEquals("150元", text(add, R.id.tv_payprice));
		assertEquals("23.62L", text(add, R.id.tv_num));
		View more = add.findViewById(R.id.im_add);
		// Down followed by cancel instead of up, then one second of looper time: the amount still
		// moves from 150 to 200, so a cancelled hold keeps the increase made while it lasted.
		more.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		more.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
		later(1000);
		assertEquals("200元", text(add, R.id.tv_payprice));
		// One decrement back to 150, the total the payment screen is expected to show.
		press(add.findViewById(R.id.im_dec));
		PayOilOrderActivity pay = open(add, R.id.tv_next, PayOilOrderActivity.class);
		assertEquals("0#柴油   * 23.62L", text(pay, R.id.tv_paynum));
		assertEquals("合计金额：￥150", text(pay, R.id.tv_real_payment_amount_all));
		// Cash on delivery is chosen; the invoice title and remark typed next are checked in the
		// stored jy_orders row after paying.
		click(pay, R.id.rl_cashpay);
		type(pay, R.id.et_invoice_title, "武汉光谷机械有限公司");
		type(pay, R.id.et_remark, "送到工地东门");
		click(pay, R.id.tv_pay);
		assertTrue(pay.isFinishing());
		JsonObject stored = Backend.find("jy_orders", "memberid", SpUtil.get("memberid"));
		assertEquals("武汉光谷机械有限公司", stored.get("invoice_title").getAsString());
		assertEquals("送到工地东门", stored.get("remark").getAsString());
		// Resuming the main screen refreshes its order list, which should show the new order
		// waiting for a truck at 150元.
		resume(main);
		String orders = screen(main);
		assertTrue(orders, orders.contains("等待加油车接单") && orders.contains("150元"));
	}
}
