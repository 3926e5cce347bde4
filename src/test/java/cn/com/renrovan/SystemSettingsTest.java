/*
 * Tests the 我的 and 首页 entries that lead to settings, version download, the hotline, feedback and
 * web pages. fromMine opens the 我的 tab before clicking a target on it, and web returns a page's
 * WebView so its Robolectric shadow can report the loaded URL and hand out its WebViewClient. The
 * version test runs DownService itself with the intent the app started and compares the downloaded
 * file byte for byte. Web page tests call the client's shouldOverrideUrlLoading directly to see
 * which links stay in the WebView, which start another app and which share.
 */
package cn.com.renrovan;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import backend.Backend;
import cn.com.renrovan.activity.AboutUsActivity;
import cn.com.renrovan.activity.MainActivity;
import cn.com.renrovan.activity.SettingActivity;
import cn.com.renrovan.activity.SubmitTextActivity;
import cn.com.renrovan.activity.WebViewActivity;
import cn.com.renrovan.base.service.DownService;
import cn.com.renrovan.base.util.SpUtil;
import cn.sharesdk.framework.Platform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Version check, settings, hotline, feedback and web pages, from 我的 and 首页. */
public class SystemSettingsTest extends AppTest {
	private static <T extends Activity> T fromMine(MainActivity main, int id, Class<T> cls) {
		// Targets passed here live on the 我的 tab, which must be shown before they can be clicked.
		click(main, R.id.ll_mine);
		return open(main, id, cls);
	}

	private static WebView web(WebViewActivity page) {
		return (WebView) page.findViewById(R.id.webview);
	}

	@Test
	public void newVersionIsDownloadedAndInstalled() throws Exception {
		MainActivity main = login();
		SettingActivity set = fromMine(main, R.id.ll_setting, SettingActivity.class);
		click(set, R.id.ll_new);
		assertEquals("已经是最新版本！", toast());
		// The check leaves an upgrade dialog open and marks the settings entry with a trailing *.
		assertTrue(screen(dialog()).contains("发现新版本,现在升级？"));
		assertTrue(text(main, R.id.tv_set).endsWith("*"));
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).clearStartedServices();
		ok();
		Intent down = shadowOf(app).getNextStartedService();
		assertEquals(DownService.class.getName(), down.getComponent().getClassName());
		// The started intent is replayed into a service built by Robolectric, so the download runs
		// in the test and can be compared with the source file.
		Robolectric.buildService(DownService.class, down).create().startCommand(0, 1);
		idle();
		assertArrayEquals(Files.readAllBytes(new File("stubs/backend/cdn/app_2.apk").toPath()),
				Files.readAllBytes(new File(DownService.apkFile).toPath()));
		// After the download an install screen is started for the saved file, with the
		// package-archive MIME type.
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("file://" + DownService.apkFile, install.getDataString());
	}

	@Test
	public void settingsClearCacheShowNotesAndCallFromAboutUs() throws Exception {
		MainActivity main = login();
		// A 2048-byte file makes the cache size non-zero, and isHasTip is set so clearing the
		// cache can be seen to reset it too.
		File cached = new File(Constant.SAVE_PATH, "cached.png");
		cached.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(cached)) {
			out.write(new byte[2048]);
		}
		SpUtil.push("isHasTip", "true");
		SettingActivity set = fromMine(main, R.id.ll_setting, SettingActivity.class);
		assertFalse("0B".equals(text(set, R.id.tv_size)));
		// Clearing shows 0B, deletes the file and empties isHasTip.
		click(set, R.id.ll_free);
		assertEquals("0B", text(set, R.id.tv_size));
		assertFalse(cached.exists());
		assertEquals("", SpUtil.get("isHasTip"));

		WebViewActivity notes = open(set, R.id.ll_tips, WebViewActivity.class);
		assertEquals("版本说明", text(notes, R.id.tv_title));
		assertEquals("http://wx.app-host.example/Download/version.html", shadowOf(web(notes)).getLastLoadedUrl());

		AboutUsActivity about = open(set, R.id.ll_about, AboutUsActivity.class);
		click(about, R.id.ll_call);
		// The confirmation shows the number, and confirming starts ACTION_CALL with that number as
		// a tel URI.
		assertTrue(screen(dialog()).contains("是否确认拨打\n400-0123-456"));
		ok();
		Intent call = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400-0123-456", call.getDataString());
	}

	@Test
	public void hotlineCallCanBeCancelled() {
		MainActivity main = login();
		click(main, R.id.ll_mine);
		// Clears earlier started activities so the null check after cancelling concerns this
		// dialog alone.
		shadowOf(main).clearNextStartedActivities();
		click(main, R.id.tv_call);
		Dialog ask = dialog();
		assertTrue(screen(ask).contains("是否确认拨打\n400-000-0000"));
		// loginoffno is the dialog's cancel button: it closes the dialog and starts nothing.
		click(ask.findViewById(R.id.loginoffno));
		assertFalse(ask.isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void feedbackChecksItsInputAndIsStoredOnce() {
		MainActivity main = login();
		SubmitTextActivity form = fromMine(main, R.id.ll_feedback, SubmitTextActivity.class);
		click(form, R.id.tv_submit);
		assertEquals("填写内容不能为空！", toast());
		// 101 characters are refused with a toast and the field keeps only 100.
		type(form, R.id.et_content, new String(new char[101]).replace('\0', '慢'));
		assertEquals("超出字数限制！", toast());
		assertEquals(100, text(form, R.id.et_content).length());
		type(form, R.id.et_content, "送油太慢了");
		click(form, R.id.tv_submit);
		assertEquals("反馈类型不能为空！", toast());
		// The feedback type is chosen by its text inside ll_complaint.
		click(withText(form.findViewById(R.id.ll_complaint), "配送速度"));
		int stored = Backend.table("complaints").size();
		View submit = form.findViewById(R.id.tv_submit);
		// Two clicks before idling: the second gets the duplicate toast while the first is
		// pending, and exactly one complaint row is added with memberid, role "2", type and text.
		submit.performClick();
		submit.performClick();
		idle();
		assertTrue(ShadowToast.showedToast("数据不能重复提交!"));
		assertEquals("感谢您的反馈", toast());
		assertTrue(form.isFinishing());
		List<JsonObject> all = Backend.table("complaints");
		assertEquals(stored + 1, all.size());
		JsonObject record = all.get(stored);
		assertEquals(Arrays.asList(SpUtil.get("memberid"), "2", "配送速度", "送油太慢了"),
				Arrays.asList(Backend.s(record, "memberid"), Backend.s(record, "role"), Backend.s(record, "type"), Backend.s(record, "complaint")));
	}

	@Test
	public void surveyPageFollowsLinksDialsAndShares() {
		MainActivity main = launch();
		WebViewActivity page = open(main, R.id.rl_fix, WebViewActivity.class);
		assertEquals("问卷调查", text(page, R.id.tv_title));
		WebView web = web(page);
		String survey = "http://form.mikecrm.com/f.php?t=HB0L0m";
		assertEquals(survey, shadowOf(web).getLastLoadedUrl());
		WebViewClient client = shadowOf(web).getWebViewClient();
		// A plain link loads in the same WebView; a tel link starts ACTION_DIAL with the number
		// asserted below, not the one in the link; an https link also loads.
		client.shouldOverrideUrlLoading(web, survey + "&page=2");
		assertEquals(survey + "&page=2", shadowOf(web).getLastLoadedUrl());
		client.shouldOverrideUrlLoading(web, "tel:027-88886666");
		Intent dial = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-0000-000", dial.getDataString());
		String secure = "https://form.mikecrm.com/f.php?t=HB0L0m&page=3";
		client.shouldOverrideUrlLoading(web, secure);
		assertEquals(secure, shadowOf(web).getLastLoadedUrl());
		// Robolectric now fails intents no activity can handle, as a device would; the weixin link
		// then starts nothing, and the call returns without throwing.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		client.shouldOverrideUrlLoading(web, "weixin://dl/business/?t=survey");
		assertNull(shadowOf(page).getNextStartedActivity());

		click(page, R.id.tv_share);
		// share(0) gives the first recorded share, expected to carry the survey title and URL.
		Platform.ShareParams shared = share(0);
		assertEquals("工程机械维修保养问卷调查", shared.getTitle());
		assertEquals(survey, shared.getUrl());
		// A volume key leaves the page open; back finishes it.
		page.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertFalse(page.isFinishing());
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(page.isFinishing());
	}

	@Test
	public void redPacketLinkSharesTheMembersCoupon() {
		MainActivity main = login();
		WebViewActivity page = fromMine(main, R.id.ll_help, WebViewActivity.class);
		WebView web = web(page);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "share://redpackage");
		idle();
		Platform.ShareParams shared = share(0);
		assertEquals(page.getIntent().getStringExtra("shareTitle"), shared.getTitle());
		assertEquals("http://cdn.example/icon0328wxcoupon.png", shared.getImageUrl());
		String prefix = "http://coupon.example/index.php/Getjxcoupon/index?tpl=jy20160328&share_code=";
		assertTrue(shared.getUrl(), shared.getUrl().startsWith(prefix) && shared.getUrl().length() > prefix.length());
	}
}
