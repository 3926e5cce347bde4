package cn.com.renrovan;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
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
import cn.sharesdk.framework.ShareSDK;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Area 11: version check, settings, hotline, feedback and web pages, from 我的 and 首页. */
public class SystemSettingsTest extends AppTest {
	private static <T extends android.app.Activity> T fromMine(MainActivity main, int id, Class<T> cls) {
		click(main, R.id.ll_mine);
		click(main.findViewById(id));
		return next(main, cls);
	}

	private static String title(Dialog d) {
		return ((TextView) d.findViewById(R.id.title)).getText().toString();
	}

	/** Picks 微信好友 on the share sheet; returns what was shared. */
	private static Platform.ShareParams share() {
		AlertDialog sheet = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("微信好友", shadowOf(sheet).getItems()[0].toString());
		shadowOf(sheet).clickOnItem(0);
		return ShareSDK.SHARED.get(ShareSDK.SHARED.size() - 1);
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
		Dialog ask = dialog();
		assertEquals("发现新版本,现在升级？", title(ask));
		assertTrue(text(main, R.id.tv_set).endsWith("*"));
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).clearStartedServices();
		click(ask.findViewById(R.id.loginoffyes));
		Intent down = shadowOf(app).getNextStartedService();
		assertEquals(DownService.class.getName(), down.getComponent().getClassName());
		Robolectric.buildService(DownService.class, down).create().startCommand(0, 1);
		idle();
		assertArrayEquals(Files.readAllBytes(new File("stubs/backend/cdn/app_2.apk").toPath()),
				Files.readAllBytes(new File(DownService.apkFile).toPath()));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("file://" + DownService.apkFile, install.getDataString());
	}

	@Test
	public void settingsClearCacheShowNotesAndCallFromAboutUs() throws Exception {
		MainActivity main = login();
		File cached = new File(Constant.SAVE_PATH, "cached.png");
		cached.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(cached)) {
			out.write(new byte[2048]);
		}
		SpUtil.push("isHasTip", "true");
		SettingActivity set = fromMine(main, R.id.ll_setting, SettingActivity.class);
		assertFalse("0B".equals(text(set, R.id.tv_size)));
		click(set, R.id.ll_free);
		assertEquals("0B", text(set, R.id.tv_size));
		assertFalse(cached.exists());
		assertEquals("", SpUtil.get("isHasTip"));

		click(set, R.id.ll_tips);
		WebViewActivity notes = next(set, WebViewActivity.class);
		assertEquals("版本说明", text(notes, R.id.tv_title));
		assertEquals("http://wx.app-host.example/Download/version.html", shadowOf(web(notes)).getLastLoadedUrl());

		click(set, R.id.ll_about);
		AboutUsActivity about = next(set, AboutUsActivity.class);
		click(about, R.id.ll_call);
		Dialog ask = dialog();
		assertEquals("是否确认拨打\n400-0123-456", title(ask));
		click(ask.findViewById(R.id.loginoffyes));
		Intent call = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400-0123-456", call.getDataString());
	}

	@Test
	public void hotlineCallCanBeCancelled() {
		MainActivity main = login();
		click(main, R.id.ll_mine);
		shadowOf(main).clearNextStartedActivities();
		click(main, R.id.tv_call);
		Dialog ask = dialog();
		assertEquals("是否确认拨打\n400-000-0000", title(ask));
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
		type(form, R.id.et_content, new String(new char[101]).replace('\0', '慢'));
		assertEquals("超出字数限制！", toast());
		assertEquals(100, text(form, R.id.et_content).length());
		type(form, R.id.et_content, "送油太慢了");
		click(form, R.id.tv_submit);
		assertEquals("反馈类型不能为空！", toast());
		ViewGroup tags = (ViewGroup) form.findViewById(R.id.ll_complaint);
		View tag = null;
		for (int i = 0; i < tags.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) tags.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++)
				if ("配送速度".equals(((TextView) row.getChildAt(j)).getText().toString())) tag = row.getChildAt(j);
		}
		click(tag);
		int stored = Backend.table("complaints").size();
		View submit = form.findViewById(R.id.tv_submit);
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
		click(main, R.id.rl_fix);
		WebViewActivity page = next(main, WebViewActivity.class);
		assertEquals("问卷调查", text(page, R.id.tv_title));
		WebView web = web(page);
		String survey = "http://form.mikecrm.com/f.php?t=HB0L0m";
		assertEquals(survey, shadowOf(web).getLastLoadedUrl());
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.shouldOverrideUrlLoading(web, survey + "&page=2");
		assertEquals(survey + "&page=2", shadowOf(web).getLastLoadedUrl());
		client.shouldOverrideUrlLoading(web, "tel:027-88886666");
		Intent dial = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-0000-000", dial.getDataString());

		click(page, R.id.tv_share);
		Platform.ShareParams shared = share();
		assertEquals("工程机械维修保养问卷调查", shared.getTitle());
		assertEquals(survey, shared.getUrl());
	}

	@Test
	public void redPacketLinkSharesTheMembersCoupon() {
		MainActivity main = login();
		WebViewActivity page = fromMine(main, R.id.ll_help, WebViewActivity.class);
		WebView web = web(page);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "share://redpackage");
		idle();
		Platform.ShareParams shared = share();
		assertEquals(page.getIntent().getStringExtra("shareTitle"), shared.getTitle());
		assertEquals("http://cdn.example/icon0328wxcoupon.png", shared.getImageUrl());
		String prefix = "http://coupon.example/index.php/Getjxcoupon/index?tpl=jy20160328&share_code=";
		assertTrue(shared.getUrl(), shared.getUrl().startsWith(prefix) && shared.getUrl().length() > prefix.length());
	}
}
