/*
 * The portal server stand-in (stubs/server): it replaces the app's back end, which can't be had.
 *
 * The app keeps its URLs (http://service.example/..., http://app.portal.example/...); the JVM's proxy
 * settings (http.proxyHost=127.0.0.1, http.proxyPort=getPort(), http.nonProxyHosts cleared) send every
 * http:// call here, and the request is dispatched on its path (and host, or a field of its `data`
 * envelope or a parameter, where several endpoints share a path). Data lives in memory, seeded from the JSON files in
 * stubs/server/data (path relative to the project root, the working directory of tests).
 *
 * Each area registers its endpoints in its own class (see Areas):
 *   server.handle("/get_sendnews.action", call -> ...);                      any host
 *   server.handle("app.portal.example", "/icons/", call -> ...);             one host; a path ending in "/" is a prefix
 *   server.command("/HttpIServiceMgr", "command", "login", call -> ...);     data={"command":"login",...}
 * Handlers run one at a time, so the in-memory data needs no locking.
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class PortalServer {

	/** Where the seed data lives, relative to the project root. */
	public static final String DATA_DIR = "stubs/server/data";

	private final HttpServer http;
	private final ExecutorService executor;
	private final File dataDir;
	private final List<Route> routes = new ArrayList<Route>();
	private final Map<String, Object> store = new HashMap<String, Object>();
	private final List<String> requests = new ArrayList<String>();

	private static final class Route {
		final String host; // null = any host
		final String path; // ends with "/" = prefix
		final String field; // null = no data field condition
		final String value;
		final Handler handler;

		Route(String host, String path, String field, String value, Handler handler) {
			this.host = host == null ? null : host.toLowerCase(Locale.ROOT);
			this.path = Call.normalise(path);
			this.field = field;
			this.value = value;
			this.handler = handler;
		}
	}

	private PortalServer(int port, File dataDir) throws IOException {
		this.dataDir = dataDir;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "portal-server");
				t.setDaemon(true);
				return t;
			}
		});
		http.setExecutor(executor);
		http.createContext("/", exchange -> {
			try {
				dispatch(exchange);
			} finally {
				exchange.close();
			}
		});
		Areas.registerAll(this);
	}

	/** Starts the stand-in on a free port with the data in stubs/server/data. */
	public static PortalServer start() throws IOException {
		return start(0);
	}

	/** Starts the stand-in on the given port (0 = a free one). */
	public static PortalServer start(int port) throws IOException {
		PortalServer server = new PortalServer(port, new File(DATA_DIR));
		server.http.start();
		return server;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	/** Runs the stand-in alone: java portal.PortalServer [port] (from the project root). */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		PortalServer server = start(port);
		System.out.println("portal stand-in on 127.0.0.1:" + server.getPort() + ", data "
				+ server.dataDir.getAbsolutePath());
		System.out.println("point clients at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="
				+ server.getPort() + " -Dhttp.nonProxyHosts=");
	}

	// ---- registry

	/** Serves path (any host). A path ending in "/" serves everything below it. */
	public void handle(String path, Handler handler) {
		add(new Route(null, path, null, null, handler));
	}

	/** Serves path on one host only, for paths that two hosts use differently. */
	public void handle(String host, String path, Handler handler) {
		add(new Route(host, path, null, null, handler));
	}

	/**
	 * Serves path when the request's `data` JSON (or, lacking that field, its parameters) has field == value, e.g.
	 * command("/HttpIServiceMgr", "command", "login", h) or command("/api/message", "q", "addfile", h).
	 */
	public void command(String path, String field, String value, Handler handler) {
		add(new Route(null, path, field, value, handler));
	}

	private synchronized void add(Route r) {
		routes.add(r);
	}

	private void dispatch(HttpExchange exchange) throws IOException {
		Call call = new Call(exchange);
		synchronized (this) {
			requests.add(call.toString());
		}
		Route best = null;
		int bestScore = -1;
		for (Route r : routesCopy()) {
			int score = score(r, call);
			if (score > bestScore) {
				best = r;
				bestScore = score;
			}
		}
		if (best == null) {
			String msg = "portal stand-in: no handler for " + call + describeData(call);
			System.err.println(msg);
			call.text(404, msg);
			return;
		}
		try {
			best.handler.handle(call);
			if (!call.answered()) {
				call.text(500, "portal stand-in: no answer from the handler of " + call);
			}
		} catch (Exception e) {
			System.err.println("portal stand-in: " + call + " failed");
			e.printStackTrace();
			if (!call.answered()) {
				call.text(500, "portal stand-in: " + e);
			}
		}
	}

	private synchronized List<Route> routesCopy() {
		return new ArrayList<Route>(routes);
	}

	/** -1 = no match; exact path beats prefix, longer prefix beats shorter, host and field conditions add. */
	private static int score(Route r, Call call) throws IOException {
		int score;
		if (r.path.equals(call.path())) {
			score = 1 << 20;
		} else if (r.path.endsWith("/") && call.path().startsWith(r.path)) {
			score = r.path.length() << 4;
		} else {
			return -1;
		}
		if (r.host != null) {
			if (!r.host.equals(call.host())) {
				return -1;
			}
			score += 2;
		}
		if (r.field != null) {
			String v = call.data().containsKey(r.field) ? Json.str(call.data(), r.field) : call.param(r.field);
			if (!r.value.equals(v)) {
				return -1;
			}
			score += 1;
		}
		return score;
	}

	private static String describeData(Call call) {
		try {
			Map<String, Object> d = call.data();
			if (d.containsKey("command")) {
				return " command=" + Json.str(d, "command");
			}
			if (d.containsKey("serviceCode")) {
				return " serviceCode=" + Json.str(d, "serviceCode");
			}
		} catch (IOException e) {
			// nothing to add
		}
		return "";
	}

	/** What reached the server so far, one "METHOD host/path" per request (for tests). */
	public synchronized List<String> requests() {
		return new ArrayList<String>(requests);
	}

	// ---- data

	/** A file under the data directory, e.g. dataFile("icons/news.png"). */
	public File dataFile(String relative) {
		return new File(dataDir, relative);
	}

	/**
	 * The parsed content of data/<name>.json, read once and then kept (and changed) in memory;
	 * null when there is no such file.
	 */
	public synchronized Object json(String name) {
		if (!store.containsKey(name)) {
			File f = dataFile(name + ".json");
			Object value = null;
			if (f.isFile()) {
				try {
					value = Json.parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
				} catch (IOException e) {
					throw new IllegalStateException("cannot read " + f, e);
				}
			}
			store.put(name, value);
		}
		return store.get(name);
	}

	/**
	 * The rows of data/<name>.json (a JSON array of objects), kept in memory: handlers add, change and
	 * remove rows here. A name without a file starts as an empty table.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public synchronized List<Map<String, Object>> table(String name) {
		Object o = json(name);
		if (!(o instanceof List)) {
			o = new ArrayList<Map<String, Object>>();
			store.put(name, o);
		}
		return (List) o;
	}
}
