/*
 * Tests what the system and JPush start: push taps, the unread badge, boot, and SMS code
 * auto-fill. push sends a JPush broadcast whose EXTRA_EXTRA JSON carries a type, a title and data,
 * idles, and returns the activity it started or null; tap uses the notification-opened action, and
 * opens checks the started class and the NEW_TASK flag. The same push type opens different screens
 * depending on SpUtil "role": "2" after login, "3" and "4" when set by hand. The SMS test answers
 * the app's inbox queries from the inbox list, and sms adds a message and announces the change.
 */
package cn.com.renrovan;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import cn.com.renrovan.activity.ArticleInfoActivity;
import cn.com.renrovan.activity.HistoryActivity;
import cn.com.renrovan.activity.LoginActivity;
import cn.com.renrovan.activity.MainActivity;
import cn.com.renrovan.activity.WebViewActivity;
import cn.com.renrovan.activity.chat.IMMainActivity;
import cn.com.renrovan.activity.fragment.MineFragment;
import cn.com.renrovan.activity.driver.DriverOrderInfoActivity;
import cn.com.renrovan.activity.driver.GrabOrderInfoActivity;
import cn.com.renrovan.activity.master.MasterOrderInfoActivity;
import cn.com.renrovan.activity.oil.OilOrderInfoActivity;
import cn.com.renrovan.activity.trade.RentInfoActivity;
import cn.com.renrovan.activity.trade.SellInfoActivity;
import cn.com.renrovan.activity.trade.SolicitInfoActivity;
import cn.com.renrovan.base.service.MainService;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.beans.AddOilBean;
import cn.com.renrovan.beans.GrabOrder;
import cn.com.renrovan.beans.OrderInfo;
import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the system and JPush start — push taps, unread badges, boot, SMS auto-fill. */
public class SystemPushTest extends AppTest {
	/** The phone's SMS inbox: {body, date}, oldest first. */
	private final List<Object[]> inbox = new ArrayList<>();

	/** A message arrives: the SMS store announces it, as the system's provider does. */
	private void sms(String body, long minutesAgo) {
		// Stores the body with a time minutesAgo before now, then notifies the inbox URI so
		// observers query the provider again and read this list.
		inbox.add(new Object[]{body, System.currentTimeMillis() - minutesAgo * 60000});
		RuntimeEnvironment.getApplication().getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
		idle();
	}

	/** A JPush broadcast with its EXTRA_EXTRA payload; returns the screen it started, or null. */
	private static Intent push(String action, int type, String data) {
		Application app = RuntimeEnvironment.getApplication();
		// Clears earlier started activities so the returned intent belongs to this broadcast
		// alone, and null means it opened nothing.
		shadowOf(app).clearNextStartedActivities();
		app.sendBroadcast(new Intent(action).addCategory(app.getPackageName())
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":" + type + ",\"title\":\"新消息\",\"data\":" + data + "}"));
		idle();
		return shadowOf(app).getNextStartedActivity();
	}

	private static Intent tap(int type, String data) {
		return push(JPushInterface.ACTION_NOTIFICATION_OPENED, type, data);
	}

	/**
	 * A screen started from a broadcast has no activity to start from, so Android requires
	 * FLAG_ACTIVITY_NEW_TASK; the flag is asserted along with the class.
	 */
	private static Intent opens(Class<?> screen, Intent started) {
		assertEquals(screen.getName(), started.getComponent().getClassName());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		return started;
	}

	@Test
	public void pushTapOpensTheScreenOfItsTypeForAnOwner() throws Exception {
		login();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).clearStartedServices();
		// A received, not tapped, notification opens nothing but starts MainService.
		assertNull(push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, 1, "{\"order_num\":\"M1\"}"));
		assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// With "M1,M2" as order_num, the OrderInfo passed on holds only M1.
		Intent order = opens(MasterOrderInfoActivity.class, tap(1, "{\"order_num\":\"M1,M2\"}"));
		assertEquals("M1", ((OrderInfo) order.getSerializableExtra("mOrderInfo")).getOrder_num());
		// Type 2 passes its url in the "type" extra, and with null data it opens nothing.
		assertEquals("http://portal.example/a.html", opens(WebViewActivity.class, tap(2, "{\"url\":\"http://portal.example/a.html\"}")).getStringExtra("type"));
		assertNull(tap(2, "null"));
		// Types 3 and 4 both open HistoryActivity, as notice and voucher.
		assertEquals("notice", opens(HistoryActivity.class, tap(3, "{}")).getStringExtra("type"));
		assertEquals("voucher", opens(HistoryActivity.class, tap(4, "{}")).getStringExtra("type"));
		Intent oil = opens(OilOrderInfoActivity.class, tap(8, "{\"order_num\":\"Y1\"}"));
		assertEquals("Y1", ((AddOilBean) oil.getSerializableExtra("mAddOilBean")).order_num);
		assertEquals("11", opens(ArticleInfoActivity.class, tap(100, "{\"id\":\"11\"}")).getStringExtra("jyq_id"));
		assertEquals("12", opens(SellInfoActivity.class, tap(101, "{\"id\":\"12\"}")).getStringExtra("id"));
		assertEquals("13", opens(RentInfoActivity.class, tap(102, "{\"id\":\"13\"}")).getStringExtra("id"));
		assertEquals("14", opens(SolicitInfoActivity.class, tap(103, "{\"id\":\"14\"}")).getStringExtra("id"));
		// Type 104 opens nothing for an owner.
		assertNull(tap(104, "{\"id\":\"15\"}"));
		Intent page = opens(WebViewActivity.class, tap(105, "{\"title\":\"春季活动\",\"content\":\"领券\",\"url\":\"http://portal.example/h.html\"}"));
		assertEquals("春季活动", page.getStringExtra("title"));
		assertEquals("http://portal.example/h.html", page.getStringExtra("type"));
		opens(MainActivity.class, tap(6, "{}"));

		// Type 7 returns to MainActivity with an offline dialog and clears memberid; with no
		// member, type 3 then opens MainActivity rather than the notice history.
		opens(MainActivity.class, tap(7, "{}"));
		assertTrue(screen(dialog()).contains("下线通知"));
		assertEquals("", SpUtil.get("memberid"));
		opens(MainActivity.class, tap(3, "{}"));
	}

	@Test
	public void pushTapOpensTheScreenOfItsTypeForOperatorAndStation() {
		login();
		// Role "3": type 1 opens the driver order, type 6 reads its order from nested order_info
		// and opens nothing without it, type 5 is the notice history and type 4 the main screen.
		SpUtil.push("role", "3");
		Intent order = opens(DriverOrderInfoActivity.class, tap(1, "{\"order_num\":\"D1\"}"));
		assertEquals("D1", ((OrderInfo) order.getSerializableExtra("mOrderInfo")).getOrder_num());
		Intent grab = opens(GrabOrderInfoActivity.class, tap(6, "{\"order_info\":{\"order_num\":\"G1\",\"distance\":\"800\"}}"));
		assertEquals("G1", ((GrabOrder) grab.getSerializableExtra("mGrabOrder")).getOrder_num());
		assertNull(tap(6, "{}"));
		assertEquals("notice", opens(HistoryActivity.class, tap(5, "{}")).getStringExtra("type"));
		opens(MainActivity.class, tap(4, "{}"));

		// Role "4": type 8 opens the oil order, and type 1, an order for role "3", only opens the
		// main screen.
		SpUtil.push("role", "4");
		Intent oil = opens(OilOrderInfoActivity.class, tap(8, "{\"order_num\":\"Y2\"}"));
		assertEquals("Y2", ((AddOilBean) oil.getSerializableExtra("mAddOilBean")).order_num);
		opens(MainActivity.class, tap(1, "{\"order_num\":\"D2\"}"));
	}

	@Test
	public void pushRefreshesTheUnreadBadge() {
		MainActivity main = login();
		click(main, R.id.ll_mine);
		TextView notice = (TextView) MineFragment.getInstance().getView().findViewById(R.id.tv_notice);
		// The notice entry ends with " *" while there is something unread.
		assertFalse(notice.getText().toString().endsWith(" *"));
		Backend.notice(SpUtil.get("memberid"), "2", 3, "系统通知", "欢迎使用", null);
		// A stored notice plus a pushed message, not a notification, makes the badge refresh.
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, 3, "{}");
		assertTrue(notice.getText().toString().endsWith(" *"));
	}

	@Test
	public void bootStartsTheBackgroundService() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).clearStartedServices();
		// The boot broadcast alone, with no activity running, starts MainService.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void chatNeedsLoginWhoseSmsCodeFillsItself() {
		List<Cursor> cursors = new ArrayList<>();
		// The provider reads its time cutoff from the digits of the where clause (for example
		// "date>123" gives 123), returns newer messages newest first with a fixed sender and a
		// null third column, and keeps each cursor so the test can check it was closed.
		provider("sms", (uri, columns, where) -> {
			long after = Long.parseLong(where.replaceAll("\\D", ""));
			MatrixCursor c = new MatrixCursor(columns);
			for (int i = inbox.size() - 1; i >= 0; i--) {
				if ((long) inbox.get(i)[1] > after) c.addRow(new Object[]{inbox.get(i)[0], "10690000", null});
			}
			cursors.add(c);
			return c;
		});
		MainActivity main = launch();
		LoginActivity login = open(main, R.id.rl_call, LoginActivity.class);
		String phone = newPhone();
		type(login, R.id.et_phone, phone);
		click(login, R.id.tv_getcode);
		String code = Backend.smsCode(phone);
		// An 11-minute-old message with the right prefix and a fresh one with another prefix both
		// leave the code field empty; only the full wording fills it.
		sms("【机手代班】您的验证码是" + code, 11);
		sms("【某银行】您的验证码是" + code, 0);
		assertEquals("", text(login, R.id.et_code));
		sms("【机手代班】您的验证码是" + code + "，10分钟内有效", 0);
		assertEquals(code, text(login, R.id.et_code));
		// Every cursor the login screen obtained from the provider must have been closed.
		for (Cursor c : cursors) assertTrue(c.isClosed());
		click(login, R.id.tv_login);

		// Logged in, the same home button opens chat instead of LoginActivity.
		IMMainActivity chat = open(main, R.id.rl_call, IMMainActivity.class);
		type(chat, R.id.et_sendmessage, "你好，我要加油");
		click(chat, R.id.btn_send);
		// A sent message is listed with the 我： prefix and the input is cleared.
		assertEquals("我：你好，我要加油", ((ListView) chat.findViewById(R.id.list)).getAdapter().getItem(0));
		assertEquals("", text(chat, R.id.et_sendmessage));
	}
}
