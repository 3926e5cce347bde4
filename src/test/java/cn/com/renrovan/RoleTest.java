/*
 * Tests switching between owner and oil-truck roles from the 我的 tab and the oil-truck application
 * that a switch requires. station posts an application through call with the logged-in member's
 * session, phone and memberid, then writes examine_status straight onto the stored row, so each
 * test picks approved ("2"), in review ("1") or rejected ("-1") before switching; login must
 * therefore come first. Outcomes are read from toasts, from SpUtil "role" and "stationinfo", and
 * from the Backend stations table. appliesAsOilTruck sets no status, and its submitted row reads
 * "0", which the switch then reports as waiting for review.
 */
package cn.com.renrovan;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonObject;

import org.junit.Test;

import backend.Backend;
import cn.com.renrovan.activity.MainActivity;
import cn.com.renrovan.activity.SubmitTextActivity;
import cn.com.renrovan.activity.master.ServerAdressActivity;
import cn.com.renrovan.activity.oil.ApplyInfoActivity;
import cn.com.renrovan.base.service.DownService;
import cn.com.renrovan.base.util.SpUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Switch role 机主 ⇄ 加油车, apply as an oil truck (address by hand), the companion driver app. */
public class RoleTest extends AppTest {
	/** 我的 → 切换身份 → 我是加油车. */
	private static void toStation(MainActivity main) {
		// Three taps in this order: the 我的 tab, the change-role entry, then the oil-truck option.
		click(main, R.id.ll_mine);
		click(main, R.id.tv_changerole);
		click(main, R.id.ll_driver);
	}

	/** The logged-in member's application, sent to the server and then reviewed (status) by the test. */
	private static JsonObject station(String status) {
		// Fixed application fields; the row is then found by memberid and its status overwritten
		// on that same object, which resubmitsARejectedApplication reads again after resubmitting,
		// expecting it to show the new values.
		call("applyGasstation", "usersession", SpUtil.get("session"), "merchant_type", "2", "nickname", "老王加油车", "name", "王师傅",
				"contact_phone", SpUtil.get("phone"), "plate_number", "鄂A12345", "car_load", "8", "merchant_face", "station.png",
				"service_address", "湖北省武汉市洪山区珞喻路", "service_lat", "30.5057", "service_lon", "114.3977");
		JsonObject st = Backend.find("stations", "memberid", SpUtil.get("memberid"));
		st.addProperty("examine_status", status);
		return st;
	}

	@Test
	public void switchesBetweenMasterAndStation() {
		MainActivity main = login();
		// Status "2" is approved, so the switch succeeds, role becomes "4", the station info is
		// stored and the price view shows.
		station("2");
		toStation(main);
		assertEquals("切换成功", toast());
		assertEquals("4", SpUtil.get("role"));
		assertTrue(SpUtil.get("stationinfo").contains("老王加油车"));
		assertTrue(main.findViewById(R.id.rl_price).isShown());
		click(main, R.id.ll_mine);
		click(main, R.id.tv_changerole);
		click(main, R.id.ll_master);
		assertEquals("切换成功", toast());
		assertEquals("2", SpUtil.get("role"));
		assertTrue(screen(main).contains("上门加油"));
	}

	@Test
	public void switchNeedsNetworkAndAnApprovedStation() {
		MainActivity main = login();
		station("1");
		click(main, R.id.ll_mine);
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// Clears the active network to make the role dialog refuse with a network toast, then
		// restores the saved value so the next attempt gets through.
		shadowOf(cm).setActiveNetworkInfo(null);
		click(main, R.id.tv_changerole);
		assertEquals("请检查你的网络！", toast());
		shadowOf(cm).setActiveNetworkInfo(net);
		click(main, R.id.tv_changerole);
		click(main, R.id.ll_driver);
		// Status "1" blocks the switch with the in-review toast and leaves role at "2".
		assertEquals("您的加油站信息正在审核中！", toast());
		assertEquals("2", SpUtil.get("role"));
	}

	@Test
	public void appliesAsOilTruck() {
		MainActivity main = login();
		toStation(main);
		// A member with no application is sent to ApplyInfoActivity on switching.
		ApplyInfoActivity apply = next(main, ApplyInfoActivity.class);
		// Applying before choosing a type is refused; tv_car chooses the truck type, stored later
		// as merchant_type "2".
		click(apply, R.id.tv_apply);
		assertEquals("请选择入驻类型！", toast());
		click(apply, R.id.tv_car);
		click(apply, R.id.ll_head);
		// Answers the image picker with key merchant_face and a file path, then waits for the
		// dialog shown during the upload to close.
		Intent pick = shadowOf(apply).getNextStartedActivityForResult().intent;
		shadowOf(apply).receiveResult(pick, Constant.PICIMAGE, new Intent().putExtra("key", "merchant_face").putExtra("url", "stubs/backend/cdn/station.png"));
		idleUntil(() -> !dialog().isShowing());
		type(apply, R.id.et_title, "光谷新加油车");
		type(apply, R.id.et_name, "李师傅");
		type(apply, R.id.et_phone, SpUtil.get("phone"));
		type(apply, R.id.et_plate_number, "鄂A54321");
		type(apply, R.id.et_car_load, "10");
		ServerAdressActivity address = open(apply, R.id.ll_location, ServerAdressActivity.class);
		// Hand-entered address: empty text is refused, text without a chosen location is refused,
		// and after a location is confirmed the submit finishes the form and the address screen
		// under it.
		SubmitTextActivity form = open(address, R.id.ll_hand, SubmitTextActivity.class);
		click(form, R.id.tv_submit);
		assertEquals("填写内容不能为空！", toast());
		type(form, R.id.et_content, "沿江大道");
		click(form, R.id.tv_submit);
		assertEquals("请选择服务地址！", toast());
		click(form, R.id.ll_location);
		ok();
		click(form, R.id.tv_submit);
		idleUntil(form::isFinishing);
		resume(address);
		assertTrue(address.isFinishing());
		resume(apply);
		// The address field joins province, city and district from the confirmed location with the
		// typed street.
		assertEquals("湖北省武汉市江岸区沿江大道", text(apply, R.id.et_add));
		click(apply, R.id.tv_apply);
		assertEquals("提交成功，请等待审核！", toast());
		JsonObject st = Backend.find("stations", "memberid", SpUtil.get("memberid"));
		assertEquals("0", Backend.s(st, "examine_status"));
		// Joins several stored fields into one string so a single assertion shows which one
		// differs.
		assertEquals("光谷新加油车 李师傅 鄂A54321 10 2 30.5883", String.join(" ", Backend.s(st, "nickname"), Backend.s(st, "name"),
				Backend.s(st, "plate_number"), Backend.s(st, "car_load"), Backend.s(st, "merchant_type"), Backend.s(st, "service_lat")));
		// The stored face image name begins with the key returned by the picker.
		assertTrue(Backend.s(st, "merchant_face").startsWith("merchant_face"));
		// Switching again now reports the application waiting for review.
		click(main, R.id.ll_driver);
		assertEquals("您的申请信息正在等待审核！", toast());
	}

	@Test
	public void resubmitsARejectedApplication() {
		MainActivity main = login();
		JsonObject st = station("-1");
		toStation(main);
		// A rejected application shows its toast and reopens the form filled from the stored
		// application.
		assertEquals("您的申请信息审核未通过！", toast());
		ApplyInfoActivity apply = next(main, ApplyInfoActivity.class);
		assertEquals("老王加油车", text(apply, R.id.et_title));
		type(apply, R.id.et_plate_number, "鄂A99999");
		click(apply, R.id.tv_apply);
		assertEquals("提交成功，请等待审核！", toast());
		// Resubmitting updates the member's existing row, so there is still exactly one, with
		// status back to "0" and the new plate.
		assertEquals(1, Backend.where("stations", "memberid", SpUtil.get("memberid")).size());
		assertEquals("0 鄂A99999", Backend.s(st, "examine_status") + " " + Backend.s(st, "plate_number"));
	}

	@Test
	public void downloadsTheDriverApp() {
		MainActivity main = login();
		click(main, R.id.ll_mine);
		click(main, R.id.tv_changerole);
		click(main, R.id.ll_down_newapp);
		// Clears services started so far, so the next one read is started by the dialog's send
		// button.
		shadowOf(main.getApplication()).clearStartedServices();
		click(dialog().findViewById(R.id.tv_send));
		assertEquals("正在下载，请稍后", toast());
		assertEquals(DownService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
	}
}
