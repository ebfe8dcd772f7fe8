/*
 * Stand-in for the dealers' backend server, which can't be had here. It serves the endpoints
 * that both apps POST to (login.php, credit.php, sms.php, customers.php, transfer.php,
 * d_transfer.php, d_bank.php, d_history.php, d_r_cashonline.php) on 127.0.0.1, with the
 * accounts and announcement of seed.txt beside it. Every answer is computed from that data and
 * the requests before it.
 */
package oza.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class StandInServer {

	/** The ways of transfer.php's "type", named as the top-up screen's spinner shows them. */
	private static final String[] WAYS = { "เครดิต", "เงินสด", "โอนธนาคาร" };
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private static class Account {
		String username, password, fullname, cusid, parent;
		int dnode;
		double credit, amount;
	}

	/** A credit transfer (transfer.php) or, with no receiver, a money transfer request (d_bank.php). */
	private static class Movement {
		LocalDateTime time;
		Account from, to;
		double cash;
		int type;
	}

	private final Map<String, Account> byUsername = new LinkedHashMap<>();
	private final Map<String, Account> sessions = new HashMap<>();
	private final List<Movement> transfers = new ArrayList<>();
	private final List<Movement> requests = new ArrayList<>();
	private String announcement = "";
	private final HttpServer http;

	private StandInServer() throws IOException {
		BufferedReader seed = new BufferedReader(new InputStreamReader(
				StandInServer.class.getResourceAsStream("seed.txt"), StandardCharsets.UTF_8));
		for (String line; (line = seed.readLine()) != null;) {
			String[] f = line.split("\t");
			if (f[0].equals("announcement")) {
				announcement = f[1];
			} else if (f[0].equals("account")) {
				Account a = new Account();
				a.username = f[1];
				a.password = f[2];
				a.fullname = f[3];
				a.cusid = f[4];
				a.dnode = Integer.parseInt(f[5]);
				a.credit = Double.parseDouble(f[6]);
				a.amount = Double.parseDouble(f[7]);
				a.parent = f[8];
				byUsername.put(a.username, a);
			}
		}
		seed.close();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts a server with fresh seed data on a free port. */
	public static StandInServer start() throws IOException {
		return new StandInServer();
	}

	/** Scheme, host and port, for the apps' "server" setting. */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		String path = exchange.getRequestURI().getPath();
		String answer;
		synchronized (this) {
			answer = answer(path.substring(path.lastIndexOf('/') + 1), form);
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private String answer(String endpoint, Map<String, String> form) {
		if (endpoint.equals("login.php")) {
			Account a = byUsername.get(form.get("usr"));
			if (a == null) {
				return failure("User not found");
			}
			if (!a.password.equals(form.get("pwd"))) {
				return "{\"status\":1,\"login\":0}";
			}
			sessions.put(form.get("sess"), a);
			return "{\"status\":1,\"login\":1,\"fullname\":" + quote(a.fullname) + ",\"dnode\":"
					+ a.dnode + ",\"cusid\":" + quote(a.cusid) + "}";
		}
		Account me = sessions.get(form.get("sess"));
		if (me == null) {
			return failure("ERROR LOGIN");
		}
		switch (endpoint) {
		case "credit.php":
			return "{\"status\":1,\"credit\":" + me.credit + ",\"amount\":" + me.amount + "}";
		case "sms.php":
			return "{\"status\":1,\"data\":" + quote(announcement) + "}";
		case "customers.php": {
			Account customer = account(form.get("cus_id"));
			return customer == null ? failure("Customer not found")
					: "{\"status\":1,\"fullname\":" + quote(customer.fullname) + "}";
		}
		case "transfer.php": {
			Account customer = customer(me, form.get("cus"));
			double cash = number(form.get("cash"));
			int type = (int) number(form.get("type"));
			if (customer == null) {
				return failure("ERROR NETWORK");
			}
			if (type < 0 || type >= WAYS.length) {
				return failure("Unknown way of transfer");
			}
			if (!(cash > 0)) {
				return failure("Cash must be above 0");
			}
			if (cash > me.credit) {
				return failure("Not enough credit");
			}
			me.credit -= cash;
			customer.credit += cash;
			transfers.add(movement(me, customer, cash, type));
			return "{\"status\":1,\"credit\":" + me.credit + "}";
		}
		case "d_transfer.php": {
			StringBuilder rows = new StringBuilder();
			int n = 0;
			for (int i = transfers.size() - 1; i >= 0; i--) {
				Movement t = transfers.get(i);
				if (t.from == me) {
					rows.append(n++ == 0 ? "" : ",").append("[").append(i + 1).append(",")
							.append(quote(TIME.format(t.time))).append(",").append(quote(t.to.cusid))
							.append(",").append(quote(t.to.fullname)).append(",").append(t.cash)
							.append(",").append(quote(WAYS[t.type])).append(",1,0]");
				}
			}
			return table(n, rows);
		}
		case "d_bank.php": {
			double cash = number(form.get("cash"));
			if (!(cash > 0)) {
				return failure("Cash must be above 0");
			}
			if (cash > me.amount) {
				return failure("Not enough amount");
			}
			me.amount -= cash;
			requests.add(movement(me, null, cash, 0));
			return "{\"status\":1,\"amount\":" + me.amount + "}";
		}
		case "d_history.php": {
			// date -> {sum of requests, sum received}, newest date first
			TreeMap<String, double[]> days = new TreeMap<>();
			for (Movement r : requests) {
				if (r.from == me) {
					days.computeIfAbsent(r.time.toLocalDate().toString(), d -> new double[2])[0] += r.cash;
				}
			}
			for (Movement t : transfers) {
				if (t.to == me) {
					days.computeIfAbsent(t.time.toLocalDate().toString(), d -> new double[2])[1] += t.cash;
				}
			}
			StringBuilder rows = new StringBuilder();
			for (Map.Entry<String, double[]> day : days.descendingMap().entrySet()) {
				rows.append(rows.length() == 0 ? "" : ",").append("[").append(quote(day.getKey()))
						.append(",").append(day.getValue()[0]).append(",").append(day.getValue()[1])
						.append("]");
			}
			return table(days.size(), rows);
		}
		case "d_r_cashonline.php": {
			StringBuilder rows = new StringBuilder();
			int n = 0;
			for (Account customer : byUsername.values()) {
				double cash = 0;
				for (Movement t : transfers) {
					if (t.from == me && t.to == customer && t.type == 1) {
						cash += t.cash;
					}
				}
				if (me.cusid.equals(customer.parent) && cash > 0) {
					rows.append(n++ == 0 ? "" : ",").append("[").append(quote(customer.cusid))
							.append(",").append(quote(customer.fullname)).append(",").append(cash)
							.append("]");
				}
			}
			return table(n, rows);
		}
		default:
			return failure("Unknown request " + endpoint);
		}
	}

	/** The account with that cusid, or null. */
	private Account account(String cusid) {
		for (Account a : byUsername.values()) {
			if (a.cusid.equals(cusid)) {
				return a;
			}
		}
		return null;
	}

	/** The account with that cusid in me's network, or null. */
	private Account customer(Account me, String cusid) {
		Account a = account(cusid);
		return a != null && me.cusid.equals(a.parent) ? a : null;
	}

	private static Movement movement(Account from, Account to, double cash, int type) {
		Movement m = new Movement();
		m.time = LocalDateTime.now();
		m.from = from;
		m.to = to;
		m.cash = cash;
		m.type = type;
		return m;
	}

	private static double number(String text) {
		try {
			return Double.parseDouble(text);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static String table(int rows, StringBuilder data) {
		return "{\"status\":1,\"rows\":" + rows + ",\"data\":[" + data + "]}";
	}

	private static String failure(String detail) {
		return "{\"status\":0,\"detail\":" + quote(detail) + "}";
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
