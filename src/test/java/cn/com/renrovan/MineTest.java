/*
 * Drives the 我的 tab of a logged-in member through Robolectric and checks each screen against the
 * rows the in-process Backend keeps. Each test taps through one area: profile editing, identity
 * verification, notices and vouchers, picking a voucher for a payment, points, or invitations. It
 * then asserts on the text shown, the toasts and the stored records. friendPassesReview is shared
 * setup: it signs up a second member with this member's invitation code and marks that member
 * approved, which gives the first member one voucher and one unread notice.
 */
package cn.com.renrovan;

import android.content.Intent;
import android.database.MatrixCursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.View;

import org.junit.Test;

import backend.Backend;
import cn.com.renrovan.activity.HistoryActivity;
import cn.com.renrovan.activity.MainActivity;
import cn.com.renrovan.activity.SubmitTextActivity;
import cn.com.renrovan.activity.driver.AuthInfoActivity;
import cn.com.renrovan.activity.driver.IdentityAuthActivity;
import cn.com.renrovan.activity.fragment.MineFragment;
import cn.com.renrovan.activity.fragment.ShareFragment;
import cn.com.renrovan.activity.master.UserInfoActivity;
import cn.com.renrovan.base.util.SpUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 我的: profile, identity, messages, vouchers, points, invitations. */
public class MineTest extends AppTest {

	@Test
	public void editsProfile() throws Exception {
		// A fresh phone gives an account with no profile, so the tab first shows only the phone,
		// an unverified identity and zero vouchers.
		String phone = newPhone();
		MainActivity main = login(phone);
		click(main, R.id.ll_mine);
		assertEquals(phone, text(main, R.id.tv_phone));
		assertEquals("身份未认证", text(main, R.id.tv_stateinfo));
		assertEquals("0", text(main, R.id.tv_voucher));

		UserInfoActivity info = open(main, R.id.ll_userinfo, UserInfoActivity.class);
		type(info, R.id.et_nickname, "老王");
		deviceImages(1);
		click(info, R.id.ll_head);
		pickPhoto(info);
		// The photo pick raises a dialog, and waiting for it to close lets the avatar be applied
		// before the profile is saved; the stored file name checked below must then begin with
		// avatar- and the member id.
		idleUntil(() -> !dialog().isShowing());
		SubmitTextActivity introduce = open(info, R.id.ll_introduce, SubmitTextActivity.class);
		type(introduce, R.id.et_content, "十年挖掘机经验");
		click(introduce, R.id.tv_submit);
		// The edited introduction shows up only when the profile screen resumes after the text
		// screen closes.
		resume(info);
		assertEquals("十年挖掘机经验", text(info, R.id.tv_introduce));
		click(info, R.id.tv_save);
		assertEquals("保存成功！", toast());
		assertEquals("十年挖掘机经验", Backend.find("members", "phone", phone).get("introduce").getAsString());
		assertTrue(Backend.find("members", "phone", phone).get("selfphoto").getAsString().startsWith("avatar-" + SpUtil.get("memberid")));
		// Resuming the main screen reloads the name on the tab, so the saved nickname appears
		// there.
		resume(main);
		assertEquals("老王", text(main, R.id.tv_name));
	}

	@Test
	public void verifiesIdentity() throws Exception {
		String phone = newPhone();
		MainActivity main = login(phone);
		click(main, R.id.ll_mine);
		// Sharing is gated on identity, so an unverified member gets a prompt, and confirming it
		// leads to the verification screen.
		click(main, R.id.ll_share);
		assertTrue(screen(dialog()).contains("您还没有认证！"));
		ok();
		IdentityAuthActivity auth = next(main, IdentityAuthActivity.class);
		type(auth, R.id.et_name, "王建军");
		type(auth, R.id.et_id, "42010619900101123x");
		click(auth, R.id.tv_submit);
		// A name and ID number alone are refused, because the three photos are required.
		assertEquals("请上传本人照片和身份证正反面照片！", toast());
		deviceImages(1);
		int[] slots = {R.id.ll_applyhead, R.id.ll_applyfront, R.id.ll_applyback};
		int[] images = {R.id.iv_applyhead, R.id.iv_applyfront, R.id.iv_applyback};
		// The slots are filled in turn, and each waits until its preview is visible so the next
		// pick does not start while the previous one is still being applied.
		for (int i = 0; i < 3; i++) {
			click(auth, slots[i]);
			pickPhoto(auth);
			View image = auth.findViewById(images[i]);
			idleUntil(() -> image.getVisibility() == View.VISIBLE);
		}
		click(auth, R.id.tv_submit);
		assertEquals("提交成功，请等待审核！", toast());
		// Approval 1 marks a submitted identity that is not yet reviewed, and the label and the
		// status screen below both read it as pending; friendPassesReview sets 2 for an approved
		// one.
		assertEquals("1", Backend.find("members", "phone", phone).get("approval").getAsString());

		resume(main);
		assertEquals("身份待审核", text(main, R.id.tv_stateinfo));
		AuthInfoActivity status = open(main, R.id.tv_stateinfo, AuthInfoActivity.class);
		assertEquals("王建军", text(status, R.id.tv_name));
		// The 18-character ID is masked down to its first and last characters, with 16 stars
		// between them.
		assertEquals("4****************x", text(status, R.id.tv_id));
		assertEquals("审核中", text(status, R.id.tv_auth));
	}

	@Test
	public void identityLabelWaitsForProfile() {
		MainActivity main = login();
		// With the cached profile emptied and the tab opened offline, the label has no profile to
		// decide from; the tap on it must not fail, and only after the tab is reopened online does
		// the same tap open the verification screen.
		SpUtil.push("userinfo", "");
		offline(() -> click(main, R.id.ll_mine));
		click(main, R.id.tv_stateinfo);
		click(main, R.id.ll_home);
		click(main, R.id.ll_mine);
		open(main, R.id.tv_stateinfo, IdentityAuthActivity.class);
	}

	@Test
	public void readsMessagesAndVouchers() {
		MainActivity main = login();
		// The friend's sign-up with this member's code yields one voucher and one notice.
		friendPassesReview();
		click(main, R.id.ll_mine);
		assertEquals("1", text(main, R.id.tv_voucher));
		// A trailing " *" marks the notice entry as having unread items.
		assertTrue(text(MineFragment.getInstance().getView(), R.id.tv_notice).endsWith(" *"));
		HistoryActivity notices = open(main, R.id.rl_notice, HistoryActivity.class);
		View notice = row(notices.findViewById(R.id.listView), 0);
		assertEquals("邀请奖励：您获得一张50元代班券", text(notice, R.id.tv_info));
		// Tapping the invitation-reward notice leads on to the voucher list.
		click(notice);
		HistoryActivity vouchers = next(notices, HistoryActivity.class);
		View voucher = row(vouchers.findViewById(R.id.listView), 0);
		// The voucher is worth 50 and can be used only on payments of at least 100.
		assertEquals("代班券 50 满100可用", text(voucher, R.id.tv_type) + " " + text(voucher, R.id.tv_money) + " " + text(voucher, R.id.tv_limit));
	}

	@Test
	public void picksVoucherForPayment() {
		login();
		friendPassesReview();
		// This flag puts the voucher list into picking mode, where a tap checks the voucher
		// against pay_amount instead of only showing it.
		AppCache.getAppStore().isGetmVoucher = true;
		AppCache.addCache("pay_amount", "80");
		Intent it = new Intent(DTApplication.getAppContext(), HistoryActivity.class).putExtra("type", "voucher");
		HistoryActivity list = start(HistoryActivity.class, it);
		click(row(list.findViewById(R.id.listView), 0));
		// 80 is below the voucher's threshold of 100, so the pick is refused; at 200 the pick goes
		// through, and the list closes with the voucher cached.
		assertEquals("未达到代金券使用金额!", toast());
		AppCache.addCache("pay_amount", "200");
		click(row(list.findViewById(R.id.listView), 0));
		assertTrue(list.isFinishing());
		assertTrue(AppCache.getCache("mVoucher") != null);
		list = start(HistoryActivity.class, it);
		click(row(list.findViewById(R.id.listView), 0));
		// Tapping the voucher that is already chosen clears the choice.
		assertEquals(null, AppCache.getCache("mVoucher"));
		// Moving the stored expiry into the past makes the next pick fail as expired, even at a
		// valid amount.
		Backend.find("coupons", "memberid", SpUtil.get("memberid")).addProperty("expire_time", "2020-01-01 00:00:00");
		list = start(HistoryActivity.class, it);
		click(row(list.findViewById(R.id.listView), 0));
		assertEquals("过期代金券不能使用!", toast());
		// Restores normal mode so the store does not stay in picking mode.
		AppCache.getAppStore().isGetmVoucher = false;
	}

	@Test
	public void showsPoints() {
		MainActivity main = login();
		click(main, R.id.ll_mine);
		HistoryActivity none = open(main, R.id.ll_integral, HistoryActivity.class);
		// With no points records, the list reports no data and shows its empty panel.
		assertEquals("暂无数据", toast());
		assertEquals(View.VISIBLE, none.findViewById(R.id.ll_no_data).getVisibility());
		// One points record of 30, tied to a payment number, sets the total on the tab and appears
		// as a row showing that number and +30.
		Backend.table("integrals").add(Backend.obj("memberid", SpUtil.get("memberid"), "pay_id", "P88", "money", "30", "pay_time", Backend.now()));
		resume(main);
		assertEquals("30", text(main, R.id.tv_score));
		View points = row(open(main, R.id.ll_integral, HistoryActivity.class).findViewById(R.id.listView), 0);
		assertEquals("在线支付订单  支付号：P88 +30", text(points, R.id.tv_info) + " " + text(points, R.id.tv_integral));
	}

	@Test
	public void invitesAndShares() {
		String phone = newPhone();
		otherUser(phone);
		// Approval 2 lets the member reach the share page without the verification prompt.
		Backend.find("members", "phone", phone).addProperty("approval", "2");
		MainActivity main = login(phone);
		click(main, R.id.ll_mine);
		click(main, R.id.ll_share);
		View share = ShareFragment.getInstance().getView();
		// The invitation code is m followed by the member id, the same form friendPassesReview
		// passes at sign-up.
		String code = "m" + SpUtil.get("memberid");
		assertEquals(code, text(share, R.id.tv_code));
		click(share.findViewById(R.id.tv_share));
		// The first share option sends text that begins with the code.
		assertTrue(share(0).getText().startsWith("使用我的邀请码" + code));

		// A fake contacts provider: queries whose path mentions phones get one mobile number, and
		// all other queries get one contact marked as having a phone.
		provider(ContactsContract.AUTHORITY, (uri, columns, where) -> {
			boolean phones = uri.getPath().contains("phones");
			MatrixCursor c = new MatrixCursor(phones ? new String[]{Phone.NUMBER, Phone.TYPE} : new String[]{Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER});
			c.addRow(phones ? new Object[]{"+86 138-0013-8000", Phone.TYPE_MOBILE} : new Object[]{"1", "张三", 1});
			return c;
		});
		click(share.findViewById(R.id.tv_share));
		// The fourth share option opens the contacts list, which fills asynchronously, hence the
		// wait for its single row.
		share(3);
		HistoryActivity people = next(main, HistoryActivity.class);
		View list = people.findViewById(R.id.listView);
		idleUntil(() -> rows(list) == 1);
		View contact = row(list, 0);
		assertEquals("张三", text(contact, R.id.tv_name));
		click(contact.findViewById(R.id.tv_share));
		assertEquals("已邀请！", toast());
		Intent sms = shadowOf(people).getNextStartedActivity();
		// The number reaches the SMS intent with its +86 prefix, spaces and dashes removed, and
		// the message body carries the invitation code.
		assertEquals("smsto:13800138000", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains(code));
	}

	/** A friend signs up with my invitation code and passes the identity review (an admin's act, no endpoint). */
	static void friendPassesReview() {
		String friend = newPhone();
		call("getcode", "phone", friend);
		// The SMS code read from the backend completes the friend's login, and the invitation code
		// ties the new member to the member currently logged in.
		call("smscodelogin", "phone", friend, "smscode", Backend.smsCode(friend), "invitation_code", "m" + SpUtil.get("memberid"));
		Backend.find("members", "phone", friend).addProperty("approval", "2");
	}
}
