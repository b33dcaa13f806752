// Stand-in for the qt49 server (not the real one): a small HTTP server on 127.0.0.1 that answers the app's
// server methods at POST /api from an in-memory store, and serves uploads and a few plain pages.
package qt49.server;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StubServer {

	public final Store store = new Store();
	private final Map<String, Handler> handlers = new HashMap<String, Handler>();
	private HttpServer server;

	StubServer() {
		CoreMethods.register(this);
		CollegeCrowdMethods.register(this);
	}

	public static StubServer start(int port) {
		StubServer s = new StubServer();
		try {
			s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		s.server.createContext("/", s::serve);
		s.server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "qt49-stub");
			t.setDaemon(true);
			return t;
		}));
		s.server.start();
		return s;
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public void on(String method, Handler h) {
		handlers.put(method, h);
	}

	public static void main(String[] args) {
		StubServer s = start(Integer.getInteger("qt49.port", 8080));
		System.out.println("qt49 server stand-in at " + s.getUrl());
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if ("POST".equals(ex.getRequestMethod()) && "/api".equals(path)) {
				byte[] body = Store.readAll(ex.getRequestBody());
				String json = call(parseForm(new String(body, StandardCharsets.UTF_8)));
				send(ex, 200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/upload/")) {
				File f = new File(store.uploadDir, new File(path.substring("/upload/".length())).getName());
				if (f.isFile()) {
					send(ex, 200, contentType(f.getName()), Files.readAllBytes(f.toPath()));
				} else {
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				}
			} else if (path.startsWith("/static/") && path.endsWith(".png")) {
				send(ex, 200, "image/png", placeholder(path));
			} else if (PAGES.containsKey(path)) {
				send(ex, 200, "text/html; charset=UTF-8", PAGES.get(path).getBytes(StandardCharsets.UTF_8));
			} else if (path.endsWith(".apk")) {
				send(ex, 200, "application/vnd.android.package-archive", ("qt49 stand-in apk " + path).getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			ex.close();
		}
	}

	private static final Map<String, String> PAGES = new HashMap<String, String>();
	static {
		PAGES.put("/scoreregime.html", page("积分规则", "每条内容第一次分享给朋友可获得 1 积分；积分可在积分商城兑换商品。"));
		PAGES.put("/protocol.html", page("用户协议", "使用本应用即表示您同意遵守本协议：发布的内容须真实合法，不得侵犯他人权益。"));
	}

	private static String page(String title, String text) {
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body><h3>"
				+ title + "</h3><p>" + text + "</p></body></html>";
	}

	/** Answers one form; handlers run one at a time, so each sees and leaves the store whole. */
	String call(Map<String, String> form) {
		JSONObject reply = new JSONObject(true);
		Handler h = handlers.get(form.get("method"));
		synchronized (store) {
			try {
				if (h == null) {
					throw new Fail("490404", "未知的方法：" + form.get("method"));
				}
				Object data = h.handle(form);
				reply.put("respCode", "490200");
				reply.put("respInfo", "成功");
				if (data instanceof Reply) {
					reply.put("respData", ((Reply) data).data);
					reply.putAll(((Reply) data).top);
				} else {
					reply.put("respData", data);
				}
			} catch (Fail f) {
				reply.put("respCode", f.respCode);
				reply.put("respInfo", f.getMessage());
				reply.put("respData", null);
			} catch (RuntimeException e) {
				e.printStackTrace();
				reply.put("respCode", "490500");
				reply.put("respInfo", "服务器错误");
				reply.put("respData", null);
			}
			return JSONObject.toJSONString(reply, SerializerFeature.WriteMapNullValue,
					SerializerFeature.DisableCircularReferenceDetect);
		}
	}

	/** A plain coloured picture for the catalogue's images (static/<name>.png). */
	private static byte[] placeholder(String path) throws IOException {
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(160, 120, java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = img.createGraphics();
		g.setColor(new java.awt.Color(0x808080 | (path.hashCode() & 0x7f7f7f)));
		g.fillRect(0, 0, 160, 120);
		g.dispose();
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	static Map<String, String> parseForm(String body) {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				form.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			} catch (java.io.UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
		return form;
	}

	private static String contentType(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".png")) {
			return "image/png";
		} else if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
			return "image/jpeg";
		} else if (n.endsWith(".gif")) {
			return "image/gif";
		} else if (n.endsWith(".mp4")) {
			return "video/mp4";
		}
		return "application/octet-stream";
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}
}
