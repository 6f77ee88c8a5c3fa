// Stand-in for the app's data server (zipped programme database + key.plist with dbversion) and push server (addPush.php),
// served from 127.0.0.1 by the JDK's HttpServer. Runs inside Robolectric tests, where Android's SQLite works.
package com.ralleZa.stub;

import android.database.sqlite.SQLiteDatabase;

import com.dd.plist.NSDictionary;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StubServer {
	static final String[][] CHANNELS = { { "31", "東森電影" }, { "32", "緯來電影" }, { "33", "衛視電影" } };
	// name, type, cast, story, duration (minutes)
	static final String[][] PROGRAMMES = {
		{ "雷霆救援", "動作", "林志強、王美玲", "退役特警為救回被綁架的女兒孤身闖入敵營。", "110" },
		{ "午夜列車", "驚悚", "陳大文、李小晴", "夜車上的乘客接連失蹤，列車長必須在天亮前找出真相。", "95" },
		{ "星際迷航者", "科幻", "張子豪、周雅婷", "太空船船員在未知星系中尋找回家的航道。", "125" },
		{ "愛在台北", "愛情", "黃志明、吳佳穎", "兩個陌生人在台北街頭一再巧遇，慢慢走進彼此的生活。", "100" },
		{ "功夫小子", "喜劇", "劉德成、許文華", "笨手笨腳的少年誤打誤撞拜師學藝，鬧出連串笑話。", "90" },
		{ "深海奇航", "冒險", "鄭浩然、蔡依玲", "一群少年駕駛舊潛艇，探尋傳說中的海底古城。", "130" },
	};
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d{1,18})-\\s*");

	public volatile byte[] zip;
	public final String dbversion;
	public volatile boolean acceptRanges = true;
	public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
	public final Map<String, String> tokens = Collections.synchronizedMap(new LinkedHashMap<>());

	private final String dbPath;
	private final String keyPath;
	private final HttpServer server;
	private final ExecutorService executor;

	private StubServer(String dbUrl, String keyUrl, String dbName, File workDir) throws Exception {
		dbversion = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
		zip = zipOf(buildDatabase(new File(workDir, dbName)), dbName);
		URL db = new URL(dbUrl);
		dbPath = db.getPath();
		keyPath = new URL(keyUrl).getPath();
		int port = db.getPort() < 0 ? db.getDefaultPort() : db.getPort();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		executor = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "StubServer"); t.setDaemon(true); return t; });
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
	}

	public static StubServer start(String dbUrl, String keyUrl, String dbName, File workDir) throws Exception {
		return new StubServer(dbUrl, keyUrl, dbName, workDir);
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** Five days from today 00:00 local, back-to-back programmes on each channel. */
	private static File buildDatabase(File file) {
		file.getParentFile().mkdirs();
		for (String suffix : new String[] { "", "-journal", "-wal", "-shm" }) new File(file.getPath() + suffix).delete();
		SimpleDateFormat day = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
		SimpleDateFormat full = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US);
		SimpleDateFormat hm = new SimpleDateFormat("HH:mm", Locale.US);
		SimpleDateFormat key = new SimpleDateFormat("yyyyMMddHHmm", Locale.US);
		Calendar start = Calendar.getInstance();
		start.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		start.set(Calendar.MILLISECOND, 0);
		Calendar end = (Calendar) start.clone();
		end.add(Calendar.DAY_OF_MONTH, 5);
		int n = PROGRAMMES.length;
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		try {
			db.disableWriteAheadLogging();
			db.execSQL("CREATE TABLE sheet (epg_no TEXT, ch_name TEXT, ch_id TEXT, mdate TEXT, stime TEXT, etime TEXT,"
					+ " lstime TEXT, letime TEXT, duration INTEGER)");
			db.execSQL("CREATE TABLE pg (epg_no TEXT, epg_name TEXT, epg_type2 TEXT, epg_ppl TEXT, epg_story TEXT)");
			db.beginTransaction();
			for (int c = 0; c < CHANNELS.length; c++) {
				Calendar t = (Calendar) start.clone();
				for (int k = 0; t.before(end); k++) {
					// channel 31 in list order, 32 reversed, 33 rotated by three
					int idx = c == 0 ? k % n : c == 1 ? (n - 1 - k % n) : (k + 3) % n;
					String[] p = PROGRAMMES[idx];
					int minutes = Integer.parseInt(p[4]);
					Calendar e = (Calendar) t.clone();
					e.add(Calendar.MINUTE, minutes);
					String epgNo = CHANNELS[c][0] + key.format(t.getTime());
					db.execSQL("INSERT INTO sheet VALUES (?,?,?,?,?,?,?,?,?)", new Object[] { epgNo, CHANNELS[c][1],
							CHANNELS[c][0], day.format(t.getTime()), hm.format(t.getTime()), hm.format(e.getTime()),
							full.format(t.getTime()), full.format(e.getTime()), minutes });
					db.execSQL("INSERT INTO pg VALUES (?,?,?,?,?)", new Object[] { epgNo, p[0], p[1], p[2], p[3] });
					t = e;
				}
			}
			db.setTransactionSuccessful();
		} finally {
			if (db.inTransaction()) db.endTransaction();
			db.close();
		}
		return file;
	}

	private static byte[] zipOf(File file, String entryName) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zos = new ZipOutputStream(bytes)) {
			zos.putNextEntry(new ZipEntry(entryName));
			zos.write(Files.readAllBytes(file.toPath()));
		}
		return bytes.toByteArray();
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String method = ex.getRequestMethod();
			String path = ex.getRequestURI().getPath();
			String range = ex.getRequestHeaders().getFirst("Range");
			requests.add(method + " " + ex.getRequestURI() + (range != null ? " range=" + range : ""));
			boolean get = "GET".equals(method);
			if (get && dbPath.equals(path)) {
				serveZip(ex, range);
			} else if (get && keyPath.equals(path)) {
				NSDictionary d = new NSDictionary();
				d.put("dbversion", dbversion);
				send(ex, 200, "text/xml; charset=UTF-8", d.toXMLPropertyList().getBytes(StandardCharsets.UTF_8));
			} else if (get && path != null && path.endsWith("/addPush.php")) {
				Map<String, String> q = query(ex.getRequestURI().getRawQuery());
				if (q.get("token") != null) tokens.put(q.get("token"), q.getOrDefault("type", ""));
				send(ex, 200, "text/plain; charset=UTF-8", "OK".getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 404, "text/plain; charset=UTF-8", "Not Found".getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			ex.close();
		}
	}

	private void serveZip(HttpExchange ex, String range) throws IOException {
		byte[] body = zip;
		Matcher m = range == null ? null : RANGE.matcher(range);
		if (!acceptRanges || m == null || !m.matches()) {
			send(ex, 200, "application/zip", body);
			return;
		}
		long from = Long.parseLong(m.group(1));
		if (from >= body.length) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
			ex.sendResponseHeaders(416, -1);
			return;
		}
		ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
		byte[] rest = new byte[body.length - (int) from];
		System.arraycopy(body, (int) from, rest, 0, rest.length);
		send(ex, 206, "application/zip", rest);
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new LinkedHashMap<>();
		if (raw == null) return q;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) continue;
			String[] kv = pair.split("=", 2);
			q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return q;
	}
}
