/*
 * Part of the portal server stand-in (stubs/server): it replaces the app's back end, which can't be had.
 * Area "publish" (issue 10): file upload (UploadFile), 信息发布 (Publish_*, /client/info/*_i.action) and the
 * 党群信箱 letters (Mail_*, /client/mail/*_m.action).
 *
 * Upload: POST http://msg.portal.example:5236/api/message?q=addfile&filename=NAME, body = the file's bytes;
 * answer {"ret":"true","url":"http://msg.portal.example:5236/api/file/ID_NAME"}; that url serves the bytes
 * back (GET). Uploads live in memory (table "uploads").
 */
package portal;

import java.util.Map;

public final class PublishEndpoints {

	static final String FILE_BASE = "http://msg.portal.example:5236/api/file/";

	private PublishEndpoints() {
	}

	static void register(final PortalServer server) {
		server.handle("msg.portal.example", "/api/message", call -> upload(server, call));
		server.handle("msg.portal.example", "/api/file/", call -> download(server, call));
	}

	// ---- upload

	private static void upload(PortalServer server, Call call) throws Exception {
		if (!"addfile".equals(call.param("q")) || !"POST".equals(call.method())) {
			call.text(404, "portal stand-in: only q=addfile (POST) is served on /api/message");
			return;
		}
		String name = call.param("filename").replaceAll("[^A-Za-z0-9._-]", "_");
		byte[] bytes = call.body();
		if (name.isEmpty() || bytes.length == 0) {
			call.json(Json.obj("ret", "false", "msg", "没有文件"));
			return;
		}
		java.util.List<Map<String, Object>> uploads = server.table("uploads");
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
}
