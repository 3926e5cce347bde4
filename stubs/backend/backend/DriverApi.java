// Stands in for the app server's operator grab and work endpoints: the grab hall, grabbing and applying,
// cancelling, finishing with the wage, the operator's bill and the stages of a long order.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.Backend.*;

public class DriverApi {
	static final String GRAB = "order_num order_num_all order_type order_state db_position dev_id dev_type lat lon work_content memberid"
			+ " target_memberid order_source tip_amount subsidy_amount wait_payment_amount order_create_time";

	static void register() {
		api("getGrabDbOrderList", r -> {
			String me = r.memberid();
			double lat = num(r.param("lat")), lon = num(r.param("lon"));
			List<JsonObject> rows = new ArrayList<>();
			for (JsonObject o : table("orders")) {
				String state = s(o, "order_state"), zy = s(o, "zy_driver_memberid");
				if (father(o) != o || !state.equals("0") && !state.equals("1") || !zy.isEmpty() && !zy.equals(me)) continue;
				JsonObject row = grabRow(o, me);
				if (!Double.isNaN(lat) && !Double.isNaN(lon))
					row.addProperty("distance", String.valueOf(Math.round(distance(lat, lon, num(s(o, "lat")), num(s(o, "lon"))))));
				rows.add(0, row);
			}
			return obj("order_list", pageOrFail(r, rows));
		});
		api("grabDbOrder", r -> {
			approved(r);
			JsonObject o = father(order(r.param("order_num")));
			String id = r.memberid();
			int cancels = 0;
			for (JsonObject c : where("cancels", "memberid", id)) if (s(c, "time").startsWith(now().substring(0, 10))) cancels++;
			if (cancels >= 2) throw fail("今日已取消两次订单，没有抢单资格");
			if (!s(o, "order_state").equals("0") || !s(o, "target_memberid").isEmpty()) throw fail("此订单已经被抢！");
			String zy = s(o, "zy_driver_memberid");
			if (!zy.isEmpty() && !zy.equals(id)) throw fail("此订单为机主直约订单，您不能抢单！");
			for (JsonObject c : group(o)) {
				c.addProperty("target_memberid", id);
				c.addProperty("order_state", "1");
			}
			tell(o, "2", "机手已抢单，请等待机手到达工地");
			return ok("抢单成功");
		});
		api("grabLongOrder", r -> {
			approved(r);
			JsonObject o = order(r.param("order_num"));
			String id = r.memberid();
			if (!s(o, "order_state").equals("0") || !s(o, "target_memberid").isEmpty()) throw fail("此订单已经招到人！");
			if (applied(o, id)) throw fail("此订单您已报名！");
			table("applications").add(obj("id", nextId("applications"), "order_num", s(o, "order_num"), "memberid", id, "create_time", now()));
			tell(o, "2", "有机手报名了您的长期招聘订单");
			return ok("报名成功");
		});
		api("setDbOrderCancel", r -> {
			JsonObject o = mine(r, "1");
			for (JsonObject c : group(father(o))) c.addProperty("order_state", "-1");
			table("cancels").add(obj("memberid", r.memberid(), "time", now()));
			tell(o, "2", "机手取消了订单");
			return ok("取消成功");
		});
		api("setDbOrderComplete", r -> {
			JsonObject o = mine(r, "2");
			int wage = wage(r.param("real_payment_amount"), 5000);
			o.addProperty("real_payment_amount", String.valueOf(wage));
			o.addProperty("order_state", "3");
			tell(o, "2", "机手已完成服务，请支付工资");
			return ok("提交成功");
		});
		api("ds_get_pay_check_info", r -> {
			JsonObject o = order(r.param("order_num"));
			double wage = num(s(o, "real_payment_amount")), due = wage + amount(s(o, "tip_amount"));
			return obj("infos", obj("w_real_payment_amount", money(wage), "real_payment_amount", money(due),
					"real_payment_amount_all", money(due + amount(s(o, "subsidy_amount")))));
		});
		api("createOrderPayments", r -> {
			if (!r.param("role").equals("3")) throw fail("在线支付暂不可用，请选择现金支付");
			JsonObject o = mine(r, "2");
			if (!s(o, "order_type").equals("6")) throw fail("只有长期订单可以分期结算");
			int pay = wage(r.param("pay_amount"), 50000);
			if (millis(r.param("db_end_time")) < 0) throw fail("结束时间不能为空！");
			table("payments").add(obj("pay_id", nextId("payments"), "order_num", s(o, "order_num"), "memberid", s(o, "target_memberid"),
					"master_memberid", s(o, "memberid"), "pay_amount", String.valueOf(pay), "is_pay", "0",
					"db_start_time", r.param("db_start_time").replaceFirst(" .*", ""), "db_end_time", r.param("db_end_time"),
					"db_real_hours", String.valueOf(intOf(r.param("db_real_hours"), 0)), "pay_stages", r.param("pay_stages"), "create_time", now()));
			if (r.param("pay_stages").equals("0")) o.addProperty("order_state", "3");
			tell(o, "2", "机手提交了工资结算，请支付");
			return ok("提交成功");
		});
	}

	/** An open order as the hall (and a type-6 notice's order_info) gives it: a group's slots as arrays, totals, the caller's flags. */
	static JsonObject grabRow(JsonObject o, String me) {
		List<JsonObject> g = group(o);
		JsonObject row = pick(o, GRAB);
		for (String f : "db_start_time db_hours db_week_time".split(" ")) {
			JsonArray a = new JsonArray();
			for (JsonObject c : g) a.add(first(s(c, f)));
			row.add(f, a);
		}
		row.addProperty("db_days", first(s(o, "db_days")));
		for (String f : "tip_amount subsidy_amount wait_payment_amount".split(" ")) row.addProperty(f + "_all", money(sum(g, f)));
		row.addProperty("target_order_status", s(o, "order_state").equals("0") ? "0" : "1");
		row.addProperty("target_grab_status", s(o, "target_memberid").equals(me) || applied(o, me) ? "1" : "0");
		return row;
	}

	/** The order by number; order_num may be JSON-array text of a comma list (its first number is used). */
	static JsonObject order(String num) {
		JsonObject o = find("orders", "order_num", first(num).split(",")[0]);
		if (o == null) throw fail("订单不存在");
		return o;
	}

	/** The order of the request, worked by the caller and in the given state. */
	static JsonObject mine(Req r, String state) {
		JsonObject o = order(r.param("order_num"));
		if (!s(o, "target_memberid").equals(r.memberid())) throw fail("这不是您的订单");
		if (!s(o, "order_state").equals(state)) throw fail("订单状态已改变，请刷新");
		return o;
	}

	/** Fails (101) unless the caller is a verified operator. */
	static void approved(Req r) {
		if (!s(r.me(), "approval").equals("2")) throw new Fail(101, "您还未通过实名认证，认证后才能抢单，是否去认证？");
	}

	static int wage(String v, int max) {
		if (!v.matches("\\d+")) throw fail("请输入正确的工资金额！");
		int n = Integer.parseInt(v);
		if (n < 120 || n > max) throw fail("请输入合理的工资金额(120-" + max + ")！");
		return n;
	}

	/** The orders of a multi-day group (order_num_all), or the order alone. */
	static List<JsonObject> group(JsonObject o) {
		List<JsonObject> g = new ArrayList<>();
		for (String n : (s(o, "order_num_all").isEmpty() ? s(o, "order_num") : s(o, "order_num_all")).split(",")) {
			JsonObject c = find("orders", "order_num", n);
			if (c != null) g.add(c);
		}
		return g;
	}

	static JsonObject father(JsonObject o) { return group(o).get(0); }

	static boolean applied(JsonObject o, String memberid) {
		for (JsonObject a : where("applications", "order_num", s(o, "order_num"))) if (s(a, "memberid").equals(memberid)) return true;
		return false;
	}

	/** A type-1 notice about the order to its master (role "2") or its operator (role "3"), when it has one. */
	static void tell(JsonObject o, String role, String content) {
		String to = s(o, role.equals("2") ? "memberid" : "target_memberid");
		if (!to.isEmpty()) notice(to, role, 1, "订单消息", content, obj("order_num", s(o, "order_num")));
	}
}
