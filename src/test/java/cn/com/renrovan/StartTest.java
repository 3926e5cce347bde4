/*
 * Tests what FlashActivity does on start, the home banner, and the background location that offers
 * a city switch. First start fetches system parameters into SpUtil and shows a three-page guide; a
 * logged-in start shows a cached ad before MainActivity. toLastGuidePage is shared by the first
 * start and the replay from settings, which returns instead of starting MainActivity.
 */
package cn.com.renrovan;

import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.com.renrovan.activity.FlashActivity;
import cn.com.renrovan.activity.MainActivity;
import cn.com.renrovan.activity.SettingActivity;
import cn.com.renrovan.activity.fragment.MasterHomeFragment;
import cn.com.renrovan.base.service.MainService;
import cn.com.renrovan.base.util.SpUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start (guide, system parameters, cached ad), replay the guide, background location. */
public class StartTest extends AppTest {
	/**
	 * Expects three guide pages with the login button hidden at first; jumps to the last page and
	 * idles so page-change handling runs before the button is clicked.
	 */
	private static void toLastGuidePage(FlashActivity flash) {
		ViewPager pager = flash.findViewById(R.id.viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(View.GONE, flash.findViewById(R.id.im_login).getVisibility());
		pager.setCurrentItem(2);
		idle();
		click(flash, R.id.im_login);
	}

	@Test
	public void firstStartShowsGuideAndLoadsSystemParameters() {
		FlashActivity flash = start(FlashActivity.class);
		// First start fills device types, the city list and an upload token in SpUtil before the
		// guide is passed.
		assertTrue(SpUtil.get("dev_type").contains("挖掘机") && SpUtil.get("citylist").contains("武汉") && !SpUtil.get("mUpToken").isEmpty());
		toLastGuidePage(flash);
		assertEquals("false", SpUtil.get("isFirst"));
		MainActivity main = next(flash, MainActivity.class);
		assertTrue(screen(main).contains("上门加油"));
	}

	@Test
	public void loggedInStartShowsTheCachedAd() {
		login();
		assertTrue(new File(Constant.mMSAdFilePath).exists());
		FlashActivity flash = start(FlashActivity.class);
		// With the ad file present, nothing is started after 2.5 seconds and MainActivity is
		// started by 3 seconds.
		later(2500);
		assertNull(shadowOf(flash).getNextStartedActivity());
		later(500);
		next(flash, MainActivity.class);
	}

	@Test
	public void bannerWrapsWithoutScrollingBack() {
		launch();
		ViewPager banner = MasterHomeFragment.getInstance().getView().findViewById(R.id.viewpager);
		List<Integer> pages = new ArrayList<>();
		banner.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				pages.add(position);
			}
		});
		// Two 4-second auto-scroll intervals; the recorded selections must be exactly 2, 1, 3.
		later(4000);
		later(4000);
		assertEquals(Arrays.asList(2, 1, 3), pages);
	}

	@Test
	public void settingsReplayTheGuide() {
		MainActivity main = login();
		click(main, R.id.ll_mine);
		SettingActivity setting = open(main, R.id.ll_setting, SettingActivity.class);
		FlashActivity flash = open(setting, R.id.ll_welcome, FlashActivity.class);
		toLastGuidePage(flash);
		// Replaying the guide from settings finishes FlashActivity without starting another
		// screen.
		assertTrue(flash.isFinishing());
		assertNull(shadowOf(flash).getNextStartedActivity());
	}

	@Test
	public void backgroundLocationFindsTheCityAndOffersIt() {
		MainActivity main = login();
		assertTrue(SpUtil.get("JYCity").contains("武汉"));
		// Login starts MainService, which handles background location.
		assertEquals(MainService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
		// A position in another city stores lat and NowCity and offers a switch; confirming sets
		// JYCity and shows a street from the location result.
		locate("28.1962,112.977");
		assertEquals("28.1962", SpUtil.get("lat"));
		assertTrue(SpUtil.get("NowCity").contains("长沙"));
		assertTrue(screen(dialog()).contains("是否切换到当前城市长沙?"));
		ok();
		assertTrue(SpUtil.get("JYCity").contains("长沙"));
		assertEquals("6.41", SpUtil.get("linghao"));
		assertEquals("五一大道", text(main, R.id.tv_city));
	}
}
