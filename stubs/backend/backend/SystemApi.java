// Stands in for the app server's system endpoints: the version check and feedback.
package backend;

import com.google.gson.JsonObject;

import static backend.Backend.*;

public class SystemApi {
	static void register() {
		// the newest published version; its package is served by the CDN
		api("getJyAppVersion", r -> {
			JsonObject newest = null;
			for (JsonObject v : table("app_versions")) if (newest == null || num(s(v, "version")) > num(s(newest, "version"))) newest = v;
			if (newest == null) throw fail("暂无版本信息");
			return obj("infos", newest);
		});
		api("set_db_complaint", r -> {
			String complaint = r.param("complaint");
			if (complaint.isEmpty() || r.param("type").isEmpty()) throw fail("反馈内容不完整");
			table("complaints").add(obj("id", nextId("complaints"), "memberid", r.memberid(), "role", r.param("role"),
					"type", r.param("type"), "complaint", complaint, "create_time", now()));
			return ok("感谢您的反馈");
		});
	}
}
