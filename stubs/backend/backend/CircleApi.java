// Stands in for the app server's discovery circle endpoints: posts, comments, replies and praise, and the
// ratings members give each other from a profile.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.Backend.*;

public class CircleApi {
	static void register() {
		api("getJiyouquanList", r -> {
			String member = r.param("memberid"), tag = r.param("tag_id"), city = r.param("city_id");
			List<JsonObject> rows = new ArrayList<>();
			for (JsonObject p : newest(table("jyq")))
				if ((member.isEmpty() || s(p, "memberid").equals(member)) && (tag.isEmpty() || tag.equals(topTag(s(p, "tag_id"))))
						&& (city.isEmpty() || city.equals(cityOf(p)))) rows.add(post(p));
			return list(r, rows);
		});
		api("getFxJiyouquanInfo", r -> {
			JsonObject p = need("jyq", r.param("id"));
			bump(p, "show_num", 1);
			return obj("info", post(p));
		});
		api("getFxJiyouquanCommentList", r -> list(r, comments(newest(where("jyq_comments", "jyq_id", r.param("jyq_id"))), "", false)));
		api("getFxJiyouquanReplyList", r -> list(r, comments(newest(where("jyq_comments", "comment_id", r.param("comment_id"))), r.param("comment_id"), false)));
		api("getFxJiyouquanCommentMyList", r -> list(r, comments(newest(where("jyq_comments", "memberid", r.param("memberid"))), "", true)));
		api("createFxJiyouquan", r -> {
			JsonObject m = r.me();
			JsonObject p = obj("id", nextId("jyq"), "memberid", s(m, "memberid"), "role", r.param("role").isEmpty() ? s(m, "role") : r.param("role"),
					"title", r.param("title"), "content", r.param("content"), "tag_id", r.param("tag_id"), "litpic", r.param("litpic"),
					"lon", r.param("lon"), "lat", r.param("lat"), "address", r.param("address"), "create_time", String.valueOf(unix()),
					"praise", "0", "show_num", "0", "comment_count", "0");
			table("jyq").add(p);
			return null;
		});
		api("createFxJiyouquanComment", r -> {
			JsonObject m = r.me(), p = need("jyq", r.param("jyq_id"));
			table("jyq_comments").add(comment(r, m, s(p, "id"), ""));
			bump(p, "comment_count", 1);
			return null;
		});
		api("createFxJiyouquanReply", r -> {
			JsonObject m = r.me(), c = need("jyq_comments", r.param("comment_id"));
			table("jyq_comments").add(comment(r, m, s(c, "jyq_id"), s(c, "id")));
			bump(c, "reply_count", 1);
			return null;
		});
		for (String name : new String[]{"praiseFxJiyouquan", "praiseFxJiyouquanComment", "praiseFxJiyouquanReply"})
			api(name, r -> {
				r.me();
				JsonObject o = need(name.equals("praiseFxJiyouquan") ? "jyq" : "jyq_comments", r.param("id"));
				bump(o, "praise", r.param("type").equals("-1") ? -1 : 1);
				return null;
			});
		api("createComment", r -> {
			String me = r.memberid();
			if (find("members", "memberid", r.param("target_memberid")) == null) throw fail("用户不存在");
			if (r.param("content").isEmpty()) throw fail("请输入评价内容！");
			double score = num(r.param("score"));
			if (!(score >= 0 && score <= 5)) throw fail("评分无效");
			table("comments").add(obj("id", nextId("comments"), "memberid", me, "m_type", r.param("m_type"),
					"target_memberid", r.param("target_memberid"), "t_type", r.param("t_type"), "c_type", r.param("t_type"),
					"score", r.param("score"), "comment_content", r.param("content"), "comment_create_time", now()));
			return ok("提交成功!");
		});
		api("delJiyouquan", r -> {
			JsonObject p = mine(r, "jyq");
			table("jyq").remove(p);
			table("jyq_comments").removeIf(c -> s(c, "jyq_id").equals(s(p, "id")));
			return null;
		});
		api("delJyqComment", r -> {
			JsonObject c = mine(r, "jyq_comments");
			table("jyq_comments").removeIf(o -> o == c || s(o, "comment_id").equals(s(c, "id")));
			if (s(c, "comment_id").isEmpty()) bump(find("jyq", "id", s(c, "jyq_id")), "comment_count", -1);
			else bump(find("jyq_comments", "id", s(c, "comment_id")), "reply_count", -1);
			return null;
		});
	}

	static JsonObject need(String table, String id) {
		JsonObject o = find(table, "id", id);
		if (o == null) throw fail(table.equals("jyq") ? "该机友圈已删除" : "评论不存在");
		return o;
	}

	/** The record named by "id" when the caller wrote it. */
	static JsonObject mine(Req r, String table) { return r.own(need(table, r.param("id")), "只能删除自己发布的内容"); }

	static void bump(JsonObject o, String field, int by) {
		o.addProperty(field, String.valueOf(Math.max(0, intOf(s(o, field), 0) + by)));
	}

	static JsonObject comment(Req r, JsonObject m, String jyqId, String commentId) {
		return obj("id", nextId("jyq_comments"), "jyq_id", jyqId, "comment_id", commentId, "memberid", s(m, "memberid"),
				"role", r.param("role").isEmpty() ? s(m, "role") : r.param("role"), "content", r.param("content"),
				"create_time", String.valueOf(unix()), "praise", "0", "reply_count", "0");
	}

	/** The rows answering parent ("" = top-level comments) with their authors; withPost adds the post's tag_id and title. */
	static List<JsonObject> comments(List<JsonObject> rows, String parent, boolean withPost) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject c : rows) {
			if (!s(c, "comment_id").equals(parent)) continue;
			JsonObject o = c.deepCopy();
			o.add("user_info", author(c));
			if (withPost) {
				JsonObject p = find("jyq", "id", s(c, "jyq_id"));
				o.addProperty("tag_id", s(p, "tag_id"));
				o.addProperty("title", s(p, "title"));
			}
			l.add(o);
		}
		return l;
	}

	/** A post as lists show it: the record, its author's profile and up to 3 recent comments. */
	static JsonObject post(JsonObject p) {
		JsonObject o = p.deepCopy();
		o.add("user_info", author(p));
		JsonArray cl = new JsonArray();
		for (JsonObject c : newest(where("jyq_comments", "jyq_id", s(p, "id"))))
			if (s(c, "comment_id").isEmpty() && cl.size() < 3) cl.add(obj("user_info", author(c), "content", s(c, "content")));
		o.add("commentList", cl);
		return o;
	}

	/** The writer's profile in the role it wrote in: a station for role 4, else a master or operator profile. */
	static JsonObject author(JsonObject rec) {
		JsonObject m = find("members", "memberid", s(rec, "memberid")), st = find("stations", "memberid", s(rec, "memberid"));
		return s(rec, "role").equals("4") && st != null ? AccountApi.stationInfo(st) : AccountApi.userInfo(m, s(rec, "role"));
	}

	/** The top-level JyqTag a tag id belongs to. */
	static String topTag(String id) {
		for (JsonObject t : table("JyqTag"))
			for (JsonElement son : t.getAsJsonArray("sonTag"))
				if (s(son.getAsJsonObject(), "tag_id").equals(id)) return s(t, "tag_id");
		return id;
	}

	/** Id of the service city nearest to where a post was written, "" without a position. */
	static String cityOf(JsonObject p) {
		double lat = num(s(p, "lat")), lon = num(s(p, "lon"));
		return Double.isNaN(lat) || Double.isNaN(lon) ? "" : s(city(lat, lon), "id");
	}
}
