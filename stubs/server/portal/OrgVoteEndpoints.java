/*
 * Part of the portal server stand-in (stubs/server): it replaces the app's back end, which can't be had.
 * Area "orgvote": organisation map, organisation members, votes, the area tree of the location pickers,
 * and the user info written by the personal-info completion screen.
 *
 * - POST /queryOrgs.action (usercode, token, orgid) -> {"success":true,"data":{code,name,parentcode,type,
 *   area_id,children:[same shape]}}: the organisation orgid (the top of the tree for an empty orgid) with its
 *   whole subtree; an organisation without sub-organisations has no "children" key (OrgAdapter: leaf).
 * - POST members.example/user_friends_picc.action (jid, token, ver) -> {ver, groups:[{code,name,list:[
 *   {jid,nickname,himg,sex,bday,local,signature,note,phone,role,orgname,level}]}]}: one group per
 *   organisation under the committee above the user's unit, with its members (logged-in users of
 *   data/users.json by unitcode, and data/org_members.json); ver is a digest of the groups.
 * - POST /client/vote/voteLists.action (usercode, pageIndex, pageSize, token) -> {"success":true,"data":[
 *   {vote_id,vote_title,vote_url,pic_url,view_num,vote_num,vote_desc,end_flag,end_flag_desc}]}, newest first;
 *   end_flag "0" while the vote runs (end_date not passed), "1" after.
 *   GET /client/vote/voteDetail.action?vote_id= is the vote's page (vote_url; counts a view);
 *   /client/vote/pic/<file>_700x its picture (data/org_votepics).
 * - GET service.example/amis/getAreaJson.action[?fid=] -> {"ret":"true","jsonData":[{area_id,area_code,fid,
 *   areaname,fullname,is_node,children:[same fields]}]}: the areas under fid (top level without fid), each
 *   with its own sub-areas (an area without sub-areas has no "children" key); is_node "0" = has sub-areas, "1" = leaf.
 * - POST api.example/modify_userinfo.action (token, jid, nickname, sex, areaid) -> {"ret":"true"} after
 *   storing, on the user's record (users table, the keys ContactsEndpoints reads), nickname (also as truename:
 *   the screen asks for the real name), sex, areaid (so the next login answers it) and local (the area's full
 *   name). A token not given to jid, or an unknown areaid, answers ret "false". The screen reads the profile
 *   through get_userinfo.action, which ContactsEndpoints serves for every host.
 * Data: data/org_orgs.json, org_members.json, org_votes.json, org_areas.json, org_votepics/.
 */
package portal;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public final class OrgVoteEndpoints {

	private OrgVoteEndpoints() {
	}

	static void register(final PortalServer server) {
		server.handle("/queryOrgs.action", call -> queryOrgs(server, call));
		server.handle("members.example", "/user_friends_picc.action", call -> members(server, call));
		server.handle("/client/vote/voteLists.action", call -> votes(server, call));
		server.handle("/client/vote/voteDetail.action", call -> voteDetail(server, call));
		server.handle("/client/vote/pic/", call -> {
			String name = call.name();
			if (name.endsWith("_700x")) {
				name = name.substring(0, name.length() - "_700x".length());
			}
			call.file(server.dataFile("org_votepics/" + name));
		});
		server.handle("service.example", "/amis/getAreaJson.action", call -> areas(server, call));
		server.handle("api.example", "/modify_userinfo.action", call -> modifyUserInfo(server, call));
	}

	// ---- organisations

	private static void queryOrgs(PortalServer server, Call call) throws Exception {
		Map<String, Object> org = null;
		if (LoginEndpoints.userOfToken(server, call.param("token")) != null) {
			String orgid = call.param("orgid");
			for (Map<String, Object> o : server.table("org_orgs")) {
				if (orgid.isEmpty() ? Json.str(o, "parentcode").isEmpty() : orgid.equals(Json.str(o, "code"))) {
					org = o;
					break;
				}
			}
		}
		if (org == null) {
			call.json(Json.obj("success", false, "msg", "没有该组织"));
			return;
		}
		call.json(Json.obj("success", true, "data", orgTree(server, org)));
	}

	private static Map<String, Object> orgTree(PortalServer server, Map<String, Object> org) {
		Map<String, Object> node = Json.obj("code", Json.str(org, "code"), "name", Json.str(org, "name"),
				"parentcode", Json.str(org, "parentcode"), "type", Json.str(org, "type"),
				"area_id", Json.str(org, "area_id"));
		List<Object> children = new ArrayList<Object>();
		for (Map<String, Object> o : server.table("org_orgs")) {
			if (Json.str(org, "code").equals(Json.str(o, "parentcode"))) {
				children.add(orgTree(server, o));
			}
		}
		if (!children.isEmpty()) {
			node.put("children", children);
		}
		return node;
	}

	private static Map<String, Object> findOrg(PortalServer server, String code) {
		for (Map<String, Object> o : server.table("org_orgs")) {
			if (code.equals(Json.str(o, "code"))) {
				return o;
			}
		}
		return null;
	}

	// ---- members

	private static void members(PortalServer server, Call call) throws Exception {
		String user = LoginEndpoints.userOfToken(server, call.param("token"));
		if (user == null || !user.equals(call.param("jid"))) {
			call.json(Json.obj("ret", "false", "msg", "请重新登录"));
			return;
		}
		List<Object> groups = new ArrayList<Object>();
		Map<String, Object> unit = findOrg(server, Json.str(LoginEndpoints.findUser(server, user), "unitcode"));
		if (unit != null) {
			for (Map<String, Object> org : server.table("org_orgs")) {
				if (Json.str(unit, "parentcode").equals(Json.str(org, "parentcode"))) {
					groups.add(Json.obj("code", Json.str(org, "code"), "name", Json.str(org, "name"),
							"list", membersOf(server, org)));
				}
			}
		}
		String ver = Integer.toHexString(Json.write(groups).hashCode());
		call.json(Json.obj("ver", ver, "groups", groups));
	}

	private static List<Object> membersOf(PortalServer server, Map<String, Object> org) {
		String code = Json.str(org, "code");
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> u : server.table("users")) {
			if (code.equals(Json.str(u, "unitcode"))) {
				Map<String, Object> c = ContactsEndpoints.contact(server, Json.str(u, "username"));
				list.add(member(org, Json.str(c, "jid"), Json.str(c, "nickname"), Json.str(c, "sex"),
						Json.str(c, "bday"), Json.str(c, "signature"), Json.str(c, "phone"), Json.str(c, "local")));
			}
		}
		for (Map<String, Object> m : server.table("org_members")) {
			if (code.equals(Json.str(m, "unitcode"))) {
				list.add(member(org, Json.str(m, "jid"), Json.str(m, "nickname"), Json.str(m, "sex"),
						Json.str(m, "bday"), Json.str(m, "signature"), Json.str(m, "phone"),
						Json.str(findArea(server, Json.str(org, "area_id")), "fullname")));
			}
		}
		return list;
	}

	private static Map<String, Object> member(Map<String, Object> org, String jid, String nickname, String sex,
			String bday, String signature, String phone, String local) {
		return Json.obj("jid", jid, "nickname", nickname, "himg", "", "sex", sex, "bday", bday,
				"local", local, "signature", signature, "note", "", "phone", phone, "role", "",
				"orgname", Json.str(org, "name"), "level", "");
	}

	// ---- votes

	private static void votes(PortalServer server, Call call) throws Exception {
		if (LoginEndpoints.userOfToken(server, call.param("token")) == null) {
			call.json(Json.obj("success", false, "msg", "请重新登录"));
			return;
		}
		int pageIndex = Math.max(1, Integer.parseInt(call.param("pageIndex")));
		int pageSize = Math.max(1, Integer.parseInt(call.param("pageSize")));
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>(server.table("org_votes"));
		all.sort((a, b) -> Long.compare(Long.parseLong(Json.str(b, "vote_id")), Long.parseLong(Json.str(a, "vote_id"))));
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		String base = "http://" + call.host();
		List<Object> page = new ArrayList<Object>();
		for (int i = (pageIndex - 1) * pageSize; i < all.size() && i < pageIndex * pageSize; i++) {
			Map<String, Object> v = all.get(i);
			boolean running = today.compareTo(Json.str(v, "end_date")) <= 0;
			page.add(Json.obj("vote_id", Json.str(v, "vote_id"), "vote_title", Json.str(v, "vote_title"),
					"vote_url", base + "/client/vote/voteDetail.action?vote_id=" + Json.str(v, "vote_id"),
					"pic_url", base + "/client/vote/pic/" + Json.str(v, "pic"),
					"view_num", Json.str(v, "view_num"), "vote_num", Json.str(v, "vote_num"),
					"vote_desc", Json.str(v, "vote_desc"), "end_flag", running ? "0" : "1",
					"end_flag_desc", running ? "截止" + Json.str(v, "end_date") : "已结束"));
		}
		call.json(Json.obj("success", true, "data", page));
	}

	private static void voteDetail(PortalServer server, Call call) throws Exception {
		for (Map<String, Object> v : server.table("org_votes")) {
			if (Json.str(v, "vote_id").equals(call.param("vote_id"))) {
				v.put("view_num", String.valueOf(Long.parseLong(Json.str(v, "view_num")) + 1));
				String html = "<html><head><meta charset=\"UTF-8\"><title>" + Json.str(v, "vote_title")
						+ "</title></head><body><h3>" + Json.str(v, "vote_title") + "</h3><p>"
						+ Json.str(v, "vote_desc") + "</p><p>" + Json.str(v, "vote_num") + "参与 "
						+ Json.str(v, "view_num") + "浏览</p></body></html>";
				call.send(200, "text/html;charset=UTF-8", html.getBytes("UTF-8"));
				return;
			}
		}
		call.text(404, "no such vote");
	}

	// ---- areas

	private static void areas(PortalServer server, Call call) throws Exception {
		List<Object> jsonData = new ArrayList<Object>();
		for (Map<String, Object> a : subAreas(server, call.param("fid"))) {
			Map<String, Object> item = area(server, a);
			List<Object> children = new ArrayList<Object>();
			for (Map<String, Object> c : subAreas(server, Json.str(a, "area_id"))) {
				children.add(area(server, c));
			}
			if (!children.isEmpty()) {
				item.put("children", children);
			}
			jsonData.add(item);
		}
		call.json(Json.obj("ret", "true", "jsonData", jsonData));
	}

	private static List<Map<String, Object>> subAreas(PortalServer server, String fid) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : server.table("org_areas")) {
			if (fid.equals(Json.str(a, "fid"))) {
				list.add(a);
			}
		}
		return list;
	}

	private static Map<String, Object> area(PortalServer server, Map<String, Object> a) {
		return Json.obj("area_id", Json.str(a, "area_id"), "area_code", Json.str(a, "area_code"),
				"fid", Json.str(a, "fid"), "areaname", Json.str(a, "areaname"), "fullname", Json.str(a, "fullname"),
				"is_node", subAreas(server, Json.str(a, "area_id")).isEmpty() ? "1" : "0");
	}

	private static Map<String, Object> findArea(PortalServer server, String areaid) {
		for (Map<String, Object> a : server.table("org_areas")) {
			if (areaid.equals(Json.str(a, "area_id"))) {
				return a;
			}
		}
		return null;
	}

	// ---- user info (personal-info completion)

	/** The user whose token this is (profile fields added), when the token was given to jid; else null. */
	private static Map<String, Object> tokenUser(PortalServer server, Call call) throws Exception {
		String user = LoginEndpoints.userOfToken(server, call.param("token"));
		return user != null && user.equals(call.param("jid")) ? LoginEndpoints.findUser(server, user) : null;
	}

	private static void modifyUserInfo(PortalServer server, Call call) throws Exception {
		Map<String, Object> u = tokenUser(server, call);
		if (u == null) {
			call.json(Json.obj("ret", "false", "msg", "请重新登录"));
			return;
		}
		String areaid = call.param("areaid");
		if (!areaid.isEmpty() && findArea(server, areaid) == null) {
			call.json(Json.obj("ret", "false", "msg", "没有该地区"));
			return;
		}
		if (!call.param("nickname").trim().isEmpty()) {
			u.put("nickname", call.param("nickname").trim());
			u.put("truename", call.param("nickname").trim());
		}
		if (call.has("sex")) {
			u.put("sex", call.param("sex"));
		}
		if (!areaid.isEmpty()) {
			u.put("areaid", areaid);
			u.put("local", Json.str(findArea(server, areaid), "fullname"));
		}
		call.json(Json.obj("ret", "true"));
	}
}
