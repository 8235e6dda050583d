/*
 * Part of the portal server stand-in (stubs/server): it replaces the app's back end, which can't be had.
 * Area "modules" (issue 12): the experts and their booking, my questions, the service accounts, the groups, the
 * agriculture subscriptions and their resources, and the unit circle.
 *
 * Every call names its user by the login token (form field "token", the encodeStr of the login); a token that is
 * no login's answers {"ret":"false","msg":RELOGIN} (iphoneServlet.do: {"result":"1"}).
 * - web.portal.example/appointList.action (RESERVATION_EXPERT_LIST)  usercode, token, areaid ("" or "-1" = all;
 *     else the experts of that area and of the areas under it, data/org_areas.json)
 *     -> {"ret":"true","lists":[{expert_id,expert_name,title,subid,subname,areaid,areaname,introduce,headphoto,
 *        appoint_state}]}; appoint_state is the state of the caller's latest booking of that expert: "" none,
 *        "0" waiting, "1" accepted, "2" refused.
 * - /saveAppoint.action (APPOINT_SAVE)  token, data (Base64 JSON textcontent, imgcontent, videocontent,
 *     videoimgurl, videolong), resourcetype, apptitle, subid, expertjid -> a booking in state "0"; {"ret":"true"}.
 * - other hosts' /appointList.action (GetInterFace.searchMyReservationList)  token, appcontent (part of the text),
 *     newstr "new" (ids above startid, newest page when there is no startid) | "old" (ids below startid), num
 *     -> {"ret":"true","max_record_id","min_record_id","lists":[booking as a post: prob_id, prob_title,
 *        prob_type_id, prob_type, create_user_account, create_user_name, headphoto, status, reply_num,
 *        resource_type, create_time_long, update_time_long, cur_time_long, like_num, praiseStatus,
 *        callbackdata (Base64 JSON of the booking's content), expert_id, expert_name, app_state]}
 * - /delAppoint.action (APPOINT_DELETE)  token, appid -> the caller's booking removed; {"ret":"true"}.
 * - /problemList.action (GetInterFace.getMyQuestionList)  token, newstr, startid, num, type ("person" = the
 *     caller's questions, else all) -> {"ret":"true","max_record_id","min_record_id","lists":[{prob_id,
 *     prob_title, prob_content, create_user_account, create_user_name, headphoto, reply_num, create_time_long,
 *     cur_time_long}]}, newest first.
 * - /problemReplayList.action (GetInterFace.getMyQuestionDiscussList)  token, probid -> {"ret":"true","lists":
 *     [{reply_id, user_account, user_name, headphoto, reply_content, resourcetype, imgcontent, reply_time_long,
 *     cur_time_long}]}, oldest first.
 * - /get_new_pubsub.action (GET_PUSUB_STRING)  jid, token, type ("0" = every type, else public_type) ->
 *     {"ret":"true","list":[{jid,nickname,himg,signature,public_type,focus "1"|"0"}]}.
 * - /focusByUser.action (FOCUS_USER), /cancelFocusByUser.action (CANCEL_FOCUS_USER)  token, node (the account)
 *     -> the caller follows / no longer follows it; {"ret":"true"}.
 * - app.portal.example/get_groups.action (ClusterActivity)  token, type ("0" = every type) -> the caller's groups
 *     {"ret":"true","lists":[{id,name,type,count}]}.
 * - /get_group_users.action (GetClusterMemberList)  token, code -> {"ret":"true","lists":[contact]} (the contacts
 *     area's contact of each member).
 * - /getMySubList.action  usercode, token -> {"ret":"true","list":[{subid,subname,pareid,parename}]}.
 * - /saveOrUpdateMySub.action (GetInterFace.savaMySub)  courseset.coursename = JSON array of {grade (parent
 *     classify id), gradename, team (sub classify id), teamname, token, ...} -> subscribed; {"ret":"true"}.
 * - /deleteMySub.action (GetInterFace.delMySub)  subid, usercode (the app sends no token) -> {"ret":"true"}.
 * - iphoneServlet.do data={"serviceCode":"resSearch_nongye", token, subId, classifyId, page, pageCount}
 *     (GetInterFace.getNongYeZiYuan) -> the resources of that sub classify (the shell's table "shell_resources"),
 *     {"result":"0","allCount":n,"resources":[...]} as resSearch_book answers.
 * - /circleList.action (GetInterFace.loadCircleList)  token, newstr, startid, num, circle.create_user_account
 *     (only that author's) -> the posts of the caller's unit (authors with the caller's unitcode; none without a
 *     unit) {"ret":"true","max_record_id","min_record_id","lists":[{circle_id, create_user_account,
 *     create_user_name, headphoto, content, imgcontent (urls joined by ","), reply_num, create_time_long,
 *     cur_time_long}]}, newest first.
 * - /circleReplayList.action (GetInterFace.loadCircleDiscussList)  token, circleReply.circle_id -> replies as
 *     problemReplayList answers them.
 * - app.portal.example/circle/<file>: the circle's pictures, data/modules_images/<file>.
 * Data: data/modules_experts.json, modules_appointments.json, modules_questions.json,
 * modules_question_replies.json, modules_pubsubs.json, modules_follows.json ({user, pubsub}),
 * modules_groups.json ({id,name,type,members:[user]}), modules_subscriptions.json, modules_circle.json,
 * modules_circle_replies.json (tables of the same name).
 */
package portal;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class ModulesEndpoints {

	public static final String RELOGIN = "登录已失效，请重新登录";
	public static final String NO_SUCH_EXPERT = "专家不存在";
	public static final String EMPTY_BOOKING = "预约内容不能为空";
	public static final String NO_SUCH_ACCOUNT = "服务号不存在";

	private static final String SERVLET = "/rms/iphoneInterface/iphoneServlet.do";

	private ModulesEndpoints() {
	}

	static void register(final PortalServer server) {
		server.handle("web.portal.example", "/appointList.action", call -> experts(server, call));
		server.handle("/appointList.action", call -> myBookings(server, call));
		server.handle("/saveAppoint.action", call -> book(server, call));
		server.handle("/delAppoint.action", call -> deleteBooking(server, call));
		server.handle("/problemList.action", call -> questions(server, call));
		server.handle("/problemReplayList.action", call -> replies(server, call, "modules_question_replies",
				"prob_id", call.param("probid")));
		server.handle("/get_new_pubsub.action", call -> pubsubs(server, call));
		server.handle("/focusByUser.action", call -> follow(server, call, true));
		server.handle("/cancelFocusByUser.action", call -> follow(server, call, false));
		server.handle("app.portal.example", "/get_groups.action", call -> groups(server, call));
		server.handle("/get_group_users.action", call -> groupUsers(server, call));
		server.handle("/getMySubList.action", call -> mySubs(server, call));
		server.handle("/saveOrUpdateMySub.action", call -> subscribe(server, call));
		server.handle("/deleteMySub.action", call -> unsubscribe(server, call));
		server.command(SERVLET, "serviceCode", "resSearch_nongye", call -> subResources(server, call));
		server.handle("/circleList.action", call -> circle(server, call));
		server.handle("/circleReplayList.action", call -> replies(server, call, "modules_circle_replies",
				"circle_id", call.param("circleReply.circle_id")));
		server.handle("app.portal.example", "/circle/", call -> call.file(server.dataFile("modules_images/" + call.name())));
	}

	/** The caller (the user of the token), or null after answering ret "false". */
	private static String caller(PortalServer server, Call call) throws Exception {
		String user = LoginEndpoints.userOfToken(server, call.param("token"));
		if (user == null) {
			call.json(Json.obj("ret", "false", "msg", RELOGIN));
		}
		return user;
	}

	private static Map<String, Object> ok(Object... keyValues) {
		Map<String, Object> m = Json.obj(keyValues);
		m.put("ret", "true");
		return m;
	}

	// ---- experts and bookings

	private static void experts(PortalServer server, Call call) throws Exception {
		String user = caller(server, call);
		if (user == null) {
			return;
		}
		String area = call.param("areaid");
		List<Object> lists = new ArrayList<Object>();
		for (Map<String, Object> e : server.table("modules_experts")) {
			if (!area.isEmpty() && !"-1".equals(area) && !inArea(server, Json.str(e, "areaid"), area)) {
				continue;
			}
			Map<String, Object> row = Json.obj();
			for (String k : new String[] { "expert_id", "expert_name", "title", "subid", "subname", "areaid",
					"introduce", "headphoto" }) {
				row.put(k, Json.str(e, k));
			}
			row.put("areaname", areaName(server, Json.str(e, "areaid")));
			String state = "";
			long latest = -1;
			for (Map<String, Object> a : server.table("modules_appointments")) {
				if (user.equals(Json.str(a, "usercode")) && Json.str(e, "expert_id").equals(Json.str(a, "expert_id"))
						&& id(a, "id") > latest) {
					latest = id(a, "id");
					state = Json.str(a, "state");
				}
			}
			row.put("appoint_state", state);
			lists.add(row);
		}
		call.json(ok("lists", lists));
	}

	/** True when area is the area itself or one of the areas above it. */
	private static boolean inArea(PortalServer server, String areaid, String area) {
		String a = areaid;
		for (int depth = 0; depth < 10 && !a.isEmpty(); depth++) {
			if (a.equals(area)) {
				return true;
			}
			Map<String, Object> row = areaRow(server, a);
			a = row == null ? "" : Json.str(row, "fid");
		}
		return false;
	}

	private static Map<String, Object> areaRow(PortalServer server, String areaid) {
		for (Map<String, Object> row : server.table("org_areas")) {
			if (areaid.equals(Json.str(row, "area_id"))) {
				return row;
			}
		}
		return null;
	}

	private static String areaName(PortalServer server, String areaid) {
		Map<String, Object> row = areaRow(server, areaid);
		return row == null ? "" : Json.str(row, "fullname");
	}

	private static void book(PortalServer server, Call call) throws Exception {
		String user = caller(server, call);
		if (user == null) {
			return;
		}
		Map<String, Object> expert = null;
		for (Map<String, Object> e : server.table("modules_experts")) {
			if (call.param("expertjid").equals(Json.str(e, "expert_id"))) {
				expert = e;
			}
		}
		if (expert == null) {
			call.json(Json.obj("ret", "false", "msg", NO_SUCH_EXPERT));
			return;
		}
		Map<String, Object> content = content(call.param("data"));
		if (Json.str(content, "textcontent").trim().isEmpty() && Json.str(content, "imgcontent").isEmpty()
				&& Json.str(content, "videocontent").isEmpty()) {
			call.json(Json.obj("ret", "false", "msg", EMPTY_BOOKING));
			return;
		}
		Map<String, Object> profile = LoginEndpoints.findUser(server, user);
		Map<String, Object> row = Json.obj("id", nextId(server.table("modules_appointments"), "id"),
				"usercode", user, "username", Json.str(profile, "truename"),
				"expert_id", Json.str(expert, "expert_id"), "expert_name", Json.str(expert, "expert_name"),
				"subid", call.param("subid"), "subname", Json.str(expert, "subname"),
				"apptitle", call.param("apptitle"), "resourcetype", call.param("resourcetype"),
				"state", "0", "time", now());
		for (String k : new String[] { "textcontent", "imgcontent", "videocontent", "videoimgurl", "videolong" }) {
			row.put(k, Json.str(content, k));
		}
		server.table("modules_appointments").add(row);
		call.json(ok());
	}

	private static void myBookings(PortalServer server, Call call) throws Exception {
		String user = caller(server, call);
		if (user == null) {
			return;
		}
		List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : server.table("modules_appointments")) {
			if (user.equals(Json.str(a, "usercode")) && (Json.str(a, "textcontent").contains(call.param("appcontent"))
					|| Json.str(a, "apptitle").contains(call.param("appcontent")))) {
				mine.add(a);
			}
		}
		List<Object> lists = new ArrayList<Object>();
		for (Map<String, Object> a : page(mine, "id", call)) {
			Map<String, Object> c = Json.obj("textcontent", Json.str(a, "textcontent"), "imgcontent",
					Json.str(a, "imgcontent"), "videocontent", Json.str(a, "videocontent"), "videoimgurl",
					Json.str(a, "videoimgurl"), "videolong", Json.str(a, "videolong"));
			long time = millis(Json.str(a, "time"));
			lists.add(Json.obj("prob_id", Json.str(a, "id"), "prob_title", Json.str(a, "apptitle"),
					"prob_type_id", Json.str(a, "subid"), "prob_type", Json.str(a, "subname"),
					"create_user_account", user, "create_user_name", Json.str(a, "username"), "headphoto", "",
					"status", 0, "reply_num", 0, "resource_type", number(Json.str(a, "resourcetype"), 1),
					"create_time_long", time, "update_time_long", time, "cur_time_long", System.currentTimeMillis(),
					"like_num", 0, "praiseStatus", "0", "callbackdata", base64(Json.write(c)),
					"expert_id", Json.str(a, "expert_id"), "expert_name", Json.str(a, "expert_name"),
					"app_state", Json.str(a, "state")));
		}
		call.json(withRange(lists, "prob_id"));
	}

	private static void deleteBooking(PortalServer server, Call call) throws Exception {
		String user = caller(server, call);
		if (user == null) {
			return;
		}
		for (Iterator<Map<String, Object>> it = server.table("modules_appointments").iterator(); it.hasNext();) {
			Map<String, Object> a = it.next();
			if (user.equals(Json.str(a, "usercode")) && call.param("appid").equals(Json.str(a, "id"))) {
				it.remove();
			}
		}
		call.json(ok());
	}

	// ---- questions and the circle

	private static void questions(PortalServer server, Call call) throws Exception {
		String user = caller(server, call);
		if (user == null) {
			return;
		}
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> q : server.table("modules_questions")) {
			if (!"person".equals(call.param("type")) || user.equals(Json.str(q, "usercode"))) {
				found.add(q);
			}
		}
		List<Object> lists = new ArrayList<Object>();
		for (Map<String, Object> q : page(found, "prob_id", call)) {
			lists.add(Json.obj("prob_id", Json.str(q, "prob_id"), "prob_title", Json.str(q, "title"),
					"prob_content", Json.str(q, "content"), "create_user_account", Json.str(q, "usercode"),
					"create_user_name", Json.str(q, "username"), "headphoto", "",
					"reply_num", count(server.table("modules_question_replies"), "prob_id", Json.str(q, "prob_id")),
					"create_time_long", millis(Json.str(q, "time")), "cur_time_long", System.currentTimeMillis()));
		}
		call.json(withRange(lists, "prob_id"));
	}

	private static void circle(PortalServer server, Call call) throws Exception {
		String user = caller(server, call);
		if (user == null) {
			return;
		}
		String unit = Json.str(LoginEndpoints.findUser(server, user), "unitcode");
		String account = call.param("circle.create_user_account");
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : server.table("modules_circle")) {
			String author = Json.str(p, "usercode");
			if (!unit.isEmpty() && unit.equals(Json.str(LoginEndpoints.findUser(server, author), "unitcode"))
					&& (account.isEmpty() || account.equals(author))) {
				found.add(p);
			}
		}
		List<Object> lists = new ArrayList<Object>();
		for (Map<String, Object> p : page(found, "circle_id", call)) {
			lists.add(Json.obj("circle_id", Json.str(p, "circle_id"), "create_user_account", Json.str(p, "usercode"),
					"create_user_name", Json.str(p, "username"), "headphoto", "", "content", Json.str(p, "content"),
					"imgcontent", String.join(",", strings(p.get("imgs"))),
					"reply_num", count(server.table("modules_circle_replies"), "circle_id", Json.str(p, "circle_id")),
					"create_time_long", millis(Json.str(p, "time")), "cur_time_long", System.currentTimeMillis()));
		}
		call.json(withRange(lists, "circle_id"));
	}

	/** The replies of one question or post (rows of table whose key field is id), oldest first. */
	private static void replies(PortalServer server, Call call, String table, String key, String id)
			throws Exception {
		if (caller(server, call) == null) {
			return;
		}
		List<Object> lists = new ArrayList<Object>();
		for (Map<String, Object> r : server.table(table)) {
			if (id.equals(Json.str(r, key))) {
				lists.add(Json.obj("reply_id", Json.str(r, "reply_id"), "user_account", Json.str(r, "user_account"),
						"user_name", Json.str(r, "user_name"), "headphoto", "", "reply_content",
						Json.str(r, "content"), "resourcetype", "1", "imgcontent", "",
						"reply_time_long", millis(Json.str(r, "time")), "cur_time_long", System.currentTimeMillis()));
			}
		}
		call.json(ok("lists", lists));
	}

	// ---- service accounts

	private static void pubsubs(PortalServer server, Call call) throws Exception {
		String user = caller(server, call);
		if (user == null) {
			return;
		}
		String type = call.param("type");
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> p : server.table("modules_pubsubs")) {
			if (!type.isEmpty() && !"0".equals(type) && !type.equals(Json.str(p, "public_type"))) {
				continue;
			}
			list.add(Json.obj("jid", Json.str(p, "jid"), "nickname", Json.str(p, "nickname"), "himg",
					Json.str(p, "himg"), "signature", Json.str(p, "signature"), "public_type",
					Json.str(p, "public_type"), "focus", following(server, user, Json.str(p, "jid")) != null ? "1" : "0"));
		}
		call.json(ok("list", list));
	}

	private static Map<String, Object> following(PortalServer server, String user, String pubsub) {
		for (Map<String, Object> f : server.table("modules_follows")) {
			if (user.equals(Json.str(f, "user")) && pubsub.equals(Json.str(f, "pubsub"))) {
				return f;
			}
		}
		return null;
	}

	private static void follow(PortalServer server, Call call, boolean on) throws Exception {
		String user = caller(server, call);
		if (user == null) {
			return;
		}
		String node = call.param("node");
		boolean known = false;
		for (Map<String, Object> p : server.table("modules_pubsubs")) {
			known |= node.equals(Json.str(p, "jid"));
		}
		if (!known) {
			call.json(Json.obj("ret", "false", "msg", NO_SUCH_ACCOUNT));
			return;
		}
		Map<String, Object> row = following(server, user, node);
		if (on && row == null) {
			server.table("modules_follows").add(Json.obj("user", user, "pubsub", node));
		} else if (!on && row != null) {
			server.table("modules_follows").remove(row);
		}
		call.json(ok());
	}

	// ---- groups

	private static void groups(PortalServer server, Call call) throws Exception {
		String user = caller(server, call);
		if (user == null) {
			return;
		}
		String type = call.param("type");
		List<Object> lists = new ArrayList<Object>();
		for (Map<String, Object> g : server.table("modules_groups")) {
			List<String> members = strings(g.get("members"));
			if (members.contains(user) && (type.isEmpty() || "0".equals(type) || type.equals(Json.str(g, "type")))) {
				lists.add(Json.obj("id", Json.str(g, "id"), "name", Json.str(g, "name"), "type", Json.str(g, "type"),
						"count", members.size()));
			}
		}
		call.json(ok("lists", lists));
	}

	private static void groupUsers(PortalServer server, Call call) throws Exception {
		if (caller(server, call) == null) {
			return;
		}
		List<Object> lists = new ArrayList<Object>();
		for (Map<String, Object> g : server.table("modules_groups")) {
			if (call.param("code").equals(Json.str(g, "id"))) {
				for (String member : strings(g.get("members"))) {
					Map<String, Object> c = ContactsEndpoints.contact(server, member);
					if (c != null) {
						lists.add(c);
					}
				}
			}
		}
		call.json(ok("lists", lists));
	}

	// ---- subscriptions

	private static void mySubs(PortalServer server, Call call) throws Exception {
		String user = caller(server, call);
		if (user == null) {
			return;
		}
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> s : server.table("modules_subscriptions")) {
			if (user.equals(Json.str(s, "usercode"))) {
				list.add(Json.obj("subid", Json.str(s, "subid"), "subname", Json.str(s, "subname"), "pareid",
						Json.str(s, "pareid"), "parename", Json.str(s, "parename")));
			}
		}
		call.json(ok("list", list));
	}

	private static void subscribe(PortalServer server, Call call) throws Exception {
		List<Object> items;
		try {
			items = Json.list(Json.parse(call.param("courseset.coursename")));
		} catch (IllegalArgumentException e) {
			items = new ArrayList<Object>();
		}
		String token = items.isEmpty() ? "" : Json.str(Json.map(items.get(0)), "token");
		String user = LoginEndpoints.userOfToken(server, token);
		if (user == null) {
			call.json(Json.obj("ret", "false", "msg", RELOGIN));
			return;
		}
		for (Object o : items) {
			Map<String, Object> item = Json.map(o);
			String subid = Json.str(item, "team");
			if (!subid.isEmpty() && subscription(server, user, subid) == null) {
				server.table("modules_subscriptions").add(Json.obj("usercode", user, "subid", subid, "subname",
						Json.str(item, "teamname"), "pareid", Json.str(item, "grade"), "parename",
						Json.str(item, "gradename")));
			}
		}
		call.json(ok());
	}

	private static Map<String, Object> subscription(PortalServer server, String user, String subid) {
		for (Map<String, Object> s : server.table("modules_subscriptions")) {
			if (user.equals(Json.str(s, "usercode")) && subid.equals(Json.str(s, "subid"))) {
				return s;
			}
		}
		return null;
	}

	private static void unsubscribe(PortalServer server, Call call) throws Exception {
		Map<String, Object> s = subscription(server, call.param("usercode"), call.param("subid"));
		if (s != null) {
			server.table("modules_subscriptions").remove(s);
		}
		call.json(ok());
	}

	private static void subResources(PortalServer server, Call call) throws Exception {
		Map<String, Object> d = call.data();
		if (LoginEndpoints.userOfToken(server, Json.str(d, "token")) == null) {
			call.json(Json.obj("result", "1", "msg", RELOGIN));
			return;
		}
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : server.table("shell_resources")) {
			if (Json.str(d, "subId").equals(Json.str(r, "subId"))
					&& (Json.str(d, "classifyId").isEmpty() || Json.str(d, "classifyId").equals(Json.str(r, "classifyId")))) {
				found.add(r);
			}
		}
		int page = number(Json.str(d, "page"), 1);
		int count = number(Json.str(d, "pageCount"), 10);
		List<Object> rows = new ArrayList<Object>();
		for (int i = (page - 1) * count; i >= 0 && i < found.size() && rows.size() < count; i++) {
			rows.add(WebviewEndpoints.resourceJson(found.get(i)));
		}
		call.json(Json.obj("result", "0", "allCount", String.valueOf(found.size()), "resources", rows));
	}

	// ---- helpers

	/**
	 * Newest first; newstr "old" keeps ids below startid, "new" ids above it (all when startid is empty or 0);
	 * at most num rows (default 10).
	 */
	private static List<Map<String, Object>> page(List<Map<String, Object>> rows, String key, Call call)
			throws Exception {
		List<Map<String, Object>> sorted = new ArrayList<Map<String, Object>>(rows);
		sorted.sort((a, b) -> Long.compare(id(b, key), id(a, key)));
		long start = number(call.param("startid"), 0);
		boolean old = "old".equals(call.param("newstr"));
		int num = number(call.param("num"), 10);
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : sorted) {
			long id = id(r, key);
			if ((old ? id < start : start <= 0 || id > start) && out.size() < num) {
				out.add(r);
			}
		}
		return out;
	}

	private static Map<String, Object> withRange(List<Object> lists, String key) {
		long max = 0;
		long min = 0;
		for (Object o : lists) {
			long id = id(Json.map(o), key);
			max = Math.max(max, id);
			min = min == 0 ? id : Math.min(min, id);
		}
		return ok("max_record_id", max, "min_record_id", min, "lists", lists);
	}

	private static long id(Map<String, Object> row, String key) {
		return number(Json.str(row, key), 0);
	}

	private static long nextId(List<Map<String, Object>> table, String key) {
		long max = 0;
		for (Map<String, Object> r : table) {
			max = Math.max(max, id(r, key));
		}
		return max + 1;
	}

	private static int count(List<Map<String, Object>> table, String key, String value) {
		int n = 0;
		for (Map<String, Object> r : table) {
			if (value.equals(Json.str(r, key))) {
				n++;
			}
		}
		return n;
	}

	private static List<String> strings(Object list) {
		List<String> out = new ArrayList<String>();
		for (Object o : Json.list(list)) {
			out.add(String.valueOf(o));
		}
		return out;
	}

	/** The Base64 JSON content the app sends as "data"; empty when it is not that. */
	private static Map<String, Object> content(String data) {
		try {
			return Json.map(Json.parse(new String(Base64.getMimeDecoder().decode(data), StandardCharsets.UTF_8)));
		} catch (IllegalArgumentException e) {
			return Json.obj();
		}
	}

	private static String base64(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	private static final String TIME = "yyyy-MM-dd HH:mm:ss";

	private static String now() {
		return new SimpleDateFormat(TIME).format(new Date());
	}

	private static long millis(String time) {
		try {
			return new SimpleDateFormat(TIME).parse(time).getTime();
		} catch (ParseException e) {
			return 0L;
		}
	}

	private static int number(String text, int otherwise) {
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}
}
