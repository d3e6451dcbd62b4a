// Stand-in for the app's server (the "ipapi/..." HTTP API the screens call): a small working
// replacement listening on 127.0.0.1 that keeps its state in memory, seeded from
// stubs/server/data/*.json, and answers from that state. Route groups live in <Group>Routes.java.
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class StubServer implements HttpHandler {
	/** A route: returns a JSONObject (sent as JSON) or a byte[] (sent as a PNG image). */
	public interface Handler {
		Object handle(Call c) throws Exception;
	}

	/** One request to ipapi/<name>/<args...>: query and form fields in params, saved uploads in files. */
	public class Call {
		public String name;
		public String[] args;
		public Map<String, String> params = new HashMap<String, String>();
		public Map<String, String> files = new HashMap<String, String>(); // part name -> "upload/<name>"

		public String arg(int i) { return i < args.length ? args[i] : ""; }
		public int argInt(int i) { try { return Integer.parseInt(arg(i)); } catch (NumberFormatException e) { return 0; } }
		public String param(String key) { String v = params.get(key); return v == null ? "" : v; }
		/** The user of "sid=sid-<sid>", or null. */
		public JSONObject user() {
			String sid = param("sid");
			return sid.startsWith("sid-") && sid.length() > 4 ? find("users", "sid", sid.substring(4)) : null;
		}
	}

	public static final String NO_LOGIN = "请先登录";
	public static final String[] USER_FIELDS = { "sid", "alias", "path", "path_thumb", "info_audit", "real_name", "sex",
			"school", "student_id", "extra_see", "user_sign", "user_resume", "is_verify_code", "verify_code_flush" };
	private static StubServer running;

	private HttpServer http;
	private final File dataDir;
	private final Map<String, JSONArray> tables = new HashMap<String, JSONArray>();
	private final Map<String, Handler> routes = new HashMap<String, Handler>();
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	/** user id -> code drawn in the last verify_code image */
	public final Map<String, String> verifyCodes = new HashMap<String, String>();
	private final Random random = new Random();
	private int uploadCount;

	public static StubServer start(int port) { return start(port, "stubs/server/data"); }

	/** Starts the server in this JVM, or returns the running one. */
	public static synchronized StubServer start(int port, String dataDir) {
		if (running == null) {
			System.setProperty("java.awt.headless", "true");
			StubServer s = new StubServer(new File(dataDir));
			try {
				s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			s.http.createContext("/", s);
			s.http.start();
			running = s;
		}
		return running;
	}

	public static synchronized void stop() {
		if (running != null) running.http.stop(0);
		running = null;
	}

	public static void main(String[] args) {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8086, args.length > 1 ? args[1] : "stubs/server/data");
		System.out.println("stub server on http://127.0.0.1:" + (args.length > 0 ? args[0] : "8086") + "/");
	}

	private StubServer(File dataDir) {
		this.dataDir = dataDir;
		installCore();
		AccountRoutes.install(this);
		JobsRoutes.install(this);
		PracticeRoutes.install(this);
		SkillsRoutes.install(this);
		ProfileRoutes.install(this);
		reset();
	}

	/** Reloads the seed data and forgets sessions' state, uploads and codes. */
	public synchronized void reset() {
		tables.clear();
		uploads.clear();
		smsCodes.clear();
		verifyCodes.clear();
		try {
			File[] files = dataDir.listFiles();
			Arrays.sort(files);
			for (File f : files) {
				if (!f.getName().endsWith(".json")) continue;
				JSONObject seed = new JSONObject(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
				for (Iterator<String> it = seed.keys(); it.hasNext();) {
					String name = it.next();
					JSONArray rows = seed.getJSONArray(name);
					for (int i = 0; i < rows.length(); i++) table(name).put(rows.getJSONObject(i));
				}
			}
			for (JSONObject u : where("users", null, null))
				if (u.optString("path").startsWith("upload/")) uploads.put(u.getString("path").substring(7), png(""));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public synchronized void route(String name, Handler h) { routes.put(name, h); }

	// ---- tables

	public synchronized JSONArray table(String name) {
		JSONArray t = tables.get(name);
		if (t == null) tables.put(name, t = new JSONArray());
		return t;
	}

	/** Rows whose key equals value (compared as text); key null = all rows. */
	public synchronized List<JSONObject> where(String table, String key, Object value) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONArray t = table(table);
		for (int i = 0; i < t.length(); i++) {
			JSONObject r = t.optJSONObject(i);
			if (key == null || String.valueOf(value).equals(r.optString(key))) rows.add(r);
		}
		return rows;
	}

	public JSONObject find(String table, String key, Object value) {
		List<JSONObject> rows = where(table, key, value);
		return rows.isEmpty() ? null : rows.get(0);
	}

	public JSONObject find(String table, int id) { return find(table, "id", id); }

	/** Adds the row with the next free int "id". */
	public synchronized JSONObject add(String table, JSONObject row) throws JSONException {
		int max = 0;
		for (JSONObject r : where(table, null, null)) max = Math.max(max, r.optInt("id"));
		row.put("id", max + 1);
		table(table).put(row);
		return row;
	}

	public synchronized boolean remove(String table, int id) {
		JSONArray t = table(table);
		for (int i = 0; i < t.length(); i++) {
			if (t.optJSONObject(i).optInt("id") == id) {
				t.remove(i);
				return true;
			}
		}
		return false;
	}

	// ---- replies

	/** {"success":true,"data":{"item_list":[page of rows],"is_next_page":0|1}}; pageSize 0 = all rows. */
	public static JSONObject list(List<JSONObject> rows, int pageSize, int page) throws JSONException {
		int from = pageSize > 0 ? Math.max(0, (page - 1) * pageSize) : 0;
		int to = pageSize > 0 ? Math.min(rows.size(), from + pageSize) : rows.size();
		JSONArray items = new JSONArray();
		for (int i = from; i < to; i++) items.put(rows.get(i));
		return new JSONObject().put("success", true)
				.put("data", new JSONObject().put("item_list", items).put("is_next_page", to < rows.size() ? 1 : 0));
	}

	public static JSONObject list(List<JSONObject> rows) throws JSONException { return list(rows, 0, 1); }

	public static JSONObject fail(String field, String message) throws JSONException {
		return new JSONObject().put("success", false).put("field", field).put("message", message);
	}

	public static JSONObject res(String res, String msg) throws JSONException {
		return new JSONObject().put("res", res).put("msg", msg);
	}

	/** The user fields the app stores at login, all as text, with "user_id". */
	public static JSONObject userData(JSONObject u) throws JSONException {
		JSONObject data = new JSONObject().put("user_id", u.optString("id"));
		for (String key : USER_FIELDS) data.put(key, u.optString(key));
		return data;
	}

	// ---- SMS codes, sessions, uploads, images

	public synchronized String sendSms(String phone) {
		String code = String.valueOf(100000 + random.nextInt(900000));
		smsCodes.put(phone, code);
		return code;
	}

	public synchronized String lastSmsCode(String phone) { return smsCodes.get(phone); }

	public String newSid() { return Long.toHexString(random.nextLong() & Long.MAX_VALUE); }

	/** Keeps the bytes; GET on the returned "upload/<name>" serves them. */
	public synchronized String saveUpload(String fileName, byte[] data) {
		int dot = fileName.lastIndexOf('.');
		String name = "f" + (++uploadCount) + (dot >= 0 ? fileName.substring(dot) : "");
		uploads.put(name, data);
		return "upload/" + name;
	}

	public static byte[] png(String text) throws IOException {
		BufferedImage img = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(230, 240, 250));
		g.fillRect(0, 0, 80, 30);
		g.setColor(Color.BLACK);
		try {
			g.drawString(text, 14, 20);
		} catch (Throwable e) {
			// no fonts on this machine: a plain image
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	// ---- HTTP

	public void handle(HttpExchange ex) throws IOException {
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] out;
		try {
			synchronized (this) {
				String[] seg = ex.getRequestURI().getRawPath().substring(1).split("/", -1);
				for (int i = 0; i < seg.length; i++) seg[i] = URLDecoder.decode(seg[i].replace("+", "%2B"), "UTF-8");
				Object reply = null;
				if (seg[0].equals("upload") && seg.length == 2) {
					reply = uploads.get(seg[1]);
				} else if (seg[0].equals("ipapi") && seg.length > 1 && routes.containsKey(seg[1])) {
					Call c = new Call();
					c.name = seg[1];
					c.args = Arrays.copyOfRange(seg, 2, seg.length);
					parseForm(ex.getRequestURI().getRawQuery(), c.params);
					byte[] body = readAll(ex.getRequestBody());
					String ct = ex.getRequestHeaders().getFirst("Content-Type");
					if (ct != null && ct.startsWith("multipart/")) parseMultipart(body, ct, c);
					else parseForm(new String(body, "UTF-8"), c.params);
					reply = routes.get(c.name).handle(c);
				}
				if (reply == null) {
					status = 404;
					reply = fail("path", "not found");
				}
				if (reply instanceof byte[]) type = "image/png";
				out = reply instanceof byte[] ? (byte[]) reply : reply.toString().getBytes("UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			out = ("{\"success\":false,\"field\":\"server\",\"message\":\"" + e + "\"}").getBytes("UTF-8");
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("Connection", "close"); // no pooled connections outlive a restart
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		if (out.length > 0) ex.getResponseBody().write(out);
		ex.close();
	}

	private static void parseForm(String text, Map<String, String> into) throws IOException {
		if (text == null || text.isEmpty()) return;
		for (String pair : text.split("&")) {
			int i = pair.indexOf('=');
			if (i < 0) into.put(URLDecoder.decode(pair, "UTF-8"), "");
			else into.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
	}

	private void parseMultipart(byte[] body, String contentType, Call c) throws IOException {
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
		for (String part : new String(body, "ISO-8859-1").split(Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) continue;
			String headers = part.substring(0, head);
			byte[] content = part.substring(head + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0)).getBytes("ISO-8859-1");
			String name = attr(headers, "name"), fileName = attr(headers, "filename");
			if (fileName == null) c.params.put(name, new String(content, "UTF-8"));
			else c.files.put(name, saveUpload(fileName, content));
		}
	}

	private static String attr(String headers, String key) {
		Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
		return out.toByteArray();
	}

	// ---- core routes: login, own info, attachments, avatar, verify code

	private void installCore() {
		route("login", new Handler() {
			public Object handle(Call c) throws Exception {
				JSONObject u = find("users", "username", c.param("username"));
				if (u == null) u = find("users", "phone", c.param("username"));
				if (u == null) return res("0", "用户不存在");
				if (!u.optString("password").equals(c.param("password"))) return res("0", "密码错误");
				if (u.optString("sid").equals("")) u.put("sid", newSid());
				return res("1", "登录成功").put("data", userData(u));
			}
		});
		route("change_password", new Handler() {
			public Object handle(Call c) throws Exception {
				JSONObject u = c.user();
				if (u == null) return res("0", NO_LOGIN);
				if (!u.optString("password").equals(c.param("old_password"))) return res("0", "原密码错误");
				u.put("password", c.param("new_password"));
				return res("1", "密码修改成功");
			}
		});
		route("change_sign", new Handler() {
			public Object handle(Call c) throws Exception {
				JSONObject u = c.user();
				if (u == null) return res("0", NO_LOGIN);
				u.put("user_sign", c.param("user_sign")).put("user_resume", c.param("user_resume"));
				return res("1", "修改成功");
			}
		});
		route("submit_user_info", new Handler() {
			public Object handle(Call c) throws Exception {
				JSONObject u = c.user();
				if (u == null) return res("0", NO_LOGIN);
				if (u.optString("is_verify_code").equals("1") && !c.param("verify_code").equalsIgnoreCase(String.valueOf(verifyCodes.get(u.optString("id")))))
					return res("2", "验证码错误");
				for (String key : new String[] { "real_name", "school", "student_id", "extra_see", "sex" }) u.put(key, c.param(key));
				u.put("info_audit", "0");
				return res("1", "提交成功，等待审核");
			}
		});
		route("get_attach_list", new Handler() {
			public Object handle(Call c) throws Exception {
				JSONObject u = c.user();
				if (u == null) return res("0", NO_LOGIN);
				List<JSONObject> rows = where("attachments", "user_id", u.optString("id"));
				if (rows.isEmpty()) return res("0", "暂无简历附件");
				JSONObject byIndex = new JSONObject();
				for (int i = 0; i < rows.size(); i++) byIndex.put(String.valueOf(i), rows.get(i));
				return res("1", "加载成功").put("wbfjrow", byIndex);
			}
		});
		route("delete_attach", new Handler() {
			public Object handle(Call c) throws Exception {
				JSONObject u = c.user();
				if (u == null) return res("0", NO_LOGIN);
				for (JSONObject a : where("attachments", "fjUri", c.param("fj_uri"))) {
					if (a.optString("user_id").equals(u.optString("id"))) {
						remove("attachments", a.optInt("id"));
						return res("1", "简历附件已删除");
					}
				}
				return res("0", "附件不存在");
			}
		});
		route("upload_user_image", new Handler() {
			public Object handle(Call c) throws Exception {
				JSONObject u = c.user();
				if (u == null) return res("0", NO_LOGIN);
				String path = c.files.get("file");
				if (path == null) return res("0", "没有收到图片");
				u.put("path", path).put("path_thumb", path);
				return res("1", "头像上传成功").put("path", path).put("path_thumb", path);
			}
		});
		// ipapi/verify_code/<user id>/<alias>/<anything>: a new code each time
		route("verify_code", new Handler() {
			public Object handle(Call c) throws Exception {
				String code = Integer.toString(1000 + random.nextInt(9000));
				verifyCodes.put(c.arg(0), code);
				return png(code);
			}
		});
	}
}
