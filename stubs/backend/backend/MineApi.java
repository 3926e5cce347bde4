// Stands in for the app server's notice, voucher, points, wallet and bank card endpoints.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.Backend.*;

public class MineApi {
	static final String EDITABLE = "selfphoto name nickname contact_phone introduce front_photo sex birthday dev_type drive_age workplace lat lon"
			+ " card_id card_face license_face work_experience";

	static void register() {
		api("getMessageCount", r -> {
			int n = 0;
			if (r.member() != null) {
				rewards();
				for (JsonObject o : notices(r.member(), r.param("role"))) if (s(o, "read_status").equals(r.param("read_status"))) n++;
			}
			return obj("count", n);
		});
		api("getMessageList", r -> {
			rewards();
			JsonArray l = pageOrFail(r, notices(r.me(), r.param("role")));
			l.forEach(e -> e.getAsJsonObject().addProperty("read_status", "1"));
			return obj("list", l);
		});
		api("getDbCouponList", r -> {
			rewards();
			List<JsonObject> l = new ArrayList<>();
			String type = r.param("order_type");
			for (JsonObject c : where("coupons", "memberid", r.memberid()))
				if (s(c, "use_status").equals(r.param("use_status")) && (type.isEmpty() || type.equals("0") || type.equals(s(c, "order_type"))))
					l.add(pick(c, "coupon_num money limit_money expire_time receive_time order_type use_status"));
			return obj("list", array(l));
		});
		api("createNewActionCoupon", r -> obj("share_code", shareCode(r.me())));
		api("getDbIntegralRecordList", r -> obj("list", pageOrFail(r, newest(where("integrals", "memberid", r.memberid())))));
		api("getDbUserFinance", r -> {
			JsonObject m = r.me();
			String id = s(m, "memberid");
			if (r.param("role").equals("2")) {
				rewards();
				int coupons = 0;
				for (JsonObject c : where("coupons", "memberid", id)) if (s(c, "use_status").equals("0")) coupons++;
				return obj("info", obj("coupon_count", coupons, "integral", money(sum(where("integrals", "memberid", id), "money"))));
			}
			List<JsonObject> earned = earnings(id), month = new ArrayList<>();
			for (JsonObject o : earned) if (s(o, "time").startsWith(now().substring(0, 7))) month.add(o);
			return obj("info", obj("balance", money(balance(m)), "pay_password", s(m, "pay_pass").isEmpty() ? "0" : "1",
					"month_income", money(sum(month, "money")), "income", money(sum(earned, "money")), "order_count", earned.size()));
		});
		api("updateDbUserInfo", r -> {
			JsonObject m = r.me();
			for (String f : EDITABLE.split(" ")) if (r.has(f)) m.addProperty(f, r.param(f));
			// PersonalInfoActivity sends every DriverInfo field (sex among them), UserInfoActivity the MasterInfo ones
			return obj("infos", AccountApi.userInfo(m, r.has("sex") ? "3" : "2"));
		});
		api("createDbUserAuth", r -> {
			JsonObject m = r.me();
			if (!r.param("card_id").matches("\\d{15}|\\d{18}|\\d{17}x")) throw fail("请输入正确的身份证号！");
			for (String f : "name card_id card_head card_face_front card_face_side".split(" ")) m.addProperty(f, r.param(f));
			m.addProperty("approval", "1");
			return ok("提交成功，请等待审核！");
		});
		api("getDbBankList", r -> obj("list", array(table("bank_list"))));
		api("getDbUserBankCardList", r -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject c : where("bankcards", "memberid", r.memberid())) l.add(pick(c, "card_id bank_id card_num"));
			return obj("list", array(l));
		});
		api("createDbBankCard", r -> {
			JsonObject m = r.me();
			if (!r.param("card_num").matches("\\d{16}|\\d{19}")) throw fail("请输入正确的银行卡号！");
			if (find("bank_list", "bank_id", r.param("bank_id")) == null) throw fail("请选择银行类型！");
			String id = nextId("bankcards");
			table("bankcards").add(obj("id", id, "card_id", id, "memberid", s(m, "memberid"), "bank_id", r.param("bank_id"), "card_num", r.param("card_num")));
			return ok("添加成功!");
		});
		api("delDbBankCard", r -> {
			if (!table("bankcards").remove(card(r))) throw fail("银行卡不存在");
			return ok("删除银行卡成功!");
		});
		api("getDbFinanceCashNum", r -> {
			JsonObject m = r.me();
			return obj("cash_rest", String.valueOf(2 - cashThisMonth(m)), "pay_password", s(m, "pay_pass").isEmpty() ? "0" : "1");
		});
		api("createDbFinanceCash", r -> {
			JsonObject m = r.me(), c = card(r);
			double money = num(r.param("money"));
			if (s(m, "pay_pass").isEmpty()) throw fail("请先设置提现密码");
			if (!s(m, "pay_pass").equals(r.param("pay_password"))) throw fail("提现密码错误！");
			if (c == null) throw fail("请选择银行卡！");
			if (!(money > 0)) throw fail("请输入正确的提现金额！");
			if (cashThisMonth(m) >= 2) throw fail("您本月最多只能提现两次！");
			if (money > balance(m)) throw fail("提现金额不能大于余额！");
			table("finance").add(obj("id", nextId("finance"), "memberid", s(m, "memberid"), "type", "3", "card_id", s(c, "card_id"),
					"card_num", s(c, "card_num"), "bank_id", s(c, "bank_id"), "money", money(money), "status", "0", "create_time", now(), "pay_time", ""));
			return obj("balance", money(balance(m)));
		});
		api("getDbFinanceRecordList", r -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject f : where("finance", "memberid", r.memberid())) if (s(f, "type").equals(r.param("type"))) l.add(f);
			return obj("list", pageOrFail(r, newest(l)));
		});
		api("verifySmscode", r -> {
			JsonObject m = r.me();
			if (!useCode(s(m, "phone"), r.param("smscode"))) throw fail("验证码错误或已失效");
			String token = Long.toHexString(RANDOM.nextLong());
			m.addProperty("pay_token", token);
			m.addProperty("pay_token_time", unix());
			return obj("token", token);
		});
		api("setPayPassword", r -> {
			JsonObject m = r.me();
			if (s(m, "pay_token").isEmpty() || !s(m, "pay_token").equals(r.param("token")) || unix() - num(s(m, "pay_token_time")) > 600)
				throw fail("验证已失效，请重新获取验证码");
			if (!r.param("pay_password").matches("\\d{6}")) throw fail("请设置6位数字提现密码");
			m.addProperty("pay_pass", r.param("pay_password"));
			m.remove("pay_token");
			return ok("提现密码设置成功！");
		});
	}

	/** The member's red-packet share code, made on first use. */
	static String shareCode(JsonObject m) {
		if (s(m, "share_code").isEmpty()) m.addProperty("share_code", Long.toHexString(RANDOM.nextLong()).substring(0, 8));
		return s(m, "share_code");
	}

	/** A member's notices in a role (all roles when none is given), newest first. */
	static List<JsonObject> notices(JsonObject m, String role) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject n : where("notices", "memberid", s(m, "memberid"))) if (role.isEmpty() || s(n, "role").equals(role)) l.add(n);
		return newest(l);
	}

	/**
	 * The invitation rule ShareFragment states: once a friend who signed up with my code has placed an order or passed
	 * the identity review, the friend and I each get a 代班券.
	 */
	static void rewards() {
		for (JsonObject f : new ArrayList<>(table("members"))) {
			String id = s(f, "memberid");
			if (s(f, "inviter").isEmpty() || !s(f, "invite_rewarded").isEmpty() || !s(f, "approval").equals("2") && where("orders", "memberid", id).isEmpty() && where("jy_orders", "memberid", id).isEmpty())
				continue;
			f.addProperty("invite_rewarded", now());
			for (String who : new String[]{s(f, "inviter"), id}) {
				table("coupons").add(obj("coupon_num", "C" + nextId("coupons"), "memberid", who, "money", "50", "limit_money", "100",
						"expire_time", time(System.currentTimeMillis() + 30L * 86400000), "receive_time", now(), "order_type", "1", "use_status", "0"));
				notice(who, "2", 4, "优惠券消息", "邀请奖励：您获得一张50元代班券", null);
			}
		}
	}

	/** Earnings {money, time}: the paid hire orders (state 4 on) an operator worked and the oil orders (state 4 on) a station delivered. */
	static List<JsonObject> earnings(String memberid) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject o : where("orders", "target_memberid", memberid))
			if (num(s(o, "order_state")) >= 4) l.add(obj("money", s(o, "real_payment_amount"), "time", s(o, "create_time")));
		for (JsonObject o : where("jy_orders", "target_memberid", memberid))
			if (num(s(o, "order_state")) >= 4) l.add(obj("money", s(o, "payment_amount"), "time", s(o, "order_complete_time")));
		return l;
	}

	/** Earnings less the withdrawals that did not fail. */
	static double balance(JsonObject m) {
		double out = 0;
		for (JsonObject f : where("finance", "memberid", s(m, "memberid"))) if (s(f, "type").equals("3") && !s(f, "status").equals("-1")) out += num(s(f, "money"));
		return sum(earnings(s(m, "memberid")), "money") - out;
	}

	static int cashThisMonth(JsonObject m) {
		int n = 0;
		for (JsonObject f : where("finance", "memberid", s(m, "memberid")))
			if (s(f, "type").equals("3") && s(f, "create_time").startsWith(now().substring(0, 7))) n++;
		return n;
	}

	/** The caller's bank card named by card_id, or null. */
	static JsonObject card(Req r) {
		for (JsonObject c : where("bankcards", "card_id", r.param("card_id"))) if (s(c, "memberid").equals(r.memberid())) return c;
		return null;
	}
}
