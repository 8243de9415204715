/*
 * Stand-in for the app's backend API server, which can't be had: a small working replacement on
 * the JDK's HTTP server, holding its state in memory (Store). It answers the requests the app's
 * client (QWeiboSyncApi behind WeiboContext) and the Clientmanager stand-in send, in the JSON
 * shapes their callers read. Run: java -cp target/classes apiserver.ApiServer [port]
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class ApiServer {

	private final HttpServer http;
	private final Store store = new Store();

	private ApiServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		http.setExecutor(Executors.newCachedThreadPool());
	}

	/** Starts a server on loopback; port 0 takes a free one. */
	public static ApiServer start(int port) throws IOException {
		ApiServer s = new ApiServer(port);
		s.http.start();
		return s;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The base address clients put in front of the request paths. */
	public String url() {
		return "http://127.0.0.1:" + port();
	}

	public Store store() {
		return store;
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = 8618;
		if (args.length > 0) {
			port = Integer.parseInt(args[0]);
		} else {
			String setting = System.getProperty("api.server");
			if (setting != null && setting.lastIndexOf(':') > 5)
				port = Integer.parseInt(setting.substring(setting.lastIndexOf(':') + 1));
		}
		ApiServer s = start(port);
		System.out.println("API server on " + s.url());
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			Map<String, String> params = new HashMap<String, String>();
			Map<String, byte[]> files = new HashMap<String, byte[]>();
			parseQuery(ex.getRequestURI().getRawQuery(), params);
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (body.length > 0) {
				if (type != null && type.startsWith("multipart/form-data"))
					Multipart.parse(body, type, params, files);
				else
					parseQuery(new String(body, StandardCharsets.ISO_8859_1), params);
			}
			if (path.matches(Store.PICTURE)) {
				byte[] pic = store.picture(path);
				send(ex, pic == null ? 404 : 200, pic == null ? new byte[0] : pic, "image/jpeg");
				return;
			}
			Object answer = store.handle(path, params, files);
			if (answer == null) {
				send(ex, 404, new byte[0], "text/plain");
				return;
			}
			if (answer instanceof byte[]) {
				send(ex, 200, (byte[]) answer, "application/octet-stream");
				return;
			}
			send(ex, 200, Json.write(answer).getBytes(StandardCharsets.UTF_8),
					"application/json; charset=utf-8");
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, new byte[0], "text/plain");
		}
	}

	private static void send(HttpExchange ex, int code, byte[] b, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		OutputStream os = ex.getResponseBody();
		os.write(b);
		os.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
			bo.write(buf, 0, n);
		return bo.toByteArray();
	}

	/** name=value pairs joined by '&'; the raw bytes are UTF-8, decoded once. */
	static void parseQuery(String q, Map<String, String> into) {
		if (q == null || q.length() == 0)
			return;
		for (String pair : q.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(decode(k), decode(v));
		}
	}

	/** Decodes %XX and '+'; a value that is not valid form encoding is kept as sent. */
	static String decode(String s) {
		byte[] raw = s.getBytes(StandardCharsets.ISO_8859_1);
		String utf = new String(raw, StandardCharsets.UTF_8);
		try {
			return URLDecoder.decode(utf, "UTF-8");
		} catch (Exception e) {
			return utf;
		}
	}
}
