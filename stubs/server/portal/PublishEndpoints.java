/*
 * Part of the portal server stand-in (stubs/server): it replaces the app's back end, which can't be had.
 * Area "publish" (issue 10): file upload (UploadFile), 信息发布 (Publish_*, /client/info/*_i.action) and the
 * 党群信箱 letters (Mail_*, /client/mail/*_m.action).
 *
 * Upload: POST http://msg.portal.example:5236/api/message?q=addfile&filename=NAME, body = the file's bytes;
 * answer {"ret":"true","url":"http://msg.portal.example:5236/api/file/ID_NAME"}; that url serves the bytes
 * back (GET). Uploads live in memory (table "uploads").
 *
 * Posts and letters (PublishOperator / MailOperator; form parameters usercode + token, the token being a
 * login's encodeStr for that user):
 *   saveProblem     modelcode, [orgid], data (Base64 JSON {textcontent, imgcontent, ...}), resourcetype,
 *                   probtitle, probcontent, probtype → {"ret"}; a post without text and pictures is refused
 *   problemList     newstr "new" (newest first; with startid: only ids above it) | "old" (ids below startid),
 *                   num, modelcode, type "person" (own only) | "new" (all), probtype, [orgid] | [status] →
 *                   {"ret","max_record_id","min_record_id","lists":[post]}
 *   problemSearchList  probcontent (part of the text), [startid] (ids below it), modelcode, [orgid] | [type]
 *   problemReplayList  probid, newstr, startid, num → {"ret",...,"lists":[reply]}
 *   replyProblem    probid, data, resourcetype; a letter with a reply is answered (status 1)
 *   delProblem      probid, [replyid]: only the author deletes
 *   upProblem       probid: one praise per user
 * A post's "callbackdata" and a reply's "callbackData" are the Base64 data as sent. Seeds: data/publish_posts.json,
 * data/publish_mails.json, data/publish_mail_replies.json (rows {id, modelcode, [orgid], user, text,
 * [images], minutes_ago}); new rows are kept in memory.
 */
package portal;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class PublishEndpoints {

	static final String FILE_BASE = "http://msg.portal.example:5236/api/file/";
	static final String NOT_LOGGED_IN = "登录已失效，请重新登录";
	static final String EMPTY_POST = "发布内容不能为空";

	/** 信息发布: posts per module and organisation. */
	static final Board PUBLISH = new Board("/client/info/", "_i.action", "publish_posts", "publish_post_replies", true);
	/** 党群信箱: letters per module, answered once they have a reply. */
	static final Board MAIL = new Board("/client/mail/", "_m.action", "publish_mails", "publish_mail_replies", false);

	private PublishEndpoints() {
	}

	static void register(final PortalServer server) {
		server.command("/api/message", "q", "addfile", call -> upload(server, call));
		server.handle("msg.portal.example", "/api/file/", call -> download(server, call));
		for (final Board b : new Board[] { PUBLISH, MAIL }) {
			server.handle(b.path("saveProblem"), call -> b.save(server, call));
			server.handle(b.path("problemList"), call -> b.list(server, call));
			server.handle(b.path("problemSearchList"), call -> b.search(server, call));
			server.handle(b.path("problemReplayList"), call -> b.replies(server, call));
			server.handle(b.path("replyProblem"), call -> b.reply(server, call));
			server.handle(b.path("delProblem"), call -> b.delete(server, call));
			server.handle(b.path("upProblem"), call -> b.praise(server, call));
		}
	}

	// ---- upload

	private static void upload(PortalServer server, Call call) throws Exception {
		String name = call.param("filename").replaceAll("[^A-Za-z0-9._-]", "_");
		byte[] bytes = call.body();
		if (name.isEmpty() || bytes.length == 0) {
			call.json(Json.obj("ret", "false", "msg", "没有文件"));
			return;
		}
		List<Map<String, Object>> uploads = server.table("uploads");
		String id = (uploads.size() + 1) + "_" + name;
		uploads.add(Json.obj("id", id, "type", call.header("Content-Type"), "bytes", bytes));
		call.json(Json.obj("ret", "true", "url", FILE_BASE + id));
	}

	private static void download(PortalServer server, Call call) throws Exception {
		String id = call.path().substring("/api/file/".length());
		for (Map<String, Object> u : server.table("uploads")) {
			if (id.equals(u.get("id"))) {
				String type = (String) u.get("type");
				call.send(200, type == null ? "application/octet-stream" : type, (byte[]) u.get("bytes"));
				return;
			}
		}
		call.text(404, "no such file: " + id);
	}

	// ---- posts and letters

	/** One board of posts with replies: the publish board filters by orgid, the mailbox by status. */
	static final class Board {
		final String base;
		final String suffix;
		final String posts;
		final String replies;
		final boolean byOrg;

		Board(String base, String suffix, String posts, String replies, boolean byOrg) {
			this.base = base;
			this.suffix = suffix;
			this.posts = posts;
			this.replies = replies;
			this.byOrg = byOrg;
		}

		String path(String action) {
			return base + action + suffix;
		}

		void save(PortalServer server, Call call) throws Exception {
			String user = user(server, call);
			if (user == null) {
				return;
			}
			Map<String, Object> data = decode(call.param("data"));
			if (Json.str(data, "textcontent").trim().isEmpty() && Json.str(data, "imgcontent").isEmpty()
					&& Json.str(data, "videocontent").isEmpty()) {
				call.json(Json.obj("ret", "false", "msg", EMPTY_POST));
				return;
			}
			List<Map<String, Object>> rows = rows(server, posts);
			Map<String, Object> row = Json.obj("id", nextId(rows), "modelcode", call.param("modelcode"),
					"user", user, "title", call.param("probtitle"), "text", call.param("probcontent"),
					"probtype", call.param("probtype"), "data", call.param("data"),
					"resourcetype", number(call.param("resourcetype"), 1), "time", System.currentTimeMillis(),
					"praised", new ArrayList<Object>());
			if (byOrg) {
				row.put("orgid", call.param("orgid"));
			}
			rows.add(row);
			call.json(Json.obj("ret", "true"));
		}

		void list(PortalServer server, Call call) throws Exception {
			String user = user(server, call);
			if (user == null) {
				return;
			}
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			String status = call.param("status");
			for (Map<String, Object> p : rows(server, posts)) {
				if (!inScope(p, call) || ("person".equals(call.param("type")) && !user.equals(Json.str(p, "user")))
						|| (!call.param("probtype").isEmpty() && !call.param("probtype").equals(Json.str(p, "probtype")))
						|| (!status.isEmpty() && !status.equals(String.valueOf(status(server, p))))) {
					continue;
				}
				found.add(p);
			}
			page(server, call, found, true, call.param("newstr"), call.param("startid"),
					(int) number(call.param("num"), 10));
		}

		void search(PortalServer server, Call call) throws Exception {
			String user = user(server, call);
			if (user == null) {
				return;
			}
			String keyword = call.param("probcontent").trim();
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> p : rows(server, posts)) {
				if (!inScope(p, call) || ("person".equals(call.param("type")) && !user.equals(Json.str(p, "user")))
						|| !Json.str(decode(Json.str(p, "data")), "textcontent").contains(keyword)) {
					continue;
				}
				found.add(p);
			}
			page(server, call, found, true, "old", call.param("startid"), 10);
		}

		void replies(PortalServer server, Call call) throws Exception {
			if (user(server, call) == null) {
				return;
			}
			String probid = call.param("probid");
			if (find(rows(server, posts), probid) == null) {
				call.json(Json.obj("ret", "false", "msg", "该内容已删除"));
				return;
			}
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> r : rows(server, replies)) {
				if (probid.equals(Json.str(r, "probid"))) {
					found.add(r);
				}
			}
			page(server, call, found, false, call.param("newstr"), call.param("startid"),
					(int) number(call.param("num"), 10));
		}

		void reply(PortalServer server, Call call) throws Exception {
			String user = user(server, call);
			if (user == null) {
				return;
			}
			Map<String, Object> data = decode(call.param("data"));
			if (find(rows(server, posts), call.param("probid")) == null) {
				call.json(Json.obj("ret", "false", "msg", "该内容已删除"));
				return;
			}
			if (Json.str(data, "textcontent").trim().isEmpty() && Json.str(data, "imgcontent").isEmpty()) {
				call.json(Json.obj("ret", "false", "msg", EMPTY_POST));
				return;
			}
			List<Map<String, Object>> rows = rows(server, replies);
			rows.add(Json.obj("id", nextId(rows), "probid", call.param("probid"), "user", user,
					"data", call.param("data"), "resourcetype", number(call.param("resourcetype"), 1),
					"time", System.currentTimeMillis()));
			call.json(Json.obj("ret", "true"));
		}

		void delete(PortalServer server, Call call) throws Exception {
			String user = user(server, call);
			if (user == null) {
				return;
			}
			String probid = call.param("probid");
			String replyid = call.param("replyid");
			List<Map<String, Object>> postRows = rows(server, posts);
			List<Map<String, Object>> replyRows = rows(server, replies);
			Map<String, Object> target = replyid.isEmpty() ? find(postRows, probid) : find(replyRows, replyid);
			if (target == null || !user.equals(Json.str(target, "user"))) {
				call.json(Json.obj("ret", "false", "msg", target == null ? "该内容已删除" : "只能删除自己发布的内容"));
				return;
			}
			if (replyid.isEmpty()) {
				postRows.remove(target);
				for (Iterator<Map<String, Object>> it = replyRows.iterator(); it.hasNext();) {
					if (probid.equals(Json.str(it.next(), "probid"))) {
						it.remove();
					}
				}
			} else {
				replyRows.remove(target);
			}
			call.json(Json.obj("ret", "true"));
		}

		@SuppressWarnings("unchecked")
		void praise(PortalServer server, Call call) throws Exception {
			String user = user(server, call);
			if (user == null) {
				return;
			}
			Map<String, Object> post = find(rows(server, posts), call.param("probid"));
			if (post == null) {
				call.json(Json.obj("ret", "false", "msg", "该内容已删除"));
				return;
			}
			List<Object> praised = (List<Object>) post.get("praised");
			if (praised.contains(user)) {
				call.json(Json.obj("ret", "false", "msg", "您已赞，不可重复点赞"));
				return;
			}
			praised.add(user);
			call.json(Json.obj("ret", "true"));
		}

		/** The module (and for publish the organisation) a request asks about. */
		private boolean inScope(Map<String, Object> p, Call call) throws Exception {
			return call.param("modelcode").equals(Json.str(p, "modelcode"))
					&& (!byOrg || call.param("orgid").equals(Json.str(p, "orgid")));
		}

		/** 1 once a post has a reply, else 0. */
		private int status(PortalServer server, Map<String, Object> post) {
			return replyCount(server, post) > 0 ? 1 : 0;
		}

		private int replyCount(PortalServer server, Map<String, Object> post) {
			int n = 0;
			for (Map<String, Object> r : rows(server, replies)) {
				if (Json.str(post, "id").equals(Json.str(r, "probid"))) {
					n++;
				}
			}
			return n;
		}

		/**
		 * Newest first. "new": the newest num (above startid when given); "old": the num below startid.
		 * max/min_record_id are the ids at the ends of the page (0 when it is empty).
		 */
		private void page(PortalServer server, Call call, List<Map<String, Object>> rows, boolean isPost,
				String newstr, String startid, int num) throws Exception {
			long start = number(startid, 0);
			List<Map<String, Object>> sorted = new ArrayList<Map<String, Object>>(rows);
			Collections.sort(sorted, new Comparator<Map<String, Object>>() {
				@Override
				public int compare(Map<String, Object> a, Map<String, Object> b) {
					return Long.compare(id(b), id(a));
				}
			});
			List<Object> lists = new ArrayList<Object>();
			long max = 0;
			long min = 0;
			long now = System.currentTimeMillis();
			for (Map<String, Object> r : sorted) {
				if (lists.size() >= num) {
					break;
				}
				long id = id(r);
				if ("old".equals(newstr) ? start > 0 && id >= start : id <= start) {
					continue;
				}
				lists.add(isPost ? postJson(server, r, now) : replyJson(server, r, now));
				max = Math.max(max, id);
				min = min == 0 ? id : Math.min(min, id);
			}
			call.json(Json.obj("ret", "true", "max_record_id", max, "min_record_id", min, "lists", lists));
		}

		private Map<String, Object> postJson(PortalServer server, Map<String, Object> p, long now) {
			String user = Json.str(p, "user");
			String time = format(time(p));
			return Json.obj("prob_id", Json.str(p, "id"), "prob_type_id", Json.str(p, "probtype"), "prob_type", "",
					"prob_title", Json.str(p, "title"), "prob_content", Json.str(p, "text"), "create_time", time,
					"create_user_account", user, "create_user_name", LoginEndpoints.truename(server, user), "update_time", time,
					"update_user_account", user, "update_user_name", LoginEndpoints.truename(server, user), "headphoto", "",
					"click_num", "0", "status", status(server, p), "reply_num", replyCount(server, p),
					"resource_type", number(Json.str(p, "resourcetype"), 1), "create_time_long", time(p),
					"update_time_long", time(p), "cur_time_long", now, "callbackdata", Json.str(p, "data"));
		}

		private Map<String, Object> replyJson(PortalServer server, Map<String, Object> r, long now) {
			String user = Json.str(r, "user");
			return Json.obj("reply_id", Json.str(r, "id"), "prob_id", Json.str(r, "probid"), "user_account", user,
					"user_name", LoginEndpoints.truename(server, user), "reply_content",
					Json.str(decode(Json.str(r, "data")), "textcontent"), "reply_time", format(time(r)),
					"reply_user_account", "", "reply_user_name", "", "reply_reply_id", "", "headphoto", "",
					"resourcetype", Json.str(r, "resourcetype"), "cur_time_long", now, "reply_time_long", time(r),
					"reply_like_num", "0", "callbackData", Json.str(r, "data"));
		}
	}

	// ---- helpers

	/** The user a request speaks for (its token must be a login of usercode); answers a refusal otherwise. */
	private static String user(PortalServer server, Call call) throws Exception {
		String user = call.param("usercode");
		String owner = LoginEndpoints.userOfToken(server, call.param("token"));
		if (user.isEmpty() || !user.equals(owner)) {
			call.json(Json.obj("ret", "false", "msg", NOT_LOGGED_IN));
			return null;
		}
		return user;
	}

	/**
	 * The rows of a table, seeds completed on first use: a seed's text / images / minutes_ago become the
	 * stored data (Base64 JSON), resourcetype and time.
	 */
	private static List<Map<String, Object>> rows(PortalServer server, String table) {
		List<Map<String, Object>> rows = server.table(table);
		for (Map<String, Object> r : rows) {
			if (r.containsKey("data")) {
				continue;
			}
			List<Object> images = Json.list(r.get("images"));
			StringBuilder img = new StringBuilder();
			for (Object o : images) {
				img.append(img.length() > 0 ? "," : "").append(o);
			}
			String text = Json.str(r, "text");
			r.put("data", Base64.getEncoder().encodeToString(Json.write(Json.obj("textcontent", text,
					"imgcontent", img.toString(), "videocontent", "", "videoimgurl", "", "videolong", ""))
					.getBytes(StandardCharsets.UTF_8)));
			r.put("resourcetype", images.isEmpty() ? 1 : text.isEmpty() ? 2 : 4);
			r.put("time", System.currentTimeMillis() - number(Json.str(r, "minutes_ago"), 0) * 60 * 1000L);
			if (!r.containsKey("title")) {
				r.put("title", text);
			}
			if (!r.containsKey("praised")) {
				r.put("praised", new ArrayList<Object>());
			}
		}
		return rows;
	}

	private static Map<String, Object> find(List<Map<String, Object>> rows, String id) {
		for (Map<String, Object> r : rows) {
			if (Json.str(r, "id").equals(id)) {
				return r;
			}
		}
		return null;
	}

	private static long nextId(List<Map<String, Object>> rows) {
		long max = 0;
		for (Map<String, Object> r : rows) {
			max = Math.max(max, id(r));
		}
		return max + 1;
	}

	private static long id(Map<String, Object> r) {
		return number(Json.str(r, "id"), 0);
	}

	private static long time(Map<String, Object> r) {
		return number(Json.str(r, "time"), 0);
	}

	private static long number(String s, long otherwise) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private static String format(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time));
	}

	/** The app's data payload (Base64 of a JSON object); empty when it is not one. */
	private static Map<String, Object> decode(String base64) {
		try {
			return Json.map(Json.parse(new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8)));
		} catch (IllegalArgumentException e) {
			return Json.map(null);
		}
	}
}
