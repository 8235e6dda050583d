/*
 * Part of the portal server stand-in (stubs/server): it replaces the app's back end, which can't be had.
 * Area "login": the login command of http://service.example/HttpIServiceMgr and the module icons that
 * the login's module list points at.
 *
 * Request (UserCredential.getLoginParam): form field data={"command":"login", ..., "data":{"username",
 * "password"}} where password is the upper-case MD5 hex of what the user typed. The login name is a
 * user name, or a mobile number; a mobile number shared by several accounts with that password answers
 * resultFlag "9" with the accounts to choose from.
 * Answer (GetLoginClass): {"encodeStr":token, "data":{"resultFlag":"0"|"9"|other, ...}}.
 * Data: data/users.json (users with plain passwords), data/modules.json (the menulist),
 * data/upgrade.json (upgradeflag/upgradeurl/upgradedesc); logins go to the in-memory table "sessions".
 */
package portal;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class LoginEndpoints {

	public static final String EMPTY_FIELDS = "用户名和密码不能为空";
	public static final String NO_SUCH_USER = "用户不存在";
	public static final String WRONG_PASSWORD = "密码错误";
	public static final String CHOOSE_ACCOUNT = "该号码对应多个账号，请选择";

	private LoginEndpoints() {
	}

	static void register(final PortalServer server) {
		server.command("/HttpIServiceMgr", "command", "login", call -> login(server, call));
		server.handle("app.portal.example", "/icons/", call -> call.file(server.dataFile("icons/" + call.name())));
	}

	private static void login(PortalServer server, Call call) throws Exception {
		Map<String, Object> data = Json.map(call.data().get("data"));
		String name = Json.str(data, "username").trim();
		String password = Json.str(data, "password");
		if (name.isEmpty() || password.isEmpty()) {
			call.json(failure(EMPTY_FIELDS));
			return;
		}
		List<Map<String, Object>> accounts = new ArrayList<Map<String, Object>>();
		Map<String, Object> byName = findUser(server, name);
		if (byName != null) {
			accounts.add(byName);
		} else {
			for (Map<String, Object> u : server.table("users")) {
				if (name.equals(Json.str(u, "mobilenum"))) {
					accounts.add(u);
				}
			}
		}
		if (accounts.isEmpty()) {
			call.json(failure(NO_SUCH_USER));
			return;
		}
		List<Map<String, Object>> matching = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> u : accounts) {
			if (MeEndpoints.passwordHash(u).equals(password)) {
				matching.add(u);
			}
		}
		if (matching.isEmpty()) {
			call.json(failure(WRONG_PASSWORD));
			return;
		}
		if (matching.size() > 1) {
			List<Object> userList = new ArrayList<Object>();
			for (Map<String, Object> u : matching) {
				userList.add(Json.obj("username", Json.str(u, "username"), "truename", Json.str(u, "truename"),
						"unitcode", Json.str(u, "unitcode")));
			}
			call.json(Json.obj("encodeStr", "", "data",
					Json.obj("resultFlag", "9", "resultInfo", CHOOSE_ACCOUNT, "userList", userList)));
			return;
		}
		Map<String, Object> user = matching.get(0);
		String token = UUID.randomUUID().toString().replace("-", "");
		server.table("sessions").add(Json.obj("token", token, "username", Json.str(user, "username"),
				"time", System.currentTimeMillis()));
		Map<String, Object> upgrade = Json.map(server.json("upgrade"));
		Map<String, Object> answer = Json.obj(
				"resultFlag", "0",
				"resultInfo", "登录成功",
				"unitcode", Json.str(user, "unitcode"),
				"rolename", Json.str(user, "rolename"),
				"truename", Json.str(user, "truename"),
				"username", Json.str(user, "username"),
				"mobilenum", Json.str(user, "mobilenum"),
				"areaid", Json.str(user, "areaid"),
				"upgradeflag", Json.str(upgrade, "upgradeflag"),
				"upgradeurl", Json.str(upgrade, "upgradeurl"),
				"upgradedesc", Json.str(upgrade, "upgradedesc"),
				"usertype", Json.str(user, "usertype"),
				"modify_limited", Json.str(user, "modify_limited"),
				"menulist", Json.copy(server.json("modules")));
		call.json(Json.obj("encodeStr", token, "data", answer));
	}

	private static Map<String, Object> failure(String message) {
		return Json.obj("encodeStr", "", "data", Json.obj("resultFlag", "1", "resultInfo", message));
	}

	/** The user record (data/users.json) with this user name, or null. */
	public static Map<String, Object> findUser(PortalServer server, String username) {
		for (Map<String, Object> u : server.table("users")) {
			if (username.equals(Json.str(u, "username"))) {
				return u;
			}
		}
		return null;
	}

	/** The real name of a user, "" for none. */
	static String truename(PortalServer server, String username) {
		return Json.str(findUser(server, username), "truename");
	}

	/** The user name a login token (encodeStr) was given to, or null. */
	public static String userOfToken(PortalServer server, String token) {
		for (Map<String, Object> s : server.table("sessions")) {
			if (token.equals(Json.str(s, "token"))) {
				return Json.str(s, "username");
			}
		}
		return null;
	}

	/** Upper-case MD5 hex, the form in which the app sends passwords. */
	public static String md5Upper(String text) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
