// Stands in for the app server's device trade endpoints: lease, rent-wanted, sell and buy listings.
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.Backend.*;

public class TradeApi {
	static final String LEASE = "dev_id dev_category dev_brand dev_model buy_date price_type price address lat lon description contact_name contact_phone is_wuba is_ganji";
	static final String RENT = "dev_category dev_brand dev_model number how_long pay_type address lat lon description contact_name contact_phone";
	static final String SELL = "dev_category dev_brand dev_model tonnage produce_date work_hour price dev_certificate invoice dev_photo address lat lon description contact_name contact_phone";
	static final String BUY = "dev_category dev_brand dev_model tonnage produce_date work_hour price address lat lon contact_name contact_phone";

	static void register() {
		// leases and sells wait for the back office (approve); rent and buy requests are listed at once
		post("createDbDeviceLease", "leases", LEASE, "0", "待审核");
		post("createDbDeviceRent", "rents", RENT, "1", "提交成功");
		post("createDbDeviceSell", "sells", SELL, "0", "待审核");
		post("createDbDeviceBuy", "buys", BUY, "1", "提交成功");
		String[][] kinds = {{"Lease", "leases"}, {"Rent", "rents"}, {"Sell", "sells"}, {"Buy", "buys"}};
		for (String[] k : kinds) {
			String table = k[1];
			// buy requests are shown only to their member (getMyBuyList): no public list or page
			if (!table.equals("buys")) {
				api("getDbDevice" + k[0] + "List", r -> {
					JsonObject city = find("cities", "id", r.param("city_id"));
					List<JsonObject> rows = new ArrayList<>();
					for (JsonObject o : newest(table(table)))
						if (listed(o) && (r.param("dev_category").isEmpty() || s(o, "dev_category").equals(r.param("dev_category")))
								&& (city == null || s(o, "address").contains(s(city, "name")))
								&& (r.param("memberid").isEmpty() || s(o, "memberid").equals(r.param("memberid")))) rows.add(o);
					return obj("list", page(r, rows), "count", rows.size());
				});
				api("getDbDevice" + k[0] + "Info", r -> {
					JsonObject o = find(table, "id", r.param("id"));
					if (o == null) throw fail("信息不存在");
					o.addProperty("show_num", String.valueOf(intOf(s(o, "show_num"), 0) + 1));
					return obj("info", o);
				});
			}
			api("getMy" + k[0] + "List", r -> {
				JsonObject me = r.member();
				boolean own = me != null && s(me, "memberid").equals(r.param("memberid"));
				List<JsonObject> rows = new ArrayList<>();
				for (JsonObject o : newest(table(table))) if (s(o, "memberid").equals(r.param("memberid")) && (own || listed(o))) rows.add(o);
				return obj("list", page(r, rows), "count", rows.size());
			});
			api("delMy" + k[0] + "Device", r -> {
				table(table).remove(mine(r, table));
				return ok("操作成功");
			});
			api("up_down_" + k[0].toLowerCase(), r -> {
				JsonObject o = mine(r, table);
				if (!r.param("op").matches("0|-1")) throw fail("操作无效");
				o.addProperty("status", r.param("op"));
				return ok("操作成功");
			});
		}
	}

	/** A create endpoint: every field required; the record belongs to the caller. */
	static void post(String name, String table, String fields, String approval, String message) {
		api(name, r -> {
			JsonObject o = obj("id", nextId(table), "memberid", r.memberid());
			for (String f : fields.split(" ")) {
				if (r.param(f).isEmpty()) throw fail("请填写完整信息");
				o.addProperty(f, r.param(f));
			}
			o.addProperty("approval", approval);
			o.addProperty("status", "0");
			o.addProperty("show_num", "0");
			o.addProperty("create_date", now());
			table(table).add(o);
			return ok(message);
		});
	}

	/** Test hook for the back office: approves a lease or sell listing. */
	public static void approve(String table, String id) {
		synchronized (Backend.class) {
			find(table, "id", id).addProperty("approval", "1");
		}
	}

	static boolean listed(JsonObject o) { return s(o, "approval").equals("1") && s(o, "status").equals("0"); }

	/** The caller's record named by param id. */
	static JsonObject mine(Req r, String table) { return r.own(find(table, "id", r.param("id")), "信息不存在"); }
}
