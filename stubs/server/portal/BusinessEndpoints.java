/*
 * Part of the portal server stand-in (stubs/server): it replaces the app's back end, which can't be had.
 * Area "business": the news categories and schools of the News screen, and the user's collections
 * (CollectionOperator: WebviewActivity collects / uncollects, MyCollectionActivity lists and deletes).
 *
 * get_dictlist.action (GetInterFace.getNewsCategory): form usercode, token, schoolcode, parentcode (the news
 *   module's texttype). Answer {"ret":"true", "list":[{code,name}], "schoollist":[{code,name}]}: the
 *   categories under parentcode for that school ("" = the general ones), and the schools that have
 *   categories of their own under parentcode. Data: data/business_dict.json {categories:[{parentcode,
 *   schoolcode, code, name}], schools:[{code, name}]}.
 * /collect/*.action on StudyApplication.testUrl: form usercode + token (the login's encodeStr, which must
 *   belong to usercode) and
 *   collectStatus  type, content_id          -> {"success":true, "data":{"status":1 collected | 0}}
 *   saveCollect    data = Base64 of {content_id, pic_url, title, content, url, content_type}
 *                                            -> {"success":true} (collecting again keeps one row)
 *   delCollect     type, content_id          -> {"success":true}, or false when it was not collected
 *   collectLists   type ("" = all), pageIndex (from 1), pageSize
 *                  -> {"success":true, "data":[{id, content_type, content_id, pic_url, title, content, url}]}
 *                     newest first
 *   Any failure answers {"success":false, "msg":...}. Collections live in the in-memory table
 *   "business_collects", one row per user and item (seed: data/business_collects.json, if present).
 * iphoneServlet.do data={"serviceCode":"resClassify_one", ksId, bookCode, token, ...} (GetInterFace.getKsImageById:
 *   the icon of a menu cell without one, e.g. a subscription cell whose code is a sub classify id):
 *   {"result":"0", "classifys":[{subId, subName, haibao}]} for the sub classify ksId of bookCode in the shared
 *   classify table (data/webview_classifys.json), "classifys":[] when there is none, {"result":"1"} without login.
 */
package portal;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

public final class BusinessEndpoints {

	public static final String NOT_LOGGED_IN = "用户未登录";
	public static final String NOT_COLLECTED = "未收藏该内容";
	public static final String BAD_DATA = "收藏内容有误";

	private BusinessEndpoints() {
	}

	static void register(final PortalServer server) {
		server.handle("/interface/get_dictlist.action", call -> dictList(server, call));
		server.handle("/collect/collectStatus.action", call -> collectStatus(server, call));
		server.handle("/collect/saveCollect.action", call -> saveCollect(server, call));
		server.handle("/collect/delCollect.action", call -> delCollect(server, call));
		server.handle("/collect/collectLists.action", call -> collectLists(server, call));
		server.command("/rms/iphoneInterface/iphoneServlet.do", "serviceCode", "resClassify_one",
				call -> classifyOne(server, call));
	}

	// ---- the icon of a sub classify

	private static void classifyOne(PortalServer server, Call call) throws Exception {
		Map<String, Object> d = call.data();
		if (LoginEndpoints.userOfToken(server, Json.str(d, "token")) == null) {
			call.json(Json.obj("result", "1", "msg", NOT_LOGGED_IN));
			return;
		}
		List<Object> found = new ArrayList<Object>();
		for (Map<String, Object> c : server.table("webview_classifys")) {
			if (!Json.str(d, "bookCode").equals(Json.str(c, "bookCode"))) {
				continue;
			}
			for (Object o : Json.list(c.get("subClassifys"))) {
				Map<String, Object> sub = Json.map(o);
				if (Json.str(d, "ksId").equals(Json.str(sub, "subId"))) {
					found.add(Json.obj("subId", Json.str(sub, "subId"), "subName", Json.str(sub, "subName"),
							"haibao", Json.str(sub, "haibao")));
				}
			}
		}
		call.json(Json.obj("result", "0", "classifys", found));
	}

	// ---- news categories and schools

	private static void dictList(PortalServer server, Call call) throws Exception {
		Map<String, Object> dict = Json.map(server.json("business_dict"));
		String parent = call.param("parentcode");
		String school = call.param("schoolcode");
		List<Object> list = new ArrayList<Object>();
		List<String> schoolsWithCategories = new ArrayList<String>();
		for (Object o : Json.list(dict.get("categories"))) {
			Map<String, Object> c = Json.map(o);
			if (!parent.equals(Json.str(c, "parentcode"))) {
				continue;
			}
			if (school.equals(Json.str(c, "schoolcode"))) {
				list.add(Json.obj("code", Json.str(c, "code"), "name", Json.str(c, "name")));
			}
			schoolsWithCategories.add(Json.str(c, "schoolcode"));
		}
		List<Object> schoollist = new ArrayList<Object>();
		for (Object o : Json.list(dict.get("schools"))) {
			Map<String, Object> s = Json.map(o);
			if (schoolsWithCategories.contains(Json.str(s, "code"))) {
				schoollist.add(Json.obj("code", Json.str(s, "code"), "name", Json.str(s, "name")));
			}
		}
		call.json(Json.obj("ret", "true", "list", list, "schoollist", schoollist));
	}

	// ---- collections

	/** The user the request speaks for, or null (answered) when its token is not that user's login. */
	private static String user(PortalServer server, Call call) throws Exception {
		String usercode = call.param("usercode");
		if (usercode.isEmpty() || !usercode.equals(LoginEndpoints.userOfToken(server, call.param("token")))) {
			call.json(failure(NOT_LOGGED_IN));
			return null;
		}
		return usercode;
	}

	private static Map<String, Object> find(PortalServer server, String user, String type, String contentId) {
		for (Map<String, Object> row : server.table("business_collects")) {
			if (user.equals(Json.str(row, "usercode")) && type.equals(Json.str(row, "content_type"))
					&& contentId.equals(Json.str(row, "content_id"))) {
				return row;
			}
		}
		return null;
	}

	private static void collectStatus(PortalServer server, Call call) throws Exception {
		String user = user(server, call);
		if (user == null) {
			return;
		}
		int status = find(server, user, call.param("type"), call.param("content_id")) == null ? 0 : 1;
		call.json(Json.obj("success", true, "data", Json.obj("status", status)));
	}

	private static void saveCollect(PortalServer server, Call call) throws Exception {
		String user = user(server, call);
		if (user == null) {
			return;
		}
		Map<String, Object> item;
		try {
			String text = new String(Base64.getDecoder().decode(call.param("data")), StandardCharsets.UTF_8);
			item = Json.map(Json.parse(text));
		} catch (IllegalArgumentException e) {
			call.json(failure(BAD_DATA));
			return;
		}
		String type = Json.str(item, "content_type");
		String contentId = Json.str(item, "content_id");
		if (type.isEmpty() || contentId.isEmpty()) {
			call.json(failure(BAD_DATA));
			return;
		}
		Map<String, Object> row = find(server, user, type, contentId);
		if (row == null) {
			row = Json.obj("id", user + "_" + type + "_" + contentId, "usercode", user, "content_type", type, "content_id", contentId);
			server.table("business_collects").add(row);
		}
		row.put("pic_url", Json.str(item, "pic_url"));
		row.put("title", Json.str(item, "title"));
		row.put("content", Json.str(item, "content"));
		row.put("url", Json.str(item, "url"));
		row.put("time", System.nanoTime());
		call.json(Json.obj("success", true));
	}

	private static void delCollect(PortalServer server, Call call) throws Exception {
		String user = user(server, call);
		if (user == null) {
			return;
		}
		Map<String, Object> row = find(server, user, call.param("type"), call.param("content_id"));
		if (row == null) {
			call.json(failure(NOT_COLLECTED));
			return;
		}
		server.table("business_collects").remove(row);
		call.json(Json.obj("success", true));
	}

	private static void collectLists(PortalServer server, Call call) throws Exception {
		String user = user(server, call);
		if (user == null) {
			return;
		}
		String type = call.param("type");
		int pageIndex = number(call.param("pageIndex"), 1);
		int pageSize = number(call.param("pageSize"), 10);
		List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : server.table("business_collects")) {
			if (user.equals(Json.str(row, "usercode"))
					&& (type.isEmpty() || type.equals(Json.str(row, "content_type")))) {
				mine.add(row);
			}
		}
		mine.sort((a, b) -> Long.compare(time(b), time(a)));
		List<Object> page = new ArrayList<Object>();
		for (int i = (pageIndex - 1) * pageSize; i >= 0 && i < mine.size() && page.size() < pageSize; i++) {
			Map<String, Object> row = mine.get(i);
			page.add(Json.obj("id", Json.str(row, "id"), "content_type", Json.str(row, "content_type"),
					"content_id", Json.str(row, "content_id"), "pic_url", Json.str(row, "pic_url"),
					"title", Json.str(row, "title"), "content", Json.str(row, "content"),
					"url", Json.str(row, "url")));
		}
		call.json(Json.obj("success", true, "data", page));
	}

	private static long time(Map<String, Object> row) {
		Object t = row.get("time");
		return t instanceof Number ? ((Number) t).longValue() : 0L;
	}

	private static int number(String text, int otherwise) {
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private static Map<String, Object> failure(String message) {
		return Json.obj("success", false, "msg", message);
	}
}
