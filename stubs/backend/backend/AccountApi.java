// Stands in for the app server's login, account and reference-data endpoints (SMS code login, profiles,
// cities, role switches, station applications, system parameters, upload tokens).
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Calendar;

import static backend.Backend.*;

public class AccountApi {
	static final String MASTER = "memberid nickname name selfphoto contact_phone phone approval card_id rank_id introduce invitation_code";
	static final String DRIVER = "memberid nickname front_photo sex birthday contact_phone phone dev_type drive_age workplace lat lon name card_id card_face"
			+ " license_face approval work_experience aver distance order_count work_time work_hours age comment_count wait_payment_amount"
			+ " total_amount month_total_amount target_id invitation_code rank_id";
	static final String STATION = "id admin_id memberid nickname front_photo merchant_type merchant_name merchant_license service_address service_lat"
			+ " service_lon card_id card_face_front card_face_side travel_face plate_number car_load merchant_face car_certificate car_report"
			+ " escort_card gas_license transport_license insurance_face fire_opinion examine_status examine_date create_time approvaled_time"
			+ " contact_phone name driver_name driver_number approval";

	static void register() {
		api("getDbSysParam", r -> {
			JsonObject d = new JsonObject();
			for (String k : "dev_type dev_size dev_brand tip_amount work_content subsidy_option db_app_version banner_list dr_banner_list JyqTag bank_list address_range".split(" ")) {
				JsonElement v = data.get(k);
				d.add(k, v.isJsonArray() ? array(table(k)) : v);
			}
			d.add("citylist", array(table("cities")));
			d.addProperty("mUpToken", upToken());
			d.addProperty("ms_ad", "http://cdn.example/" + s(data, "ms_ad"));
			d.addProperty("jy_ad", "http://cdn.example/" + s(data, "jy_ad"));
			return d;
		});
		api("getcode", r -> {
			String phone = r.param("phone");
			if (!phone.matches("[1][34578]\\d{9}")) throw fail("请输入正确的电话号码！");
			table("smscodes").add(obj("phone", phone, "code", String.format("%04d", RANDOM.nextInt(10000)), "time", unix()));
			return ok("验证码已发送");
		});
		api("smscodelogin", r -> {
			String phone = r.param("phone");
			if (!useCode(phone, r.param("smscode"))) throw fail("验证码错误或已失效");
			JsonObject m = find("members", "phone", phone);
			if (m == null) {
				String id = nextId("members"), code = r.param("invitation_code").replaceFirst("^[md]", "");
				JsonObject inviter = code.isEmpty() ? null : find("members", "invitation_code", code);
				m = obj("memberid", id, "phone", phone, "contact_phone", phone, "role", "2", "approval", "0", "invitation_code", id,
						"inviter", s(inviter, "memberid"), "create_time", now());
				table("members").add(m);
			}
			String token = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
			m.addProperty("token", token);
			JsonObject d = obj("message", "登录成功", "token", token, "memberid", s(m, "memberid"));
			JsonObject st = find("stations", "memberid", s(m, "memberid"));
			if (st != null && s(st, "examine_status").equals("2")) {
				m.addProperty("role", "4");
				d.add("gasstation", stationInfo(st));
			}
			d.addProperty("role", s(m, "role"));
			return d;
		});
		api("getDbUserInfo", r -> {
			JsonObject m = find("members", "memberid", r.param("memberid"));
			if (m == null) throw fail("用户不存在");
			return obj("infos", userInfo(m, r.param("role")));
		});
		api("getCityList", r -> obj("list", array(table("cities"))));
		api("getCityInfo", r -> {
			double lat = num(r.param("lat")), lon = num(r.param("lon"));
			return obj("info", Double.isNaN(lat) || Double.isNaN(lon) ? find("cities", "name", s(table("places").get(0), "city")) : city(lat, lon));
		});
		api("db_swich_master", r -> {
			JsonObject m = r.me();
			m.addProperty("role", "2");
			return obj("message", "切换成功", "infos", userInfo(m, "2"));
		});
		api("switchGasstation", r -> {
			JsonObject m = r.me(), st = find("stations", "memberid", s(m, "memberid"));
			if (st == null) throw fail("加油站信息不存在");
			if (s(st, "examine_status").equals("2")) m.addProperty("role", "4");
			return obj("infos", stationInfo(st));
		});
		api("getGasstationInfo", r -> {
			JsonObject st = find("stations", "id", r.param("id"));
			if (st == null) throw fail("加油站信息不存在");
			return obj("infos", stationInfo(st));
		});
		api("getUpToken", r -> obj("getUpToken", upToken()));
		api("applyGasstation", r -> {
			JsonObject st = find("stations", "memberid", r.memberid());
			if (!r.param("id").isEmpty() && (st == null || !s(st, "id").equals(r.param("id")))) throw fail("加油站信息不存在");
			if (st == null) table("stations").add(st = obj("id", nextId("stations"), "memberid", r.memberid(), "create_time", now()));
			for (String f : STATION.split(" "))
				if (!" id admin_id memberid examine_status examine_date create_time approvaled_time approval ".contains(" " + f + " ") && r.has(f)) st.addProperty(f, r.param(f));
			st.addProperty("examine_status", "0");
			return obj("message", "提交成功", "id", s(st, "id"));
		});
	}

	/** A member's profile in a role: "3" operator (DriverInfo), else master (MasterInfo). */
	static JsonObject userInfo(JsonObject m, String role) {
		String id = s(m, "memberid");
		int done = 0;
		if (!role.equals("3")) {
			for (JsonObject o : where("orders", "memberid", id)) if (num(s(o, "order_state")) >= 4) done++;
			JsonObject o = pick(m, MASTER);
			o.addProperty("rank_id", String.valueOf(Math.min(5, 1 + done / 10)));
			return o;
		}
		for (JsonObject o : where("orders", "target_memberid", id)) if (num(s(o, "order_state")) >= 3) done++;
		JsonObject o = pick(m, DRIVER), score = score(id, null);
		for (String f : "work_hours wait_payment_amount total_amount month_total_amount".split(" ")) if (s(o, f).isEmpty()) o.addProperty(f, "0");
		long birth = millis(s(m, "birthday"));
		Calendar now = Calendar.getInstance(), b = Calendar.getInstance();
		b.setTimeInMillis(birth);
		o.addProperty("age", birth < 0 ? "0" : String.valueOf(now.get(Calendar.YEAR) - b.get(Calendar.YEAR)));
		o.addProperty("order_count", String.valueOf(done));
		o.addProperty("aver", s(score, "score"));
		o.addProperty("comment_count", s(score, "cnt"));
		o.addProperty("rank_id", String.valueOf(Math.min(12, 1 + done / 10)));
		return o;
	}

	/** A station record in the shape of getGasstationInfo, with its owner's approval and its rating. */
	static JsonObject stationInfo(JsonObject st) {
		JsonObject m = find("members", "memberid", s(st, "memberid")), o = pick(st, STATION);
		o.addProperty("approval", s(m, "approval"));
		if (s(o, "contact_phone").isEmpty()) o.addProperty("contact_phone", s(m, "phone"));
		o.add("score", score(s(st, "memberid"), "4"));
		return o;
	}

	/** {score: average 0-5, cnt} of the comments on a member (of one c_type, or all when null). */
	static JsonObject score(String memberid, String cType) {
		double sum = 0;
		int n = 0;
		for (JsonObject c : where("comments", "target_memberid", memberid)) {
			double v = rating(c);
			if ((cType == null || s(c, "c_type").equals(cType)) && !Double.isNaN(v)) {
				sum += v;
				n++;
			}
		}
		return obj("score", n == 0 ? "0" : String.format("%.1f", sum / n), "cnt", String.valueOf(n));
	}

	/** A comment's score: its score, or the mean of an oil order's oil and service scores. */
	static double rating(JsonObject c) {
		double v = num(s(c, "score"));
		return Double.isNaN(v) ? (num(s(c, "oil_score")) + num(s(c, "service_score"))) / 2 : v;
	}
}
