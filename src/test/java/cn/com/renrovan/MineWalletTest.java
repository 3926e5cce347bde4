/*
 * Exercises the wallet part of an operator's 我的 tab: the balance, setting a withdrawal password
 * through an SMS code, withdrawing to a bound card under a monthly limit, and binding and removing
 * cards. The private driver() builds on DriverTest.driver(false) and adds one completed order
 * worth 300 aimed at that operator, which is the source of every 300 balance below. keys() drives
 * the numeric keypad used by both the password setup screen and the withdrawal confirmation. One
 * test checks only that the SMS-code screen unregisters its content observer when it is destroyed.
 */
package cn.com.renrovan;

import android.app.Activity;
import android.content.ContentResolver;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import backend.Backend;
import cn.com.renrovan.activity.HistoryActivity;
import cn.com.renrovan.activity.MainActivity;
import cn.com.renrovan.activity.driver.account.AddBankCardActivity;
import cn.com.renrovan.activity.driver.account.AuthCodeActivity;
import cn.com.renrovan.activity.driver.account.BalanceActivity;
import cn.com.renrovan.activity.driver.account.BankListActivity;
import cn.com.renrovan.activity.driver.account.DrawMoneyActivity;
import cn.com.renrovan.activity.driver.account.DrawMoneyInfoAvtivity;
import cn.com.renrovan.activity.driver.account.SetKitingPassActivity;
import cn.com.renrovan.base.util.SpUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 我的 of an operator: balance, withdrawal password, withdrawals, bank cards. */
public class MineWalletTest extends AppTest {

	@Test
	public void bindsAndUnbindsBankCard() {
		MainActivity main = driver();
		click(main, R.id.ll_mine);
		BankListActivity cards = open(main, R.id.rl_card, BankListActivity.class);
		assertEquals("我的卡包", text(cards, R.id.tv_title));
		AddBankCardActivity add = open(cards, R.id.ll_addbank, AddBankCardActivity.class);
		type(add, R.id.et_cardnum, "62220202");
		// An eight-digit number is rejected as a card number, while the sixteen-digit one passes
		// and moves on to the bank check.
		click(add, R.id.tv_next);
		assertEquals("请输入正确的银行卡号！", toast());
		type(add, R.id.et_cardnum, "6222020200112233");
		click(add, R.id.tv_next);
		assertEquals("请选择银行类型！", toast());
		click(add, R.id.ll_banktype);
		// Confirming the bank dialog as it opens selects its default bank, which then shows on the
		// form.
		ok();
		assertEquals("中国银行", text(add, R.id.tv_banktype));
		click(add, R.id.tv_next);
		assertEquals("添加成功!", toast());

		resume(cards);
		View card = row(cards.findViewById(R.id.lv_banklist), 0);
		// A card row shows the bank name followed by the last four digits of the card number.
		assertEquals("中国银行2233", text(card, R.id.tv_bank));
		click(card);
		AddBankCardActivity shown = next(cards, AddBankCardActivity.class);
		assertEquals("6222020200112233", text(shown, R.id.et_cardnum));
		// On an existing card, the cancel button deletes the card after confirmation, and the list
		// is empty once it resumes.
		click(shown, R.id.tv_cancle);
		assertTrue(screen(dialog()).contains("是否删除该银行卡？"));
		ok();
		assertEquals("删除银行卡成功!", toast());
		resume(cards);
		assertEquals(0, rows(cards.findViewById(R.id.lv_banklist)));
	}

	@Test
	public void setsWithdrawalPassword() {
		MainActivity main = driver();
		click(main, R.id.ll_mine);
		// Balance and total both come from the single 300 order added by driver(), and the order
		// count is that same order.
		assertEquals("300元 300元 1单", text(main, R.id.balance) + " " + text(main, R.id.total_amount) + " " + text(main, R.id.order_count));
		BalanceActivity balance = open(main, R.id.ll_balance, BalanceActivity.class);
		assertEquals("300元", text(balance, R.id.tv_num));
		// No withdrawal has been made this month, so two remain.
		assertEquals("提现(本月剩余2次)", text(balance, R.id.tv_kiting));
		click(balance, R.id.tv_kiting);
		assertTrue(screen(dialog()).contains("请先设置提现密码"));
		ok();

		AuthCodeActivity code = next(balance, AuthCodeActivity.class);
		// Next stays disabled until a code has been typed.
		assertFalse(code.findViewById(R.id.tv_next).isClickable());
		click(code, R.id.tv_getcode);
		assertEquals("已发送验证码", toast());
		// After one second the countdown is running and the button is disabled; 61 more seconds
		// end it and restore the button's label.
		later(1000);
		assertEquals("重新发送60秒", text(code, R.id.tv_getcode));
		assertFalse(code.findViewById(R.id.tv_getcode).isClickable());
		later(61000);
		assertEquals("获取验证码", text(code, R.id.tv_getcode));
		// Typing the code the backend issued for the member's phone enables Next.
		type(code, R.id.et_code, Backend.smsCode(SpUtil.get("phone")));
		assertTrue(code.findViewById(R.id.tv_next).isClickable());
		click(code, R.id.tv_next);

		SetKitingPassActivity pass = next(code, SetKitingPassActivity.class);
		// Six digits set the first entry; a different second entry resets the flow, so the
		// password must then be entered twice more.
		keys(pass, "123456");
		assertEquals("请再次输入提现密码", text(pass, R.id.tv_tips));
		keys(pass, "123450");
		assertEquals("两次输入的密码不一致，请重新设置", text(pass, R.id.tv_tips));
		keys(pass, "123456");
		keys(pass, "123456");
		assertEquals("提现密码设置成功！", toast());
		resume(balance);
		// With a password set, the withdraw button opens the withdrawal screen instead of the
		// prompt.
		open(balance, R.id.tv_kiting, DrawMoneyActivity.class);
	}

	@Test
	public void codeScreenStopsReadingSmsWhenClosed() {
		ActivityController<AuthCodeActivity> code = Robolectric.buildActivity(AuthCodeActivity.class).setup();
		ContentResolver resolver = code.get().getContentResolver();
		Uri sms = Uri.parse("content://sms/");
		// Setup registers exactly one observer on the SMS provider, and destroy removes it.
		assertEquals(1, shadowOf(resolver).getContentObservers(sms).size());
		code.pause().stop().destroy();
		assertTrue(shadowOf(resolver).getContentObservers(sms).isEmpty());
	}

	@Test
	public void withdrawsTwiceAMonth() {
		MainActivity main = driver();
		String session = SpUtil.get("session"), phone = SpUtil.get("phone");
		// The password and card are set up through the API directly: a fresh SMS code is exchanged
		// for a token, which setPayPassword needs, and then a card with bank id 2 is bound.
		call("getcode", "phone", phone);
		String token = call("verifySmscode", "usersession", session, "smscode", Backend.smsCode(phone)).optString("token");
		call("setPayPassword", "usersession", session, "token", token, "pay_password", "123456");
		call("createDbBankCard", "usersession", session, "bank_id", "2", "card_num", "6222020200112233");
		click(main, R.id.ll_mine);
		BalanceActivity balance = open(main, R.id.ll_balance, BalanceActivity.class);
		DrawMoneyActivity draw = open(balance, R.id.tv_kiting, DrawMoneyActivity.class);
		assertEquals("可提现余额300元", text(draw, R.id.tv_num));
		BankListActivity pick = open(draw, R.id.ll_bank, BankListActivity.class);
		// a long press asks to delete the card and picks nothing
		View held = ((ViewGroup) pick.findViewById(R.id.lv_banklist)).getChildAt(0);
		// The press is held for a second, longer than the platform's long-press timeout, and the
		// release event carries the advanced time.
		held.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		later(1000);
		held.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 0, 0, 0));
		idle();
		assertTrue(screen(dialog()).contains("是否删除该银行卡？"));
		assertFalse(pick.isFinishing());
		// Declining keeps the card, so a plain tap on it can then pick it and close the list.
		click(dialog().findViewById(R.id.loginoffno));
		click(row(pick.findViewById(R.id.lv_banklist), 0));
		assertTrue(pick.isFinishing());
		resume(draw);
		assertEquals("中国工商银行(尾号2233)", text(draw, R.id.tv_bank));
		type(draw, R.id.et_num, "100");
		click(draw, R.id.tv_ok);
		// Tapping OK opens the password panel within the same screen rather than a new one.
		assertEquals(View.VISIBLE, draw.findViewById(R.id.rl_dialog).getVisibility());
		keys(draw, "654321");
		// A wrong password is refused, and the panel accepts another entry.
		assertEquals("提现密码错误！", toast());
		keys(draw, "123456");
		assertEquals(View.VISIBLE, draw.findViewById(R.id.ll_result).getVisibility());
		assertEquals("100元", text(draw, R.id.tv_result_num));
		// 300 minus the 100 withdrawn leaves 200 in the cached balance.
		assertEquals("200", SpUtil.get("balance"));

		String card = call("getDbUserBankCardList", "usersession", session).optJSONArray("list").optJSONObject(0).optString("card_id");
		// A second withdrawal of 50 through the API uses up the month's two, so the count drops to
		// zero and a further tap is refused.
		call("createDbFinanceCash", "usersession", session, "card_id", card, "money", "50", "pay_password", "123456");
		resume(balance);
		assertEquals("提现(本月剩余0次)", text(balance, R.id.tv_kiting));
		click(balance, R.id.tv_kiting);
		assertEquals("您本月最多只能提现两次！", toast());

		HistoryActivity history = open(balance, R.id.tv_history, HistoryActivity.class);
		// Row 1 is expected to hold the 100 withdrawal made through the screen, not the later 50
		// one.
		View first = row(history.findViewById(R.id.listView), 1);
		assertEquals("中国工商银行2233 100元", text(first, R.id.tv_bank) + " " + text(first, R.id.tv_num));
		click(first);
		DrawMoneyInfoAvtivity detail = next(history, DrawMoneyInfoAvtivity.class);
		// The withdrawal stays in processing, since nothing here completes it.
		assertEquals("100元 处理中", text(detail, R.id.tv_money) + " " + text(detail, R.id.tv_state));
	}

	/** An operator (see DriverTest.driver) with 300 earned on one hire order the master paid in cash. */
	private static MainActivity driver() {
		MainActivity main = DriverTest.driver(false);
		String me = SpUtil.get("memberid");
		// Order state 4, a real payment of 300 and this member as target make the order count as
		// money earned by the operator.
		Backend.table("orders").add(Backend.obj("order_num", "T" + me, "memberid", "0", "target_memberid", me, "order_state", "4",
				"real_payment_amount", "300", "create_time", Backend.now()));
		return main;
	}

	/** Taps the password keypad (keys 1-9, blank, 0, 删除). */
	private static void keys(Activity a, String digits) {
		GridView keypad = a.findViewById(R.id.gv_span);
		for (char c : digits.toCharArray()) {
			// Digits map to grid positions: 1 to 9 become 0 to 8, and 0 becomes 10, so "1230" taps
			// 0, 1, 2, 10; positions 9 and 11 are never tapped.
			keypad.performItemClick(null, c == '0' ? 10 : c - '1', 0);
		}
		// A single idle after all taps lets the screen react to the complete entry.
		idle();
	}
}
