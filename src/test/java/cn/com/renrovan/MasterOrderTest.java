/*
 * Covers the owner's order flows. These include finding nearby operators, posting temporary and
 * long-term orders through SubmitOrderActivity, booking one operator directly, and hiring an
 * applicant. They also include listing and cancelling, cash payment with rating, vouchers, and a
 * public operator profile. The static helpers create members, devices and orders, and advance
 * order states through the same backend calls the app makes, so each test starts from a chosen
 * state. DriverTest and MasterDeviceTest reuse order, device and day.
 */
package cn.com.renrovan;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;

import java.io.IOException;

import backend.Backend;
import cn.com.renrovan.activity.ComplaintActivity;
import cn.com.renrovan.activity.HistoryActivity;
import cn.com.renrovan.activity.LoginActivity;
import cn.com.renrovan.activity.MainActivity;
import cn.com.renrovan.activity.driver.DriverInfoActivity;
import cn.com.renrovan.activity.driver.LongOrderInfoActivity;
import cn.com.renrovan.activity.master.DevListActivity;
import cn.com.renrovan.activity.master.MasterOrderInfoActivity;
import cn.com.renrovan.activity.master.NearDriversActivity;
import cn.com.renrovan.activity.master.SubmitOrderActivity;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.beans.OrderInfo;
import cn.com.renrovan.view.WheelView;
import cn.com.renrovan.wxapi.WXPayEntryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The 机主 finds operators, posts hire orders (找代班, 找长期), follows, cancels, pays, rates and complains. */
public class MasterOrderTest extends AppTest {

	/** A verified operator (role 3, which only the server side sets) at the device's position: {memberid, usersession}. */
	private static String[] driver(String name) {
		// otherUser returns the new member's session. The member record is then edited so that
		// only the backend holds the role, approval, name, position and drive_age.
		String phone = newPhone(), session = otherUser(phone);
		JsonObject m = Backend.find("members", "phone", phone);
		for (String[] kv : new String[][]{{"role", "3"}, {"approval", "2"}, {"name", name}, {"lat", "30.5057"}, {"lon", "114.3977"}, {"drive_age", "6"}})
			m.addProperty(kv[0], kv[1]);
		// Returns {memberid, usersession} in that order; callers index them as [0] and [1].
		return new String[]{m.get("memberid").getAsString(), session};
	}

	/** A machine of the member, saved as AddDevActivity saves it. */
	static String device(String session) {
		// Returns the dev_id of the created device from the reply, or an empty string if it is
		// absent.
		return call("createDbDevices", "usersession", session, "dev_photo", "", "dev_category", "1", "dev_brand", "11",
				"dev_model", "SY75", "dev_size", "1", "remark", "", "dev_id", "").optString("dev_id");
	}

	/** A hire order posted as the order form posts it: temporary ("5", 8 hours, 10 元 tip) or long-term ("6", 6000 a month), starting days from now at 08:00. */
	static String order(String session, String type, int days, String place, String lat, String lon) {
		// Fields that do not apply to the chosen type are sent as empty strings. List fields are
		// JSON arrays inside strings; for example, day(1) gives a start of ["<tomorrow's date>
		// 08:00"].
		boolean temp = type.equals("5");
		return call("createDbOrder", "usersession", session, "order_source", "1", "order_type", type, "dev_id", device(session), "db_position", place,
				"lat", lat, "lon", lon, "work_content", "挖土方", "db_start_time", "[\"" + day(days) + " 08:00\"]", "db_hours", temp ? "[\"8\"]" : "",
				"db_week_time", temp ? "[\"周一\"]" : "", "db_days", temp ? "" : "[\"90\"]", "tip_amount", temp ? "10" : "",
				"wait_payment_amount", temp ? "" : "6000").optString("order_num");
	}

	/** A temporary order for today at 光谷广场. */
	private static String order(String session) {
		return order(session, "5", 0, "光谷广场", "30.5057", "114.3977");
	}

	static String day(int days) {
		// Shifts the current time by whole days of 86400000 ms, multiplied as a long so large
		// counts cannot overflow int. It keeps the first ten characters, the yyyy-MM-dd date; for
		// example, -7 gives the date a week ago.
		return Backend.time(System.currentTimeMillis() + days * 86400000L).substring(0, 10);
	}

	/** The operator takes the order, arrives at the site and, given a wage, finishes the work. */
	private static void work(String[] driver, String num, String wage) {
		// The owner's memberid is read from the order record, because the state call below sends
		// it.
		String master = Backend.find("orders", "order_num", num).get("memberid").getAsString();
		// Both the grab and the move to state 2 must report result "1"; the role "3" marks the
		// call as the operator's.
		assertEquals("1", call("grabDbOrder", "usersession", driver[1], "memberid", driver[0], "order_num", num).optString("result"));
		assertEquals("1", call("setDbOrderState", "usersession", driver[1], "memberid", master, "role", "3", "order_num", num, "order_state", "2").optString("result"));
		// A null wage stops before completion, leaving the order at the site.
		if (wage != null)
			call("setDbOrderComplete", "usersession", driver[1], "memberid", driver[0], "master_memberid", master, "order_num", num, "real_payment_amount", wage);
	}

	/** The order screen as a notice opens it: with the order number only. */
	private static MasterOrderInfoActivity detail(String num) {
		OrderInfo o = new OrderInfo();
		o.setOrder_num(num);
		// Only order_num is set in the OrderInfo extra, so the screen has to load the rest of the
		// order itself.
		return start(MasterOrderInfoActivity.class, new Intent(DTApplication.getAppContext(), MasterOrderInfoActivity.class).putExtra("mOrderInfo", o));
	}

	/** Picks on the order form the first device, tomorrow (the wheel's second day) and the address used before. */
	private static void fill(SubmitOrderActivity form) {
		click(row(open(form, R.id.ll_dev, DevListActivity.class).findViewById(R.id.listView), 0).findViewById(R.id.ll_dev));
		// Resuming lets the form pick up the device chosen in DevListActivity.
		resume(form);
		click(form, R.id.ll_time);
		pick(1 + 2);
		address(form);
	}

	@Test
	public void postsTemporaryOrder() {
		MainActivity main = login();
		locate(null);
		device(SpUtil.get("session"));
		driver("鲍建军");
		NearDriversActivity near = open(main, R.id.rl_driver, NearDriversActivity.class);
		// driver() placed at least one operator here, so the count must be one or more; a failure
		// shows the actual text.
		assertTrue(text(near, R.id.tv_count), text(near, R.id.tv_count).matches("您身边有[1-9]\\d*位机手"));
		// The list names operators by surname followed by 师傅, so the row is found by that form of
		// the name.
		row(near.findViewById(R.id.listView), "鲍师傅");
		SubmitOrderActivity form = open(near, R.id.tv_temp, SubmitOrderActivity.class);
		// Both publishing and time picking require a device first.
		click(form, R.id.tv_publish);
		assertEquals("请选择服务设备！", toast());
		click(form, R.id.ll_time);
		assertEquals("请先选择服务设备", toast());
		fill(form);
		type(form, R.id.et_content, "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十多出来");
		// The field keeps at most 50 characters of the longer typed text.
		assertEquals(50, text(form, R.id.et_content).length());
		ViewGroup tips = form.findViewById(R.id.rl_tipbox);
		// A second tap on the selected tip asks whether to drop it. Answering no keeps the 10 元
		// tip, which the order later shows.
		click(tips.getChildAt(0));
		click(tips.getChildAt(0));
		assertTrue(screen(dialog()).contains("是否取消小费?"));
		click(dialog().findViewById(R.id.loginoffno));
		// tv_continue adds another day. Picking the day already chosen is refused, and the first
		// entry of the time list is then reopened and set to a later day.
		click(form, R.id.tv_continue);
		ok();
		pick(1 + 2);
		assertEquals("当日已有订单！", toast());
		click(((ViewGroup) form.findViewById(R.id.ll_timelist)).getChildAt(0));
		pick(2 + 2);
		click(form, R.id.tv_publish);
		assertEquals("订单提交成功", toast());
		MasterOrderInfoActivity info = next(form, MasterOrderInfoActivity.class);
		assertEquals("订单状态:受理中", text(info, R.id.tv_state));
		assertTrue(screen(info), screen(info).contains("小费:10元"));
		// The start is tomorrow at a whole hour.
		assertTrue(text(info, R.id.tv_time), text(info, R.id.tv_time).matches("服务时间:" + day(1) + " \\d\\d:00"));
		assertTrue(text(info, R.id.tv_hour), text(info, R.id.tv_hour).matches("服务时长:\\d+小时"));

		form = start(SubmitOrderActivity.class, new Intent(main, SubmitOrderActivity.class).putExtra("type", "temp"));
		fill(form);
		// A second form for tomorrow is refused, because this owner already has an order on that
		// day.
		assertEquals("当日已有订单不能重复预约！", toast());

		click(main, R.id.ll_order);
		click(main, R.id.tv_righttab);
		later(600);
		View list = main.findViewById(R.id.listView);
		// Three rows: the multi-day order's summary row (共2天) plus one row each for tomorrow and
		// the day after.
		assertEquals(3, rows(list));
		assertTrue(screen(row(list, 0)).contains("起,共2天"));
		for (int i = 1; i <= 2; i++)
			assertTrue(screen(row(list, i)), screen(row(list, i)).contains(day(i).substring(5).replace("-", "月") + "日"));
	}

	@Test
	public void booksDriverDirectly() {
		MainActivity main = login();
		locate(null);
		device(SpUtil.get("session"));
		String[] booked = driver("柏志强"), other = driver("邝国栋");
		NearDriversActivity near = open(main, R.id.rl_driver, NearDriversActivity.class);
		click(row(near.findViewById(R.id.listView), "柏师傅"));
		SubmitOrderActivity form = open(next(near, DriverInfoActivity.class), R.id.tv_temp, SubmitOrderActivity.class);
		fill(form);
		click(form, R.id.tv_publish);
		assertEquals("订单提交成功", toast());
		String num = Backend.find("orders", "memberid", SpUtil.get("memberid")).get("order_num").getAsString();
		// Booking from one operator's profile notifies only that operator, and the backend refuses
		// grabs of the order by any other operator.
		assertEquals(1, Backend.where("notices", "memberid", booked[0]).size());
		assertTrue(Backend.where("notices", "memberid", other[0]).isEmpty());
		JSONObject refused = call("grabDbOrder", "usersession", other[1], "memberid", other[0], "order_num", num);
		assertEquals("0", refused.optString("result"));
		assertEquals("此订单为机主直约订单，您不能抢单！", refused.optString("message"));
		assertEquals("1", call("grabDbOrder", "usersession", booked[1], "memberid", booked[0], "order_num", num).optString("result"));
	}

	@Test
	public void postsLongOrderAndHires() {
		MainActivity main = login();
		locate(null);
		device(SpUtil.get("session"));
		String[] driver = driver("龚长远");
		NearDriversActivity near = open(main, R.id.rl_driver, NearDriversActivity.class);
		SubmitOrderActivity form = open(near, R.id.tv_long, SubmitOrderActivity.class);
		click(row(open(form, R.id.ll_dev, DevListActivity.class).findViewById(R.id.listView), 0).findViewById(R.id.ll_dev));
		resume(form);
		click(form, R.id.tv_recruit);
		assertEquals("请选择服务时间！", toast());
		fill(form);
		click(form, R.id.ll_time);
		ViewGroup wheels = dialog().findViewById(R.id.ll_content);
		WheelView month = (WheelView) wheels.getChildAt(0), day = (WheelView) wheels.getChildAt(1);
		// Switching the month to the fourth entry and back to the third must leave the day wheel's
		// third label unchanged.
		String first = text(day.mAdapter.getView(2, null, day), R.id.text);
		month.mAdapter.getView(3, null, month).performClick();
		month.mAdapter.getView(2, null, month).performClick();
		assertEquals(first, text(day.mAdapter.getView(2, null, day), R.id.text));
		WheelView.Adapter days = day.mAdapter;
		long t = SystemClock.uptimeMillis();
		// A drag of the month wheel keeps the same day adapter while the finger moves. The adapter
		// is only replaced on ACTION_UP.
		month.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 150, 0));
		month.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 10, 100, 0));
		assertSame(days, day.mAdapter);
		month.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, 10, 100, 0));
		assertNotSame(days, day.mAdapter);
		click(dialog().findViewById(R.id.tv_cancel));
		click(form, R.id.tv_recruit);
		// Payment checks come in order: empty input first, then the 4000 monthly minimum, which
		// 3000 fails.
		assertEquals("请输入正确的薪酬！", toast());
		type(form, R.id.et_payment, "3000");
		click(form, R.id.tv_recruit);
		assertEquals("月薪最低4000！", toast());
		type(form, R.id.et_payment, "6000");
		click(form, R.id.tv_recruit);
		// Closing the agreement dialog posts no order.
		click(dialog().findViewById(R.id.im_close));
		assertTrue(Backend.where("orders", "memberid", SpUtil.get("memberid")).isEmpty());
		// The createDbOrder handler is swapped for one that throws IOException and is restored in
		// finally, so later calls reach the real handler.
		Backend.Handler create = Backend.api("createDbOrder", r -> { throw new IOException("busy"); });
		try {
			click(form, R.id.tv_recruit);
			click(dialog().findViewById(R.id.tv_agree));
		} finally {
			Backend.api("createDbOrder", create);
		}
		// After the failed request the recruit button must be clickable again.
		assertTrue(form.findViewById(R.id.tv_recruit).isClickable());
		click(form, R.id.tv_recruit);
		click(dialog().findViewById(R.id.tv_agree));
		assertEquals("订单提交成功", toast());
		MasterOrderInfoActivity info = next(form, MasterOrderInfoActivity.class);
		// A new long-term order waits on interviews, so its button offers 面试机手.
		assertEquals("面试机手", text(info, R.id.tv_next));

		String num = Backend.find("orders", "memberid", SpUtil.get("memberid")).get("order_num").getAsString();
		assertEquals("报名成功", call("grabLongOrder", "usersession", driver[1], "memberid", driver[0], "order_num", num).optString("message"));
		NearDriversActivity interview = open(info, R.id.tv_next, NearDriversActivity.class);
		assertEquals("应聘机手", text(interview, R.id.tv_title));
		// The only applicant is row 0, and passing them finishes the interview screen.
		click(row(interview.findViewById(R.id.listView), 0).findViewById(R.id.tv_pass));
		assertEquals("面试通过！", toast());
		assertTrue(interview.isFinishing());

		// State 2 and then a single-stage payment record of 6000 put the order in service with one
		// unpaid stage.
		call("setDbOrderState", "usersession", driver[1], "memberid", SpUtil.get("memberid"), "role", "3", "order_num", num, "order_state", "2");
		call("createOrderPayments", "usersession", driver[1], "memberid", driver[0], "order_num", "[\"" + num + "\"]", "pay_amount", "6000", "role", "3",
				"db_start_time", "2030-01-01", "db_end_time", "2030-01-31", "db_real_hours", "31", "pay_stages", "1");
		info = detail(num);
		assertEquals("订单状态:进行服务", text(info, R.id.tv_state));
		assertEquals("阶段一(未支付)：6000元", text(info, R.id.tv_info));
		HistoryActivity stages = open(info, R.id.ll_longorder, HistoryActivity.class);
		click(row(stages.findViewById(R.id.listView), "阶段一"));
		LongOrderInfoActivity stage = next(stages, LongOrderInfoActivity.class);
		assertEquals("阶段一", text(stage, R.id.tv_title));
		assertEquals("阶段工资：6000元", text(stage, R.id.tv_money));

		// In service, the cancel button becomes 投诉.
		assertEquals("投诉", text(info, R.id.tv_cancel));
		ComplaintActivity complaint = open(info, R.id.tv_cancel, ComplaintActivity.class);
		click(complaint, R.id.tv_submit);
		assertEquals("请填写投诉内容!", toast());
		// rl_3 chooses a complaint reason, which the submit requires.
		click(complaint, R.id.rl_3);
		click(complaint, R.id.tv_submit);
		assertEquals("投诉成功！", toast());
		assertTrue(complaint.isFinishing());
	}

	@Test
	public void listsAndCancelsOrders() {
		MainActivity main = login();
		String num = order(SpUtil.get("session"));
		click(main, R.id.ll_order);
		click(main, R.id.tv_righttab);
		// The left tab is locked while the right tab's list loads, and is tappable again after
		// 1000 ms.
		assertFalse(main.findViewById(R.id.tv_lefttab).isClickable());
		later(1000);
		assertTrue(main.findViewById(R.id.tv_lefttab).isClickable());
		click(row(main.findViewById(R.id.listView), "光谷广场"));
		MasterOrderInfoActivity info = next(main, MasterOrderInfoActivity.class);
		assertEquals("订单状态:受理中", text(info, R.id.tv_state));
		click(info, R.id.tv_cancel);
		// Cancelling warns that renewals of this order are cancelled along with it.
		assertTrue(screen(dialog()).contains("若此单为续单则会取消全部订单"));
		ok();
		assertEquals("提交成功", toast());
		assertEquals("订单状态:已取消", text(info, R.id.tv_state));
		assertEquals("-1", Backend.find("orders", "order_num", num).get("order_state").getAsString());

		// The history screen lists the cancelled order.
		HistoryActivity history = open(main, R.id.tv_history, HistoryActivity.class);
		assertEquals("历史订单", text(history, R.id.tv_title));
		assertTrue(screen(history).contains("订单已取消"));
	}

	@Test
	public void paysCashAndRates() {
		login();
		String[] driver = driver("聂成");
		String num = order(SpUtil.get("session"));
		work(driver, num, "500");
		MasterOrderInfoActivity info = detail(num);
		assertEquals("订单状态:待支付", text(info, R.id.tv_state));
		// ￥510 is the 500 wage plus the 10 元 tip.
		assertEquals("立即支付 ￥510", text(info, R.id.tv_next));
		// Starting the payment result screen with a failing error code shows a failure toast and
		// leaves the order unpaid.
		start(WXPayEntryActivity.class, new Intent(info, WXPayEntryActivity.class).putExtra("_wxapi_baseresp_errcode", -2));
		assertEquals("微信支付失败！", toast());

		// Choosing cash and paying moves the order to 待评价.
		click(info, R.id.rl_cashpay);
		click(info, R.id.tv_next);
		assertEquals("现金支付成功！", toast());
		assertEquals("订单状态:待评价", text(info, R.id.tv_state));
		click(info, R.id.im_share);
		// The share button shows a red-packet dialog.
		assertTrue(screen(dialog()).contains("恭喜获得10元红包"));
		click(dialog().findViewById(R.id.im_close));

		// Rating checks come in order: no stars first, then no text. After a valid submit the
		// comment field is disabled.
		click(info, R.id.tv_next);
		assertEquals("请轻按星形打分!", toast());
		((RatingBar) info.findViewById(R.id.rb_coment)).setRating(4);
		click(info, R.id.tv_next);
		assertEquals("请输入评论内容!", toast());
		type(info, R.id.comment_content, "准时到场，活干得漂亮");
		click(info, R.id.tv_next);
		assertEquals("提交成功", toast());
		assertEquals("订单状态:已评价", text(info, R.id.tv_state));
		assertFalse(info.findViewById(R.id.comment_content).isEnabled());
	}

	@Test
	public void showsVoucherOnReturn() {
		login();
		// friendPassesReview runs before the order so that the voucher list has an entry.
		MineTest.friendPassesReview();
		String num = order(SpUtil.get("session"));
		work(driver("詹国强"), num, "500");
		MasterOrderInfoActivity info = detail(num);
		click(row(open(info, R.id.rl_voucher, HistoryActivity.class).findViewById(R.id.listView), 0));
		resume(info);
		// Choosing the voucher on return takes 50 off 510, giving 460.0; both amounts now show a
		// decimal.
		assertEquals("-￥50.0", text(info, R.id.tv_voucher));
		assertEquals("立即支付 ￥460.0", text(info, R.id.tv_next));
	}

	@Test
	public void nearDriversWithoutCityStopLoading() {
		MainActivity main = launch();
		// With JYCity empty, the screen must not leave its loading dialog showing.
		SpUtil.push("JYCity", "");
		open(main, R.id.rl_driver, NearDriversActivity.class);
		assertFalse(dialog().isShowing());
	}

	@Test
	public void showsDriverProfile() {
		String master = otherUser(newPhone());
		String[] driver = driver("荀卫东");
		String num = order(master);
		work(driver, num, "300");
		String me = Backend.find("members", "token", master).get("memberid").getAsString();
		// The order is paid in cash at 310 (300 wage plus 10 tip) and then moved to state 5 with a
		// score and comment. The profile therefore has one completed order and one review.
		call("cashPayOrder", "usersession", master, "memberid", driver[0], "order_num", "[\"" + num + "\"]", "real_amount", "310");
		call("setDbOrderState", "usersession", master, "memberid", me, "role", "2", "order_num", num, "order_state", "5", "score", "5", "comment_content", "技术好", "c_type", "3");

		MainActivity main = launch();
		locate(null);
		NearDriversActivity near = open(main, R.id.rl_driver, NearDriversActivity.class);
		// The app is not logged in, so tv_temp sends the user to login.
		open(near, R.id.tv_temp, LoginActivity.class);
		click(row(near.findViewById(R.id.listView), "荀师傅"));
		DriverInfoActivity profile = next(near, DriverInfoActivity.class);
		assertEquals("荀师傅个人主页", text(profile, R.id.tv_title));
		// The profile's first order row shows 已满.
		assertEquals("已满", text(row(profile.findViewById(R.id.lv_order), 0), R.id.tv_state));
		open(profile, R.id.tv_call, LoginActivity.class);
		click(profile, R.id.tv_comment);
		String shown = screen(profile);
		// The comment tab shows a count of 1 and the comment text.
		assertTrue(shown, shown.contains("全部评价\n1") && shown.contains("技术好"));
	}
}
