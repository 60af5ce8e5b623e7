// A plain stand-in for the game's lobby/room server (one socket port) and its HTTP services (one port answering
// proxy-form requests by path). State lives in memory; data files beside it: rooms.txt, mservice.txt, notice.txt, products.txt.
package server;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.MessageDigest;
import java.time.*;
import java.util.*;

import static java.nio.charset.StandardCharsets.UTF_8;

public class GameServer {
	final String dir;
	final ServerSocket sock, http;
	final List<String[]> rooms = new ArrayList<>();
	final Map<String, Table[]> tables = new HashMap<>();
	final Map<Integer, Acc> accs = new HashMap<>();
	final List<Conn> conns = new ArrayList<>();
	final Random rnd = new Random();
	int nextNum = 10001;

	static class Acc {
		int numid, eggs;
		long left;
		String name, pwd, session;
		boolean sat;
		LocalDate egg;
		Set<LocalDate> signs = new HashSet<>();
		Set<String> applied = new HashSet<>();
		Map<LocalDate, Integer> online = new HashMap<>();
	}

	static class Table {
		String rule = "", game = "", pwd = "";
		Conn[] seat = new Conn[4];
	}

	static class Conn {
		Socket s;
		Acc a;
		String room;
		int table, seat = -1;
		long since = System.currentTimeMillis();
	}

	public GameServer(int socketPort, int httpPort) throws IOException {
		dir = System.getProperty("data", new File("stubs/server/rooms.txt").exists() ? "stubs/server" : ".");
		for (String l : read("rooms.txt")) {
			String[] r = l.split("\t", -1);
			rooms.add(r);
			Table[] t = new Table[Integer.parseInt(r[5])];
			for (int i = 0; i < t.length; i++) t[i] = new Table();
			tables.put(r[0], t);
		}
		sock = new ServerSocket(socketPort);
		http = new ServerSocket(httpPort);
	}

	List<String> read(String name) throws IOException {
		return Files.readAllLines(Paths.get(dir, name), UTF_8);
	}

	public int getSocketPort() { return sock.getLocalPort(); }

	public int getHttpPort() { return http.getLocalPort(); }

	public void start() {
		accept(sock, false);
		accept(http, true);
	}

	void accept(ServerSocket ss, boolean web) {
		thread(() -> {
			try {
				while (true) {
					Socket s = ss.accept();
					thread(() -> {
						try {
							if (web) web(s); else serve(s);
						} catch (Exception e) {
						} finally {
							try { s.close(); } catch (IOException e) {}
						}
					});
				}
			} catch (IOException e) {}
		});
	}

	static void thread(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	public synchronized int[] seatOf(int numid) {
		for (Conn c : conns)
			if (c.a.numid == numid && c.seat >= 0) return new int[] { Integer.parseInt(c.room), c.table, c.seat };
		return null;
	}

	// socket

	void serve(Socket s) throws IOException {
		Conn c = new Conn();
		c.s = s;
		BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), UTF_8));
		try {
			for (String l; (l = in.readLine()) != null;) {
				String[] f = (l + "\t\t\t\t").split("\t", -1);
				synchronized (this) { handle(c, f); }
			}
		} finally {
			synchronized (this) {
				leave(c);
				ended(c);
			}
		}
	}

	void handle(Conn c, String[] f) {
		switch (f[0]) {
		case "LOGIN": {
			Acc a = null;
			boolean guest = f[1].isEmpty();
			if (guest) {
				a = new Acc();
				a.numid = nextNum++;
				a.name = "guest" + a.numid;
				a.pwd = String.valueOf(100000 + rnd.nextInt(900000));
				accs.put(a.numid, a);
			} else {
				for (Acc x : accs.values())
					if (x.name.equals(f[1])) a = x;
			}
			if (a == null || !guest && !a.pwd.equals(f[2])) {
				send(c, "LOGINFAIL\t用户名或密码错误");
				return;
			}
			a.session = String.format("%016x", rnd.nextLong());
			c.a = a;
			long rest = a.left == 0 ? 0 : (System.currentTimeMillis() - a.left) / 1000;
			send(c, "LOGINOK\t" + a.numid + "\t" + a.name + "\t游客" + a.numid + "\t" + a.session + "\t0\t"
					+ a.online.getOrDefault(LocalDate.now(), 0) + "\t" + rest + "\t" + a.left + "\t"
					+ "http://app.gamehall.example/realname.html\t" + a.name + "\t" + a.pwd + "\t" + (guest ? 1 : 0) + "\t" + a.eggs);
			List<String> nodes = Arrays.asList(f[4].split(","));
			String ip = c.s.getLocalAddress().getHostAddress();
			for (String[] r : rooms)
				if (nodes.contains(r[1]))
					send(c, "ROOM\t" + r[0] + "\t" + r[1] + "\t" + r[2] + "\t" + ip + "\t" + getSocketPort() + "\t" + r[3] + "\t" + r[4] + "\t" + r[6]);
			try {
				for (String l : read("notice.txt"))
					if (!l.isEmpty()) send(c, "BROADCAST\t" + l);
			} catch (IOException e) {}
			send(c, "ROOMEND");
			return;
		}
		case "ENTER": {
			Acc a = accs.get(Integer.valueOf(f[1].isEmpty() ? "0" : f[1]));
			Table[] ts = tables.get(f[3]);
			if (a == null || !f[2].equals(a.session) || ts == null) {
				send(c, "ENTERFAIL\t" + (ts == null ? "房间不存在。" : "登录已失效，请重新登录。"));
				return;
			}
			leave(c);
			for (Conn o : conns.toArray(new Conn[0]))
				if (o.a == a) leave(o);
			c.a = a;
			c.room = f[3];
			conns.add(c);
			send(c, "TABLECOUNT\t" + ts.length);
			for (int i = 0; i < ts.length; i++)
				if (!ts[i].rule.isEmpty()) send(c, table(i + 1, ts[i]));
			for (Conn o : conns)
				if (o != c && o.room.equals(c.room)) send(c, player(o));
			toRoom(c.room, player(c));
			send(c, "ENTEROK");
			return;
		}
		}
		if (c.room == null) return;
		Table[] ts = tables.get(c.room);
		switch (f[0]) {
		case "SIT": {
			int t = Integer.parseInt(f[1]), s = Integer.parseInt(f[2]);
			Table tb = t > 0 && t <= ts.length && s >= 0 && s < 4 ? ts[t - 1] : null;
			if (tb == null) send(c, "SITFAIL\t座位不存在。");
			else if (tb.seat[s] != null && tb.seat[s] != c) send(c, "SITFAIL\t该座位已经有人了。");
			else if (!tb.pwd.isEmpty() && !tb.pwd.equals(f[3])) send(c, "SITFAIL\t包厢密码错误。");
			else sit(c, t, s);
			return;
		}
		case "QUICK": {
			if (c.seat >= 0) {
				send(c, "SITOK\t" + c.table + "\t" + c.seat);
				return;
			}
			int best = 0, most = -1;
			for (int i = 0; i < ts.length; i++) {
				int n = count(ts[i]);
				if (n < 4 && n > most && ts[i].pwd.isEmpty()) {
					best = i + 1;
					most = n;
				}
			}
			if (best == 0) send(c, "SITFAIL\t暂时没有空位，请稍后再试。");
			else sit(c, best, free(ts[best - 1]));
			return;
		}
		case "CREATE":
			for (int i = 0; i < ts.length; i++) {
				if (count(ts[i]) == 0 && ts[i].rule.isEmpty()) {
					stand(c);
					ts[i].game = "EndCardIndex=" + f[2];
					ts[i].rule = "name=\"" + f[1] + "\";rule=\"" + ts[i].game + "\";pass=\"" + (f[3].isEmpty() ? 0 : 1) + "\"";
					ts[i].pwd = f[3];
					toRoom(c.room, table(i + 1, ts[i]));
					sit(c, i + 1, 0);
					return;
				}
			}
			send(c, "SITFAIL\t没有空闲的包厢，请稍后再试。");
			return;
		case "STANDUP":
			stand(c);
		}
	}

	static int count(Table t) {
		int n = 0;
		for (Conn c : t.seat)
			if (c != null) n++;
		return n;
	}

	static int free(Table t) {
		int s = 0;
		while (t.seat[s] != null) s++;
		return s;
	}

	static String table(int id, Table t) {
		return "TABLE\t" + id + "\t" + (t.pwd.isEmpty() ? 0 : 1) + "\t" + t.rule + "\t" + t.game;
	}

	static String player(Conn c) {
		return "PLAYER\t0\t" + c.a.numid + "\t游客" + c.a.numid + "\t1000\t" + c.table + "\t" + (c.seat + 1);
	}

	void sit(Conn c, int t, int s) {
		if (c.table != t || c.seat != s) stand(c);
		tables.get(c.room)[t - 1].seat[s] = c;
		c.table = t;
		c.seat = s;
		c.a.sat = true;
		send(c, "SITOK\t" + t + "\t" + s);
		toRoom(c.room, player(c));
	}

	void stand(Conn c) {
		if (c.seat < 0) return;
		Table t = tables.get(c.room)[c.table - 1];
		t.seat[c.seat] = null;
		int id = c.table;
		c.table = 0;
		c.seat = -1;
		toRoom(c.room, player(c));
		if (count(t) == 0 && !t.rule.isEmpty()) {
			t.rule = t.game = t.pwd = "";
			toRoom(c.room, table(id, t));
		}
	}

	void leave(Conn c) {
		if (c.room == null) return;
		stand(c);
		conns.remove(c);
		toRoom(c.room, "LEAVE\t0\t" + c.a.numid);
		c.room = null;
	}

	// a connection's seconds count on the day it ends, from that day's start at most
	void ended(Conn c) {
		if (c.a == null) return;
		long now = System.currentTimeMillis();
		long from = Math.max(c.since, LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
		c.a.online.merge(LocalDate.now(), (int) ((now - from) / 1000), Integer::sum);
		c.a.left = now;
	}

	void toRoom(String room, String line) {
		for (Conn o : conns)
			if (o.room.equals(room)) send(o, line);
	}

	static void send(Conn c, String line) {
		try {
			c.s.getOutputStream().write((line + "\n").getBytes(UTF_8));
		} catch (IOException e) {}
	}

	// http

	void web(Socket s) throws Exception {
		InputStream in = new BufferedInputStream(s.getInputStream());
		String[] req = line(in).split(" ");
		int len = 0;
		for (String h; !(h = line(in)).isEmpty();)
			if (h.toLowerCase().startsWith("content-length:")) len = Integer.parseInt(h.substring(15).trim());
		URI u = URI.create(req[1]);
		Map<String, String> p = new HashMap<>();
		params(p, u.getRawQuery());
		params(p, new String(in.readNBytes(len), UTF_8));
		String body, st = "200 OK", path = u.getPath();
		if (path.equals("/mservice.html")) body = String.join("\n", read("mservice.txt"));
		else if (path.equals("/getroomplayercount.php")) {
			StringBuilder b = new StringBuilder();
			synchronized (this) {
				for (String id : p.getOrDefault("roomid", "").split(",")) {
					int n = 0;
					for (Conn c : conns)
						if (c.room.equals(id)) n++;
					b.append(b.length() > 0 ? "," : "").append(id).append(':').append(n);
				}
			}
			body = b.toString();
		} else if (path.startsWith("/widget")) {
			synchronized (this) {
				body = widget(p);
			}
		} else {
			st = "404 Not Found";
			body = st;
		}
		byte[] b = body.getBytes(UTF_8);
		OutputStream out = s.getOutputStream();
		out.write(("HTTP/1.1 " + st + "\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Length: " + b.length + "\r\nConnection: close\r\n\r\n").getBytes(UTF_8));
		out.write(b);
		out.flush();
	}

	static String line(InputStream in) throws IOException {
		StringBuilder b = new StringBuilder();
		for (int ch; (ch = in.read()) >= 0 && ch != '\n';)
			if (ch != '\r') b.append((char) ch);
		return b.toString();
	}

	static void params(Map<String, String> p, String q) {
		if (q == null) return;
		for (String kv : q.split("&")) {
			String[] x = kv.split("=", 2);
			if (x.length == 2) p.put(x[0], URLDecoder.decode(x[1], UTF_8));
		}
	}

	String widget(Map<String, String> p) throws Exception {
		String c = p.getOrDefault("c", "");
		if (c.equals("mobile_gd_products")) {
			StringJoiner data = new StringJoiner(",", "{\"code\":0,\"message\":\"\",\"data\":[", "]}");
			for (String l : read("products.txt")) {
				String[] x = l.split("\t");
				if (x.length == 2) data.add("{\"name\":\"" + x[0] + "\",\"price\":" + x[1] + "}");
			}
			return data.toString();
		}
		Acc a = accs.get(Integer.valueOf(p.getOrDefault("numid", "0")));
		String ses = p.getOrDefault("session", p.get("sessionid"));
		if (a == null || a.session == null || !md5(a.session).equals(ses)) return "{\"code\":1001,\"message\":\"登录已失效，请重新登录。\",\"data\":null}";
		LocalDate d = LocalDate.now();
		switch (c) {
		case "mobile_gd_sign": {
			String msg = "";
			if (p.containsKey("dosubmit")) {
				if (!a.signs.add(d)) return "{\"code\":3,\"message\":\"今天已经签过了\",\"data\":null}";
				a.eggs++;
				msg = "签到成功，获得1个金蛋";
			}
			StringBuilder info = new StringBuilder();
			int cnt = 0;
			for (LocalDate x = d.with(DayOfWeek.MONDAY); !x.isAfter(d); x = x.plusDays(1)) {
				boolean s = a.signs.contains(x);
				info.append(s ? '1' : '0');
				if (s) cnt++;
			}
			return "{\"code\":0,\"message\":\"" + msg + "\",\"data\":{\"cnt\":" + cnt + ",\"signinfo\":\"" + info + "\"}}";
		}
		case "mobile_gd_goldegg":
			if (d.equals(a.egg)) return "{\"code\":2,\"message\":\"今天已经领取过了\"}";
			a.egg = d;
			a.eggs++;
			return "{\"code\":0,\"message\":\"恭喜您获得1个金蛋\"}";
		case "mobile_gd_task": {
			boolean sign = a.signs.contains(d);
			if (a.sat && sign) return "{\"code\":2,\"message\":\"\",\"data\":[]}";
			return "{\"code\":1,\"message\":\"\",\"data\":[{\"name\":\"首次入座\",\"reward\":\"1个金蛋\",\"state\":"
					+ (a.sat ? 1 : 0) + "},{\"name\":\"每日签到\",\"reward\":\"1个金蛋\",\"state\":" + (sign ? 1 : 0) + "}]}";
		}
		case "mobile_gd_apply": {
			String m = p.getOrDefault("matchid", "");
			for (String[] r : rooms)
				if (Arrays.asList(r[6].split(";")).contains("gameid=" + m)) {
					a.applied.add(m);
					return "{\"code\":0,\"message\":\"报名成功\"}";
				}
			return "{\"code\":1,\"message\":\"比赛不存在\"}";
		}
		}
		return "{\"code\":1,\"message\":\"未知请求\"}";
	}

	static String md5(String s) throws Exception {
		StringBuilder b = new StringBuilder();
		for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8)))
			b.append(String.format("%02x", x));
		return b.toString();
	}

	public static void main(String[] args) throws Exception {
		GameServer g = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : 4101, args.length > 1 ? Integer.parseInt(args[1]) : 4180);
		g.start();
		System.out.println("GameServer socket " + g.getSocketPort() + " http " + g.getHttpPort() + " data " + g.dir);
		Thread.currentThread().join();
	}
}
