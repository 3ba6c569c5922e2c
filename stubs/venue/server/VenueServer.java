// Stand-in for the venue backend the app posts to (venue-api.example, api.example, api.venue.example,
// consume-api.example, booking.example): HTTP on 127.0.0.1:80, HTTPS on 127.0.0.1:443 (stubs/venue-server.p12).
// Every reply is computed from stubs/venue/server/seed.json and the request; changes are kept while it runs.
// Parameters: the app's util/JsonUtil; replies: its entity classes' fields. Start: see README.md.
package venue.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class VenueServer {
	static class Seed { Venue Venue; List<Area> Areas; Area Coupons; List<Order> Orders; Msgs Messages; Ver Version; }
	static class Venue { String VenueID, VenueName, UserName, Password; }
	static class Area {
		long AreaID; String Name, OpenTime, CloseTime; int AreaType, Generate;
		List<Field> Fields = new ArrayList<>(); List<Double> Prices; List<Slot> Booked, Closed; List<Item> Items;
		int open() { return LocalTime.parse(OpenTime).getHour(); }
		int close() { return LocalTime.parse(CloseTime).getHour(); }
		Double price(int h) { return h < open() || h >= close() ? null : Prices.get(h - open()); }
	}
	static class Field { long FieldID; String Name; }
	static class Slot { int Day, Hour; long FieldID; }
	static class Item { long ID; String Name; double Price; int TotalNum, ShelveDay; transient Area area; transient int type; }
	static class Order {
		String OrderID, OrderNo, CustomCode, NickName, PhoneNum, At, ConsumedAt;
		long GoodsID, FieldID; int Day, UseDay, Number; Integer TicketDay, ConsumedDay; List<Integer> Hours;
		transient Item item; transient LocalDateTime at, used; transient LocalDate ticket, use;
	}
	static class Msgs { int Count; String Title, Content; }
	static class Ver { String LastestVersion, Apk; }
	static class Fail extends RuntimeException { Fail(String m) { super(m); } }

	static final Gson GSON = new Gson();
	static final DateTimeFormatter MIN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"),
			SEC = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final Path DIR = Paths.get(System.getProperty("venue.stubs", "stubs"));
	static boolean started;
	static Seed seed;
	static final Map<Long, Item> items = new LinkedHashMap<>();
	static final Set<String> booked = new HashSet<>(), closed = new HashSet<>();
	static final List<Map<String, Object>> messages = new ArrayList<>();
	static final List<String[]> feedback = new ArrayList<>();
	static byte[] apk, png;

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("venue server on 127.0.0.1:80 and :443");
		new CountDownLatch(1).await();
	}

	/** Starts the server once per JVM; does nothing when port 80 already answers (another class loader's server). */
	public static synchronized void ensureStarted() {
		if (started) return;
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress("127.0.0.1", 80), 500);
			started = true;
			return;
		} catch (IOException free) {
		}
		FutureTask<Void> task = new FutureTask<>(() -> { start(); return null; });
		Thread t = new Thread(task, "venue-server-start");
		t.setDaemon(true); // the servers' dispatcher threads inherit it and do not keep the JVM alive
		t.start();
		try {
			task.get();
		} catch (Exception e) {
			throw new IllegalStateException("venue server did not start", e);
		}
	}

	static void start() throws Exception {
		load();
		char[] pw = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(DIR.resolve("venue-server.p12"))) { ks.load(in, pw); }
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pw);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "venue-server");
			t.setDaemon(true);
			return t;
		});
		for (HttpServer s : new HttpServer[] { http, https }) {
			s.createContext("/", VenueServer::handle);
			s.setExecutor(pool);
			s.start();
		}
		started = true;
	}

	static void load() throws IOException {
		seed = GSON.fromJson(Files.readString(DIR.resolve("venue/server/seed.json")), Seed.class);
		LocalDate today = LocalDate.now();
		Area c = seed.Coupons;
		c.AreaType = 3;
		for (int i = 1; i <= c.Generate; i++) {
			Item it = new Item();
			it.ID = 1500 + i; it.Name = "通用体验券" + i; it.Price = 5; it.TotalNum = 100; it.ShelveDay = -10;
			c.Items.add(it);
		}
		List<Area> all = new ArrayList<>(seed.Areas);
		all.add(c);
		for (Area a : all) {
			for (Item it : a.Items) { it.area = a; it.type = a.AreaType; items.put(it.ID, it); }
			for (Slot s : a.Booked == null ? List.<Slot>of() : a.Booked) booked.add(key(today.plusDays(s.Day), s.FieldID, s.Hour));
			for (Slot s : a.Closed == null ? List.<Slot>of() : a.Closed) closed.add(key(today.plusDays(s.Day), s.FieldID, s.Hour));
		}
		for (Order o : seed.Orders) {
			o.item = items.get(o.GoodsID);
			o.at = today.plusDays(o.Day).atTime(LocalTime.parse(o.At));
			if (o.ConsumedDay != null) o.used = today.plusDays(o.ConsumedDay).atTime(LocalTime.parse(o.ConsumedAt));
			if (o.TicketDay != null) o.ticket = today.plusDays(o.TicketDay);
			if (o.Hours != null) {
				o.use = today.plusDays(o.UseDay);
				o.Number = o.Hours.size();
				for (int h : o.Hours) booked.add(key(o.use, o.FieldID, h));
			}
		}
		for (int i = 1; i <= seed.Messages.Count; i++)
			messages.add(map("Title", String.format(seed.Messages.Title, i), "Content", String.format(seed.Messages.Content, i),
					"Date", today.minusDays(i - 1).toString()));
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(bo)) {
			z.putNextEntry(new ZipEntry("version.txt"));
			z.write(("venue app " + seed.Version.LastestVersion + "\n").getBytes(UTF_8));
		}
		apk = bo.toByteArray();
		png = Files.readAllBytes(DIR.resolve("venue/server/venue.png"));
	}

	static void handle(HttpExchange x) throws IOException {
		try {
			String path = x.getRequestURI().getPath();
			if (path.startsWith("/img/") || path.startsWith("/download/")) {
				byte[] b = path.equals("/img/venue.png") ? png : path.equals("/download/" + seed.Version.Apk) ? apk : null;
				send(x, b == null ? 404 : 200, b == null ? "text/plain" : path.endsWith(".png") ? "image/png"
						: "application/vnd.android.package-archive", b == null ? "not found".getBytes(UTF_8) : b);
				return;
			}
			Map<String, String> p = new LinkedHashMap<>();
			String q = x.getRequestURI().getRawQuery();
			for (String s : ((q == null ? "" : q) + "&" + new String(x.getRequestBody().readAllBytes(), UTF_8)).split("&")) {
				int i = s.indexOf('=');
				if (i > 0) p.put(URLDecoder.decode(s.substring(0, i), UTF_8), URLDecoder.decode(s.substring(i + 1), UTF_8));
			}
			Object reply;
			synchronized (VenueServer.class) {
				reply = answer(path, p, x.getResponseHeaders());
			}
			if (reply == null) send(x, 404, "text/plain", "not found".getBytes(UTF_8));
			else send(x, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(x, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
		} finally {
			x.close();
		}
	}

	static void send(HttpExchange x, int code, String type, byte[] b) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, b.length);
		try (OutputStream o = x.getResponseBody()) { o.write(b); }
	}

	static Object answer(String path, Map<String, String> p, Headers h) {
		try {
			return route(path, p, h);
		} catch (Fail f) {
			return map("ResultCode", path.endsWith("/Login") ? "0" : "101", "ResultMessage", f.getMessage());
		} catch (RuntimeException bad) { // a date, number or JSON list that does not parse
			return map("ResultCode", path.endsWith("/Login") ? "0" : "101", "ResultMessage", "参数格式错误");
		}
	}

	static Object route(String path, Map<String, String> p, Headers h) {
		if (path.equals("/BaseFunction/Login")) {
			if (!need(p, "UserName").equals(seed.Venue.UserName) | !need(p, "Password").equals(seed.Venue.Password))
				throw new Fail("用户名或密码错误");
			h.add("Set-Cookie", "VSESSION=" + UUID.randomUUID().toString().replace("-", "") + "; Path=/");
			return ok("VenueID", seed.Venue.VenueID, "VenueName", seed.Venue.VenueName);
		}
		String venue = need(p, "VenueID");
		if (!venue.equals(seed.Venue.VenueID)) throw new Fail("场馆不存在");
		switch (path) {
		case "/BaseFunction/ConsumeCheck":
			return comm(byCode(p));
		case "/BaseFunction/Consume":
			byCode(p).used = LocalDateTime.now();
			return ok("ResultMessage", "消费成功");
		case "/BaseFunction/OpinionFeedback": {
			String m = has(p, "Message").trim();
			if (m.isEmpty()) throw new Fail("反馈内容不能为空");
			feedback.add(new String[] { m, has(p, "Contact").trim() });
			return ok("ResultMessage", "提交成功");
		}
		case "/BaseFunction/MsgCenter":
			return ok("MsgInfo", page(messages, p, 20));
		case "/BaseFunction/ClearMsg":
			messages.clear();
			return ok("ResultMessage", "清除成功");
		case "/BaseFunction/VersionInfo":
			return ok("LastestVersion", seed.Version.LastestVersion, "DownloadUrl", "http://api.venue.example/download/" + seed.Version.Apk);
		case "/QueryReserve/AreaList":
		case "/StatisticConsume/AreaList": {
			List<Object> l = new ArrayList<>();
			for (Area a : seed.Areas) l.add(map("AreaID", a.AreaID, "Name", a.Name, "AreaType", a.AreaType));
			return ok("AreaList", l, "HasCoupon", seed.Coupons.Items.isEmpty() ? 0 : 1);
		}
		case "/QueryReserve/HourArea": {
			Area a = area(p, 0);
			LocalDate today = LocalDate.now();
			List<Integer> remain = new ArrayList<>();
			for (int d = 0; d < 7; d++) {
				int n = 0;
				for (List<Integer> row : grid(a, today.plusDays(d)))
					for (int s = 0; s < row.size(); s++) if (row.get(s) == 0 && a.Prices.get(s) != null) n++;
				remain.add(n);
			}
			List<String> names = new ArrayList<>();
			List<Long> ids = new ArrayList<>();
			for (Field f : a.Fields) { names.add(f.Name); ids.add(f.FieldID); }
			return ok("OpenTime", a.OpenTime, "CloseTime", a.CloseTime, "FieldName", names, "FieldID", ids,
					"FieldStatus", grid(a, LocalDate.parse(need(p, "Date"))), "PeriodPrice", a.Prices, "RemainField", remain);
		}
		case "/QueryReserve/HourAreaManager": {
			Area a = area(p, 0);
			LocalDate d = LocalDate.parse(need(p, "Date"));
			List<String> shut = slots(a, d, has(p, "Close")), free = slots(a, d, has(p, "Open"));
			closed.addAll(shut);
			closed.removeAll(free);
			return ok("ResultMessage", "保存成功");
		}
		case "/QueryReserve/OtherArea": {
			String t = need(p, "OrderType");
			if (!t.equals("0") && !t.equals("1")) throw new Fail("订单类型错误");
			Area a = area(p, t.equals("0") ? 1 : 2);
			return ok("OrderList", page(search(a.Items, t.equals("0") ? LocalDate.parse(need(p, "Date")) : null), p, 50));
		}
		case "/QueryReserve/Coupon":
			return ok("OrderList", page(search(seed.Coupons.Items, null), p, 50));
		case "/StatisticConsume/StatisticList": {
			LocalDate d = LocalDate.parse(need(p, "Date"));
			String t = need(p, "Type");
			List<Item> sel = t.equals("0") ? new ArrayList<>(items.values()) : t.equals("1") ? seed.Coupons.Items
					: t.equals("2") ? area(p, -1).Items : null;
			if (sel == null) throw new Fail("统计类型错误");
			double consumed = 0, sold = 0;
			List<Object> rows = new ArrayList<>();
			for (Item it : sel) {
				double[] c = count(it, d);
				consumed += c[2];
				sold += c[3];
				rows.add(map("ID", it.ID, "Type", it.type, "AreaName", it.area.Name, "Name", it.Name, "Price", it.Price,
						"Consumed", (int) c[0], "Sold", (int) c[1]));
			}
			return ok("Consumed", consumed, "Sold", sold, "AreaInfo", page(rows, p, 50));
		}
		case "/StatisticConsume/AreaStatisticList": {
			LocalDate d = LocalDate.parse(need(p, "Date"));
			String t = need(p, "Type");
			Item it = items.get(Long.parseLong(need(p, "GoodsID")));
			if (it == null || !t.equals(String.valueOf(it.type))) throw new Fail("商品不存在");
			List<Order> done = new ArrayList<>();
			for (Order o : seed.Orders) if (o.item == it && o.used != null && o.used.toLocalDate().equals(d)) done.add(o);
			done.sort((a, b) -> a.used.compareTo(b.used));
			List<Object> rows = new ArrayList<>();
			for (Order o : done) rows.add(map("OrderID", o.OrderID, "AuthCode", o.CustomCode, "Time", SEC.format(o.used)));
			double[] c = count(it, d);
			return ok("ConsumedNum", (int) c[0], "SoldNum", (int) c[1], "Consumed", c[2], "Sold", c[3], "Price",
					String.valueOf(it.Price), "ShelveTime", LocalDate.now().plusDays(it.ShelveDay).toString(), "GoodsList", page(rows, p, 50));
		}
		case "/StatisticConsume/OrderDetail": {
			String id = need(p, "OrderID");
			for (Order o : seed.Orders) if (o.OrderID.equals(id)) return comm(o);
			throw new Fail("订单不存在");
		}
		default:
			return null;
		}
	}

	static String has(Map<String, String> p, String k) {
		String v = p.get(k);
		if (v == null) throw new Fail("缺少参数：" + k);
		return v;
	}

	static String need(Map<String, String> p, String k) {
		if (has(p, k).isEmpty()) throw new Fail("缺少参数：" + k);
		return p.get(k);
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static Map<String, Object> ok(Object... kv) {
		Map<String, Object> m = map("ResultCode", "100");
		m.putAll(map(kv));
		return m;
	}

	static <T> List<T> page(List<T> l, Map<String, String> p, int n) {
		int from = Integer.parseInt(need(p, "Page")) * n;
		if (from < 0) throw new Fail("页码错误");
		return new ArrayList<>(l.subList(Math.min(from, l.size()), Math.min(from + n, l.size())));
	}

	static String key(LocalDate d, long field, int hour) {
		return d + "/" + field + "/" + hour;
	}

	/** An area of the given type (-1: any) named by AreaID. */
	static Area area(Map<String, String> p, int type) {
		String id = need(p, "AreaID");
		for (Area a : seed.Areas) if (String.valueOf(a.AreaID).equals(id) && (type < 0 || a.AreaType == type)) return a;
		throw new Fail("场地不存在");
	}

	/** Slot states of each field on day d: 0 free, 1 booked, 2 closed. */
	static List<List<Integer>> grid(Area a, LocalDate d) {
		List<List<Integer>> g = new ArrayList<>();
		for (Field f : a.Fields) {
			List<Integer> row = new ArrayList<>();
			for (int h = a.open(); h < a.close(); h++) {
				String k = key(d, f.FieldID, h);
				row.add(booked.contains(k) ? 1 : closed.contains(k) ? 2 : 0);
			}
			g.add(row);
		}
		return g;
	}

	/** The slots a HourAreaManager list names; every one must be a priced, unbooked slot of the area. */
	static List<String> slots(Area a, LocalDate d, String json) {
		List<String> l = new ArrayList<>();
		if (json.isEmpty()) return l;
		for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) {
			JsonObject o = e.getAsJsonObject();
			long f = o.get("FieldID").getAsLong();
			int h = o.get("Period").getAsInt();
			if (a.Fields.stream().noneMatch(x -> x.FieldID == f) || a.price(h) == null) throw new Fail("时段不存在");
			if (booked.contains(key(d, f, h))) throw new Fail(h + "点的时段已被预订");
			l.add(key(d, f, h));
		}
		return l;
	}

	/** SearchItem rows: sold counts the orders of each item (of that ticket date when one is given). */
	static List<Object> search(List<Item> list, LocalDate date) {
		List<Object> rows = new ArrayList<>();
		for (Item it : list) {
			int sold = 0;
			for (Order o : seed.Orders) if (o.item == it && (date == null || date.equals(o.ticket))) sold += o.Number;
			rows.add(map("Name", it.Name, "Price", it.Price, "TotalNum", it.TotalNum, "sold", sold));
		}
		return rows;
	}

	/** {consumed count, sold count, consumed money, sold money} of an item on day d. */
	static double[] count(Item it, LocalDate d) {
		double[] c = new double[4];
		for (Order o : seed.Orders) {
			if (o.item != it) continue;
			if (o.used != null && o.used.toLocalDate().equals(d)) { c[0] += o.Number; c[2] += money(o); }
			if (o.at.toLocalDate().equals(d)) { c[1] += o.Number; c[3] += money(o); }
		}
		return c;
	}

	static double money(Order o) {
		if (o.Hours == null) return o.item.Price * o.Number;
		double m = 0;
		for (int h : o.Hours) m += o.item.area.price(h);
		return m;
	}

	static Order byCode(Map<String, String> p) {
		String code = need(p, "CustomCode");
		for (Order o : seed.Orders) {
			if (!o.CustomCode.equals(code)) continue;
			if (o.used != null) throw new Fail("该消费码已于" + SEC.format(o.used) + "消费");
			return o;
		}
		throw new Fail("消费码不存在");
	}

	/** OrderComm of an order. */
	static Map<String, Object> comm(Order o) {
		Item it = o.item;
		List<Object> hours = null;
		String name = it.Name;
		if (o.Hours != null) {
			hours = new ArrayList<>();
			for (int h : o.Hours)
				hours.add(map("Price", it.area.price(h), "Time", String.format("%s %02d:00-%02d:00", o.use, h, h + 1)));
			for (Field f : it.area.Fields) if (f.FieldID == o.FieldID) name = f.Name;
		}
		return ok("Type", it.type, "NickName", o.NickName, "PhoneNum", o.PhoneNum, "OrderTime", MIN.format(o.at),
				"OrderNo", o.OrderNo, "OrderMoney", money(o), "CustomCode", o.CustomCode,
				"Time", o.used == null ? null : SEC.format(o.used), "AreaName", it.area.Name, "Name", name,
				"TicketDate", o.ticket == null ? null : o.ticket.toString(), "Price", it.Price, "Number", o.Number,
				"HourInfo", hours);
	}
}
