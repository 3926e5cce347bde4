/*
 * Covers logging in and out. The tests cover SMS-code login from the home page, the input checks,
 * and the resend countdown on the code button. They also cover release of the SMS content
 * observer, the agreement page, logout after confirmation, and two forced logouts: one found by a
 * server call with a stale session and one delivered by a push notice. Codes and tokens come from
 * the backend stub, and SpUtil holds the session, role and member id the app stores.
 */
package cn.com.renrovan;

import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import backend.Backend;
import cn.com.renrovan.activity.LoginActivity;
import cn.com.renrovan.activity.MainActivity;
import cn.com.renrovan.activity.SettingActivity;
import cn.com.renrovan.activity.WebViewActivity;
import cn.com.renrovan.base.util.SpUtil;
import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in with an SMS code, the user agreement, log out, forced logout. */
public class LoginTest extends AppTest {
	private static LoginActivity loginFromHome(MainActivity main) {
		// While logged out, the home page's notice area opens the login screen.
		return open(main, R.id.rl_notice, LoginActivity.class);
	}

	@Test
	public void logsInWithSmsCode() {
		String phone = newPhone();
		MainActivity main = launch();
		// The tab bar stays hidden until a login succeeds, then is shown on the same MainActivity.
		assertEquals(View.GONE, main.findViewById(R.id.ll_tab).getVisibility());
		LoginActivity login = loginFromHome(main);
		type(login, R.id.et_phone, phone);
		click(login, R.id.tv_getcode);
		assertEquals("已发送验证码", toast());
		// The code is read from the backend stub for this phone.
		type(login, R.id.et_code, Backend.smsCode(phone));
		click(login, R.id.tv_login);
		assertEquals("登录成功", toast());
		assertTrue(login.isFinishing());
		assertEquals(Backend.s(Backend.find("members", "phone", phone), "token"), SpUtil.get("session"));
		// The stored session equals the member's token, and a new member is stored with role "2".
		assertEquals("2", SpUtil.get("role"));
		assertTrue(SpUtil.get("userinfo").contains(phone));
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_tab).getVisibility());
	}

	@Test
	public void loginChecksPhoneCodeAndLocksGetCode() {
		LoginActivity login = loginFromHome(launch());
		// An 11-digit number that fails the format check is refused both for sending a code and
		// for logging in.
		type(login, R.id.et_phone, "12345678901");
		click(login, R.id.tv_getcode);
		assertEquals("请输入正确的电话号码！", toast());
		click(login, R.id.tv_login);
		assertEquals("请输入正确的电话号码！", toast());
		later(1000);
		// No code was sent, so the get-code button never started its countdown.
		assertTrue(login.findViewById(R.id.tv_getcode).isClickable());
		String phone = newPhone();
		type(login, R.id.et_phone, phone);
		click(login, R.id.tv_login);
		assertEquals("请输入验证码！", toast());
		click(login, R.id.tv_getcode);
		later(1000);
		// After a send the button counts down and stays disabled; one second in it reads 60
		// seconds.
		assertEquals("重新发送60秒", text(login, R.id.tv_getcode));
		assertFalse(login.findViewById(R.id.tv_getcode).isClickable());
		// Appending a digit makes the code wrong.
		type(login, R.id.et_code, Backend.smsCode(phone) + "1");
		click(login, R.id.tv_login);
		assertEquals("验证码错误或已失效", toast());
		// 61 more seconds end the countdown, and the button resets its label and clickability.
		later(61000);
		assertEquals("获取验证码", text(login, R.id.tv_getcode));
		assertTrue(login.findViewById(R.id.tv_getcode).isClickable());
	}

	@Test
	public void stopsReadingSmsWhenClosed() {
		Uri sms = Uri.parse("content://sms/");
		// Two rounds show the observer is registered on each creation and removed on destroy, with
		// nothing left over from the first instance.
		for (int i = 0; i < 2; i++) {
			ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
			assertEquals(1, shadowOf(c.get().getContentResolver()).getContentObservers(sms).size());
			c.pause().stop().destroy();
			assertTrue(shadowOf(c.get().getContentResolver()).getContentObservers(sms).isEmpty());
		}
	}

	@Test
	public void showsUserAgreement() {
		LoginActivity login = loginFromHome(launch());
		click(login, R.id.tv_agreement);
		WebViewActivity web = next(login, WebViewActivity.class);
		// The agreement opens in WebViewActivity, which loads its page into the WebView.
		assertEquals("http://app.example/protocol/protocol.html", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void logsOutAfterConfirming() {
		MainActivity main = login();
		click(main, R.id.ll_mine);
		SettingActivity setting = open(main, R.id.ll_setting, SettingActivity.class);
		click(setting, R.id.tv_logout);
		assertTrue(screen(dialog()).contains("是否确认退出"));
		// The dialog's no button leaves the login in place, so memberid is still set.
		click(dialog().findViewById(R.id.loginoffno));
		assertFalse(SpUtil.get("memberid").isEmpty());
		click(setting, R.id.tv_logout);
		ok();
		// Confirming clears memberid, starts LoginActivity and finishes both screens.
		assertEquals("", SpUtil.get("memberid"));
		next(setting, LoginActivity.class);
		assertTrue(main.isFinishing() && setting.isFinishing());
	}

	@Test
	public void loggedOutWhenTheAccountLogsInElsewhere() {
		String phone = newPhone();
		MainActivity main = login(phone);
		// Logging the same phone in as another user replaces its token, so the app's stored
		// session goes stale.
		otherUser(phone);
		click(main, R.id.ll_mine);
		click(main, R.id.tv_changerole);
		// The role switch makes a server call. Its reply raises the timeout dialog, and the
		// session is cleared before the user answers.
		click(main, R.id.ll_driver);
		assertTrue(screen(dialog()).contains("下线通知\n登录超时，请重新登录"));
		assertEquals("", SpUtil.get("session"));
		ok();
		next(main, LoginActivity.class);
		assertTrue(main.isFinishing());
	}

	@Test
	public void loggedOutByPush() {
		MainActivity main = login();
		// Resumes so the activity is in the foreground when the broadcast arrives.
		resume(main);
		// The extras carry the type and title the app reads; the title reappears in the dialog
		// text.
		main.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).addCategory("cn.com.renrovan")
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":7,\"title\":\"您已在其他设备上登录\"}"));
		idle();
		assertTrue(screen(dialog()).contains("下线通知\n您已在其他设备上登录"));
		// The dialog is built on MainActivity itself rather than on another context.
		assertEquals(main, ((ContextWrapper) dialog().getContext()).getBaseContext());
		// memberid is cleared as soon as the notice arrives, before any button is pressed.
		assertEquals("", SpUtil.get("memberid"));
		// Even the no button leads to LoginActivity and finishes MainActivity.
		click(dialog().findViewById(R.id.loginoffno));
		next(main, LoginActivity.class);
		assertTrue(main.isFinishing());
	}
}
