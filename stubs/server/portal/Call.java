/*
 * Part of the portal server stand-in (stubs/server): it replaces the app's back end, which can't be had.
 * One request and its answer: what the app sent (host, path, query and form parameters, the `data`
 * JSON envelope, the raw body) and the ways to answer (JSON, text, bytes, a file).
 */
package portal;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class Call {

	private final HttpExchange exchange;
	private final String host;
	private final String path;
	private byte[] body;
	private Map<String, String> params;
	private Map<String, Object> data;
	private boolean answered;

	Call(HttpExchange exchange) {
		this.exchange = exchange;
		URI uri = exchange.getRequestURI();
		String h = uri.getHost();
		if (h == null) {
			h = exchange.getRequestHeaders().getFirst("Host");
			if (h != null && h.indexOf(':') >= 0) {
				h = h.substring(0, h.indexOf(':'));
			}
		}
		this.host = h == null ? "" : h.toLowerCase(Locale.ROOT);
		this.path = normalise(uri.getPath());
	}

	/** "/a//b" and "/a/b" are one path (the app writes ".../rms//iphoneInterface/..." in places). */
	static String normalise(String p) {
		if (p == null || p.isEmpty()) {
			return "/";
		}
		return p.replaceAll("/{2,}", "/");
	}

	// ---- the request

	public String method() {
		return exchange.getRequestMethod();
	}

	/** The host the app addressed, e.g. "service.example", lower case, without port. */
	public String host() {
		return host;
	}

	/** The request path with repeated slashes collapsed, e.g. "/HttpIServiceMgr". */
	public String path() {
		return path;
	}

	/** The last segment of the path, e.g. "news.png" of "/icons/news.png". */
	public String name() {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	public String header(String name) {
		return exchange.getRequestHeaders().getFirst(name);
	}

	/** The raw request body (read once). */
	public synchronized byte[] body() throws IOException {
		if (body == null) {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			body = out.toByteArray();
		}
		return body;
	}

	public String bodyText() throws IOException {
		return new String(body(), StandardCharsets.UTF_8);
	}

	/**
	 * Query-string parameters, then form-encoded body parameters (a body value wins over a query value
	 * of the same name). Values are URL-decoded as UTF-8.
	 */
	public synchronized Map<String, String> params() throws IOException {
		if (params == null) {
			params = new LinkedHashMap<String, String>();
			parseForm(exchange.getRequestURI().getRawQuery(), params);
			String type = header("Content-Type");
			if ("POST".equalsIgnoreCase(method())
					&& (type == null || type.toLowerCase(Locale.ROOT).contains("x-www-form-urlencoded"))) {
				parseForm(bodyText(), params);
			}
		}
		return params;
	}

	/** A parameter's value, "" when it was not sent. */
	public String param(String name) throws IOException {
		String v = params().get(name);
		return v == null ? "" : v;
	}

	public boolean has(String name) throws IOException {
		return params().containsKey(name);
	}

	/** The parameter "data" read as a JSON object (the app's `data=` envelope); empty when absent or not JSON. */
	public synchronized Map<String, Object> data() throws IOException {
		if (data == null) {
			Object o = null;
			try {
				o = Json.parse(param("data"));
			} catch (IllegalArgumentException e) {
				// not JSON: stays empty
			}
			data = Json.map(o);
		}
		return data;
	}

	/** Splits "a=1&b=2" into the map, URL-decoding names and values. */
	public static void parseForm(String form, Map<String, String> into) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(decode(k), decode(v));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (IllegalArgumentException e) {
			return s; // a raw "%" that is not an escape: keep the text as sent
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- the answer

	public boolean answered() {
		return answered;
	}

	/** Answers 200 with the value written as JSON (maps, lists, strings, numbers, booleans). */
	public void json(Object value) throws IOException {
		send(200, "application/json;charset=UTF-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
	}

	public void text(int status, String text) throws IOException {
		send(status, "text/plain;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
	}

	/** Answers with a file's bytes, or 404 when it does not exist. */
	public void file(File f) throws IOException {
		if (!f.isFile()) {
			text(404, "no such file: " + f.getName());
			return;
		}
		String type = Files.probeContentType(f.toPath());
		send(200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f.toPath()));
	}

	public void send(int status, String contentType, byte[] bytes) throws IOException {
		if (answered) {
			throw new IllegalStateException("answered twice: " + path);
		}
		answered = true;
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	@Override
	public String toString() {
		return method() + " " + host + path;
	}
}
