/*
 * Part of the portal server stand-in (stubs/server): it replaces the app's back end, which can't be had.
 * Area "me" (the screens behind the "me" tab):
 *
 * - http://web.portal.example/modify_userinfo.action (StudyApplication.MODIFY_PERSON_STRING), form
 *   token, jid, nickname, sex, signature: changes those fields of the user record (data/users.json), where
 *   get_userinfo.action reads them; the token must be the login of that jid. Answer {"ret":"true"} or
 *   {"ret":"false","msg":...}.
 * - http://service.example/HttpIServiceMgr command userInfoUpdate, data {operate:"PWD", username,
 *   password, newpassword} (upper-case MD5 hex of the old and the new password): checks the old one and
 *   keeps the new hash as the user's password. Answer {"encodeStr", "data":{"resultFlag":"0"|"1",
 *   "resultInfo"}} (GetChpwdClass).
 * - http://web.portal.example/get_messageadd.action (StudyApplication.GET_NOTIFY_URL), form jid, token:
 *   the notices (data/me_notices.json) sent to everyone (tojid "") or to this jid, newest first.
 *   Answer {"ret":"true","list":[{id,title,content,sendname,sendtime}]}.
 * - http://service.example/user_pv_stat.action?jid=&token= (study figures, data/me_pvstat.json: one row
 *   per thing the user studied) and user_message_count.action?jid=&token= (help figures,
 *   data/me_bftj.json: one row per help record of the user): the user's rows counted by kind.
 *   Answer {"ret":"true","total":n,"list":[{"name":kind,"count":n}]}, kinds in order of first appearance.
 */
package portal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MeEndpoints {

	static final String OLD_PASSWORD_WRONG = "原密码错误";
	static final String PASSWORD_CHANGED = "密码修改成功";
	static final String NO_SUCH_USER = "用户不存在";
	static final String RELOGIN = "登录已失效，请重新登录";

	private MeEndpoints() {
	}

	static void register(final PortalServer server) {
		server.handle("web.portal.example", "/modify_userinfo.action", call -> modifyPerson(server, call));
		server.command("/HttpIServiceMgr", "command", "userInfoUpdate", call -> changePassword(server, call));
		server.handle("web.portal.example", "/get_messageadd.action", call -> notices(server, call));
		server.handle("/user_pv_stat.action", call -> countByKind(server, call, "me_pvstat", "module"));
		server.handle("/user_message_count.action", call -> countByKind(server, call, "me_bftj", "kind"));
	}

	/**
	 * The password hash a login or password change is checked against: the kept hash once the password
	 * was changed, else the hash of the seeded password.
	 */
	static String passwordHash(Map<String, Object> user) {
		String kept = Json.str(user, "password_md5");
		return kept.isEmpty() ? LoginEndpoints.md5Upper(Json.str(user, "password")) : kept;
	}

	private static void modifyPerson(PortalServer server, Call call) throws Exception {
		String jid = call.param("jid");
		Map<String, Object> user = LoginEndpoints.findUser(server, jid);
		if (user == null) {
			call.json(Json.obj("ret", "false", "msg", NO_SUCH_USER));
			return;
		}
		if (!jid.equals(LoginEndpoints.userOfToken(server, call.param("token")))) {
			call.json(Json.obj("ret", "false", "msg", RELOGIN));
			return;
		}
		for (String field : new String[] { "nickname", "sex", "signature" }) {
			if (call.has(field)) {
				user.put(field, call.param(field).trim());
			}
		}
		call.json(Json.obj("ret", "true"));
	}

	private static void changePassword(PortalServer server, Call call) throws Exception {
		Map<String, Object> data = Json.map(call.data().get("data"));
		String token = Json.str(call.data(), "encodeStr");
		Map<String, Object> user = LoginEndpoints.findUser(server, Json.str(data, "username"));
		if (user == null) {
			call.json(pwdAnswer(token, "1", NO_SUCH_USER));
			return;
		}
		if (!passwordHash(user).equals(Json.str(data, "password"))) {
			call.json(pwdAnswer(token, "1", OLD_PASSWORD_WRONG));
			return;
		}
		user.put("password_md5", Json.str(data, "newpassword"));
		call.json(pwdAnswer(token, "0", PASSWORD_CHANGED));
	}

	private static Map<String, Object> pwdAnswer(String token, String flag, String info) {
		return Json.obj("encodeStr", token, "data", Json.obj("resultFlag", flag, "resultInfo", info));
	}

	private static void notices(PortalServer server, Call call) throws Exception {
		String jid = call.param("jid");
		List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> n : server.table("me_notices")) {
			String to = Json.str(n, "tojid");
			if (to.isEmpty() || to.equals(jid)) {
				mine.add(n);
			}
		}
		Collections.sort(mine, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Json.str(b, "sendtime").compareTo(Json.str(a, "sendtime"));
			}
		});
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> n : mine) {
			list.add(Json.obj("id", Json.str(n, "id"), "title", Json.str(n, "title"),
					"content", Json.str(n, "content"), "sendname", Json.str(n, "sendname"),
					"sendtime", Json.str(n, "sendtime")));
		}
		call.json(Json.obj("ret", "true", "list", list));
	}

	private static void countByKind(PortalServer server, Call call, String table, String kindField)
			throws Exception {
		String jid = call.param("jid");
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		int total = 0;
		for (Map<String, Object> row : server.table(table)) {
			if (jid.equals(Json.str(row, "jid"))) {
				String kind = Json.str(row, kindField);
				Integer n = counts.get(kind);
				counts.put(kind, n == null ? 1 : n + 1);
				total++;
			}
		}
		List<Object> list = new ArrayList<Object>();
		for (Map.Entry<String, Integer> e : counts.entrySet()) {
			list.add(Json.obj("name", e.getKey(), "count", e.getValue()));
		}
		call.json(Json.obj("ret", "true", "total", total, "list", list));
	}
}
