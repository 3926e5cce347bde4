// Stands in for the app server's hire-order and device endpoints: the master's machines and sticker ads,
// operators near a point, posting, listing, cancelling, paying (cash) and rating hire orders, hiring an applicant,
// the operator's timeline and reviews, complaints.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import static backend.Backend.*;
import static backend.DriverApi.group;
import static backend.DriverApi.tell;

public class MasterApi {
	/** Fields of an order record given to the app as they are (OrderInfo). */
	static final String ORDER = "order_num order_type db_days dev_type dev_id db_position work_content memberid target_memberid target_member_num"
			+ " tip_amount order_service_time wait_payment_amount real_payment_amount lat lon order_source zy_driver_memberid create_time";
	static final String DEV = "dev_id dev_photo dev_category dev_brand dev_model dev_size remark";

	static void register() {
		api("getDbDevicesList", r -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject d : where("devices", "memberid", r.param("memberid")))
				if (r.param("dev_category").isEmpty() || r.param("dev_category").equals(s(d, "dev_category"))) l.add(pick(d, DEV));
			return obj("devices_list", page(r, l));
		});
		api("getDbDevicesInfo", r -> obj("infos", pick(device(r.param("dev_id")), DEV)));
		api("createDbDevices", r -> {
			JsonObject d = r.param("dev_id").isEmpty() ? null : device(r.param("dev_id"));
			if (d == null) table("devices").add(d = obj("dev_id", nextId("devices"), "memberid", r.memberid(), "create_time", now()));
			else r.own(d, "这不是您的设备");
			for (String f : "dev_photo dev_category dev_brand dev_model dev_size remark".split(" ")) d.addProperty(f, r.param(f));
			return obj("message", "保存成功", "dev_id", s(d, "dev_id"));
		});
		api("delDbDevices", r -> {
			table("devices").remove(r.own(device(r.param("dev_id")), "这不是您的设备"));
			return ok("删除成功");
		});
		api("getDbDeviceAdsInfo", r -> {
			JsonObject a = ads(r);
			if (a == null) throw fail("尚未申请");
			return obj("info", pick(a, "dev_id address contact_name contact_phone status"));
		});
		api("createDbDeviceAds", r -> {
			r.own(device(r.param("dev_id")), "这不是您的设备");
			if (ads(r) != null) throw fail("该设备已申请过车贴");
			if (!r.param("contact_phone").matches("1\\d{10}")) throw fail("联系电话格式不对！");
			table("device_ads").add(obj("dev_id", r.param("dev_id"), "address", r.param("address"), "contact_name", r.param("contact_name"),
					"contact_phone", r.param("contact_phone"), "memberid", r.memberid(), "status", "0", "create_time", now()));
			return ok("提交成功");
		});
		api("uploadDbDeviceAdsPhoto", r -> {
			JsonObject a = ads(r);
			if (a == null || !s(a, "status").equals("1")) throw fail("申请尚未通过审核");
			for (String f : new String[]{"dev_photo", "dev_side_photo"}) {
				if (!CDN.containsKey(r.param(f))) throw fail("照片上传失败，请重新上传");
				a.addProperty(f, r.param(f));
			}
			a.addProperty("status", "2");
			return ok("提交成功");
		});
		api("getDbNearlyDrivers", r -> {
			double lat = num(r.param("lat")), lon = num(r.param("lon"));
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject m : near(lat, lon)) {
				JsonObject o = AccountApi.userInfo(m, "3");
				o.addProperty("distance", String.format("%.0f", distance(lat, lon, num(s(m, "lat")), num(s(m, "lon")))));
				l.add(o);
			}
			if (r.param("flag").equals("1")) return obj("infos", l.size());
			return obj("count", l.size(), "infos", page(r, l));
		});
		api("getDbUserOrderTimeline", r -> {
			JsonObject d = new JsonObject();
			long day = millis(now().substring(0, 10));
			for (int i = 0; i < 7; i++) d.addProperty(String.valueOf(i + 1), 0);
			for (JsonObject o : where("orders", "target_memberid", r.param("memberid"))) {
				long from = millis(s(o, "db_start_time").substring(0, 10)), days = Math.max(1, intOf(s(o, "db_days"), 1));
				if (num(s(o, "order_state")) >= 1)
					for (int i = 0; i < 7; i++) if (day + i * 86400000L >= from && day + i * 86400000L < from + days * 86400000L) d.addProperty(String.valueOf(i + 1), 1);
			}
			return obj("infos", d);
		});
		api("getCommentList", r -> {
			String id = r.param("memberid");
			List<JsonObject> l = new ArrayList<>();
			int[] level = new int[3];
			for (JsonObject c : where("comments", "target_memberid", id)) {
				JsonObject o = c.deepCopy();
				String role = s(c, "m_type").isEmpty() ? "2" : s(c, "m_type");
				double v = AccountApi.rating(c);
				level[v >= 4 ? 0 : v >= 3 ? 1 : 2]++;
				o.addProperty("m_type", role);
				o.add("user_info", AccountApi.userInfo(find("members", "memberid", s(c, "memberid")), role));
				l.add(0, o);
			}
			JsonObject d = list(r, l), score = AccountApi.score(id, null);
			d.addProperty("averScore", s(score, "score"));
			d.addProperty("count", l.size());
			d.add("scoreLevel", obj("best", level[0], "mid", level[1], "bad", level[2]));
			return d;
		});
		api("createDbDispute", r -> {
			if (r.param("content").isEmpty()) throw fail("请填写投诉内容!");
			if (find("members", "memberid", r.param("complaint_memberid")) == null) throw fail("被投诉用户不存在");
			table("disputes").add(obj("id", nextId("disputes"), "memberid", r.memberid(), "role", r.param("role"), "order_type",
					r.param("order_type"), "complaint_memberid", r.param("complaint_memberid"), "content", r.param("content"), "create_time", now()));
			return ok("投诉成功");
		});
		api("decide_db_order", r -> {
			if (booked(r.param("memberid"), r.param("dev_id"), r.param("db_start_time"))) return ok("当日已有订单");
			throw fail("当日可以预约");
		});
		api("createDbOrder", r -> {
			String type = r.param("order_type"), id = r.memberid(), zy = r.param("zy_driver_memberid");
			boolean temp = type.equals("5");
			if (!temp && !type.equals("6")) throw fail("订单类型错误");
			JsonObject dev = find("devices", "dev_id", r.param("dev_id"));
			if (!s(dev, "memberid").equals(id)) throw fail("请选择服务设备！");
			if (r.param("db_position").isEmpty() || Double.isNaN(num(r.param("lat")))) throw fail("请选择服务地点！");
			List<String> starts = strings(r.param("db_start_time")), hours = strings(r.param("db_hours")), weeks = strings(r.param("db_week_time"));
			if (starts.isEmpty() || starts.size() > 7 || temp && hours.size() != starts.size()) throw fail("请选择服务时间！");
			for (String t : starts) {
				if (millis(t) < 0) throw fail("请选择服务时间！");
				if (temp && booked(id, s(dev, "dev_id"), t)) throw fail("当日已有订单不能重复预约！");
			}
			int wage = intOf(r.param("wait_payment_amount"), 0);
			if (!temp && wage < 4000) throw fail("月薪最低4000！");
			List<JsonObject> near = near(num(r.param("lat")), num(r.param("lon")));
			if (!zy.isEmpty() && find("members", "memberid", zy) == null) throw fail("机手不存在");
			String day = new SimpleDateFormat("yyyyMMdd").format(new Date()), all = "";
			List<JsonObject> g = new ArrayList<>();
			for (int i = 0; i < starts.size(); i++) {
				String num = day + String.format("%05d", Long.parseLong(nextId("orders")));
				all += (i == 0 ? "" : ",") + num;
				JsonObject o = obj("order_num", num, "order_type", type, "order_state", "0", "memberid", id, "target_memberid", "",
						"first_target_memberid", r.param("first_target_memberid"), "zy_driver_memberid", zy, "target_member_num", zy.isEmpty() ? near.size() : 1,
						"db_start_time", starts.get(i), "db_week_time", i < weeks.size() ? weeks.get(i) : "", "db_hours", temp ? hours.get(i) : "",
						"db_days", temp ? "" : first(r.param("db_days")), "db_real_hours", "", "dev_id", s(dev, "dev_id"), "dev_type", s(dev, "dev_category"),
						"db_position", r.param("db_position"), "lat", r.param("lat"), "lon", r.param("lon"), "work_content", r.param("work_content"),
						"tip_amount", r.param("tip_amount"), "subsidy_amount", s(data, "subsidy_option"),
						"wait_payment_amount", temp ? money(amount(hours.get(i)) * amount(s(data, "hour_wage"))) : String.valueOf(wage),
						"real_payment_amount", "", "order_service_time", "", "order_source", r.param("order_source"), "create_time", now(), "order_create_time", now());
				table("orders").add(o);
				g.add(o);
			}
			for (JsonObject o : g) o.addProperty("order_num_all", all);
			for (JsonObject m : zy.isEmpty() ? near : Collections.singletonList(find("members", "memberid", zy)))
				notice(s(m, "memberid"), "3", 6, "抢单消息", "您附近有新的订单", obj("order_info", DriverApi.grabRow(g.get(0), s(m, "memberid"))));
			return obj("message", "订单提交成功", "order_num", s(g.get(0), "order_num"));
		});
		api("getOrderList", r -> {
			String me = r.memberid(), type = r.param("type"), state = r.param("order_state");
			boolean driver = r.param("role").equals("3");
			List<JsonObject> rows = new ArrayList<>();
			int[] badge = new int[5];
			for (JsonObject o : table("orders")) {
				if (DriverApi.father(o) != o || !(driver ? s(o, "target_memberid").equals(me) || DriverApi.applied(o, me) : s(o, "memberid").equals(me))) continue;
				List<JsonObject> g = group(o);
				boolean done = true, hit = false;
				for (JsonObject c : g) {
					String st = s(c, "order_state");
					done &= st.equals("5") || st.equals("-1");
					hit |= st.equals(state) || state.equals("1") && st.equals("2");
				}
				for (int i = 3; i <= 4; i++) for (JsonObject c : g) if (s(c, "order_state").equals(String.valueOf(i))) { badge[i]++; break; }
				if (type.equals("history") ? done : type.equals("all") ? !done : hit) rows.add(0, info(g, true));
			}
			return obj("order_list", pageOrFail(r, rows), "order_count_3", badge[3], "order_count_4", badge[4]);
		});
		api("getDbUserOrderInfo", r -> {
			JsonObject o = DriverApi.order(r.param("order_num"));
			JsonObject i = info(Collections.singletonList(o), false);
			JsonObject packet = data.getAsJsonObject("red_packet"), m = find("members", "memberid", s(o, "memberid"));
			if (num(s(o, "order_state")) >= 4 && packet != null) {
				JsonObject share = pick(packet, "title description img_url");
				share.addProperty("link_url", s(packet, "link_url") + MineApi.shareCode(m));
				i.add("coupon", pick(packet, "money"));
				i.add("coupon_share", share);
			}
			return obj("infos", i);
		});
		api("setDbOrderState", r -> {
			String me = r.memberid(), to = r.param("order_state");
			List<JsonObject> g = orders(r);
			if (to.equals("-1")) g = group(g.get(0));
			for (JsonObject o : g) {
				String from = s(o, "order_state");
				boolean master = s(o, "memberid").equals(me), target = s(o, "target_memberid").equals(me);
				if (!(to.equals("-1") && master && (from.equals("0") || from.equals("1")) || to.equals("2") && target && from.equals("1")
						|| to.equals("5") && master && from.equals("4"))) throw fail("订单状态已改变，请刷新");
			}
			if (to.equals("5") && (intOf(r.param("score"), 0) < 1 || r.param("comment_content").isEmpty())) throw fail("请输入评论内容!");
			for (JsonObject o : g) {
				o.addProperty("order_state", to);
				if (to.equals("2") && s(o, "order_service_time").isEmpty()) o.addProperty("order_service_time", now().substring(0, 16));
				if (to.equals("5"))
					table("comments").add(obj("id", nextId("comments"), "c_type", "3", "m_type", "2", "memberid", me, "target_memberid", s(o, "target_memberid"),
							"order_id", s(o, "order_num"), "score", r.param("score"), "comment_content", r.param("comment_content"), "comment_create_time", now()));
			}
			String[] say = {"机主取消了订单", "", "", "机手已到达工地，开始工作", "", "", "机主评价了您的服务"};
			tell(g.get(0), to.equals("2") ? "2" : "3", say[intOf(to, 0) + 1]);
			return ok("提交成功");
		});
		api("ms_get_pay_check_info", r -> {
			JsonArray rows = new JsonArray();
			double total = 0;
			boolean unpaid = false;
			for (JsonObject o : orders(r)) {
				double due = amount(s(o, "real_payment_amount")) + amount(s(o, "tip_amount"));
				total += due;
				unpaid |= s(o, "order_state").equals("3");
				rows.add(obj("db_start_time", s(o, "db_start_time"), "tip_amount", s(o, "tip_amount"), "w_real_payment_amount", s(o, "real_payment_amount"),
						"pay_amount", money(due), "real_payment_amount", money(due)));
			}
			JsonObject d = obj("detail_list", rows, "real_payment_amount_all", money(total)), best = null;
			for (JsonObject c : where("coupons", "memberid", r.memberid()))
				if (unpaid && s(c, "use_status").equals("0") && !s(c, "order_type").equals("2") && s(c, "expire_time").compareTo(now()) > 0
						&& amount(s(c, "limit_money")) <= total && (best == null || amount(s(c, "money")) > amount(s(best, "money")))) best = c;
			if (best != null) d.add("coupon", pick(best, "coupon_num money limit_money expire_time receive_time order_type use_status"));
			return obj("detail", d);
		});
		api("cashPayOrder", r -> {
			String me = r.memberid();
			if (r.has("pay_id")) {
				JsonObject p = find("payments", "pay_id", r.param("pay_id"));
				if (p == null || !s(p, "master_memberid").equals(me) || !s(p, "is_pay").equals("0")) throw fail("该阶段无需支付");
				p.addProperty("is_pay", "1");
				p.addProperty("pay_type", "1");
				JsonObject o = DriverApi.order(s(p, "order_num"));
				if (s(p, "pay_stages").equals("0") && s(o, "order_state").equals("3")) paid(o);
				return ok("现金支付成功");
			}
			List<JsonObject> g = orders(r);
			for (JsonObject o : g)
				if (!s(o, "memberid").equals(me) || !s(o, "order_state").equals("3") || !s(o, "target_memberid").equals(r.param("memberid"))) throw fail("订单状态已改变，请刷新");
			for (JsonObject o : g) paid(o);
			return ok("现金支付成功");
		});
		api("getDbUserOrderPayInfo", r -> {
			JsonObject p = find("online_payments", "pay_id", r.param("pay_id"));
			if (p == null || !s(p, "paid").equals("1")) throw fail("未支付");
			return obj("infos", new JsonObject());
		});
		api("getOrderPaymentsList", r -> {
			JsonArray l = new JsonArray();
			for (JsonObject p : where("payments", "order_num", s(DriverApi.order(r.param("order_num")), "order_num")))
				l.add(pick(p, "pay_id pay_amount is_pay db_start_time db_end_time db_real_hours"));
			if (l.size() == 0) throw fail("暂无分期信息");
			return obj("list", l);
		});
		api("getGrabDbDriverList", r -> {
			JsonObject o = r.own(DriverApi.order(r.param("order_num")), "这不是您的订单");
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject a : where("applications", "order_num", s(o, "order_num"))) {
				JsonObject d = AccountApi.userInfo(find("members", "memberid", s(a, "memberid")), "3");
				d.addProperty("target_id", s(a, "id"));
				l.add(d);
			}
			return obj("order_list", page(r, l));
		});
		api("setGrabSuccessStatus", r -> {
			JsonObject a = find("applications", "id", r.param("target_id"));
			JsonObject o = r.own(a == null ? null : DriverApi.order(s(a, "order_num")), "报名信息不存在");
			if (!s(o, "order_state").equals("0") || !s(o, "target_memberid").isEmpty()) throw fail("此订单已经招到人！");
			o.addProperty("target_memberid", s(a, "memberid"));
			o.addProperty("order_state", "1");
			o.addProperty("order_service_time", s(o, "db_start_time"));
			tell(o, "3", "机主已聘用您，请按时到岗");
			return ok("面试通过");
		});
	}

	/** The order as the app reads it (OrderInfo): a group's per-order values comma-joined, comment and payment objects. */
	static JsonObject info(List<JsonObject> g, boolean joined) {
		JsonObject o = g.get(0), i = pick(o, ORDER);
		for (String f : "order_state db_start_time db_hours db_week_time db_real_hours subsidy_amount".split(" ")) {
			String v = "";
			for (JsonObject c : g) v += (c == o ? "" : ",") + s(c, f);
			i.addProperty(f, v);
		}
		i.addProperty("order_num_all", joined ? s(o, "order_num_all") : s(o, "order_num"));
		double wage = 0;
		for (JsonObject c : g) wage += amount(s(c, "real_payment_amount"));
		if (joined && !s(o, "real_payment_amount").isEmpty()) i.addProperty("real_payment_amount", money(wage));
		JsonObject c = null;
		for (JsonObject x : where("comments", "order_id", s(o, "order_num"))) c = x;
		i.add("comment", obj("comment_content", s(c, "comment_content"), "score", c == null ? "0" : s(c, "score")));
		if (!s(o, "pay_type").isEmpty()) i.add("pay_amount", pick(o, "pay_type coupon_money"));
		return i;
	}

	/** Marks an order paid in cash and tells its operator. */
	static void paid(JsonObject o) {
		o.addProperty("order_state", "4");
		o.addProperty("pay_type", "1");
		o.addProperty("coupon_money", "0");
		o.addProperty("pay_time", now());
		tell(o, "3", "机主已现金支付工资");
	}

	/** The orders a request names: order_num as JSON-array text of a comma list, or else the caller's order starting at db_start_time. */
	static List<JsonObject> orders(Req r) {
		List<JsonObject> l = new ArrayList<>();
		for (String n : first(r.param("order_num")).split(",")) if (!n.isEmpty()) l.add(DriverApi.order(n));
		if (l.isEmpty()) {
			List<String> t = strings(r.param("db_start_time"));
			for (JsonObject o : where("orders", "memberid", r.memberid()))
				if (!t.isEmpty() && s(o, "db_start_time").equals(t.get(0)) && s(o, "order_type").equals(r.param("order_type"))) l = group(o);
		}
		if (l.isEmpty()) throw fail("订单不存在");
		return l;
	}

	/** True when the member has a live order (of that device, when given) on the day of time. */
	static boolean booked(String memberid, String devId, String time) {
		if (time.length() < 10) return false;
		for (JsonObject o : where("orders", "memberid", memberid))
			if (!s(o, "order_state").equals("-1") && s(o, "order_type").equals("5") && s(o, "db_start_time").startsWith(time.substring(0, 10))
					&& (devId.isEmpty() || s(o, "dev_id").equals(devId))) return true;
		return false;
	}

	/** The verified operators near a point, nearest first. */
	static List<JsonObject> near(double lat, double lon) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject m : where("members", "role", "3"))
			if (s(m, "approval").equals("2") && distance(lat, lon, num(s(m, "lat")), num(s(m, "lon"))) <= NEAR) l.add(m);
		l.sort(Comparator.comparingDouble(m -> distance(lat, lon, num(s(m, "lat")), num(s(m, "lon")))));
		return l;
	}

	static JsonObject device(String id) {
		JsonObject d = find("devices", "dev_id", id);
		if (d == null) throw fail("设备不存在");
		return d;
	}

	/** The caller's sticker-ad application for the device of the request, or null. */
	static JsonObject ads(Req r) {
		for (JsonObject a : where("device_ads", "dev_id", r.param("dev_id"))) if (s(a, "memberid").equals(r.memberid())) return a;
		return null;
	}
}
