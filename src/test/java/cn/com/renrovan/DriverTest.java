/*
 * Drives the operator side of the app under Robolectric. Each test has another member post an
 * order through the backend stub, then logs a fresh member in as role "3". It then clicks through
 * the hall, the order tab's detail screen or the profile screen, checking toasts, dialogs and
 * backend records. The static helpers build on AppTest's launch, click, next and call. Every order
 * test calls order before driver, and the static master and masterPhone fields carry that poster's
 * session and phone into later backend calls and assertions.
 */
package cn.com.renrovan;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import cn.com.renrovan.activity.MainActivity;
import cn.com.renrovan.activity.driver.DriverOrderInfoActivity;
import cn.com.renrovan.activity.driver.GrabOrderInfoActivity;
import cn.com.renrovan.activity.driver.IdentityAuthActivity;
import cn.com.renrovan.activity.driver.PersonalInfoActivity;
import cn.com.renrovan.activity.master.UserInfoActivity;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.beans.GrabOrder;
import cn.com.renrovan.beans.OrderInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 机手 (role "3"): grabs and applies in the hall, works an order through its states, edits the profile. */
public class DriverTest extends AppTest {
	/** The session and phone of the 机主 who posted the last order. */
	private static String master, masterPhone;

	/**
	 * A 机手: logs in for real, then stores role "3" and the driver profile (as getDbUserInfo role 3 gives it) the way the
	 * code's branches read them, and starts the app again at the device's position. Nothing in the app sets approval "2" (the
	 * review is the server's), so a verified driver gets it on the server's record first.
	 */
	static MainActivity driver(boolean verified) {
		String phone = newPhone();
		login(phone);
		// Approval is written on the backend member record before the getDbUserInfo call below, so
		// the profile stored from that call can already carry it.
		if (verified) Backend.find("members", "phone", phone).addProperty("approval", "2");
		SpUtil.push("role", "3");
		// The cached profile is the infos field of the reply as a string; optString gives an empty
		// string when the field is absent.
		SpUtil.push("userinfo", call("getDbUserInfo", "usersession", SpUtil.get("session"), "memberid", SpUtil.get("memberid"), "role", "3")
				.optString("infos"));
		// The position is set before launch, so the relaunched MainActivity starts at it.
		locate(null);
		return launch();
	}

	/** A 机主 on another phone posts an order (see MasterOrderTest.order). */
	private static String order(String type, int days, String place, String lat, String lon) {
		// The assignment inside the call keeps the poster's phone in masterPhone, while master
		// takes the session that otherUser returns; later tests expect this phone in the
		// call-confirm dialog.
		master = otherUser(masterPhone = newPhone());
		return MasterOrderTest.order(master, type, days, place, lat, lon);
	}

	/** An order at 光谷广场, where the device is. */
	private static String order(String type, int days) {
		// These coordinates match the position the operators are given in MasterOrderTest.driver.
		// cancelsOrderAwayFromSite posts at a different place instead, so its site-range check
		// fails.
		return order(type, days, "光谷广场", "30.5057", "114.3977");
	}

	/** Clicks the row of the order in a list of the screen (hall or order tab), as the user taps it. */
	private static void orderRow(View root, String orderNum) {
		// A ListView is searched through its adapter rather than its child views, so rows not laid
		// out still count. Other view groups are walked recursively, but only while shown, so
		// lists on hidden tabs are skipped.
		if (root instanceof ListView) {
			Adapter a = adapter(root);
			for (int i = 0; i < a.getCount(); i++) {
				Object o = a.getItem(i);
				// Hall rows hold GrabOrder items and order-tab rows hold OrderInfo items; any
				// other item type would fail the cast.
				if ((o instanceof GrabOrder ? ((GrabOrder) o).getOrder_num() : ((OrderInfo) o).getOrder_num()).equals(orderNum)) {
					// The row view is built fresh from the adapter. The click goes to its ll_main
					// child when the layout has one, otherwise to the whole row.
					View v = a.getView(i, null, (ListView) root), main = v.findViewById(R.id.ll_main);
					click(main == null ? v : main);
					return;
				}
			}
		} else if (root instanceof ViewGroup && root.isShown())
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) orderRow(((ViewGroup) root).getChildAt(i), orderNum);
	}

	private static GrabOrderInfoActivity hall(MainActivity main, String orderNum) {
		// The search starts from the window's decor view, so whichever list is currently shown in
		// MainActivity is the one searched.
		orderRow(main.getWindow().getDecorView(), orderNum);
		return next(main, GrabOrderInfoActivity.class);
	}

	/** 订单 tab, 代班 orders, the order's row. */
	private static void orders(MainActivity main, String orderNum) {
		click(main, R.id.ll_order);
		click(main, R.id.tv_righttab);
		// Lets queued work run so the 代班 list has loaded its rows before the search.
		later(600);
		orderRow(main.getWindow().getDecorView(), orderNum);
	}

	private static DriverOrderInfoActivity detail(MainActivity main, String orderNum) {
		orders(main, orderNum);
		return next(main, DriverOrderInfoActivity.class);
	}

	@Test
	public void grabsTemporaryOrder() {
		// Type "5" is a temporary order; 1 day makes it start tomorrow at 08:00.
		String num = order("5", 1);
		MainActivity main = driver(true);
		GrabOrderInfoActivity info = hall(main, num);
		assertTrue(screen(info).contains("服务地点:光谷广场"));
		click(info, R.id.tv_grand);
		assertTrue(screen(dialog()).contains("是否确认抢单？"));
		ok();
		assertEquals("抢单成功！", toast());
		assertTrue(info.isFinishing());
		// Back on MainActivity, the hall is reopened through the home tab so the row is rebuilt
		// from the refreshed list.
		resume(main);
		click(main, R.id.ll_home);
		info = hall(main, num);
		// The same button now reads 已报, and a second tap is refused by toast.
		assertEquals("已报", text(info, R.id.tv_grand));
		click(info, R.id.tv_grand);
		assertEquals("此订单已经被抢！", toast());
	}

	@Test
	public void unverifiedDriverIsSentToVerify() {
		String num = order("5", 1);
		// With verified false, approval is never set on the backend record.
		GrabOrderInfoActivity info = hall(driver(false), num);
		click(info, R.id.tv_call);
		assertEquals("您还未认证！", toast());
		// The grab asks for confirmation first. The second dialog points to 认证, and accepting it
		// starts IdentityAuthActivity.
		click(info, R.id.tv_grand);
		ok();
		assertTrue(screen(dialog()).contains("认证"));
		ok();
		assertEquals(IdentityAuthActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void appliesToLongTermOrder() {
		// Type "6" is a long-term order, so the hall offers 应聘 rather than a grab.
		String num = order("6", 3);
		MainActivity main = driver(true);
		GrabOrderInfoActivity info = hall(main, num);
		assertEquals("应聘", text(info, R.id.tv_grand));
		click(info, R.id.tv_call);
		assertTrue(screen(dialog()).contains("是否确认拨打\n" + masterPhone));
		click(info, R.id.tv_grand);
		assertTrue(screen(dialog()).contains("是否确认报名？"));
		ok();
		assertEquals("报名成功！", toast());
		resume(main);
		click(main, R.id.ll_home);
		click(hall(main, num).findViewById(R.id.tv_grand));
		assertEquals("此订单您已报名！", toast());
		String other = otherUser(newPhone());
		// otherUser returns the session token, so that operator's record is found by token and
		// approved.
		Backend.find("members", "token", other).addProperty("approval", "2");
		call("grabLongOrder", "usersession", other, "order_num", num);
		// This driver applied first, so entry 1 of the applicant list is the other operator.
		// Hiring that entry makes the driver's order tab report 机主已经聘用他人.
		call("setGrabSuccessStatus", "usersession", master, "target_id",
				call("getGrabDbDriverList", "usersession", master, "order_num", num).optJSONArray("order_list").optJSONObject(1).optString("target_id"));
		orders(main, num);
		assertEquals("机主已经聘用他人", toast());
	}

	@Test
	public void worksTemporaryOrder() {
		String num = order("5", 1);
		MainActivity main = driver(true);
		// The grab is made directly on the backend with this driver's session, so the order is
		// already dispatched when the detail screen opens.
		call("grabDbOrder", "usersession", SpUtil.get("session"), "order_num", num);
		DriverOrderInfoActivity info = detail(main, num);
		assertTrue(screen(info).contains("订单状态:成功派单"));
		// The first tv_next press submits arrival and turns the button into 完成服务.
		click(info, R.id.tv_next);
		assertEquals("提交成功", toast());
		assertEquals("完成服务", text(info, R.id.tv_next));
		click(info, R.id.tv_next);
		// Wage checks come in order. Non-numeric text is refused first, then anything outside
		// 120-5000 for a temporary order; 100 is below the range and 300 passes.
		type(info, R.id.et_price, "3百");
		click(info, R.id.tv_next);
		assertEquals("请输入正确的工资金额！", toast());
		type(info, R.id.et_price, "100");
		click(info, R.id.tv_next);
		assertEquals("请输入合理的工资金额(120-5000)！", toast());
		type(info, R.id.et_price, "300");
		click(info, R.id.tv_next);
		assertTrue(screen(dialog()).contains("确认实际工资金额为300元?"));
		ok();
		assertEquals("提交成功", toast());
		assertTrue(screen(info).contains("订单状态:待支付"));
		// ￥310 is the confirmed 300 wage plus the 10 元 tip the order was posted with.
		assertEquals("￥310", text(info, R.id.tv_totalprice));
		// In 待支付 the button calls the owner, whose phone from order() shows in the dialog.
		click(info, R.id.tv_next);
		assertTrue(screen(dialog()).contains("是否确认拨打\n" + masterPhone));
		click(info, R.id.im_user);
		next(info, UserInfoActivity.class);
	}

	@Test
	public void callWaitsForOwnerInfo() {
		String num = order("5", 1);
		MainActivity main = driver(true);
		call("grabDbOrder", "usersession", SpUtil.get("session"), "order_num", num);
		orders(main, num);
		// Only the detail screen's start runs inside offline(). orders() ran before it, so the
		// list still loaded, while the owner info for the call button did not.
		DriverOrderInfoActivity info = offline(() -> next(main, DriverOrderInfoActivity.class));
		click(info, R.id.tv_call);
		assertEquals("请检查您的网络！", toast());
	}

	@Test
	public void cancelsOrderAwayFromSite() {
		// This site lies away from the device's position, which makes the next-step button refuse
		// to act.
		String num = order("5", 1, "武汉火车站", "30.6075", "114.4246");
		MainActivity main = driver(true);
		call("grabDbOrder", "usersession", SpUtil.get("session"), "order_num", num);
		DriverOrderInfoActivity info = detail(main, num);
		click(info, R.id.tv_next);
		assertEquals("您当前不在服务地址范围，不能进行此操作！", toast());
		click(info, R.id.tv_complaint);
		assertTrue(screen(dialog()).contains("是否确认取消？"));
		ok();
		assertEquals("取消成功！", toast());
		assertTrue(screen(info).contains("订单状态:已取消"));
		// The backend record holds "-1" for the cancellation shown on screen as 已取消.
		assertEquals("-1", Backend.find("orders", "order_num", num).get("order_state").getAsString());
	}

	@Test
	public void billsLongTermOrderInStages() {
		int ago = 6;
		while (Integer.parseInt(MasterOrderTest.day(-ago).substring(8)) > 25) ago++;
		// A negative count gives a start date in the past.
		String num = order("6", -ago);
		MainActivity main = driver(true);
		call("grabLongOrder", "usersession", SpUtil.get("session"), "order_num", num);
		// The driver is the only applicant, so entry 0 is the one hired.
		call("setGrabSuccessStatus", "usersession", master, "target_id",
				call("getGrabDbDriverList", "usersession", master, "order_num", num).optJSONArray("order_list").optJSONObject(0).optString("target_id"));
		DriverOrderInfoActivity info = detail(main, num);
		// Two tv_next presses advance the order to the state where the stage billing buttons are
		// used.
		click(info, R.id.tv_next);
		click(info, R.id.tv_next);
		// Stage billing checks come in order: an empty end time first, then the long-term range
		// 120-50000.
		click(info, R.id.tv_middlepay);
		assertEquals("结束时间不能为空！", toast());
		// Opening the end-time picker and confirming takes its preselected date.
		click(info, R.id.rl_endtime);
		ok();
		type(info, R.id.et_price, "100");
		click(info, R.id.tv_middlepay);
		assertEquals("请输入合理的工资金额(120-50000)！", toast());
		type(info, R.id.et_price, "3000");
		click(info, R.id.tv_middlepay);
		// The stage shows 3020 for the typed 3000, 20 above the wage.
		assertEquals("阶段一(未支付)： 共计收入3020元", text(info, R.id.tv_info));
		click(info, R.id.rl_endtime);
		ok();
		type(info, R.id.et_price, "3000");
		// tv_endpay closes the final stage and moves the order to 待支付.
		click(info, R.id.tv_endpay);
		assertTrue(screen(info).contains("订单状态:待支付"));
		assertTrue(text(info, R.id.tv_info).startsWith("阶段二(未支付)"));
	}

	@Test
	public void editsPersonalInfo() {
		MainActivity main = driver(true);
		click(main, R.id.ll_mine);
		PersonalInfoActivity info = open(main, R.id.ll_userinfo, PersonalInfoActivity.class);
		click(info, R.id.ll_sex);
		// Confirms the sex picker's preselected value, which the assertions below expect to be 男.
		ok();
		click(info, R.id.tv_upload);
		assertEquals("保存成功！", toast());
		assertTrue(SpUtil.get("userinfo").contains("\"sex\":\"男\""));
		// The save updates both the cached userinfo JSON and the backend member record.
		assertEquals("男", Backend.find("members", "memberid", SpUtil.get("memberid")).get("sex").getAsString());
	}

	@Test
	public void profileNotLoadedIsRefused() {
		MainActivity main = driver(true);
		// Empties the cached profile that the profile entry reads.
		SpUtil.push("userinfo", "");
		click(main, R.id.ll_mine);
		click(main, R.id.ll_userinfo);
		// showedToast checks every toast shown, not only the latest one.
		assertTrue(ShadowToast.showedToast("用户信息获取失败！"));
	}
}
