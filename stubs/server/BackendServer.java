// Stand-in for the app's backend (the PHP API at http://api.example/, its song, picture and update
// files) and for the sina/tencent weibo status-post endpoints: a small JDK HttpServer on 127.0.0.1
// that the app reaches as an HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>).
// Its answers come from its data folder (songs.json, versions.json, ages.json, files/); every
// request it gets is kept and can be read back with requests().
package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class BackendServer {

	private static final ObjectMapper MAPPER = new ObjectMapper();
	private final File dataDir;
	private final List<Map<String, String>> requests = Collections
			.synchronizedList(new ArrayList<Map<String, String>>());
	private final AtomicLong nextPostId = new AtomicLong(1);
	private HttpServer server;
	private ExecutorService executor;

	public BackendServer(File dataDir) {
		this.dataDir = dataDir;
	}

	/**
	 * Starts on 127.0.0.1; port 0 takes a free port. Returns the port.
	 */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					serve(exchange);
				} finally {
					exchange.close();
				}
			}
		});
		executor = Executors.newFixedThreadPool(8);
		server.setExecutor(executor);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
	}

	/**
	 * Every request so far, oldest first: "method", "host", "path" and the url-decoded query and
	 * form params. The list is synchronized; lock it while iterating.
	 */
	public List<Map<String, String>> requests() {
		return requests;
	}

	private void serve(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String method = exchange.getRequestMethod();
		String path = uri.getPath();
		String host = exchange.getRequestHeaders().getFirst("Host");

		Map<String, String> record = new LinkedHashMap<String, String>();
		record.put("method", method);
		record.put("host", host);
		record.put("path", path);
		// Query params are recorded before body params, and parseForm uses putIfAbsent, so a key
		// that appears in both keeps its query value.
		parseForm(uri.getRawQuery(), record);
		// 请求体都是表单 (application/x-www-form-urlencoded)
		parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1), record);
		requests.add(record);

		if (path.equals("/app/9/list.php")) {
			sendJson(exchange, 200, "{\"returnCode\":\"1\",\"songs\":" + readData("songs.json") + "}");
		} else if (path.equals("/app/9/version.php")) {
			JsonNode version = MAPPER.readTree(new File(dataDir, "versions.json"))
					.get(String.valueOf(record.get("keyName")));
			sendJson(exchange, 200, "{\"returnCode\":\"1\",\"clientVersion\":" + version + "}");
		} else if (path.equals("/app/2/age.php")) {
			sendJson(exchange, 200, "{\"returnCode\":\"1\",\"ages\":" + readData("ages.json") + "}");
		} else if (path.equals("/app/9/play.php")) {
			// 播放记录已存入 requests()
			sendJson(exchange, 200, "{\"returnCode\":\"1\"}");
		} else if (method.equals("POST")
				&& (path.equals("/statuses/update.json") || path.equals("/api/t/add"))) {
			// Sina posts carry the text as status and Tencent posts as content; each answer takes
			// the next id, counting from 1.
			String text = record.containsKey("status") ? record.get("status") : record.get("content");
			sendJson(exchange, 200, "{\"id\":" + nextPostId.getAndIncrement() + ",\"text\":"
					+ MAPPER.writeValueAsString(text) + "}");
		} else if (path.startsWith("/files/")) {
			sendFile(exchange, path.substring("/files/".length()));
		} else {
			sendJson(exchange, 404, "{\"error\":\"not found\"}");
		}
	}

	private void sendFile(HttpExchange exchange, String name) throws IOException {
		File file = new File(new File(dataDir, "files"), name);
		if (!file.isFile()) {
			sendJson(exchange, 404, "{\"error\":\"not found\"}");
			return;
		}
		long length = file.length();
		long from = 0;
		long to = length - 1;
		int status = 200;
		String range = exchange.getRequestHeaders().getFirst("Range");
		// 下载器发的 Range 都是 "bytes=起-止"
		if (range != null) {
			String[] spec = range.substring("bytes=".length()).split("-");
			from = Long.parseLong(spec[0]);
			// For "bytes=100-199" on a 150-byte file, from is 100 and to is capped at 149, so 50
			// bytes are sent with status 206 and Content-Range "bytes 100-149/150".
			to = Math.min(to, Long.parseLong(spec[1]));
			status = 206;
			exchange.getResponseHeaders().set("Content-Range",
					"bytes " + from + "-" + to + "/" + length);
		}
		long count = to - from + 1;
		exchange.getResponseHeaders().set("Content-Type", contentTypeOf(name));
		exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
		exchange.sendResponseHeaders(status, count);
		RandomAccessFile in = new RandomAccessFile(file, "r");
		try {
			in.seek(from);
			OutputStream out = exchange.getResponseBody();
			byte[] buf = new byte[16 * 1024];
			long left = count;
			while (left > 0) {
				int n = in.read(buf, 0, (int) Math.min(buf.length, left));
				out.write(buf, 0, n);
				left -= n;
			}
			out.close();
		} finally {
			in.close();
		}
	}

	private static String contentTypeOf(String name) {
		if (name.endsWith(".mp4")) {
			return "video/mp4";
		} else if (name.endsWith(".png")) {
			return "image/png";
		} else if (name.endsWith(".apk")) {
			return "application/vnd.android.package-archive";
		}
		return "application/octet-stream";
	}

	private String readData(String name) throws IOException {
		return new String(Files.readAllBytes(new File(dataDir, name).toPath()),
				StandardCharsets.UTF_8).trim();
	}

	private static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static void parseForm(String raw, Map<String, String> into) {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			// putIfAbsent: a param never hides "method", "host" or "path"
			into.putIfAbsent(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
					URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}
}
