package cn.com.renrovan;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import cn.com.renrovan.activity.MainActivity;
import cn.com.renrovan.activity.driver.DriverOrderInfoActivity;
import cn.com.renrovan.activity.driver.GrabOrderInfoActivity;
import cn.com.renrovan.activity.driver.IdentityAuthActivity;
import cn.com.renrovan.activity.driver.PersonalInfoActivity;
import cn.com.renrovan.activity.master.UserInfoActivity;
import cn.com.renrovan.base.service.MainService;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.beans.GrabOrder;
import cn.com.renrovan.beans.OrderInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 机手 (role "3"): grabs and applies in the hall, works an order through its states, edits the profile. */
public class DriverTest extends AppTest {
	/** The session and phone of the 机主 who posted the last order. */
	static String master, masterPhone;

	/**
	 * A 机手: logs in for real, then stores role "3" and the driver profile (as getDbUserInfo role 3 gives it) the way the
	 * code's branches read them, and starts the app again at the device's position. No job sets approval "2" (the
	 * review is the server's), so a verified driver gets it on the server's record first.
	 */
	static MainActivity driver(boolean verified) {
		String phone = newPhone();
		login(phone);
		if (verified) Backend.find("members", "phone", phone).addProperty("approval", "2");
		SpUtil.push("role", "3");
		SpUtil.push("userinfo", call("getDbUserInfo", "usersession", SpUtil.get("session"), "memberid", SpUtil.get("memberid"), "role", "3")
				.optString("infos"));
		Robolectric.buildService(MainService.class).create();
		idle();
		return launch();
	}

	/** A 机主 on another phone posts an order at a place: temporary ("5", 8 hours) or long-term ("6", 6000 a month), starting days from now. */
	static String order(String type, int days, String place, String lat, String lon) {
		boolean temp = type.equals("5");
		master = otherUser(masterPhone = newPhone());
		String dev = call("createDbDevices", "usersession", master, "dev_category", "1", "dev_brand", "11", "dev_model", "SY75", "dev_size", "1")
				.optString("dev_id");
		return call("createDbOrder", "usersession", master, "order_source", "1", "order_type", type, "dev_id", dev, "db_position", place, "lat", lat,
				"lon", lon, "work_content", "挖土方", "db_start_time", "[\"" + day(days) + " 08:00\"]", "db_hours", temp ? "[\"8\"]" : "",
				"db_week_time", temp ? "[\"周一\"]" : "", "db_days", temp ? "" : "[\"90\"]", "tip_amount", temp ? "20" : "",
				"wait_payment_amount", temp ? "" : "6000").optString("order_num");
	}

	/** An order at 光谷广场, where the device is. */
	static String order(String type, int days) {
		return order(type, days, "光谷广场", "30.5057", "114.3977");
	}

	static String day(int days) {
		return Backend.time(System.currentTimeMillis() + days * 86400000L).substring(0, 10);
	}

	/** Clicks the row of the order in a list of the screen (hall or order tab), as the user taps it. */
	static void orderRow(View root, String orderNum) {
		if (root instanceof ListView) {
			Adapter a = ((ListView) root).getAdapter();
			a = a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
			for (int i = 0; i < a.getCount(); i++) {
				Object o = a.getItem(i);
				if ((o instanceof GrabOrder ? ((GrabOrder) o).getOrder_num() : ((OrderInfo) o).getOrder_num()).equals(orderNum)) {
					View v = a.getView(i, null, (ListView) root), main = v.findViewById(R.id.ll_main);
					click(main == null ? v : main);
					return;
				}
			}
		} else if (root instanceof ViewGroup && root.isShown())
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) orderRow(((ViewGroup) root).getChildAt(i), orderNum);
	}

	static GrabOrderInfoActivity hall(MainActivity main, String orderNum) {
		orderRow(main.getWindow().getDecorView(), orderNum);
		return next(main, GrabOrderInfoActivity.class);
	}

	/** 订单 tab, 代班 orders, the order's row. */
	static void orders(MainActivity main, String orderNum) {
		click(main, R.id.ll_order);
		click(main, R.id.tv_righttab);
		later(600);
		orderRow(main.getWindow().getDecorView(), orderNum);
	}

	static DriverOrderInfoActivity detail(MainActivity main, String orderNum) {
		orders(main, orderNum);
		return next(main, DriverOrderInfoActivity.class);
	}

	static String title() {
		return ((TextView) dialog().findViewById(R.id.title)).getText().toString();
	}

	static void yes() {
		click(dialog().findViewById(R.id.loginoffyes));
	}

	@Test
	public void grabsTemporaryOrder() {
		String num = order("5", 1);
		MainActivity main = driver(true);
		GrabOrderInfoActivity info = hall(main, num);
		assertTrue(screen(info).contains("服务地点:光谷广场"));
		click(info, R.id.tv_grand);
		assertEquals("是否确认抢单？", title());
		yes();
		assertEquals("抢单成功！", toast());
		assertTrue(info.isFinishing());
		resume(main);
		click(main, R.id.ll_home);
		info = hall(main, num);
		assertEquals("已报", text(info, R.id.tv_grand));
		click(info, R.id.tv_grand);
		assertEquals("此订单已经被抢！", toast());
	}

	@Test
	public void unverifiedDriverIsSentToVerify() {
		String num = order("5", 1);
		GrabOrderInfoActivity info = hall(driver(false), num);
		click(info, R.id.tv_call);
		assertEquals("您还未认证！", toast());
		click(info, R.id.tv_grand);
		yes();
		assertTrue(title(), title().contains("认证"));
		yes();
		assertEquals(IdentityAuthActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void appliesToLongTermOrder() {
		String num = order("6", 3);
		MainActivity main = driver(true);
		GrabOrderInfoActivity info = hall(main, num);
		assertEquals("应聘", text(info, R.id.tv_grand));
		click(info, R.id.tv_call);
		assertEquals("是否确认拨打\n" + masterPhone, title());
		click(info, R.id.tv_grand);
		assertEquals("是否确认报名？", title());
		yes();
		assertEquals("报名成功！", toast());
		resume(main);
		click(main, R.id.ll_home);
		click(hall(main, num).findViewById(R.id.tv_grand));
		assertEquals("此订单您已报名！", toast());
		String other = otherUser(newPhone());
		Backend.find("members", "token", other).addProperty("approval", "2");
		call("grabLongOrder", "usersession", other, "order_num", num);
		call("setGrabSuccessStatus", "usersession", master, "target_id",
				call("getGrabDbDriverList", "usersession", master, "order_num", num).optJSONArray("order_list").optJSONObject(1).optString("target_id"));
		orders(main, num);
		assertEquals("机主已经聘用他人", toast());
	}

	@Test
	public void worksTemporaryOrder() {
		String num = order("5", 1);
		MainActivity main = driver(true);
		call("grabDbOrder", "usersession", SpUtil.get("session"), "order_num", num);
		DriverOrderInfoActivity info = detail(main, num);
		assertTrue(screen(info).contains("订单状态:成功派单"));
		click(info, R.id.tv_next);
		assertEquals("提交成功", toast());
		assertEquals("完成服务", text(info, R.id.tv_next));
		click(info, R.id.tv_next);
		type(info, R.id.et_price, "3百");
		click(info, R.id.tv_next);
		assertEquals("请输入正确的工资金额！", toast());
		type(info, R.id.et_price, "100");
		click(info, R.id.tv_next);
		assertEquals("请输入合理的工资金额(120-5000)！", toast());
		type(info, R.id.et_price, "300");
		click(info, R.id.tv_next);
		assertEquals("确认实际工资金额为300元?", title());
		yes();
		assertEquals("提交成功", toast());
		assertTrue(screen(info).contains("订单状态:待支付"));
		assertEquals("￥320", text(info, R.id.tv_totalprice));
		click(info, R.id.tv_next);
		assertEquals("是否确认拨打\n" + masterPhone, title());
		click(info, R.id.im_user);
		next(info, UserInfoActivity.class);
	}

	@Test
	public void cancelsOrderAwayFromSite() {
		String num = order("5", 1, "武汉火车站", "30.6075", "114.4246");
		MainActivity main = driver(true);
		call("grabDbOrder", "usersession", SpUtil.get("session"), "order_num", num);
		DriverOrderInfoActivity info = detail(main, num);
		click(info, R.id.tv_next);
		assertEquals("您当前不在服务地址范围，不能进行此操作！", toast());
		click(info, R.id.tv_complaint);
		assertEquals("是否确认取消？", title());
		yes();
		assertEquals("取消成功！", toast());
		assertTrue(screen(info).contains("订单状态:已取消"));
		assertEquals("-1", Backend.find("orders", "order_num", num).get("order_state").getAsString());
	}

	@Test
	public void billsLongTermOrderInStages() {
		int ago = 6;
		while (Integer.parseInt(day(-ago).substring(8)) > 25) ago++;
		String num = order("6", -ago);
		MainActivity main = driver(true);
		call("grabLongOrder", "usersession", SpUtil.get("session"), "order_num", num);
		call("setGrabSuccessStatus", "usersession", master, "target_id",
				call("getGrabDbDriverList", "usersession", master, "order_num", num).optJSONArray("order_list").optJSONObject(0).optString("target_id"));
		DriverOrderInfoActivity info = detail(main, num);
		click(info, R.id.tv_next);
		click(info, R.id.tv_next);
		click(info, R.id.tv_middlepay);
		assertEquals("结束时间不能为空！", toast());
		click(info, R.id.rl_endtime);
		click(dialog().findViewById(R.id.tv_ok));
		type(info, R.id.et_price, "100");
		click(info, R.id.tv_middlepay);
		assertEquals("请输入合理的工资金额(120-50000)！", toast());
		type(info, R.id.et_price, "3000");
		click(info, R.id.tv_middlepay);
		assertEquals("阶段一(未支付)： 共计收入3020元", text(info, R.id.tv_info));
		click(info, R.id.rl_endtime);
		click(dialog().findViewById(R.id.tv_ok));
		type(info, R.id.et_price, "3000");
		click(info, R.id.tv_endpay);
		assertTrue(screen(info).contains("订单状态:待支付"));
		assertTrue(text(info, R.id.tv_info).startsWith("阶段二(未支付)"));
	}

	@Test
	public void editsPersonalInfo() {
		MainActivity main = driver(true);
		click(main, R.id.ll_mine);
		click(main, R.id.ll_userinfo);
		PersonalInfoActivity info = next(main, PersonalInfoActivity.class);
		click(info, R.id.ll_sex);
		click(dialog().findViewById(R.id.tv_ok));
		click(info, R.id.tv_upload);
		assertEquals("保存成功！", toast());
		assertTrue(SpUtil.get("userinfo").contains("\"sex\":\"男\""));
		assertEquals("男", Backend.find("members", "memberid", SpUtil.get("memberid")).get("sex").getAsString());
	}

	@Test
	public void profileNotLoadedIsRefused() {
		MainActivity main = driver(true);
		SpUtil.push("userinfo", "");
		click(main, R.id.ll_mine);
		click(main, R.id.ll_userinfo);
		assertTrue(ShadowToast.showedToast("用户信息获取失败！"));
	}
}
