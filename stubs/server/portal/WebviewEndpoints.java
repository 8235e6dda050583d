/*
 * Part of the portal server stand-in (stubs/server): it replaces the app's back end, which can't be had.
 * Area "webview": the resource calls of .../rms/iphoneInterface/iphoneServlet.do other than resSearch_book
 * (resClassify_nongyetype, resCollection, resZan, resFen, resPingJia_list, resPingJia_add), the study-time
 * log upload (web.portal.example/savePlayLog.action),
 * news praise and share (news-backend.example praiseStatus / newsPraise / newsShare.action), the replies to a
 * notice (app.example/web/smsback.action, smsphoneshowbackcount.action, smsphoneshowback.action) and the
 * plain HTML pages that the module list, the news and the resources point at.
 *
 * iphoneServlet.do requests: form field data={"serviceCode":..., "token":..., "userCode":..., ...}; the token
 * must be a login's. Lists answer {"result":"0", "allCount":n, ...}; resZan / resFen answer
 * {"Success":"{\"type\":\"0\"|\"1\",\"msg\":...}"} (a JSON text, as WebviewActivity.resPraise reads it).
 * News calls: form fields content_id / url (Base64) / share_way / title, usercode, token; answer
 * {"success":true|false, "data":{...}, "msg":...}.
 * Data: the resources are the shell area's table "shell_resources" and the news its "shell_news" (their
 * counts resPraise / resRelay and praise_count / share_count go up here); collected resources are the
 * business area's table "business_collects"; data/webview_classifys.json (categories per bookCode),
 * data/webview_pages.json (the module list's pages), data/webview_files (the documents' files). Praises,
 * shares, comments, notice replies and play logs are kept in the in-memory tables webview_praises,
 * webview_shares, webview_comments, webview_smsbacks, webview_playlogs.
 */
package portal;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class WebviewEndpoints {

	public static final String SERVLET = "/rms/iphoneInterface/iphoneServlet.do";
	public static final String NEWS_HOST = "news-backend.example";
	public static final String RESOURCES = "shell_resources";
	public static final String NEWS = "shell_news";
	public static final String COLLECTS = "business_collects";
	public static final String NOT_LOGGED_IN = "请先登录";
	public static final String NO_SUCH_ITEM = "内容不存在";
	public static final String ALREADY_PRAISED = "已经赞过了";

	private WebviewEndpoints() {
	}

	static void register(final PortalServer server) {
		server.command(SERVLET, "serviceCode", "resClassify_nongyetype", call -> classify(server, call));
		server.command(SERVLET, "serviceCode", "resCollection", call -> collection(server, call));
		server.command(SERVLET, "serviceCode", "resZan", call -> resCount(server, call, "praise", "resPraise"));
		server.command(SERVLET, "serviceCode", "resFen", call -> resCount(server, call, "share", "resRelay"));
		server.command(SERVLET, "serviceCode", "resPingJia_list", call -> commentList(server, call));
		server.command(SERVLET, "serviceCode", "resPingJia_add", call -> commentAdd(server, call));
		server.handle("web.portal.example", "/savePlayLog.action", call -> playLog(server, call));
		server.handle(NEWS_HOST, "/praiseStatus.action", call -> praiseStatus(server, call));
		server.handle(NEWS_HOST, "/newsPraise.action", call -> newsPraise(server, call));
		server.handle(NEWS_HOST, "/newsShare.action", call -> newsShare(server, call));
		server.handle("/web/smsback.action", call -> smsBack(server, call));
		server.handle("/web/smsphoneshowbackcount.action", call -> smsBackCount(server, call));
		server.handle("/web/smsphoneshowback.action", call -> smsBackList(server, call));
		for (Map<String, Object> page : server.table("webview_pages")) {
			final String title = Json.str(page, "title");
			final String body = Json.str(page, "body");
			server.handle(Json.str(page, "host"), Json.str(page, "path"),
					call -> call.send(200, "text/html;charset=UTF-8", html(title, body + whoAmI(server, call))));
		}
		server.handle("web.portal.example", "/news/", call -> newsPage(server, call));
		server.handle("/rms/", call -> resourcePage(server, call));
		server.handle("/rms/upload/res/", call -> resourcePage(server, call)); // the shell's /rms/upload/ are pictures
	}

	// ---- iphoneServlet.do

	/** The user of the data envelope's token, or null after answering {"result":"1"}. */
	private static String rmsUser(PortalServer server, Call call) throws Exception {
		String user = LoginEndpoints.userOfToken(server, Json.str(call.data(), "token"));
		if (user == null) {
			call.json(Json.obj("result", "1", "msg", NOT_LOGGED_IN));
		}
		return user;
	}

	private static void classify(PortalServer server, Call call) throws Exception {
		if (rmsUser(server, call) == null) {
			return;
		}
		String bookCode = Json.str(call.data(), "bookCode");
		List<Object> classes = new ArrayList<Object>();
		for (Map<String, Object> c : server.table("webview_classifys")) {
			if (bookCode.equals(Json.str(c, "bookCode"))) {
				classes.add(Json.obj("classifyId", Json.str(c, "classifyId"), "classifyName",
						Json.str(c, "classifyName"), "subClassifys", Json.copy(c.get("subClassifys"))));
			}
		}
		call.json(Json.obj("result", "0", "classifys", classes));
	}

	/** The user's collected resources of the bookCode (what they collected in the web view), a page of them. */
	private static void collection(PortalServer server, Call call) throws Exception {
		String user = rmsUser(server, call);
		if (user == null) {
			return;
		}
		Map<String, Object> d = call.data();
		String bookCode = Json.str(d, "bookCode");
		List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : server.table(COLLECTS)) {
			Map<String, Object> r = resource(server, Json.str(c, "content_id"));
			if (user.equals(Json.str(c, "usercode")) && "resource".equals(Json.str(c, "content_type")) && r != null
					&& (bookCode.isEmpty() || bookCode.equals(Json.str(r, "bookCode")))) {
				mine.add(r);
			}
		}
		int page = number(Json.str(d, "page"), 1);
		int count = number(Json.str(d, "pageCount"), 10);
		List<Object> rows = new ArrayList<Object>();
		for (int i = (page - 1) * count; i >= 0 && i < mine.size() && rows.size() < count; i++) {
			rows.add(resourceJson(mine.get(i)));
		}
		call.json(Json.obj("result", "0", "allCount", String.valueOf(mine.size()), "resources", rows));
	}

	/** A resource as the lists give it: every field as text. */
	static Map<String, Object> resourceJson(Map<String, Object> r) {
		Map<String, Object> o = Json.obj();
		for (String k : new String[] { "resId", "resName", "resDesc", "resUrl", "resImg", "resCollection", "resRelay",
				"resPraise", "typeName", "classifyId", "subId" }) {
			o.put(k, Json.str(r, k));
		}
		return o;
	}

	/** resZan / resFen: one praise per user and resource, shares counted each time; the count goes up. */
	private static void resCount(PortalServer server, Call call, String kind, String countField) throws Exception {
		String user = rmsUser(server, call);
		if (user == null) {
			return;
		}
		String resId = Json.str(call.data(), "resId");
		Map<String, Object> r = resource(server, resId);
		if (r == null) {
			call.json(success("1", NO_SUCH_ITEM));
			return;
		}
		if ("praise".equals(kind) && find(server, "webview_praises", user, "resource", resId) != null) {
			call.json(success("1", ALREADY_PRAISED));
			return;
		}
		server.table("praise".equals(kind) ? "webview_praises" : "webview_shares").add(
				Json.obj("usercode", user, "content_type", "resource", "content_id", resId, "time", now()));
		r.put(countField, (long) number(Json.str(r, countField), 0) + 1);
		call.json(success("0", Json.str(r, countField)));
	}

	private static Map<String, Object> success(String type, String msg) {
		return Json.obj("Success", Json.write(Json.obj("type", type, "msg", msg)));
	}

	private static void commentList(PortalServer server, Call call) throws Exception {
		if (rmsUser(server, call) == null) {
			return;
		}
		Map<String, Object> d = call.data();
		String resId = Json.str(d, "resId");
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : server.table("webview_comments")) {
			if (resId.equals(Json.str(c, "resId"))) {
				all.add(0, c); // newest first
			}
		}
		int page = number(Json.str(d, "page"), 1);
		int count = number(Json.str(d, "pageCount"), 10);
		List<Object> rows = new ArrayList<Object>();
		for (int i = (page - 1) * count; i >= 0 && i < all.size() && rows.size() < count; i++) {
			rows.add(Json.copy(all.get(i)));
		}
		call.json(Json.obj("result", "0", "allCount", String.valueOf(all.size()), "pingJias", rows));
	}

	private static void commentAdd(PortalServer server, Call call) throws Exception {
		String user = rmsUser(server, call);
		if (user == null) {
			return;
		}
		Map<String, Object> d = call.data();
		String text = decode(decode(Json.str(d, "resDesc"))).trim();
		if (resource(server, Json.str(d, "resId")) == null || text.isEmpty()) {
			call.json(Json.obj("result", "1", "msg", NO_SUCH_ITEM));
			return;
		}
		server.table("webview_comments").add(Json.obj("resId", Json.str(d, "resId"), "userCode", user,
				"userName", LoginEndpoints.truename(server, user), "resDesc", text,
				"time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
		call.json(Json.obj("result", "0"));
	}

	/**
	 * One study-time log, uploaded after the web view or the video player kept it (StudyService, started by
	 * MainTabControl.sendTask2Service): form token, usercode, playLogId, playRmsSid, playFrom, playRunTime,
	 * videoPlayTime. A log already here is replaced (its run time only grows on the device).
	 * Answer {"ret":"true"}, or {"ret":"false","msg":...} when it is not taken.
	 */
	private static void playLog(PortalServer server, Call call) throws Exception {
		String user = LoginEndpoints.userOfToken(server, call.param("token"));
		if (user == null || call.param("playLogId").isEmpty()) {
			call.json(Json.obj("ret", "false", "msg", user == null ? NOT_LOGGED_IN : NO_SUCH_ITEM));
			return;
		}
		Map<String, Object> row = null;
		for (Map<String, Object> r : server.table("webview_playlogs")) {
			if (call.param("playLogId").equals(Json.str(r, "playLogId"))) {
				row = r;
			}
		}
		if (row == null) {
			row = Json.obj("playLogId", call.param("playLogId"));
			server.table("webview_playlogs").add(row);
		}
		row.put("usercode", user);
		for (String k : new String[] { "playRmsSid", "playFrom", "playRunTime", "videoPlayTime" }) {
			row.put(k, call.param(k));
		}
		call.json(Json.obj("ret", "true"));
	}

	// ---- news praise and share

	private static String newsUser(PortalServer server, Call call) throws Exception {
		String user = LoginEndpoints.userOfToken(server, call.param("token"));
		if (user == null) {
			call.json(Json.obj("success", false, "msg", NOT_LOGGED_IN));
		}
		return user;
	}

	private static void praiseStatus(PortalServer server, Call call) throws Exception {
		String user = newsUser(server, call);
		if (user == null) {
			return;
		}
		int status = find(server, "webview_praises", user, "news", call.param("content_id")) == null ? 0 : 1;
		call.json(Json.obj("success", true, "data", Json.obj("status", status)));
	}

	/** Praises the news item, or takes the praise back when it was praised; praise_count follows. */
	private static void newsPraise(PortalServer server, Call call) throws Exception {
		String user = newsUser(server, call);
		if (user == null) {
			return;
		}
		String id = call.param("content_id");
		Map<String, Object> news = null;
		for (Map<String, Object> n : server.table(NEWS)) {
			if (id.equals(Json.str(n, "id"))) {
				news = n;
			}
		}
		if (news == null) {
			call.json(Json.obj("success", false, "msg", NO_SUCH_ITEM));
			return;
		}
		Map<String, Object> praise = find(server, "webview_praises", user, "news", id);
		int count = number(Json.str(news, "praise_count"), 0);
		if (praise == null) {
			server.table("webview_praises").add(Json.obj("usercode", user, "content_type", "news", "content_id", id,
					"time", now()));
			count++;
		} else {
			server.table("webview_praises").remove(praise);
			count--;
		}
		news.put("praise_count", (long) count);
		call.json(Json.obj("success", true, "data", Json.obj("status", praise == null ? 1 : 0, "count", count)));
	}

	/** Records a share of the page at url (Base64); the news item of that url counts one share more. */
	private static void newsShare(PortalServer server, Call call) throws Exception {
		String user = newsUser(server, call);
		if (user == null) {
			return;
		}
		String url;
		try {
			url = new String(Base64.getMimeDecoder().decode(call.param("url")), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			url = "";
		}
		if (url.isEmpty()) {
			call.json(Json.obj("success", false, "msg", NO_SUCH_ITEM));
			return;
		}
		String id = "";
		for (Map<String, Object> n : server.table(NEWS)) {
			if (url.equals(Json.str(n, "url"))) {
				id = Json.str(n, "id");
				n.put("share_count", (long) number(Json.str(n, "share_count"), 0) + 1);
			}
		}
		server.table("webview_shares").add(Json.obj("usercode", user, "content_type", "news", "content_id", id,
				"url", url, "share_way", call.param("share_way"), "title", call.param("title"), "time", now()));
		call.json(Json.obj("success", true));
	}

	// ---- replies to a notice

	private static void smsBack(PortalServer server, Call call) throws Exception {
		String user = LoginEndpoints.userOfToken(server, call.param("token"));
		String content = call.param("smsback.content").trim();
		if (user == null || content.isEmpty() || call.param("smsback.messageid").isEmpty()) {
			call.json(Json.obj("type", "false"));
			return;
		}
		server.table("webview_smsbacks").add(Json.obj("messageid", call.param("smsback.messageid"),
				"sendid", call.param("smsback.sendid"), "usercode", user,
				"username", LoginEndpoints.truename(server, user), "content", content,
				"time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
		call.json(Json.obj("type", "true"));
	}

	private static List<Map<String, Object>> replies(PortalServer server, String messageid) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : server.table("webview_smsbacks")) {
			if (messageid.equals(Json.str(r, "messageid"))) {
				list.add(r);
			}
		}
		return list;
	}

	private static void smsBackCount(PortalServer server, Call call) throws Exception {
		List<Map<String, Object>> list = replies(server, call.param("boxmessage.messageid"));
		String sendid = list.isEmpty() ? "" : Json.str(list.get(0), "sendid");
		call.json(Json.obj("smsback.sendid", sendid, "count", String.valueOf(list.size())));
	}

	/** A page of 10 replies, oldest first: {"count":n, "list":[{usercode, username, content, time}]}. */
	private static void smsBackList(PortalServer server, Call call) throws Exception {
		List<Map<String, Object>> list = replies(server, call.param("boxmessage.messageid"));
		int page = number(call.param("pageIndex"), 1);
		List<Object> rows = new ArrayList<Object>();
		for (int i = (page - 1) * 10; i >= 0 && i < list.size() && rows.size() < 10; i++) {
			Map<String, Object> r = list.get(i);
			rows.add(Json.obj("usercode", Json.str(r, "usercode"), "username", Json.str(r, "username"), "content",
					Json.str(r, "content"), "time", Json.str(r, "time")));
		}
		call.json(Json.obj("count", String.valueOf(list.size()), "list", rows));
	}

	// ---- pages

	private static String whoAmI(PortalServer server, Call call) throws Exception {
		String code = call.param("usercode");
		Map<String, Object> u = LoginEndpoints.findUser(server, code);
		return u == null ? "" : "<p class=\"user\">当前用户：" + esc(Json.str(u, "truename")) + "</p>";
	}

	private static void newsPage(PortalServer server, Call call) throws Exception {
		for (Map<String, Object> n : server.table(NEWS)) {
			if (call.path().equals(pathOf(Json.str(n, "url")))) {
				call.send(200, "text/html;charset=UTF-8", html(Json.str(n, "title"),
						"<p>" + esc(Json.str(n, "sendorgname")) + " " + esc(Json.str(n, "sendtime")) + "</p><p>"
								+ esc(Json.str(n, "contents")) + "</p><p class=\"counts\">赞 " + Json.str(n, "praise_count")
								+ " · 分享 " + Json.str(n, "share_count") + "</p>"));
				return;
			}
		}
		call.text(404, "no such page: " + call.path());
	}

	/**
	 * http://<host>/rms/<resUrl>: with newtype=html the resource's page (cover, counts, the player links and the
	 * bandroid calls WebviewActivity serves); without, the file itself from data/webview_files (the stand-in has
	 * the documents only, no video or audio).
	 */
	private static void resourcePage(PortalServer server, Call call) throws Exception {
		Map<String, Object> r = null;
		for (Map<String, Object> row : server.table(RESOURCES)) {
			if (call.path().equals("/rms/" + Json.str(row, "resUrl"))) {
				r = row;
			}
		}
		if (r == null) {
			call.text(404, "no such file: " + call.path());
			return;
		}
		if (!"html".equals(call.param("newtype"))) {
			call.file(server.dataFile("webview_files/" + call.name()));
			return;
		}
		String base = "http://" + call.host() + "/rms/";
		String file = base + Json.str(r, "resUrl");
		String img = base + Json.str(r, "resImg");
		String name = Json.str(r, "resName");
		StringBuilder b = new StringBuilder();
		b.append("<p>").append(esc(Json.str(r, "resDesc"))).append("</p>");
		b.append("<img src=\"").append(img).append("\" onclick=\"bandroid.showImgs('").append(js(name + "," + img))
				.append("','0')\"/>");
		String type = Json.str(r, "typeName");
		if (type.contains("视频")) {
			String playLog = Json.write(Json.obj("playLogId", UUID.randomUUID().toString().replace("-", ""),
					"playRmsSid", Json.str(r, "resId"), "playFrom", "rms", "endTime", ""));
			String link = file + "?filetype=mp4&rmsPlayLog=" + URLEncoder.encode(playLog, "UTF-8");
			b.append("<p><a href=\"").append(esc(link)).append("\">播放视频</a> <button onclick=\"bandroid.playView('")
					.append(js(link)).append("')\">播放</button></p>");
		} else if (type.contains("音频")) {
			String track = name + "," + file + ",0;";
			List<Object> tracks = new ArrayList<Object>();
			tracks.add(Json.obj("name", name, "mp3url", file, "duration", "0"));
			String list = Json.write(Json.obj("mp3idx", "0", "mp3list", tracks));
			b.append("<p><a href=\"").append(file).append("?filetype=mp3player&amp;data=")
					.append(URLEncoder.encode(list, "UTF-8")).append("\">收听</a> <button onclick=\"bandroid.playAudio('")
					.append(js(track)).append("','0')\">播放</button></p>");
		} else {
			String ext = file.substring(file.lastIndexOf('.'));
			b.append("<p><a href=\"").append(file).append("?filetype=office\">在线查看</a> <button onclick=\"bandroid.processFile('")
					.append(js(file)).append("','").append(js(name + ext)).append("')\">下载</button></p>");
		}
		b.append("<p class=\"counts\">收藏 ").append(Json.str(r, "resCollection")).append(" · 分享 ")
				.append(Json.str(r, "resRelay")).append(" · 赞 ").append(Json.str(r, "resPraise")).append("</p>");
		b.append("<button onclick=\"bandroid.close()\">关闭</button>");
		call.send(200, "text/html;charset=UTF-8", html(name, b.toString()));
	}

	private static byte[] html(String title, String body) {
		return ("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + esc(title) + "</title></head><body><h1>"
				+ esc(title) + "</h1>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
	}

	// ---- helpers

	/** The resource row of shell_resources with this resId, or null. */
	static Map<String, Object> resource(PortalServer server, String resId) {
		for (Map<String, Object> r : server.table(RESOURCES)) {
			if (resId.equals(Json.str(r, "resId"))) {
				return r;
			}
		}
		return null;
	}

	private static Map<String, Object> find(PortalServer server, String table, String user, String type, String id) {
		for (Map<String, Object> row : server.table(table)) {
			if (user.equals(Json.str(row, "usercode")) && type.equals(Json.str(row, "content_type"))
					&& id.equals(Json.str(row, "content_id"))) {
				return row;
			}
		}
		return null;
	}

	private static String pathOf(String url) {
		int start = url.indexOf("://");
		int slash = start < 0 ? -1 : url.indexOf('/', start + 3);
		return slash < 0 ? "/" : Call.normalise(url.substring(slash).replaceAll("[?#].*$", ""));
	}

	private static long now() {
		return System.currentTimeMillis();
	}

	private static int number(String text, int otherwise) {
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** Text inside a single-quoted JavaScript string of an HTML attribute. */
	private static String js(String s) {
		return esc(s.replace("\\", "\\\\").replace("'", "\\'"));
	}
}
