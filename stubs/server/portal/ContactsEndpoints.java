/*
 * Part of the portal server stand-in (stubs/server): it replaces the app's back end, which can't be had.
 * Area "contacts": user info, the roster, friends added and deleted, user search, and the message API.
 *
 * Every call names its user by the login token (form field "token", the encodeStr of the login).
 * - /get_userinfo.action  token, jid -> {"ret":"true","info":{contact of jid}}
 * - /user_friends.action  token -> {"ret":"true","groups":[{"id","name","list":[contact]}]}; group "wdhy" = my friends
 * - /search_user.action   token, key -> {"ret":"true","list":[contact]}: users whose name, real name, nickname or
 *                          mobile number contains key, without the caller; an empty key answers ret "false"
 * - /add_user_friends.action  token, friendjid -> both users hold each other in "wdhy"
 * - /del_user_friends.action  token, friendjid -> both users drop each other from "wdhy"
 * - msg host :5236 /api/message?q=add (and q=addpa)  token, to, toname, toimg, fromname, fromimg, type, level,
 *   content, img, url, title, note -> stored for the recipient, {"ret":"true","id"}
 * - /api/message?q=get  token -> {"ret":"true","list":[message]}: the messages not yet delivered to the caller,
 *   which are then marked delivered
 * A contact is {"jid","nickname","himg","sex","bday","local","signature","note","phone","role","orgname","type"}.
 * Data: a user's profile (sex, bday, local, signature, orgname, role, ...) lives on its record in the "users" table
 * (data/users.json). Other areas that change a profile write the same keys (nickname, sex, local, signature, himg, ...)
 * on that record.
 * data/contacts_friends.json: one row {"user","friend","group","groupname"} per contact in a user's group.
 * Messages: the in-memory table "contacts_messages".
 */
package portal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ContactsEndpoints {

	public static final String FRIENDS_GROUP = "wdhy";
	public static final String FRIENDS_GROUP_NAME = "我的好友";
	public static final String RELOGIN = "登录已失效，请重新登录";
	public static final String NO_SUCH_USER = "用户不存在";
	public static final String EMPTY_KEY = "请输入搜索内容";

	private static final String[] PROFILE_KEYS = { "nickname", "himg", "sex", "bday", "local", "signature", "note",
			"role", "orgname" };

	private ContactsEndpoints() {
	}

	static void register(final PortalServer server) {
		server.handle("/get_userinfo.action", call -> userInfo(server, call));
		server.handle("/user_friends.action", call -> roster(server, call));
		server.handle("/search_user.action", call -> search(server, call));
		server.handle("/add_user_friends.action", call -> addFriend(server, call));
		server.handle("/del_user_friends.action", call -> deleteFriend(server, call));
		server.handle("/api/message", call -> message(server, call));
	}

	// ---- profiles

	/** The contact of a user as the app reads it, or null when there is no such user. */
	public static Map<String, Object> contact(PortalServer server, String username) {
		Map<String, Object> user = LoginEndpoints.findUser(server, username);
		if (user == null) {
			return null;
		}
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		c.put("jid", Json.str(user, "username"));
		for (String key : PROFILE_KEYS) {
			c.put(key, Json.str(user, key));
		}
		if (Json.str(user, "nickname").isEmpty()) {
			c.put("nickname", Json.str(user, "truename"));
		}
		c.put("phone", Json.str(user, "mobilenum"));
		c.put("type", 1);
		return c;
	}

	private static String caller(PortalServer server, Call call) throws Exception {
		String user = LoginEndpoints.userOfToken(server, call.param("token"));
		if (user == null) {
			call.json(Json.obj("ret", "false", "msg", RELOGIN));
		}
		return user;
	}

	private static void userInfo(PortalServer server, Call call) throws Exception {
		if (caller(server, call) == null) {
			return;
		}
		Map<String, Object> c = contact(server, call.param("jid").trim());
		if (c == null) {
			call.json(Json.obj("ret", "false", "msg", NO_SUCH_USER));
			return;
		}
		call.json(Json.obj("ret", "true", "info", c));
	}

	// ---- roster

	private static void roster(PortalServer server, Call call) throws Exception {
		String me = caller(server, call);
		if (me == null) {
			return;
		}
		call.json(Json.obj("ret", "true", "groups", groupsOf(server, me)));
	}

	/** A user's groups in the order their first row was stored; "wdhy" (my friends) always first. */
	public static List<Object> groupsOf(PortalServer server, String user) {
		Map<String, Map<String, Object>> groups = new LinkedHashMap<String, Map<String, Object>>();
		groups.put(FRIENDS_GROUP, Json.obj("id", FRIENDS_GROUP, "name", FRIENDS_GROUP_NAME, "list", new ArrayList<Object>()));
		for (Map<String, Object> row : server.table("contacts_friends")) {
			if (!user.equals(Json.str(row, "user"))) {
				continue;
			}
			String id = Json.str(row, "group");
			Map<String, Object> group = groups.get(id);
			if (group == null) {
				group = Json.obj("id", id, "name", Json.str(row, "groupname"), "list", new ArrayList<Object>());
				groups.put(id, group);
			}
			Map<String, Object> c = contact(server, Json.str(row, "friend"));
			if (c != null) {
				Json.list(group.get("list")).add(c);
			}
		}
		return new ArrayList<Object>(groups.values());
	}

	/** True when friend is in user's "wdhy" group. */
	public static boolean isFriend(PortalServer server, String user, String friend) {
		for (Map<String, Object> row : server.table("contacts_friends")) {
			if (user.equals(Json.str(row, "user")) && friend.equals(Json.str(row, "friend"))
					&& FRIENDS_GROUP.equals(Json.str(row, "group"))) {
				return true;
			}
		}
		return false;
	}

	private static void addFriend(PortalServer server, Call call) throws Exception {
		String me = caller(server, call);
		if (me == null) {
			return;
		}
		String friend = call.param("friendjid").trim();
		if (friend.equals(me) || LoginEndpoints.findUser(server, friend) == null) {
			call.json(Json.obj("ret", "false", "msg", NO_SUCH_USER));
			return;
		}
		for (String[] pair : new String[][] { { me, friend }, { friend, me } }) {
			if (!isFriend(server, pair[0], pair[1])) {
				server.table("contacts_friends").add(Json.obj("user", pair[0], "friend", pair[1], "group",
						FRIENDS_GROUP, "groupname", FRIENDS_GROUP_NAME));
			}
		}
		call.json(Json.obj("ret", "true"));
	}

	private static void deleteFriend(PortalServer server, Call call) throws Exception {
		String me = caller(server, call);
		if (me == null) {
			return;
		}
		String friend = call.param("friendjid").trim();
		Iterator<Map<String, Object>> it = server.table("contacts_friends").iterator();
		while (it.hasNext()) {
			Map<String, Object> row = it.next();
			String u = Json.str(row, "user");
			String f = Json.str(row, "friend");
			if (FRIENDS_GROUP.equals(Json.str(row, "group"))
					&& ((u.equals(me) && f.equals(friend)) || (u.equals(friend) && f.equals(me)))) {
				it.remove();
			}
		}
		call.json(Json.obj("ret", "true"));
	}

	// ---- search

	private static void search(PortalServer server, Call call) throws Exception {
		String me = caller(server, call);
		if (me == null) {
			return;
		}
		String key = call.param("key").trim();
		if (key.isEmpty()) {
			call.json(Json.obj("ret", "false", "msg", EMPTY_KEY));
			return;
		}
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> u : server.table("users")) {
			String name = Json.str(u, "username");
			if (name.equals(me)) {
				continue;
			}
			Map<String, Object> c = contact(server, name);
			if (name.contains(key) || Json.str(u, "truename").contains(key) || Json.str(c, "nickname").contains(key)
					|| Json.str(u, "mobilenum").contains(key)) {
				list.add(c);
			}
		}
		call.json(Json.obj("ret", "true", "list", list));
	}

	// ---- messages

	/** The message API (q=addfile is PublishEndpoints' upload). */
	static void message(PortalServer server, Call call) throws Exception {
		String q = call.param("q");
		String me = caller(server, call);
		if (me == null) {
			return;
		}
		if (q.equals("add") || q.equals("addpa")) {
			String to = call.param("to").trim();
			if (LoginEndpoints.findUser(server, to) == null) {
				call.json(Json.obj("ret", "false", "msg", NO_SUCH_USER));
				return;
			}
			List<Map<String, Object>> table = server.table("contacts_messages");
			String id = String.valueOf(table.size() + 1);
			Map<String, Object> row = Json.obj("id", id, "from", me, "time", System.currentTimeMillis(),
					"delivered", Boolean.FALSE);
			for (String key : new String[] { "fromname", "fromimg", "to", "toname", "toimg", "type", "level", "content",
					"img", "url", "title", "note" }) {
				row.put(key, call.param(key));
			}
			table.add(row);
			call.json(Json.obj("ret", "true", "id", id));
		} else if (q.equals("get")) {
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> row : server.table("contacts_messages")) {
				if (me.equals(Json.str(row, "to")) && !Boolean.TRUE.equals(row.get("delivered"))) {
					row.put("delivered", Boolean.TRUE);
					Map<String, Object> m = Json.map(Json.copy(row));
					m.remove("delivered");
					list.add(m);
				}
			}
			call.json(Json.obj("ret", "true", "list", list));
		} else {
			call.json(Json.obj("ret", "false", "msg", "unknown q=" + q));
		}
	}
}
