/*
 * Part of the portal server stand-in (stubs/server): it replaces the app's back end, which can't be had.
 * Area "campus": the broadcast device outputs and the emergency-plan drills of
 * http://service.example/HttpIServiceMgr, dispatched on the command of the `data` JSON.
 *
 * - equipmentOutPutQuery (POST form data={command, sid, encodeStr, sim, data:{deviceid}}): the outputs of the
 *   device deviceid, or, when deviceid is empty, of the device of the unit of the user the login token
 *   encodeStr belongs to (data/campus_devices.json). Answer (GetOutputClass) {"data":{"resultFlag":"0",
 *   "resultInfo","list":[{outputcode, outputname, isOpen "0"|"1"}]}}; an unknown token or a unit without a
 *   device answers resultFlag "1" with the reason.
 * - GET ?data={command, timeStamp, data:{...}} (the JSON raw in the query):
 *   - yuanUserJson {yaCode}: the plan's contact groups (data/campus_plans.json), as
 *     data.solutionTaskList[{groupCode, groupName, userlist[{userChecked, userCode, userName, userPhone}]}].
 *   - listGuoChengJson {yaCode}: the plan's drill steps (data/campus_steps.json) in step order, as
 *     data.solutionTaskList[{yaCode, yazxCode, yagcCode, yagcNumber, yagcTitle, yagcDesc, yagcFlag,
 *     yagcRmsType, yagcTime, yagcType}].
 *   - saveGuoChengJson {yaCode, yazxCode, yagcCode, yazxmxType, yazxmxUserCode, yazxmxUserName, yaOrgCode}:
 *     starts (yazxmxType "2") or stops ("4") that step: its yagcFlag becomes yazxmxType and the operator is
 *     kept. A step can start only when it is not running or ended, and stop only while it runs.
 *     data.solutionTaskList is the step after the change.
 *   - saveUserGuoChengJson {yazxmxType, yazxmxCode}: a user reports on his assigned step
 *     (data/campus_user_steps.json): "4" done, "5" a fault, "6" asks for help; yazxmxType becomes that
 *     value and yazxmxEDate the time of the report. data.solutionTaskList is the assigned step after it.
 *   Each answers {"data":{"resultFlag":"0"|"1","resultInfo":message,...}}; an unknown plan or step answers
 *   resultFlag "1" with the reason.
 */
package portal;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

public final class CampusEndpoints {

	public static final String RELOGIN = "登录已失效，请重新登录";
	public static final String NO_DEVICE = "没有找到广播设备";
	public static final String NO_PLAN = "预案不存在";
	public static final String NO_STEP = "演练任务不存在";
	public static final String STEP_RUNNING = "该任务正在进行";
	public static final String STEP_ENDED = "该任务已结束";
	public static final String STEP_NOT_RUNNING = "该任务尚未开始";
	public static final String BAD_FLAG = "不支持的操作";

	private static final String SERVICE = "/HttpIServiceMgr";

	private CampusEndpoints() {
	}

	static void register(final PortalServer server) {
		server.command(SERVICE, "command", "equipmentOutPutQuery", call -> outputs(server, call));
		server.command(SERVICE, "command", "yuanUserJson", call -> contacts(server, call));
		server.command(SERVICE, "command", "listGuoChengJson", call -> steps(server, call));
		server.command(SERVICE, "command", "saveGuoChengJson", call -> saveStep(server, call));
		server.command(SERVICE, "command", "saveUserGuoChengJson", call -> saveUserStep(server, call));
	}

	private static Map<String, Object> request(Call call) throws Exception {
		return Json.map(call.data().get("data"));
	}

	private static void ok(Call call, String message, String key, Object value) throws Exception {
		call.json(Json.obj("data", Json.obj("resultFlag", "0", "resultInfo", message, key, value)));
	}

	private static void failure(Call call, String message) throws Exception {
		call.json(Json.obj("data", Json.obj("resultFlag", "1", "resultInfo", message)));
	}

	private static void outputs(PortalServer server, Call call) throws Exception {
		String user = LoginEndpoints.userOfToken(server, Json.str(call.data(), "encodeStr"));
		if (user == null) {
			failure(call, RELOGIN);
			return;
		}
		String deviceId = Json.str(request(call), "deviceid");
		String unit = Json.str(LoginEndpoints.findUser(server, user), "unitcode");
		for (Map<String, Object> device : server.table("campus_devices")) {
			boolean match = deviceId.isEmpty() ? !unit.isEmpty() && unit.equals(Json.str(device, "unitcode"))
					: deviceId.equals(Json.str(device, "deviceid"));
			if (match) {
				ok(call, "查询成功", "list", Json.copy(device.get("outputs")));
				return;
			}
		}
		failure(call, NO_DEVICE);
	}

	private static Map<String, Object> plan(PortalServer server, String yaCode) {
		for (Map<String, Object> p : server.table("campus_plans")) {
			if (yaCode.equals(Json.str(p, "yaCode"))) {
				return p;
			}
		}
		return null;
	}

	private static void contacts(PortalServer server, Call call) throws Exception {
		Map<String, Object> plan = plan(server, Json.str(request(call), "yaCode"));
		if (plan == null) {
			failure(call, NO_PLAN);
			return;
		}
		ok(call, "查询成功", "solutionTaskList", Json.copy(plan.get("groups")));
	}

	private static void steps(PortalServer server, Call call) throws Exception {
		String yaCode = Json.str(request(call), "yaCode");
		if (plan(server, yaCode) == null) {
			failure(call, NO_PLAN);
			return;
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> s : server.table("campus_steps")) {
			if (yaCode.equals(Json.str(s, "yaCode"))) {
				list.add(s);
			}
		}
		Collections.sort(list, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Double.compare(number(a, "yagcNumber"), number(b, "yagcNumber"));
			}
		});
		ok(call, "查询成功", "solutionTaskList", Json.copy(list));
	}

	private static double number(Map<String, Object> m, String key) {
		Object v = m.get(key);
		return v instanceof Number ? ((Number) v).doubleValue() : 0;
	}

	private static void saveStep(PortalServer server, Call call) throws Exception {
		Map<String, Object> req = request(call);
		Map<String, Object> step = null;
		for (Map<String, Object> s : server.table("campus_steps")) {
			if (Json.str(req, "yaCode").equals(Json.str(s, "yaCode"))
					&& Json.str(req, "yazxCode").equals(Json.str(s, "yazxCode"))
					&& Json.str(req, "yagcCode").equals(Json.str(s, "yagcCode"))) {
				step = s;
			}
		}
		if (step == null) {
			failure(call, NO_STEP);
			return;
		}
		String flag = Json.str(req, "yazxmxType");
		String now = Json.str(step, "yagcFlag");
		String message;
		if ("2".equals(flag)) {
			if ("2".equals(now) || "4".equals(now)) {
				failure(call, "2".equals(now) ? STEP_RUNNING : STEP_ENDED);
				return;
			}
			message = "任务已开始";
		} else if ("4".equals(flag)) {
			if (!"2".equals(now)) {
				failure(call, STEP_NOT_RUNNING);
				return;
			}
			message = "任务已结束";
		} else {
			failure(call, BAD_FLAG);
			return;
		}
		step.put("yagcFlag", flag);
		step.put("operatorCode", Json.str(req, "yazxmxUserCode"));
		step.put("operatorName", Json.str(req, "yazxmxUserName"));
		ok(call, message, "solutionTaskList", Json.copy(step));
	}

	private static void saveUserStep(PortalServer server, Call call) throws Exception {
		Map<String, Object> req = request(call);
		String flag = Json.str(req, "yazxmxType");
		for (Map<String, Object> s : server.table("campus_user_steps")) {
			if (Json.str(req, "yazxmxCode").equals(Json.str(s, "yazxmxCode"))) {
				if (!"4".equals(flag) && !"5".equals(flag) && !"6".equals(flag)) {
					failure(call, BAD_FLAG);
					return;
				}
				s.put("yazxmxType", flag);
				s.put("yazxmxEDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				ok(call, "上报成功", "solutionTaskList", Json.copy(s));
				return;
			}
		}
		failure(call, NO_STEP);
	}
}
