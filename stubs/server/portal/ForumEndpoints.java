/*
 * Part of the portal server stand-in (stubs/server): it replaces the app's back end, which can't be had.
 * Area "forum" (学习论坛, module_type "discuss"): the STUDYFORUM_* calls under
 * http://web.portal.example/client/discuss/. The question types are the agriculture classification
 * (bookCode "nyfl") that WebviewEndpoints serves to GetInterFace.getRmisList from data/webview_classifys.json.
 *
 * Posts live in the table "forum_posts" (data/forum_posts.json), replies in "forum_replies"
 * (data/forum_replies.json). A post row keeps the text and picture
 * urls in plain fields (textcontent, imgcontent, ...) and the user names who liked it ("likes"); the
 * answers wrap those fields as the app reads them (Base64 JSON "callbackdata" / "callbackData").
 *
 * Lists are newest first. newstr "new": ids above startid (the newest page when startid is "" or 0);
 * "old": ids below startid; num rows at most. type "new" = all posts of the module, "reply" = posts the
 * user replied to, "person" = the user's own posts; probtype filters on the question type.
 * Writes (save, reply, up, delete) need the login token of usercode; only the author deletes a post.
 */
package portal;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Each handler reads its form parameters from the Call, works on the shared, changeable tables
 * that PortalServer.table hands out, and answers with call.json. For reads, the rows are filtered
 * first. Then choose sorts them by numeric id, highest first, and keeps up to num rows on the
 * asked side of startid; any newstr other than "old" counts as "new". Then answer reports the
 * highest and lowest id kept, both 0 on an empty page. Every write first goes through author,
 * which has already answered by the time it returns null. A new post or reply gets one more than
 * the highest id in its table, or 1 when the table is empty. Deleting a post also removes its
 * replies. Stored content fields are sent back re-encoded by payload.
 */
public final class ForumEndpoints {

	private static final String BASE = "/client/discuss/";
	static final int SEARCH_PAGE = 10;

	private ForumEndpoints() {
	}

	static void register(final PortalServer server) {
		server.handle(BASE + "problemList_d.action", call -> list(server, call));
		server.handle(BASE + "problemSearchList_d.action", call -> search(server, call));
		server.handle(BASE + "problemReplayList_d.action", call -> replies(server, call));
		server.handle(BASE + "saveProblem_d.action", call -> save(server, call));
		server.handle(BASE + "replyProblem_d.action", call -> reply(server, call));
		server.handle(BASE + "upProblem_d.action", call -> up(server, call));
		server.handle(BASE + "delProblem_d.action", call -> delete(server, call));
	}

	// ---- reading

	private static void list(PortalServer server, Call call) throws Exception {
		String user = call.param("usercode");
		String type = call.param("type");
		String probtype = call.param("probtype");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : posts(server)) {
			if (!call.param("modelcode").equals(Json.str(p, "modelcode"))) {
				continue;
			}
			if (!probtype.isEmpty() && !probtype.equals(Json.str(p, "prob_type_id"))) {
				continue;
			}
			if ("person".equals(type) && !user.equals(Json.str(p, "create_user_account"))) {
				continue;
			}
			if ("reply".equals(type) && !repliedBy(server, id(p), user)) {
				continue;
			}
			rows.add(p);
		}
		call.json(page(server, rows, call.param("newstr"), call.param("startid"), number(call.param("num"), 10), user));
	}

	private static void search(PortalServer server, Call call) throws Exception {
		String word = call.param("probcontent").trim();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : posts(server)) {
			if (call.param("modelcode").equals(Json.str(p, "modelcode"))
					&& (Json.str(p, "textcontent").contains(word) || Json.str(p, "prob_title").contains(word))) {
				rows.add(p);
			}
		}
		String startid = call.param("startid");
		call.json(page(server, rows, startid.isEmpty() ? "new" : "old", startid, SEARCH_PAGE, call.param("usercode")));
	}

	private static void replies(PortalServer server, Call call) throws Exception {
		long probid = number(call.param("probid"), -1);
		if (post(server, probid) == null) {
			call.json(Json.obj("ret", "false", "msg", "该帖子已删除"));
			return;
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : server.table("forum_replies")) {
			if (number(Json.str(r, "prob_id"), -2) == probid) {
				rows.add(r);
			}
		}
		List<Map<String, Object>> chosen = choose(rows, "reply_id", call.param("newstr"), call.param("startid"),
				number(call.param("num"), 10));
		long now = System.currentTimeMillis();
		List<Object> lists = new ArrayList<Object>();
		for (Map<String, Object> r : chosen) {
			lists.add(Json.obj(
					"reply_id", Json.str(r, "reply_id"),
					"prob_id", Json.str(r, "prob_id"),
					"user_account", Json.str(r, "user_account"),
					"user_name", LoginEndpoints.truename(server, Json.str(r, "user_account")),
					"reply_content", Json.str(r, "textcontent"),
					"reply_time", time(number(Json.str(r, "reply_time_long"), 0)),
					"reply_user_account", "",
					"reply_user_name", "",
					"reply_reply_id", "",
					"headphoto", "",
					"resourcetype", Json.str(r, "resourcetype"),
					"cur_time_long", now,
					"reply_time_long", number(Json.str(r, "reply_time_long"), 0),
					"reply_like_num", "0",
					"callbackData", payload(r)));
		}
		call.json(answer(chosen, "reply_id", lists));
	}

	/** One page of posts, newest first, as the list and search parsers read it. */
	private static Map<String, Object> page(PortalServer server, List<Map<String, Object>> rows, String newstr,
			String startid, long num, String viewer) {
		List<Map<String, Object>> chosen = choose(rows, "prob_id", newstr, startid, num);
		long now = System.currentTimeMillis();
		List<Object> lists = new ArrayList<Object>();
		for (Map<String, Object> p : chosen) {
			String author = Json.str(p, "create_user_account");
			long created = number(Json.str(p, "create_time_long"), 0);
			List<Object> likes = Json.list(p.get("likes"));
			lists.add(Json.obj(
					"prob_id", Json.str(p, "prob_id"),
					"prob_type_id", Json.str(p, "prob_type_id"),
					"prob_type", typeName(server, Json.str(p, "prob_type_id")),
					"prob_title", Json.str(p, "prob_title"),
					"prob_content", Json.str(p, "textcontent"),
					"create_time", time(created),
					"create_user_account", author,
					"create_user_name", LoginEndpoints.truename(server, author),
					"update_time", time(created),
					"update_user_account", author,
					"update_user_name", LoginEndpoints.truename(server, author),
					"headphoto", "",
					"status", 1,
					"click_num", 0,
					"reply_num", replyCount(server, id(p)),
					"resource_type", number(Json.str(p, "resource_type"), 1),
					"create_time_long", created,
					"update_time_long", created,
					"cur_time_long", now,
					"like_num", likes.size(),
					"praiseStatus", likes.contains(viewer) ? "1" : "0",
					"callbackdata", payload(p)));
		}
		return answer(chosen, "prob_id", lists);
	}

	/** Rows sorted by id descending; "new": ids above startid (all when it is ""/0), "old": below; at most num. */
	private static List<Map<String, Object>> choose(List<Map<String, Object>> rows, final String idKey,
			String newstr, String startid, long num) {
		long start = number(startid, 0);
		List<Map<String, Object>> sorted = new ArrayList<Map<String, Object>>(rows);
		sorted.sort((a, b) -> Long.compare(number(Json.str(b, idKey), 0), number(Json.str(a, idKey), 0)));
		List<Map<String, Object>> chosen = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : sorted) {
			long id = number(Json.str(r, idKey), 0);
			boolean wanted = "old".equals(newstr) ? id < start : id > start;
			if (wanted && chosen.size() < num) {
				chosen.add(r);
			}
		}
		return chosen;
	}

	private static Map<String, Object> answer(List<Map<String, Object>> chosen, String idKey, List<Object> lists) {
		long max = 0;
		long min = 0;
		for (Map<String, Object> r : chosen) {
			long id = number(Json.str(r, idKey), 0);
			max = Math.max(max, id);
			min = min == 0 ? id : Math.min(min, id);
		}
		return Json.obj("ret", "true", "max_record_id", max, "min_record_id", min, "lists", lists);
	}

	// ---- writing

	private static void save(PortalServer server, Call call) throws Exception {
		String user = author(server, call);
		if (user == null) {
			return;
		}
		Map<String, Object> data = content(call);
		if (Json.str(data, "textcontent").trim().isEmpty() && Json.str(data, "imgcontent").isEmpty()) {
			call.json(Json.obj("ret", "false", "msg", "内容不能为空"));
			return;
		}
		long id = 1;
		for (Map<String, Object> p : posts(server)) {
			id = Math.max(id, id(p) + 1);
		}
		Map<String, Object> post = Json.obj(
				"prob_id", id,
				"modelcode", call.param("modelcode"),
				"prob_type_id", call.param("probtype"),
				"prob_title", call.param("probtitle"),
				"create_user_account", user,
				"create_time_long", System.currentTimeMillis(),
				"resource_type", number(call.param("resourcetype"), 1),
				"likes", new ArrayList<Object>());
		post.putAll(data);
		posts(server).add(post);
		call.json(Json.obj("ret", "true", "prob_id", String.valueOf(id)));
	}

	private static void reply(PortalServer server, Call call) throws Exception {
		String user = author(server, call);
		if (user == null) {
			return;
		}
		long probid = number(call.param("probid"), -1);
		Map<String, Object> data = content(call);
		if (post(server, probid) == null) {
			call.json(Json.obj("ret", "false", "msg", "该帖子已删除"));
			return;
		}
		if (Json.str(data, "textcontent").trim().isEmpty() && Json.str(data, "imgcontent").isEmpty()) {
			call.json(Json.obj("ret", "false", "msg", "内容不能为空"));
			return;
		}
		long id = 1;
		for (Map<String, Object> r : server.table("forum_replies")) {
			id = Math.max(id, number(Json.str(r, "reply_id"), 0) + 1);
		}
		Map<String, Object> reply = Json.obj(
				"reply_id", id,
				"prob_id", probid,
				"user_account", user,
				"reply_time_long", System.currentTimeMillis(),
				"resourcetype", call.param("resourcetype"));
		reply.putAll(data);
		server.table("forum_replies").add(reply);
		call.json(Json.obj("ret", "true", "reply_id", String.valueOf(id)));
	}

	private static void up(PortalServer server, Call call) throws Exception {
		String user = author(server, call);
		if (user == null) {
			return;
		}
		Map<String, Object> post = post(server, number(call.param("probid"), -1));
		if (post == null) {
			call.json(Json.obj("ret", "false", "msg", "该帖子已删除"));
			return;
		}
		List<Object> likes = Json.list(post.get("likes"));
		if (likes.contains(user)) {
			call.json(Json.obj("ret", "false", "msg", "您已赞，不可重复点赞"));
			return;
		}
		likes.add(user);
		post.put("likes", likes);
		call.json(Json.obj("ret", "true", "like_num", likes.size()));
	}

	private static void delete(PortalServer server, Call call) throws Exception {
		String user = author(server, call);
		if (user == null) {
			return;
		}
		long probid = number(call.param("probid"), -1);
		Map<String, Object> post = post(server, probid);
		if (post == null) {
			call.json(Json.obj("ret", "false", "msg", "该帖子已删除"));
			return;
		}
		if (!user.equals(Json.str(post, "create_user_account"))) {
			call.json(Json.obj("ret", "false", "msg", "只能删除自己的帖子"));
			return;
		}
		posts(server).remove(post);
		for (Iterator<Map<String, Object>> it = server.table("forum_replies").iterator(); it.hasNext();) {
			if (number(Json.str(it.next(), "prob_id"), -2) == probid) {
				it.remove();
			}
		}
		call.json(Json.obj("ret", "true"));
	}

	/** The user of usercode when token is that user's login; otherwise answers ret false and gives null. */
	private static String author(PortalServer server, Call call) throws Exception {
		String user = call.param("usercode");
		if (user.isEmpty() || !user.equals(LoginEndpoints.userOfToken(server, call.param("token")))) {
			call.json(Json.obj("ret", "false", "msg", "请重新登录"));
			return null;
		}
		return user;
	}

	/** The Base64 JSON "data" the app sends: textcontent, imgcontent, videocontent, videoimgurl, videolong. */
	private static Map<String, Object> content(Call call) throws Exception {
		Map<String, Object> sent = Json.map(null);
		try {
			sent = Json.map(Json.parse(new String(Base64.getMimeDecoder().decode(call.param("data")),
					StandardCharsets.UTF_8)));
		} catch (IllegalArgumentException e) {
			// not Base64 JSON: no content
		}
		return Json.obj(
				"textcontent", Json.str(sent, "textcontent"),
				"imgcontent", Json.str(sent, "imgcontent"),
				"videocontent", Json.str(sent, "videocontent"),
				"videoimgurl", Json.str(sent, "videoimgurl"),
				"videolong", Json.str(sent, "videolong"));
	}

	// ---- data helpers

	private static List<Map<String, Object>> posts(PortalServer server) {
		return server.table("forum_posts");
	}

	private static Map<String, Object> post(PortalServer server, long id) {
		for (Map<String, Object> p : posts(server)) {
			if (id(p) == id) {
				return p;
			}
		}
		return null;
	}

	private static long id(Map<String, Object> post) {
		return number(Json.str(post, "prob_id"), 0);
	}

	private static boolean repliedBy(PortalServer server, long probid, String user) {
		for (Map<String, Object> r : server.table("forum_replies")) {
			if (number(Json.str(r, "prob_id"), -2) == probid && user.equals(Json.str(r, "user_account"))) {
				return true;
			}
		}
		return false;
	}

	private static int replyCount(PortalServer server, long probid) {
		int n = 0;
		for (Map<String, Object> r : server.table("forum_replies")) {
			if (number(Json.str(r, "prob_id"), -2) == probid) {
				n++;
			}
		}
		return n;
	}

	/** The question type's name in the nyfl classification of data/webview_classifys.json ("" when none). */
	private static String typeName(PortalServer server, String subId) {
		for (Map<String, Object> c : server.table("webview_classifys")) {
			if (!"nyfl".equals(Json.str(c, "bookCode"))) {
				continue;
			}
			for (Object s : Json.list(c.get("subClassifys"))) {
				if (!subId.isEmpty() && subId.equals(Json.str(Json.map(s), "subId"))) {
					return Json.str(Json.map(s), "subName");
				}
			}
		}
		return "";
	}

	private static String payload(Map<String, Object> row) {
		String json = Json.write(Json.obj(
				"textcontent", Json.str(row, "textcontent"),
				"imgcontent", Json.str(row, "imgcontent"),
				"videocontent", Json.str(row, "videocontent"),
				"videoimgurl", Json.str(row, "videoimgurl"),
				"videolong", Json.str(row, "videolong")));
		return Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
	}

	private static String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}

	private static long number(String s, long fallback) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}
}
