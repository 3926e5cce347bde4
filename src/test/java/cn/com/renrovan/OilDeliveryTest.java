/*
 * Covers oil orders from both sides: owners create and pay orders through the API, trucks grab and
 * advance them on screen or through the API, and owners rate them. paidOrder and delivered script
 * the other party's steps by calling the backend with a given session, so each test drives only
 * the screens of the one user it logged in. push replays the newest stored notice for a member as
 * a JPush broadcast and then waits for the app's single-thread executor. That lets tests check
 * what was announced aloud through the speech synthesizer's SPOKEN record. Each place has a fresh
 * phone number appended, so its row can be found by text among orders left by other tests.
 */
package cn.com.renrovan;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.iflytek.cloud.SpeechSynthesizer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.concurrent.ExecutorService;

import backend.Backend;
import cn.com.renrovan.activity.HistoryActivity;
import cn.com.renrovan.activity.MainActivity;
import cn.com.renrovan.activity.fragment.GrabOilOrderFragment;
import cn.com.renrovan.activity.fragment.OrderFragment;
import cn.com.renrovan.activity.oil.GrabOilOrderActivity;
import cn.com.renrovan.activity.oil.MerchantInfoActivity;
import cn.com.renrovan.activity.oil.OilCommentActivity;
import cn.com.renrovan.activity.oil.OilOrderInfoActivity;
import cn.com.renrovan.base.service.MainService;
import cn.com.renrovan.base.util.SpUtil;
import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Oil trucks (加油车, role 4) grab and deliver the owners' oil orders, are alerted to new ones, and are rated. */
public class OilDeliveryTest extends AppTest {
	/**
	 * Phones of the trucks that act as the logged-in or delivering truck in the tests below.
	 */
	private static final String GUANGGU = "13900000001", ZHUANKOU = "13900000002", WUYI = "13900000003";

	/** An owner orders oil at a place and pays cash on delivery; returns the order number. */
	private static String paidOrder(String session, String place, String amount, String lat, String lon) {
		// The litre figure shown later is the amount divided by the price of 6.35, so 300 gives
		// 47.24 after rounding.
		String num = call("createJyOrder", "usersession", session, "payment_amount", amount, "payment_price", "6.35", "dev_id", "1", "oil_no", "1",
				"jy_start_time", "2030-01-01 09:00:00", "jy_position", place, "lat", lat, "lon", lon).optString("order_num");
		// Payment must report result 1, or the later steps would start from an unpaid order.
		assertEquals("1", call("createJyOrderPayments", "usersession", session, "order_num", num, "pay_type", "1").optString("result"));
		return num;
	}

	/** A truck, on its driver's phone, grabs the order and delivers it. */
	private static void delivered(String truckPhone, String num) {
		String truck = otherUser(truckPhone);
		// State 3 is the truck heading to the site and state 4 is completion, the same two steps
		// the on-screen action button takes in truckGrabsAndDeliversOrder; the call for state 4
		// must succeed.
		call("grabJyOrder", "usersession", truck, "order_num", num);
		call("setJyOrderState", "usersession", truck, "order_num", num, "order_state", "3");
		assertEquals("1", call("setJyOrderState", "usersession", truck, "order_num", num, "order_state", "4").optString("result"));
	}

	/** The list of a tab page of the main screen. */
	private static View list(Fragment page) {
		// This works only once the page's view exists, that is, after the main screen has shown
		// the page.
		return page.getView().findViewById(R.id.listView);
	}

	@Test
	public void truckGrabsAndDeliversOrder() {
		String place = "光谷广场" + newPhone();
		paidOrder(otherUser(newPhone()), place, "300", "30.5057", "114.3977");
		MainActivity main = login(GUANGGU);
		// The row lists the amount, fuel and litres, and offers grabbing.
		View row = row(list(GrabOilOrderFragment.getInstance()), place);
		assertTrue(screen(row).contains("￥300 0#柴油* 47.24L") && screen(row).contains("抢单"));
		click(row);
		GrabOilOrderActivity grab = next(main, GrabOilOrderActivity.class);
		assertEquals("已支付", text(grab, R.id.tv_paystate));
		click(grab, R.id.tv_grand);
		ok();
		assertEquals("抢单成功！", toast());
		// A successful grab closes the grab screen, and the order then sits on the order tab.
		assertTrue(grab.isFinishing());
		resume(main);
		click(row(list(OrderFragment.getInstance()), place));
		OilOrderInfoActivity info = next(main, OilOrderInfoActivity.class);
		assertEquals("加油车已接单", text(info, R.id.tv_state));
		// Each action tap asks for confirmation; the first moves the order to heading-to-site, the
		// second to completed, after which the button is hidden.
		click(info, R.id.tv_action);
		ok();
		assertEquals("提交成功", toast());
		assertEquals("加油车正在赶往目的地", text(info, R.id.tv_state));
		assertEquals("完成加油", text(info, R.id.tv_action));
		click(info, R.id.tv_action);
		ok();
		assertEquals("订单已完成", text(info, R.id.tv_state));
		assertEquals(View.GONE, info.findViewById(R.id.tv_action).getVisibility());
	}

	@Test
	public void failedLoadMoreIsAskedForAgain() {
		String owner = otherUser(newPhone()), first = "光谷广场" + newPhone();
		paidOrder(owner, first, "300", "30.5057", "114.3977");
		// Eleven orders from one owner; the first one created is expected to appear only after
		// another page is loaded.
		for (int i = 0; i < 10; i++) paidOrder(owner, "光谷广场" + newPhone(), "300", "30.5057", "114.3977");
		login(GUANGGU);
		View list = list(GrabOilOrderFragment.getInstance());
		ListAdapter a = ((ListView) list).getAdapter();
		// The adapter's last item is the load-more entry, and its view is built directly from the
		// adapter.
		View more = a.getView(a.getCount() - 1, null, (ViewGroup) list);
		// The offline tap fails; the second tap, made online, must still send the request and
		// bring in the first order.
		offline(() -> click(more));
		click(more);
		row(list, first);
	}

	/** JPush delivers the server's latest notice to this truck as a push of its type. */
	private static void push(String memberid) throws Exception {
		List<JsonObject> notices = Backend.where("notices", "memberid", memberid);
		// Only the newest notice is replayed, which is the one written for the order just paid.
		JsonObject n = notices.get(notices.size() - 1);
		DTApplication.getAppContext().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED)
				.putExtra(JPushInterface.EXTRA_EXTRA, Backend.obj("type", n.get("type"), "data", n.get("data")).toString()));
		idle();
		((ExecutorService) DTApplication.getInstance().SingleThreadExecutor).submit(() -> { }).get();
	}

	@Test
	public void newOrderIsAnnouncedAloudUnlessVoiceIsOff() throws Exception {
		MainActivity main = login(GUANGGU);
		locate(null);
		String owner = otherUser(newPhone()), place = "光谷广场" + newPhone();
		paidOrder(owner, place, "300", "30.5057", "114.3977");
		push("1001");
		// With the truck's screen open, the announcement includes the litres.
		assertTrue(SpeechSynthesizer.SPOKEN.contains("您好，" + place + "有机主需要加零号柴油300元，47.24L，快来看一看吧"));
		assertTrue(screen(main).contains(place));
		// The voice toggle silences later announcements, while new orders still reach the screen.
		click(main.findViewById(R.id.im_voice));
		assertEquals("已关闭语音报单", toast());
		String quiet = "光谷广场" + newPhone();
		paidOrder(owner, quiet, "500", "30.5057", "114.3977");
		push("1001");
		assertTrue(screen(main).contains(quiet));
		assertFalse(SpeechSynthesizer.SPOKEN.toString().contains(quiet));
		click(main.findViewById(R.id.im_voice));
		assertEquals("已开启语音报单", toast());
		// Turning voice back on leaves the stored voice setting empty.
		assertEquals("", SpUtil.get("voice"));
	}

	/** How often a text naming the place was spoken. */
	private static long spoken(String place) {
		return SpeechSynthesizer.SPOKEN.stream().filter(s -> s.contains(place)).count();
	}

	@Test
	public void serviceAnnouncesBeforeThePriceIsKnownAndNotAfterItStops() throws Exception {
		// Role 4 is stored before the service is created, and no activity is running in this test.
		SpUtil.push("role", "4");
		ServiceController<MainService> service = Robolectric.buildService(MainService.class).create();
		String owner = otherUser(newPhone()), first = "光谷广场" + newPhone(), second = "光谷广场" + newPhone();
		paidOrder(owner, first, "300", "30.5057", "114.3977");
		push("1001");
		// Without a screen open, the announcement leaves out the litres.
		assertTrue(SpeechSynthesizer.SPOKEN.contains("您好，" + first + "有机主需要加零号柴油300元，快来看一看吧"));
		service.destroy();
		paidOrder(owner, second, "300", "30.5057", "114.3977");
		push("1001");
		// After the service is destroyed, the second order must be announced once fewer than the
		// first: the single announcement the service made.
		assertEquals(spoken(first) - 1, spoken(second));
	}

	@Test
	public void ownerRatesDeliveredOrder() {
		MainActivity main = login();
		String place = "沌口工地" + newPhone(), num = paidOrder(SpUtil.getUserSession(), place, "200", "30.4826", "114.159");
		delivered(ZHUANKOU, num);
		click(main, R.id.ll_order);
		View row = row(list(OrderFragment.getInstance()), place);
		// The finished order offers rating on the owner's order list.
		assertTrue(screen(row), screen(row).contains("订单已完成") && screen(row).contains("立即评价"));
		click(row);
		OilOrderInfoActivity info = next(main, OilOrderInfoActivity.class);
		assertEquals("沌口加油车 鄂A10002", text(info, R.id.tv_infoname));
		assertEquals(View.VISIBLE, info.findViewById(R.id.tv_complaint).getVisibility());
		// On a delivered order, the action button opens the rating screen.
		OilCommentActivity comment = open(info, R.id.tv_action, OilCommentActivity.class);
		click(comment, R.id.tv_submit);
		// An empty comment is refused.
		assertEquals("请输入评价内容！", toast());
		type(comment, R.id.et_content, "送油准时");
		click(comment, R.id.tv_submit);
		assertEquals("提交成功!", toast());
		assertTrue(comment.isFinishing());
		resume(main);
		String history = screen(open(main, R.id.tv_history, HistoryActivity.class));
		// The rated order then shows as rated in the history list.
		assertTrue(history, history.contains(place) && history.contains("订单已评价"));
	}

	@Test
	public void truckEditsProfileAndReadsReviews() {
		String owner = otherUser(newPhone()), num = paidOrder(owner, "五一广场", "100", "28.1962", "112.977");
		delivered(WUYI, num);
		// An oil score of 5 and a service score of 4 give the average of 4.5 with one reviewer
		// that the profile shows.
		call("commentJyOrder", "usersession", owner, "order_num", num, "target_memberid", "1003", "comment_content", "油足量",
				"oil_score", "5", "service_score", "4", "c_type", "4", "role", "2");
		MainActivity main = login(WUYI);
		MerchantInfoActivity profile = open(main, R.id.tv_dev, MerchantInfoActivity.class);
		assertEquals("湘A10003", text(profile, R.id.et_plate_number));
		// An empty nickname blocks saving.
		type(profile, R.id.et_nickname, "");
		click(profile, R.id.tv_save);
		assertEquals("昵称不能为空！", toast());
		type(profile, R.id.et_nickname, "五一快送");
		type(profile, R.id.et_driver, "赵强");
		click(profile, R.id.tv_save);
		assertEquals("保存成功！", toast());
		// Saving writes the driver name into the cached station info JSON.
		assertTrue(SpUtil.get("stationinfo").contains("\"driver_name\":\"赵强\""));
		assertEquals("4.5分 (1人评价)", text(profile, R.id.tv_count));
		click(profile, R.id.tv_comment);
		// The comment tab shows the owner's text.
		assertTrue(screen(profile).contains("油足量"));
	}
}
