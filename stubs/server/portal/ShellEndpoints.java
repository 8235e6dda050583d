/*
 * Part of the portal server stand-in (stubs/server): it replaces the app's back end, which can't be had.
 * Area "shell" (the tab shell and the home tab): the news list, the resource search, the home banners,
 * the device report, the pictures these point at and the update package.
 *
 * - POST /get_sendnews.action (GetHots.getNews, GetLastNews, News via GetInterFace.getNewsListForData):
 *   form usercode, pageIndex (1-based), count (page size, default 10), texttype, childtype,
 *   recommend ("1" = only recommended items; "0" or absent = all), token (not required: News sends none).
 *   Answer {"ret":"true","total":n,"list":[{id,title,picturePath,contents,summary,recommended,url,
 *   sendUsercode,sendusername,sendheadphoto,sendtype,sendOrgid,sendorgname,areaid,areaname,sendtime,
 *   differencetime,childtype,categoryname,collect_count,share_count,praise_count,
 *   resCollection,resRelay,resPraise}]}, newest first. The counts appear under both names: News reads
 *   collect_count/share_count/praise_count, GetHots resCollection/resRelay/resPraise.
 * - POST /rms/iphoneInterface/iphoneServlet.do data={"serviceCode":"resSearch_book",...} (GetHots.getRes,
 *   ResourceExplorerActivity, ResourcePopUpWindow): bookCode, classifyId (matches a resource's classify
 *   or its sub classify), ksId (the same for the search window), resTuiJian "ZYTJ" (recommended only),
 *   resName (part of the name), page (1-based), pageCount (default 10).
 *   Answer {"result":"0","allCount":n,"resources":[{resId,resName,resDesc,resUrl,resImg,resCollection,
 *   resRelay,resPraise,typeName,classifyId,subId}]}; resUrl and resImg are relative to .../rms/.
 * - POST /main.action (GetNewsPic): usercode. Answer {"ret":"true","list":[{id,title,picturePath,url}]}.
 * - GET /regphone.action?phone.usercode=...&phone.uuid=... (MainTabActivity's device report): stored in
 *   the table "shell_devices" (one row per phone.uuid, a new report replaces the old). Answer {"ret":"true"}.
 * - GET /upload/..., /rms/upload/... : the pictures of news, banners and resources, from
 *   data/shell_images/<file name> (a "_160x120"-like size suffix is ignored).
 * - GET app.portal.example/download/bagui.apk: the update package (data/shell_bagui.apk); the login
 *   answer offers it when data/upgrade.json has upgradeflag "1".
 * Data: data/shell_news.json, data/shell_resources.json, data/shell_banners.json (tables of the same name).
 */
package portal;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class ShellEndpoints {

	public static final String NEWS = "shell_news";
	public static final String RESOURCES = "shell_resources";
	public static final String BANNERS = "shell_banners";
	public static final String DEVICES = "shell_devices";

	private ShellEndpoints() {
	}

	static void register(final PortalServer server) {
		server.handle("/get_sendnews.action", call -> news(server, call));
		server.command("/rms/iphoneInterface/iphoneServlet.do", "serviceCode", "resSearch_book",
				call -> resources(server, call));
		server.handle("/main.action", call -> banners(server, call));
		server.handle("/regphone.action", call -> device(server, call));
		server.handle("/upload/", call -> image(server, call));
		server.handle("/rms/upload/", call -> image(server, call));
		server.handle("app.portal.example", "/download/bagui.apk",
				call -> call.file(server.dataFile("shell_bagui.apk")));
	}

	// ---- news

	private static void news(PortalServer server, Call call) throws Exception {
		String texttype = call.param("texttype");
		String childtype = call.param("childtype");
		boolean recommendedOnly = "1".equals(call.param("recommend"));
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> n : server.table(NEWS)) {
			if (texttype.length() > 0 && !texttype.equals(Json.str(n, "texttype"))) {
				continue;
			}
			if (childtype.length() > 0 && !childtype.equals(Json.str(n, "childtype"))) {
				continue;
			}
			if (recommendedOnly && !"1".equals(Json.str(n, "recommended"))) {
				continue;
			}
			found.add(n);
		}
		Collections.sort(found, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Json.str(b, "sendtime").compareTo(Json.str(a, "sendtime"));
			}
		});
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> n : page(found, number(call.param("pageIndex"), 1),
				number(call.param("count"), 10))) {
			Map<String, Object> item = Json.map(Json.copy(n));
			item.put("differencetime", since(Json.str(n, "sendtime")));
			item.put("resCollection", Json.str(n, "collect_count"));
			item.put("resRelay", Json.str(n, "share_count"));
			item.put("resPraise", Json.str(n, "praise_count"));
			list.add(item);
		}
		call.json(Json.obj("ret", "true", "total", found.size(), "list", list));
	}

	/** "刚刚", "N分钟前", "N小时前" or "N天前" since a "yyyy-MM-dd HH:mm:ss" time. */
	private static String since(String time) {
		try {
			long ms = System.currentTimeMillis()
					- new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).parse(time).getTime();
			long minutes = ms / 60000;
			if (minutes < 1) {
				return "刚刚";
			}
			if (minutes < 60) {
				return minutes + "分钟前";
			}
			if (minutes < 24 * 60) {
				return minutes / 60 + "小时前";
			}
			return minutes / (24 * 60) + "天前";
		} catch (ParseException e) {
			return "";
		}
	}

	// ---- resources

	private static void resources(PortalServer server, Call call) throws Exception {
		Map<String, Object> d = call.data();
		String bookCode = Json.str(d, "bookCode");
		String classify = Json.str(d, "classifyId");
		if (classify.isEmpty()) {
			classify = Json.str(d, "ksId");
		}
		boolean recommendedOnly = "ZYTJ".equals(Json.str(d, "resTuiJian"));
		String name = Json.str(d, "resName").trim();
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : server.table(RESOURCES)) {
			if (bookCode.length() > 0 && !bookCode.equals(Json.str(r, "bookCode"))) {
				continue;
			}
			if (classify.length() > 0 && !classify.equals(Json.str(r, "classifyId"))
					&& !classify.equals(Json.str(r, "subId"))) {
				continue;
			}
			if (recommendedOnly && !"1".equals(Json.str(r, "tuijian"))) {
				continue;
			}
			if (name.length() > 0 && !Json.str(r, "resName").contains(name)) {
				continue;
			}
			found.add(r);
		}
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> r : page(found, number(Json.str(d, "page"), 1),
				number(Json.str(d, "pageCount"), 10))) {
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			for (String key : new String[] { "resId", "resName", "resDesc", "resUrl", "resImg", "resCollection",
					"resRelay", "resPraise", "typeName", "classifyId", "subId" }) {
				item.put(key, Json.str(r, key));
			}
			list.add(item);
		}
		call.json(Json.obj("result", "0", "allCount", found.size(), "resources", list));
	}

	// ---- banners, device report, files

	private static void banners(PortalServer server, Call call) throws Exception {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> b : server.table(BANNERS)) {
			list.add(Json.copy(b));
		}
		call.json(Json.obj("ret", "true", "list", list));
	}

	private static void device(PortalServer server, Call call) throws Exception {
		Map<String, Object> report = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, String> p : call.params().entrySet()) {
			if (p.getKey().startsWith("phone.")) {
				report.put(p.getKey().substring("phone.".length()), p.getValue());
			}
		}
		report.put("time", System.currentTimeMillis());
		List<Map<String, Object>> devices = server.table(DEVICES);
		for (Iterator<Map<String, Object>> it = devices.iterator(); it.hasNext();) {
			if (Json.str(it.next(), "uuid").equals(Json.str(report, "uuid"))) {
				it.remove();
			}
		}
		devices.add(report);
		call.json(Json.obj("ret", "true"));
	}

	private static void image(PortalServer server, Call call) throws Exception {
		String name = call.name();
		int dot = name.lastIndexOf('.');
		String ext = dot < 0 ? "" : name.substring(dot).replaceAll("_\\d+x\\d+$", "");
		String base = dot < 0 ? name.replaceAll("_\\d+x\\d+$", "") : name.substring(0, dot);
		call.file(server.dataFile("shell_images/" + base + ext));
	}

	// ---- helpers

	private static List<Map<String, Object>> page(List<Map<String, Object>> rows, int page, int size) {
		int from = Math.max(0, (page - 1) * size);
		if (size <= 0 || from >= rows.size()) {
			return new ArrayList<Map<String, Object>>();
		}
		return rows.subList(from, Math.min(rows.size(), from + size));
	}

	private static int number(String text, int fallback) {
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}
}
