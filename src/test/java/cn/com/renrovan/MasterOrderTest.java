package cn.com.renrovan;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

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
import cn.com.renrovan.activity.master.ServerAdressActivity;
import cn.com.renrovan.activity.master.SubmitOrderActivity;
import cn.com.renrovan.base.service.MainService;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.beans.OrderInfo;
import cn.com.renrovan.wxapi.WXPayEntryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The 机主 finds operators, posts hire orders (找代班, 找长期), follows, cancels, pays, rates and complains. */
public class MasterOrderTest extends AppTest {

	/** A verified operator (role 3, which only the server side sets) at the device's position: {memberid, usersession}. */
	static String[] driver(String name) {
		String phone = newPhone(), session = otherUser(phone);
		JsonObject m = Backend.find("members", "phone", phone);
		for (String[] kv : new String[][]{{"role", "3"}, {"approval", "2"}, {"name", name}, {"lat", "30.5057"}, {"lon", "114.3977"}, {"drive_age", "6"}})
			m.addProperty(kv[0], kv[1]);
		return new String[]{m.get("memberid").getAsString(), session};
	}

	/** A machine of the member, saved as AddDevActivity saves it. */
	static String device(String session) {
		return call("createDbDevices", "usersession", session, "dev_photo", "", "dev_category", "1", "dev_brand", "11",
				"dev_model", "SY75", "dev_size", "1", "remark", "", "dev_id", "").optString("dev_id");
	}

	/** A one-day temporary order posted as the order form posts it, today at 08:00 with a 10 元 tip; returns its number. */
	static String order(String session) {
		String me = Backend.find("members", "token", session).get("memberid").getAsString();
		return call("createDbOrder", "usersession", session, "order_source", "1", "db_start_time", "[\"" + new SimpleDateFormat("yyyy-MM-dd").format(new Date())
						+ " 08:00\"]", "db_week_time", "[\"周一\"]", "db_hours", "[\"8\"]", "memberid", me, "order_type", "5", "dev_id", device(session),
				"db_position", "光谷广场", "lat", "30.5057", "lon", "114.3977", "work_content", "挖土方", "tip_amount", "10").optString("order_num");
	}

	/** The operator takes the order, arrives at the site and, given a wage, finishes the work. */
	static void work(String[] driver, String num, String wage) {
		String master = Backend.find("orders", "order_num", num).get("memberid").getAsString();
		assertEquals("1", call("grabDbOrder", "usersession", driver[1], "memberid", driver[0], "order_num", num).optString("result"));
		assertEquals("1", call("setDbOrderState", "usersession", driver[1], "memberid", master, "role", "3", "order_num", num, "order_state", "2").optString("result"));
		if (wage != null)
			call("setDbOrderComplete", "usersession", driver[1], "memberid", driver[0], "master_memberid", master, "order_num", num, "real_payment_amount", wage);
	}

	/** The order screen as a notice opens it: with the order number only. */
	static MasterOrderInfoActivity detail(String num) {
		OrderInfo o = new OrderInfo();
		o.setOrder_num(num);
		return start(MasterOrderInfoActivity.class, new Intent(DTApplication.getAppContext(), MasterOrderInfoActivity.class).putExtra("mOrderInfo", o));
	}

	/** Picks the first device, the wheel's first choice and the first remembered address on the order form. */
	static void fill(SubmitOrderActivity form) {
		click(form, R.id.ll_dev);
		DevListActivity devs = next(form, DevListActivity.class);
		click(row(devs.findViewById(R.id.listView), 0).findViewById(R.id.ll_dev));
		resume(form);
		click(form, R.id.ll_time);
		click(dialog().findViewById(R.id.tv_ok));
		SpUtil.addHistoryAdress("光谷广场#114.3977,30.5057");
		click(form, R.id.ll_add);
		((ListView) next(form, ServerAdressActivity.class).findViewById(R.id.listview)).performItemClick(null, 0, 0);
		resume(form);
	}

	/** The adapter of a list, without the header and footer rows an XListView adds. */
	static Adapter adapter(View list) {
		Adapter a = ((AdapterView<?>) list).getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	static View row(View list, int i) {
		return adapter(list).getView(i, null, (ViewGroup) list);
	}

	/** The row of the list showing the text (made by its adapter, wherever it scrolls to), or null. */
	static View find(View list, String text) {
		for (int i = 0; i < adapter(list).getCount(); i++) {
			ArrayList<View> found = new ArrayList<>();
			View v = row(list, i);
			v.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
			if (!found.isEmpty()) return v;
		}
		return null;
	}

	static void confirm() {
		click(dialog().findViewById(R.id.loginoffyes));
	}

	static void location() {
		Robolectric.buildService(MainService.class).create().startCommand(0, 1);
		idle();
	}

	@Test
	public void postsTemporaryOrder() {
		MainActivity main = login();
		location();
		device(SpUtil.get("session"));
		driver("鲍建军");
		click(main, R.id.rl_driver);
		NearDriversActivity near = next(main, NearDriversActivity.class);
		assertTrue(text(near, R.id.tv_count), text(near, R.id.tv_count).matches("您身边有[1-9]\\d*位机手"));
		assertTrue(find(near.findViewById(R.id.listView), "鲍师傅") != null);
		click(near, R.id.tv_temp);
		SubmitOrderActivity form = next(near, SubmitOrderActivity.class);
		click(form, R.id.tv_publish);
		assertEquals("请选择服务设备！", toast());
		click(form, R.id.ll_time);
		assertEquals("请先选择服务设备", toast());
		fill(form);
		type(form, R.id.et_content, "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十多出来");
		assertEquals(50, text(form, R.id.et_content).length());
		ViewGroup tips = form.findViewById(R.id.rl_tipbox);
		click(tips.getChildAt(0));
		click(tips.getChildAt(0));
		assertTrue(screen(dialog().getWindow().getDecorView()).contains("是否取消小费?"));
		click(dialog().findViewById(R.id.loginoffno));
		click(form, R.id.tv_continue);
		confirm();
		click(dialog().findViewById(R.id.tv_ok));
		assertEquals("当日已有订单！", toast());
		click(form, R.id.tv_publish);
		assertEquals("订单提交成功", toast());
		MasterOrderInfoActivity info = next(form, MasterOrderInfoActivity.class);
		assertEquals("订单状态:受理中", text(info, R.id.tv_state));
		assertTrue(screen(info), screen(info).contains("小费:10元"));

		// the same day again: the server finds the first order
		form = start(SubmitOrderActivity.class, new Intent(main, SubmitOrderActivity.class).putExtra("type", "temp"));
		click(form, R.id.ll_dev);
		click(row(next(form, DevListActivity.class).findViewById(R.id.listView), 0).findViewById(R.id.ll_dev));
		resume(form);
		click(form, R.id.ll_time);
		click(dialog().findViewById(R.id.tv_ok));
		assertEquals("当日已有订单不能重复预约！", toast());

		// cancelled from the screen the form opened (its order has no number list yet: the server goes by the start time)
		click(info, R.id.tv_cancel);
		confirm();
		assertEquals("提交成功", toast());
		assertEquals("订单状态:已取消", text(info, R.id.tv_state));
	}

	@Test
	public void postsLongOrderAndHires() {
		MainActivity main = login();
		location();
		device(SpUtil.get("session"));
		String[] driver = driver("龚长远");
		click(main, R.id.rl_driver);
		NearDriversActivity near = next(main, NearDriversActivity.class);
		click(near, R.id.tv_long);
		SubmitOrderActivity form = next(near, SubmitOrderActivity.class);
		fill(form);
		click(form, R.id.tv_recruit);
		assertEquals("请输入正确的薪酬！", toast());
		type(form, R.id.et_payment, "3000");
		click(form, R.id.tv_recruit);
		assertEquals("月薪最低4000！", toast());
		type(form, R.id.et_payment, "6000");
		click(form, R.id.tv_recruit);
		click(dialog().findViewById(R.id.im_close));
		assertTrue(Backend.where("orders", "memberid", SpUtil.get("memberid")).isEmpty());
		click(form, R.id.tv_recruit);
		click(dialog().findViewById(R.id.tv_agree));
		assertEquals("订单提交成功", toast());
		MasterOrderInfoActivity info = next(form, MasterOrderInfoActivity.class);
		assertEquals("面试机手", text(info, R.id.tv_next));

		String num = Backend.find("orders", "memberid", SpUtil.get("memberid")).get("order_num").getAsString();
		assertEquals("报名成功", call("grabLongOrder", "usersession", driver[1], "memberid", driver[0], "order_num", num).optString("message"));
		click(info, R.id.tv_next);
		NearDriversActivity interview = next(info, NearDriversActivity.class);
		assertEquals("应聘机手", text(interview, R.id.tv_title));
		click(row(interview.findViewById(R.id.listView), 0).findViewById(R.id.tv_pass));
		assertEquals("面试通过！", toast());
		assertTrue(interview.isFinishing());

		// at work, the operator bills the first month
		call("setDbOrderState", "usersession", driver[1], "memberid", SpUtil.get("memberid"), "role", "3", "order_num", num, "order_state", "2");
		call("createOrderPayments", "usersession", driver[1], "memberid", driver[0], "order_num", "[\"" + num + "\"]", "pay_amount", "6000", "role", "3",
				"db_start_time", "2030-01-01", "db_end_time", "2030-01-31", "db_real_hours", "31", "pay_stages", "1");
		info = detail(num);
		assertEquals("订单状态:进行服务", text(info, R.id.tv_state));
		assertEquals("阶段一(未支付)：6000元", text(info, R.id.tv_info));
		click(info, R.id.ll_longorder);
		HistoryActivity stages = next(info, HistoryActivity.class);
		click(find(stages.findViewById(R.id.listView), "阶段一"));
		LongOrderInfoActivity stage = next(stages, LongOrderInfoActivity.class);
		assertEquals("阶段一", text(stage, R.id.tv_title));
		assertEquals("阶段工资：6000元", text(stage, R.id.tv_money));

		// complaint about the hired operator
		assertEquals("投诉", text(info, R.id.tv_cancel));
		click(info, R.id.tv_cancel);
		ComplaintActivity complaint = next(info, ComplaintActivity.class);
		click(complaint, R.id.tv_submit);
		assertEquals("请填写投诉内容!", toast());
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
		assertFalse(main.findViewById(R.id.tv_lefttab).isClickable());
		later(1000);
		assertTrue(main.findViewById(R.id.tv_lefttab).isClickable());
		click(find(main.findViewById(R.id.listView), "光谷广场"));
		MasterOrderInfoActivity info = next(main, MasterOrderInfoActivity.class);
		assertEquals("订单状态:受理中", text(info, R.id.tv_state));
		click(info, R.id.tv_cancel);
		assertTrue(screen(dialog().getWindow().getDecorView()).contains("若此单为续单则会取消全部订单"));
		confirm();
		assertEquals("提交成功", toast());
		assertEquals("订单状态:已取消", text(info, R.id.tv_state));
		assertEquals("-1", Backend.find("orders", "order_num", num).get("order_state").getAsString());

		click(main, R.id.tv_history);
		HistoryActivity history = next(main, HistoryActivity.class);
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
		assertEquals("立即支付 ￥510", text(info, R.id.tv_next));
		click(info, R.id.tv_next);
		assertEquals("在线支付暂不可用，请选择现金支付", toast());

		// a WeChat answer reaches the screen only through WXPayEntryActivity; the server still finds the order unpaid
		start(WXPayEntryActivity.class, new Intent(info, WXPayEntryActivity.class).putExtra("_wxapi_baseresp_errcode", -2));
		assertEquals("微信支付失败！", toast());
		start(WXPayEntryActivity.class, new Intent(info, WXPayEntryActivity.class).putExtra("_wxapi_baseresp_errcode", 0));
		assertEquals("未支付", toast());
		assertEquals("3", Backend.find("orders", "order_num", num).get("order_state").getAsString());

		click(info, R.id.rl_cashpay);
		click(info, R.id.tv_next);
		assertEquals("现金支付成功！", toast());
		assertEquals("订单状态:待评价", text(info, R.id.tv_state));
		click(info, R.id.im_share);
		assertEquals("恭喜获得10元红包", ((android.widget.TextView) dialog().findViewById(R.id.tv_money)).getText().toString());
		click(dialog().findViewById(R.id.im_close));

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
	public void showsDriverProfile() {
		String master = otherUser(newPhone());
		String[] driver = driver("荀卫东");
		String num = order(master);
		work(driver, num, "300");
		String me = Backend.find("members", "token", master).get("memberid").getAsString();
		call("cashPayOrder", "usersession", master, "memberid", driver[0], "order_num", "[\"" + num + "\"]", "real_amount", "310");
		call("setDbOrderState", "usersession", master, "memberid", me, "role", "2", "order_num", num, "order_state", "5", "score", "5", "comment_content", "技术好", "c_type", "3");

		MainActivity main = launch();
		location();
		click(main, R.id.rl_driver);
		NearDriversActivity near = next(main, NearDriversActivity.class);
		click(near, R.id.tv_temp);
		next(near, LoginActivity.class);
		click(find(near.findViewById(R.id.listView), "荀师傅"));
		DriverInfoActivity profile = next(near, DriverInfoActivity.class);
		assertEquals("荀师傅个人主页", text(profile, R.id.tv_title));
		assertEquals("已满", text(row(profile.findViewById(R.id.lv_order), 0), R.id.tv_state));
		click(profile, R.id.tv_call);
		next(profile, LoginActivity.class);
		click(profile, R.id.tv_comment);
		String shown = screen(profile);
		assertTrue(shown, shown.contains("全部评价\n1") && shown.contains("技术好"));
	}

	static String text(View v, int id) {
		return ((android.widget.TextView) v.findViewById(id)).getText().toString();
	}
}
