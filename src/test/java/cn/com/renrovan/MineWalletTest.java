package cn.com.renrovan;

import android.view.View;

import org.junit.Test;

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

/** 我的 (area 9) of an operator: balance, withdrawal password, withdrawals, bank cards. */
public class MineWalletTest extends AppTest {

	@Test
	public void bindsAndUnbindsBankCard() {
		MainActivity main = driver();
		click(main, R.id.ll_mine);
		click(main, R.id.rl_card);
		BankListActivity cards = next(main, BankListActivity.class);
		assertEquals("我的卡包", text(cards, R.id.tv_title));
		click(cards, R.id.ll_addbank);
		AddBankCardActivity add = next(cards, AddBankCardActivity.class);
		type(add, R.id.et_cardnum, "62220202");
		click(add, R.id.tv_next);
		assertEquals("请输入正确的银行卡号！", toast());
		type(add, R.id.et_cardnum, "6222020200112233");
		click(add, R.id.tv_next);
		assertEquals("请选择银行类型！", toast());
		click(add, R.id.ll_banktype);
		click(dialog().findViewById(R.id.tv_ok));
		assertEquals("中国银行", text(add, R.id.tv_banktype));
		click(add, R.id.tv_next);
		assertEquals("添加成功!", toast());

		resume(cards);
		View card = MineTest.row(cards, R.id.lv_banklist, 0);
		assertEquals("中国银行2233", MineTest.text(card, R.id.tv_bank));
		click(card);
		AddBankCardActivity shown = next(cards, AddBankCardActivity.class);
		assertEquals("6222020200112233", text(shown, R.id.et_cardnum));
		click(shown, R.id.tv_cancle);
		assertTrue(MineTest.confirm().contains("是否删除该银行卡？"));
		assertEquals("删除银行卡成功!", toast());
		resume(cards);
		assertEquals(0, MineTest.rows(cards, R.id.lv_banklist));
	}

	@Test
	public void setsWithdrawalPassword() {
		MainActivity main = driver();
		click(main, R.id.ll_mine);
		assertEquals("300元 300元 1单", text(main, R.id.balance) + " " + text(main, R.id.total_amount) + " " + text(main, R.id.order_count));
		click(main, R.id.ll_balance);
		BalanceActivity balance = next(main, BalanceActivity.class);
		assertEquals("300元", text(balance, R.id.tv_num));
		assertEquals("提现(本月剩余2次)", text(balance, R.id.tv_kiting));
		click(balance, R.id.tv_kiting);
		assertTrue(MineTest.confirm().contains("请先设置提现密码"));

		AuthCodeActivity code = next(balance, AuthCodeActivity.class);
		assertFalse(code.findViewById(R.id.tv_next).isClickable());
		click(code, R.id.tv_getcode);
		assertEquals("已发送验证码", toast());
		later(1000);
		assertEquals("重新发送60秒", text(code, R.id.tv_getcode));
		assertFalse(code.findViewById(R.id.tv_getcode).isClickable());
		later(60000);
		assertEquals("获取验证码", text(code, R.id.tv_getcode));
		type(code, R.id.et_code, Backend.smsCode(SpUtil.get("phone")));
		assertTrue(code.findViewById(R.id.tv_next).isClickable());
		click(code, R.id.tv_next);

		SetKitingPassActivity pass = next(code, SetKitingPassActivity.class);
		MineTest.keys(pass, "123456");
		assertEquals("请再次输入提现密码", text(pass, R.id.tv_tips));
		MineTest.keys(pass, "123450");
		assertEquals("两次输入的密码不一致，请重新设置", text(pass, R.id.tv_tips));
		MineTest.keys(pass, "123456");
		MineTest.keys(pass, "123456");
		assertEquals("提现密码设置成功！", toast());
		resume(balance);
		click(balance, R.id.tv_kiting);
		next(balance, DrawMoneyActivity.class);
	}

	@Test
	public void withdrawsTwiceAMonth() {
		MainActivity main = driver();
		String session = SpUtil.get("session"), phone = SpUtil.get("phone");
		// the password and the card, set as the two tests above do
		call("getcode", "phone", phone);
		String token = call("verifySmscode", "usersession", session, "smscode", Backend.smsCode(phone)).optString("token");
		call("setPayPassword", "usersession", session, "token", token, "pay_password", "123456");
		call("createDbBankCard", "usersession", session, "bank_id", "2", "card_num", "6222020200112233");
		click(main, R.id.ll_mine);
		click(main, R.id.ll_balance);
		BalanceActivity balance = next(main, BalanceActivity.class);
		click(balance, R.id.tv_kiting);
		DrawMoneyActivity draw = next(balance, DrawMoneyActivity.class);
		assertEquals("可提现余额300元", text(draw, R.id.tv_num));
		click(draw, R.id.ll_bank);
		BankListActivity pick = next(draw, BankListActivity.class);
		click(MineTest.row(pick, R.id.lv_banklist, 0));
		assertTrue(pick.isFinishing());
		resume(draw);
		assertEquals("中国工商银行(尾号2233)", text(draw, R.id.tv_bank));
		type(draw, R.id.et_num, "100");
		click(draw, R.id.tv_ok);
		assertEquals(View.VISIBLE, draw.findViewById(R.id.rl_dialog).getVisibility());
		MineTest.keys(draw, "654321");
		assertEquals("提现密码错误！", toast());
		MineTest.keys(draw, "123456");
		assertEquals(View.VISIBLE, draw.findViewById(R.id.ll_result).getVisibility());
		assertEquals("100元", text(draw, R.id.tv_result_num));
		assertEquals("200", SpUtil.get("balance"));

		String card = call("getDbUserBankCardList", "usersession", session).optJSONArray("list").optJSONObject(0).optString("card_id");
		call("createDbFinanceCash", "usersession", session, "card_id", card, "money", "50", "pay_password", "123456");
		resume(balance);
		assertEquals("提现(本月剩余0次)", text(balance, R.id.tv_kiting));
		click(balance, R.id.tv_kiting);
		assertEquals("您本月最多只能提现两次！", toast());

		click(balance, R.id.tv_history);
		HistoryActivity history = next(balance, HistoryActivity.class);
		View first = MineTest.row(history, 1);
		assertEquals("中国工商银行2233 100元", MineTest.text(first, R.id.tv_bank) + " " + MineTest.text(first, R.id.tv_num));
		click(first);
		DrawMoneyInfoAvtivity detail = next(history, DrawMoneyInfoAvtivity.class);
		assertEquals("100元 处理中", text(detail, R.id.tv_money) + " " + text(detail, R.id.tv_state));
	}

	/**
	 * Logs in as an operator: role "3" and its profile stored as the driver screens read them (no app path sets
	 * role 3), with 300 earned on one hire order the master paid in cash (the end of the hire flow of areas 5 and 10).
	 */
	private static MainActivity driver() {
		MainActivity main = login();
		String me = SpUtil.get("memberid");
		SpUtil.push("role", "3");
		SpUtil.push("userinfo", call("getDbUserInfo", "usersession", SpUtil.get("session"), "memberid", me, "role", "3").optString("infos"));
		Backend.table("orders").add(Backend.obj("order_num", "T" + me, "memberid", "0", "target_memberid", me, "order_state", "4",
				"real_payment_amount", "300", "create_time", Backend.now()));
		return main;
	}
}
