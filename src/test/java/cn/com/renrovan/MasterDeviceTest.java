/*
 * Exercises the owner's device screens and the sticker-ad application. The tests cover opening the
 * voucher page from a banner, and adding, editing, selecting and deleting a device. They also
 * check photo loading in recycled rows, two deletes in quick succession, and the ad form from
 * empty input through review states and two photo uploads. Camera results are played back with
 * Robolectric's receiveResult, either as a thumbnail bitmap in the data extra or by copying a stub
 * image to the file the screen reads. Backend records are edited directly to move an application
 * between statuses.
 */
package cn.com.renrovan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import backend.Backend;
import cn.com.renrovan.activity.HistoryActivity;
import cn.com.renrovan.activity.MainActivity;
import cn.com.renrovan.activity.master.AddDevActivity;
import cn.com.renrovan.activity.master.DevListActivity;
import cn.com.renrovan.activity.trade.ApplyAdActivity;
import cn.com.renrovan.base.util.SpUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 机主's machines (我的设备) on the home page, and the sticker ad (车贴) applied for one of them. */
public class MasterDeviceTest extends AppTest {

	@Test
	public void managesDevicesAndHomeCard() throws Exception {
		MainActivity main = login();
		// A logged-in owner's home page has two children in custom_space.
		assertEquals(2, ((ViewGroup) main.findViewById(R.id.custom_space)).getChildCount());
		ViewGroup banners = main.findViewById(R.id.viewpager);
		Intent opened = null;
		// Clicks banners until one starts an activity whose type extra is voucher, stopping at the
		// first such banner.
		for (int i = 0; i < banners.getChildCount() && opened == null; i++) {
			banners.getChildAt(i).performClick();
			Intent it = shadowOf(main).getNextStartedActivity();
			if (it != null && "voucher".equals(it.getStringExtra("type"))) opened = it;
		}
		assertEquals("我的代金券", text(start(HistoryActivity.class, opened), R.id.tv_title));

		DevListActivity devs = open(main, R.id.ll_dev, DevListActivity.class);
		AddDevActivity add = open(devs, R.id.tv_adddev, AddDevActivity.class);
		click(add, R.id.tv_save);
		// Saving before any choice is refused on the device type first.
		assertEquals("请选择设备类型！", toast());
		// Each picker is confirmed with its preselected entry.
		click(add, R.id.ll_devtype);
		ok();
		click(add, R.id.ll_devbrand);
		ok();
		click(add, R.id.ll_devsize);
		ok();
		type(add, R.id.et_devmodel, "SY215");
		deviceImages(1);
		click(add, R.id.ll_devimg);
		pickPhoto(add);
		// Waits for the asynchronous upload to report success before saving.
		idleUntil(() -> "上传成功！".equals(toast()));
		click(add, R.id.tv_save);
		assertEquals("保存成功！", toast());
		// Resuming makes the list reload and show the new device.
		resume(devs);
		ListView list = devs.findViewById(R.id.listView);
		// The row joins brand and model, and names the category below.
		assertEquals("三一 SY215", text(row(list, 0), R.id.tv_type));
		assertEquals("小型挖掘机", text(row(list, 0), R.id.tv_name));

		// A row's edit button reopens AddDevActivity in edit mode with the device filled in.
		click(row(list, 0).findViewById(R.id.tv_edit));
		add = next(devs, AddDevActivity.class);
		assertEquals("编辑设备", text(add, R.id.tv_title));
		type(add, R.id.et_devmodel, "SY235");
		click(add, R.id.tv_save);
		resume(devs);
		assertEquals("三一 SY235", text(row(list, 0), R.id.tv_type));

		// Tapping a row's body finishes the list and makes that device the home card's device.
		click(row(list, 0).findViewById(R.id.ll_dev));
		assertTrue(devs.isFinishing());
		resume(main);
		assertEquals("三一 SY235", text(main, R.id.tv_devtitle));

		// A fresh list is started because the previous one has finished.
		devs = start(DevListActivity.class);
		list = devs.findViewById(R.id.listView);
		click(row(list, 0).findViewById(R.id.tv_del));
		assertTrue(screen(dialog()).contains("是否确认删除？"));
		ok();
		assertEquals("刪除成功！", toast());
		assertEquals(0, rows(list));
	}

	@Test
	public void deletesDevicesInTurnAndShowsTheirPhotos() {
		MainActivity main = login();
		// Three devices are created, and only the middle one has a photo file name.
		for (String[] d : new String[][]{{"SY75", ""}, {"SY135", "station.png"}, {"SY215", ""}})
			call("createDbDevices", "usersession", SpUtil.get("session"), "dev_photo", d[1], "dev_category", "1", "dev_brand", "11",
					"dev_model", d[0], "dev_size", "1", "remark", "", "dev_id", "");
		DevListActivity devs = open(main, R.id.ll_dev, DevListActivity.class);
		ListView list = devs.findViewById(R.id.listView);
		View photo = row(list, "SY135");
		ImageView im = photo.findViewById(R.id.im);
		// The placeholder drawable is kept so the wait can end once the asynchronous load replaces
		// it.
		Drawable none = im.getDrawable();
		idleUntil(() -> im.getDrawable() != none);
		// the row with the photo, recycled for a device without one
		adapter(list).getView(0, photo, list);
		// Rebinding row 0, a device without a photo, into the view that showed a photo must
		// restore the placeholder. Constant states are compared because the drawable instances
		// differ.
		assertEquals(none.getConstantState(), im.getDrawable().getConstantState());

		click(row(list, 0).findViewById(R.id.tv_del));
		dialog().findViewById(R.id.loginoffyes).performClick(); // its reply arrives while the next delete is asked
		// The list still shows three rows, so row 1 is SY135. After both confirmations one row
		// remains, both on screen and in the backend.
		click(row(list, 1).findViewById(R.id.tv_del));
		ok();
		assertEquals(1, rows(list));
		assertEquals("三一 SY215", text(row(list, 0), R.id.tv_type));
		assertEquals("SY215", Backend.s(Backend.find("devices", "memberid", SpUtil.get("memberid")), "dev_model"));
	}

	/** Plays the camera (on a phone without memory card) for the photo the screen asked for last: returns a thumbnail. */
	private static void photo(Activity a) {
		// The last started intent must be the camera request the screen made.
		Intent camera = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A 64×48 bitmap in the data extra stands in for the camera's thumbnail.
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
		// Lets the screen handle the result and start its upload.
		idle();
	}

	/** Plays the camera for the photo the screen asked for last: saves it to the screen's output file, returns no thumbnail. */
	private static void photoFile(Activity a, String type) throws Exception {
		Intent camera = shadowOf(a).getNextStartedActivity();
		// The file name is the type prefix plus faceimage.png under Constant.PIC_SAVE_PATH, the
		// file the screen reads when no thumbnail comes back.
		File out = new File(Constant.PIC_SAVE_PATH, type + "faceimage.png");
		// Files.copy fails if the parent directory is missing, so it is created first.
		out.getParentFile().mkdirs();
		Files.copy(new File("stubs/backend/cdn/station.png").toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// An empty result intent means no thumbnail, which makes the screen read the file.
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent());
		idle();
	}

	@Test
	public void appliesForStickerAd() throws Exception {
		new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
		MainActivity main = login();
		// The returned dev_id is used later to find this device's ad record.
		String dev = MasterOrderTest.device(SpUtil.get("session"));
		DevListActivity devs = open(main, R.id.ll_dev, DevListActivity.class);
		View row = row(devs.findViewById(R.id.listView), 0);
		click(row.findViewById(R.id.tv_applyad));
		ApplyAdActivity ad = next(devs, ApplyAdActivity.class);
		// The heading joins the brand, model and category of the device that device() created.
		assertEquals("三一 SY75 小型挖掘机", text(ad, R.id.tv_dev));
		click(ad, R.id.tv_apply);
		// Applying with an empty form is refused on the address first.
		assertEquals("地址不能为空！", toast());
		address(ad);
		type(ad, R.id.et_name, "鲍先生");
		type(ad, R.id.et_phone, "123");
		click(ad, R.id.tv_apply);
		// A three-digit phone fails the format check; an 11-digit one passes.
		assertEquals("联系电话格式不对！", toast());
		type(ad, R.id.et_phone, "13912345678");
		click(ad, R.id.tv_apply);
		assertEquals("提交成功", toast());
		assertTrue(ad.isFinishing());

		// The list opened in pick mode selects the device. The original list's row then reopens
		// the ad screen, which now shows the review state.
		DevListActivity pick = start(DevListActivity.class, new Intent(main, DevListActivity.class).putExtra("type", "pick"));
		click(row(pick.findViewById(R.id.listView), 0).findViewById(R.id.ll_dev));
		click(row.findViewById(R.id.tv_applyad));
		ad = next(devs, ApplyAdActivity.class);
		assertEquals("提交成功！正在为您审核", text(ad, R.id.tv_statue_title));

		// Setting status "1" on the backend record makes the screen show the approved state.
		Backend.find("device_ads", "dev_id", dev).addProperty("status", "1");
		click(row.findViewById(R.id.tv_applyad));
		ad = next(devs, ApplyAdActivity.class);
		assertEquals("恭喜您审核通过", text(ad, R.id.tv_statue_title));
		// After approval, the first tv_apply press switches the button to photo submission.
		click(ad, R.id.tv_apply);
		assertEquals("提交照片", text(ad, R.id.tv_apply));
		click(ad, R.id.tv_apply);
		assertEquals("设备照片不能为空", toast());
		String token = SpUtil.get("mUpToken");
		// With an empty upload token the photo is refused with a timeout toast. The token is
		// restored for the retry.
		SpUtil.push("mUpToken", "");
		click(ad, R.id.ll_card);
		photo(ad);
		assertEquals("操作超时，请重新进入应用", toast());
		SpUtil.push("mUpToken", token);
		click(ad, R.id.ll_card);
		photo(ad);
		idleUntil(() -> "上传成功！".equals(toast()));
		assertEquals(View.VISIBLE, ad.findViewById(R.id.iv_card).getVisibility());
		click(ad, R.id.tv_apply);
		assertEquals("设备侧面照片不能为空", toast());
		click(ad, R.id.ll_license);
		// The dev_side_photo prefix names the output file for the side photo.
		photoFile(ad, "dev_side_photo");
		idleUntil(() -> "上传成功！".equals(toast()));
		assertEquals(View.VISIBLE, ad.findViewById(R.id.iv_license).getVisibility());
		click(ad, R.id.tv_apply);
		assertEquals("提交成功", toast());
		assertEquals("您提交的资料将在1-7个工作日内审核完成", text(ad, R.id.tv_statue_des));
		// After both photos are submitted, the backend record holds status "2".
		assertEquals("2", Backend.s(Backend.find("device_ads", "dev_id", dev), "status"));
	}
}
