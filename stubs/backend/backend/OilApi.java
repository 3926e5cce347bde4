// Stands in for the app server's oil-order, station and oil-price endpoints.
package backend;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import static backend.Backend.*;

public class OilApi {
	static final String ORDER = "id order_num memberid order_state is_pay payment_amount payment_price dev_id oil_no jy_start_time jy_position lat lon"
			+ " work_content order_create_time order_payed_time order_success_time order_service_time order_complete_time order_completed_time"
			+ " order_comment_time target_gasstationid target_memberid target_member_num payment_rise pay_type";

	static void register() {
		api("getGasstationList", r -> {
			double lat = num(r.param("lat")), lon = num(r.param("lon"));
			List<JsonObject> rows = new ArrayList<>();
			for (JsonObject st : where("stations", "merchant_type", r.param("merchant_type"))) {
				double d = distance(lat, lon, num(s(st, "service_lat")), num(s(st, "service_lon")));
				if (!s(st, "examine_status").equals("2") || d > NEAR) continue;
				JsonObject o = AccountApi.stationInfo(st);
				o.addProperty("distance", Math.round(d));
				rows.add(o);
			}
			rows.sort(Comparator.comparingLong(o -> o.get("distance").getAsLong()));
			JsonObject d = list(r, rows);
			d.addProperty("count", rows.size());
			return d;
		});
		api("getGasstationCommentList", r -> {
			List<JsonObject> rows = new ArrayList<>();
			for (JsonObject c : newest(where("comments", "target_memberid", r.param("target_memberid"))))
				if (s(c, "c_type").equals("4")) {
					JsonObject o = c.deepCopy();
					o.add("user_info", AccountApi.userInfo(find("members", "memberid", s(c, "memberid")), "2"));
					rows.add(o);
				}
			return list(r, rows);
		});
		api("getDbOilPriceNew", r -> obj("infos", price(r.param("province_id"))));
		api("getJyOilPriceNew", r -> obj("infos", price(s(city(num(r.param("lat")), num(r.param("lon"))), "reid"))));
		api("createJyOrder", r -> {
			String me = r.memberid();
			double amount = num(r.param("payment_amount"));
			if (!(amount >= 100 && amount <= 10000)) throw fail("价格必须在100-10000之间");
			if (r.param("dev_id").isEmpty()) throw fail("请选择加油设备！");
			if (r.param("jy_position").isEmpty() || Double.isNaN(num(r.param("lat")))) throw fail("请选择加油地点！");
			if (millis(r.param("jy_start_time")) < 0) throw fail("请选择加油时间！");
			String id = nextId("jy_orders");
			JsonObject o = pick(obj(), ORDER);
			for (String f : "payment_amount payment_price dev_id oil_no jy_start_time jy_position lat lon work_content".split(" ")) o.addProperty(f, r.param(f));
			o.addProperty("id", id);
			o.addProperty("order_num", "JY" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + id);
			o.addProperty("memberid", me);
			o.addProperty("order_state", "0");
			o.addProperty("is_pay", "0");
			o.addProperty("order_create_time", now());
			table("jy_orders").add(o);
			return obj("message", "下单成功", "order_num", s(o, "order_num"));
		});
		api("createJyOrderPayments", r -> {
			JsonObject o = order(r, "memberid");
			if (!s(o, "order_state").equals("0") || !s(o, "is_pay").equals("0")) throw fail("订单已支付或已取消");
			if (!r.param("pay_type").equals("1")) throw fail("在线支付暂不可用，请选择现金支付");
			o.addProperty("pay_type", "1");
			o.addProperty("invoice_title", r.param("invoice_title"));
			o.addProperty("remark", r.param("remark"));
			o.addProperty("is_pay", "2");
			o.addProperty("order_state", "1");
			o.addProperty("order_payed_time", now());
			String province = s(city(num(s(o, "lat")), num(s(o, "lon"))), "reid");
			for (JsonObject st : table("stations"))
				if (s(st, "examine_status").equals("2") && s(stationCity(st), "reid").equals(province))
					notice(s(st, "memberid"), "4", 9, "加油抢单消息", "您附近有新的加油订单", obj("order_info", grabRow(o, s(st, "memberid"))));
			return obj("message", "下单成功", "order_info", obj("pay_num", "P" + s(o, "order_num"), "pay_id", s(o, "id"), "real_pay_amount", s(o, "payment_amount")));
		});
		api("getJyOrderList", r -> {
			String me = r.memberid(), type = r.param("type"), state = r.param("order_state");
			List<JsonObject> rows = new ArrayList<>();
			for (JsonObject o : where("jy_orders", r.param("role").equals("4") ? "target_memberid" : "memberid", me)) {
				int st = intOf(s(o, "order_state"), 0);
				boolean history = st == 5 || st == -1;
				if (type.equals("all") ? !history : type.equals("ing") ? st >= 0 && st <= 3 : type.equals("history") ? history : s(o, "order_state").equals(state))
					rows.add(0, pick(o, ORDER));
			}
			return obj("order_list", pageOrFail(r, rows));
		});
		api("getJyOrderInfo", r -> {
			String me = r.memberid();
			JsonObject o = find("jy_orders", "order_num", r.param("order_num"));
			if (o == null || !me.equals(s(o, "memberid")) && !me.equals(s(o, "target_memberid"))) throw fail("订单不存在");
			return obj("infos", pick(o, ORDER));
		});
		api("getGrabJyOrderList", r -> {
			JsonObject st = station(r);
			String province = s(stationCity(st), "reid");
			List<JsonObject> rows = new ArrayList<>();
			for (JsonObject o : table("jy_orders")) {
				int state = intOf(s(o, "order_state"), 0);
				if (state >= 1 && state <= 4 && s(city(num(s(o, "lat")), num(s(o, "lon"))), "reid").equals(province)
						&& (state == 1 || System.currentTimeMillis() - millis(s(o, "order_success_time")) < 86400000L))
					rows.add(grabRow(o, r.memberid()));
			}
			return list(r, newest(rows));
		});
		api("grabJyOrder", r -> {
			JsonObject st = station(r), o = find("jy_orders", "order_num", r.param("order_num"));
			if (o == null || !s(o, "order_state").equals("1")) throw fail("此订单已经被抢！");
			o.addProperty("order_state", "2");
			o.addProperty("target_gasstationid", s(st, "id"));
			o.addProperty("target_memberid", r.memberid());
			o.addProperty("order_success_time", now());
			notice(s(o, "memberid"), "2", 8, "加油订单消息", "加油车已接单", obj("order_num", s(o, "order_num")));
			return ok("抢单成功");
		});
		api("setJyOrderState", r -> {
			JsonObject o = order(r, "target_memberid");
			String to = r.param("order_state");
			if (!(to.equals("3") || to.equals("4")) || intOf(s(o, "order_state"), 0) != intOf(to, 0) - 1) throw fail("订单状态已变化");
			o.addProperty("order_state", to);
			o.addProperty(to.equals("3") ? "order_service_time" : "order_complete_time", now());
			notice(s(o, "memberid"), "2", 8, "加油订单消息", to.equals("3") ? "加油车正在赶往目的地" : "加油已完成，请评价", obj("order_num", s(o, "order_num")));
			return ok("提交成功");
		});
		api("commentJyOrder", r -> {
			JsonObject o = order(r, "memberid");
			if (!s(o, "order_state").equals("4")) throw fail("订单不能评价");
			table("comments").add(obj("id", nextId("comments"), "c_type", "4", "memberid", s(o, "memberid"), "target_memberid", s(o, "target_memberid"),
					"order_id", s(o, "id"), "comment_content", r.param("comment_content"), "oil_score", r.param("oil_score"),
					"service_score", r.param("service_score"), "comment_create_time", now()));
			o.addProperty("order_state", "5");
			o.addProperty("order_comment_time", now());
			return ok("提交成功!");
		});
		api("updateGasstation", r -> {
			JsonObject st = find("stations", "memberid", r.memberid());
			if (st == null || !s(st, "id").equals(r.param("id"))) throw fail("加油站信息不存在");
			if (r.param("nickname").isEmpty()) throw fail("昵称不能为空！");
			for (String f : "nickname driver_name driver_number".split(" ")) st.addProperty(f, r.param(f));
			return ok("保存成功！");
		});
	}

	/** The order named by order_num whose field (memberid: owner, target_memberid: station) is the caller. */
	static JsonObject order(Req r, String field) {
		JsonObject o = find("jy_orders", "order_num", r.param("order_num"));
		if (o == null || !s(o, field).equals(r.memberid())) throw fail("订单不存在");
		return o;
	}

	/** The caller's approved station, else the call fails. */
	static JsonObject station(Req r) {
		JsonObject st = find("stations", "memberid", r.memberid());
		if (st == null || !s(st, "examine_status").equals("2")) throw fail("您还不是加油车");
		return st;
	}

	/** An order as a station's grab list shows it: taken by anyone / by this station. */
	static JsonObject grabRow(JsonObject o, String station) {
		JsonObject g = pick(o, ORDER);
		g.addProperty("target_order_status", s(o, "target_memberid").isEmpty() ? "0" : "1");
		g.addProperty("target_grab_status", s(o, "target_memberid").equals(station) ? "1" : "0");
		return g;
	}

	static JsonObject stationCity(JsonObject st) { return city(num(s(st, "service_lat")), num(s(st, "service_lon"))); }

	/** The 0# and -10# prices of a province. */
	static JsonObject price(String provinceId) {
		JsonObject p = find("oil_prices", "province_id", provinceId);
		if (p == null) throw fail("暂无油价信息");
		return pick(p, "linghao fushihao");
	}
}
