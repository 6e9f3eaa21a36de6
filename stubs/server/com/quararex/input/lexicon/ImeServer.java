// Stand-in for the IME's HTTP servers: update check, hot words, word sync, feedback, login, device login, stats and file downloads.
package com.quararex.input.lexicon;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One HTTP server for every address the app names (the host part is replaced by AppUtil.serverUrl, the
 * paths tell the services apart). Requests and replies are encoded with the app's own NetworkHelper,
 * Base64 and PayloadCipher. Files handed out are kept by their MD5 and served under /files/.
 */
public final class ImeServer implements HttpHandler {
	/** The version offered by the update check, and whether the app may fetch it on its own over Wi-Fi. */
	public volatile String version = "1.1";
	public volatile int wlanFlag = 1;
	/** Feedback received: the device-info JSON with fbtitle and fbcontent. */
	public final List<JSONObject> feedback = Collections.synchronizedList(new ArrayList<JSONObject>());
	/** Stats accepted: {"API":..., "Param":...}. */
	public final List<JSONObject> stats = Collections.synchronizedList(new ArrayList<JSONObject>());
	/** Accounts logged in: sndaId to account. */
	public final Map<String, String> logins = Collections.synchronizedMap(new HashMap<String, String>());
	/** The last state posted to devicelogin.php for each scanned code. */
	public final Map<String, String> deviceStates = Collections.synchronizedMap(new HashMap<String, String>());

	private final Map<String, byte[]> files = Collections.synchronizedMap(new HashMap<String, byte[]>());
	private final Map<String, Map<String, Integer>> words = new HashMap<String, Map<String, Integer>>();
	private List<String> hotwords = Arrays.asList("wei bo\t微博", "er wei ma\t二维码", "yun duan\t云端");
	private long hotwordStamp = System.currentTimeMillis();
	private String hotwordTime = format(hotwordStamp);
	private HttpServer server;

	/** Starts listening on 127.0.0.1 at port (0: a free one). */
	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "ime-server");
			t.setDaemon(true);
			return t;
		}));
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Replaces the hot-word list (lines "syllables TAB word"); it gets a new update time. */
	public synchronized void setHotwords(String... lines) {
		hotwords = Arrays.asList(lines);
		hotwordStamp = Math.max(System.currentTimeMillis(), hotwordStamp + 1000);
		hotwordTime = format(hotwordStamp);
	}

	/** The words held for an account, one line each, or null. */
	public synchronized String words(String account) {
		Map<String, Integer> held = words.get(account);
		return held == null ? null : wordText(held);
	}

	/** Holds words for an account, as if another device had synchronised them (lines "syllables TAB word"). */
	public synchronized void putWords(String account, String... lines) {
		Map<String, Integer> held = words.computeIfAbsent(account, k -> new LinkedHashMap<String, Integer>());
		for (String line : lines) {
			held.putIfAbsent(line, 0);
		}
	}

	/** What the server has received: stats by API, feedback, logins, the words held for each account, device states. */
	public synchronized String summary() {
		Map<String, Integer> apis = new LinkedHashMap<String, Integer>();
		synchronized (stats) {
			for (JSONObject s : stats) {
				apis.merge(s.optString("API"), 1, Integer::sum);
			}
		}
		List<String> notes = new ArrayList<String>();
		synchronized (feedback) {
			for (JSONObject f : feedback) {
				notes.add(f.optString("fbtitle") + ": " + f.optString("fbcontent"));
			}
		}
		Map<String, Integer> held = new LinkedHashMap<String, Integer>();
		for (Map.Entry<String, Map<String, Integer>> e : words.entrySet()) {
			held.put(e.getKey(), e.getValue().size());
		}
		return "stats " + apis + ", feedback " + notes + ", logins " + logins + ", words " + held + ", device states " + deviceStates;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/files/")) {
				download(ex, path.substring(7));
				return;
			}
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			String reply;
			if (path.equals("/api/update") || path.equals("/inputapi/update")) {
				reply = update(deviceInfo(form(body, type)));
			} else if (path.equals("/api/hotword")) {
				reply = hotword(deviceInfo(form(body, type)));
			} else if (path.equals("/api/syncword")) {
				reply = syncword(multipart(body, type));
			} else if (path.equals("/inputapi/feedback")) {
				reply = feedback(deviceInfo(form(body, type)));
			} else if (path.equals("/inputapi/login")) {
				reply = login(form(body, type));
			} else if (path.equals("/devicelogin.php")) {
				reply = deviceLogin(form(body, type));
			} else if (path.startsWith("/stat/")) {
				reply = stat(path.substring(6), form(body, type));
			} else {
				send(ex, 404, "no such service".getBytes());
				return;
			}
			send(ex, 200, reply.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			send(ex, 400, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	/** Offers the held version when the app's (sv) is older; the package is a small zip naming it. */
	private String update(JSONObject info) throws Exception {
		String current = info.optString("sv", "");
		String offered = version;
		JSONObject seg = new JSONObject().put("version", offered);
		if (compareVersions(current, offered) < 0) {
			ByteArrayOutputStream zip = new ByteArrayOutputStream();
			ZipOutputStream out = new ZipOutputStream(zip);
			ZipEntry entry = new ZipEntry("version.txt");
			entry.setTime(315532800000L); // fixed, so that one version is always the same file
			out.putNextEntry(entry);
			out.write(("SndaInput " + offered + "\n").getBytes(StandardCharsets.UTF_8));
			out.close();
			String md5 = keep(zip.toByteArray());
			seg.put("wlan_is", wlanFlag).put("url", url(md5)).put("md5sum", md5)
					.put("message", "Version " + offered + " is available (installed: " + current + ").");
		} else {
			seg.put("message", "Version " + current + " is the latest.");
		}
		return envelope(new JSONObject().put("update", seg));
	}

	/** Hands out the hot-word file unless the app already has this list (updatetime_hotword). */
	private synchronized String hotword(JSONObject info) throws Exception {
		JSONObject seg = new JSONObject().put("time", hotwordTime);
		if (hotwordTime.equals(info.optString("updatetime_hotword", null))) {
			seg.put("message", "The hot words of " + hotwordTime + " are installed.");
		} else {
			StringBuilder text = new StringBuilder();
			StringBuilder names = new StringBuilder();
			for (String line : hotwords) {
				text.append(line).append('\n');
				String[] f = line.split("\t");
				names.append(names.length() == 0 ? "" : ", ").append(f.length > 1 ? f[1] : f[0]);
			}
			String md5 = keep(text.toString().getBytes(StandardCharsets.UTF_8));
			seg.put("url", url(md5)).put("md5sum", md5).put("message", names.toString());
		}
		return envelope(new JSONObject().put("hotword", seg));
	}

	/** Merges the uploaded user words into the account's (numaccount) and hands the merged file back. */
	private synchronized String syncword(Map<String, byte[]> parts) throws Exception {
		JSONObject info = deviceInfo(new String(parts.get("c"), StandardCharsets.ISO_8859_1));
		String account = info.optString("numaccount", null);
		byte[] file = parts.get("file");
		JSONObject body = new JSONObject();
		if (account != null && file != null && md5(file).equalsIgnoreCase(info.optString("filemd5", ""))) {
			Map<String, Integer> held = words.get(account);
			if (held == null) {
				held = new LinkedHashMap<String, Integer>();
				words.put(account, held);
			}
			int before = held.size();
			for (String line : new String(file, StandardCharsets.UTF_8).split("\n")) {
				line = line.replace("\r", "");
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				int tab = line.lastIndexOf('\t');
				int count = 0;
				if (tab > 0 && line.substring(tab + 1).matches("\\d{1,9}")) {
					count = Integer.parseInt(line.substring(tab + 1));
					line = line.substring(0, tab);
				}
				Integer had = held.get(line);
				held.put(line, had == null ? count : Math.max(had, count));
			}
			if (!held.isEmpty()) {
				String md5 = keep(wordText(held).getBytes(StandardCharsets.UTF_8));
				body.put("syncword", new JSONObject().put("url", url(md5)).put("md5sum", md5).put("time", format(System.currentTimeMillis()))
						.put("message", held.size() + " words, " + (held.size() - before) + " new"));
			}
		}
		return envelope(body);
	}

	private String feedback(JSONObject info) throws Exception {
		String content = info.optString("fbcontent", "").trim();
		JSONObject seg = new JSONObject();
		if (content.length() == 0) {
			seg.put("flag", 0).put("message", "The feedback is empty.");
		} else {
			feedback.add(info);
			seg.put("flag", 1).put("message", "Thank you, feedback " + feedback.size() + " received.");
		}
		return envelope(new JSONObject().put("feedback", seg));
	}

	/**
	 * c is the plain device-info JSON with "session": "account:id" as the sign-in stand-in makes it; l, if sent,
	 * is c's length.
	 */
	private String login(Map<String, String> form) throws Exception {
		JSONObject req = new JSONObject(form.get("c"));
		if (form.get("l") != null && Integer.parseInt(form.get("l")) != form.get("c").length()) {
			throw new IllegalArgumentException("l does not match c");
		}
		String session = req.optString("session", "");
		int colon = session.lastIndexOf(':');
		JSONObject reply = new JSONObject();
		if (colon > 0 && session.substring(colon + 1).matches("\\d+")) {
			String account = session.substring(0, colon);
			String id = session.substring(colon + 1);
			logins.put(id, account);
			reply.put("resultCode", 0).put("inputAccount", account).put("sndaId", id);
		} else {
			reply.put("resultCode", -10256307);
		}
		return reply.toString();
	}

	/** Records the state of a scanned code; state 6 (connect) is answered with the MQTT topic as key. */
	private String deviceLogin(Map<String, String> form) throws Exception {
		JSONObject req = new JSONObject(new String(PayloadCipher.crypt(NetworkHelper.hexToBytes(form.get("c")))));
		String uuid = req.optString("uuid", "");
		String state = req.optString("state", "");
		JSONObject seg = new JSONObject();
		if (uuid.length() == 0) {
			seg.put("key", 1).put("message", "No code was scanned.");
		} else if (!state.matches("[1-6]")) {
			seg.put("key", 2).put("message", "Unknown state " + state + ".");
		} else {
			deviceStates.put(uuid, state);
			seg.put("key", 0).put("message", state.equals("6") ? topic(uuid) : "state " + state);
		}
		return envelope(new JSONObject().put("devicelogin", seg));
	}

	/** The MQTT topic a device that scanned qrText subscribes to (ConnectTask). */
	static String topic(String qrText) {
		return NetworkHelper.md5(qrText).substring(0, 6).toLowerCase();
	}

	/** Accepts a record whose API matches the address and whose hashcode, where given, is right. */
	private String stat(String page, Map<String, String> form) throws Exception {
		String[][] apis = { { "mobile.php", "Service.OnStart" }, { "event.php", "Service.CustomEvent" },
				{ "error.php", "Service.ErrorReport" }, { "package.php", "Service.SendPackage" } };
		String api = form.get("API");
		JSONObject param = new JSONObject(form.get("Param"));
		boolean ok = false;
		for (String[] a : apis) {
			ok |= a[0].equals(page) && a[1].equals(api);
		}
		ok &= signed(param);
		JSONArray starts = param.optJSONArray("Onstarts");
		for (int i = 0; starts != null && i < starts.length(); i++) {
			ok &= signed(starts.getJSONObject(i));
		}
		if (ok) {
			stats.add(new JSONObject().put("API", api).put("Param", param));
		}
		return new JSONObject().put("rsp", ok ? 1 : 0).toString();
	}

	private static boolean signed(JSONObject p) throws Exception {
		if (!p.has("hashcode")) {
			return true;
		}
		StringBuilder sb = new StringBuilder();
		if (p.has("application_key")) {
			sb.append("application_key=").append(p.getString("application_key"));
		}
		String[] keys = { "time", "mac", "device_id" };
		for (String k : keys) {
			if (p.has(k)) {
				sb.append('&').append(k).append('=').append(p.getString(k));
			}
		}
		return md5(sb.toString().getBytes()).equalsIgnoreCase(p.getString("hashcode"));
	}

	/** Serves a kept file with Content-Length, honouring "Range: bytes=a-b" (b may lie past the end). */
	private void download(HttpExchange ex, String name) throws IOException {
		byte[] data = files.get(name);
		if (data == null) {
			send(ex, 404, "no such file".getBytes());
			return;
		}
		int from = 0;
		int to = data.length - 1;
		int code = 200;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.matches("bytes=\\d*-\\d*")) {
			String[] r = range.substring(6).split("-", -1);
			from = r[0].length() == 0 ? 0 : (int) Math.min(Long.parseLong(r[0]), Integer.MAX_VALUE);
			if (r[1].length() > 0) {
				to = (int) Math.min(Long.parseLong(r[1]), to);
			}
			if (from > to) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
				send(ex, 416, new byte[0]);
				return;
			}
			code = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
		}
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
		send(ex, code, Arrays.copyOfRange(data, from, to + 1));
	}

	/** Device-info JSON from form field c: hex AES (NetworkHelper) over Base64; l, if sent, is c's length. */
	private static JSONObject deviceInfo(Map<String, String> form) throws Exception {
		String c = form.get("c");
		if (form.get("l") != null && Integer.parseInt(form.get("l")) != c.length()) {
			throw new IllegalArgumentException("l does not match c");
		}
		return deviceInfo(c);
	}

	private static JSONObject deviceInfo(String c) throws Exception {
		return new JSONObject(new String(Base64.decode(NetworkHelper.decryptAes(c))));
	}

	/** The reply envelope the app decodes in ServerProtocol and ConnectTask. */
	private static String envelope(JSONObject body) throws JSONException {
		return new JSONObject().put("s", NetworkHelper.toHexString(PayloadCipher.crypt(body.toString().getBytes())))
				.toString();
	}

	private String keep(byte[] data) throws Exception {
		String md5 = md5(data);
		files.put(md5, data);
		return md5;
	}

	/** The address of a kept file under the name the app's code uses for the server. */
	private static String url(String md5) {
		return "http://ime-server.example/files/" + md5;
	}

	private static String wordText(Map<String, Integer> held) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Integer> e : held.entrySet()) {
			sb.append(e.getKey()).append(e.getValue() > 0 ? "\t" + e.getValue() : "").append('\n');
		}
		return sb.toString();
	}

	static int compareVersions(String a, String b) {
		String[] x = a.split("\\D+");
		String[] y = b.split("\\D+");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long p = i < x.length && x[i].length() > 0 ? Long.parseLong(x[i]) : 0;
			long q = i < y.length && y[i].length() > 0 ? Long.parseLong(y[i]) : 0;
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return 0;
	}

	static String md5(byte[] data) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
			sb.append(String.format("%02X", b & 0xff));
		}
		return sb.toString();
	}

	private static String format(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

	private static Map<String, String> form(byte[] body, String type) throws Exception {
		String charset = type.contains("charset=") ? type.replaceFirst(".*charset=([^;\\s]+).*", "$1") : "ISO-8859-1";
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(body, StandardCharsets.ISO_8859_1).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), charset), URLDecoder.decode(pair.substring(eq + 1), charset));
			}
		}
		return form;
	}

	/** The parts of a multipart/form-data body by name. */
	private static Map<String, byte[]> multipart(byte[] body, String type) {
		String delimiter = "--" + type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
		String text = new String(body, StandardCharsets.ISO_8859_1);
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		int at = text.indexOf(delimiter);
		while (at >= 0 && !text.startsWith("--", at + delimiter.length())) {
			int head = text.indexOf("\r\n", at) + 2;
			int start = text.indexOf("\r\n\r\n", head) + 4;
			int next = text.indexOf("\r\n" + delimiter, start);
			if (start < 4 || next < 0) {
				break;
			}
			String name = text.substring(head, start).replaceFirst("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
			parts.put(name, text.substring(start, next).getBytes(StandardCharsets.ISO_8859_1));
			at = next + 2;
		}
		return parts;
	}

	private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
