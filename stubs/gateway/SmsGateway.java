/*
 * Stand-in for the web SMS gateway, which can't be had here: a small working HTTP server on
 * 127.0.0.1 that serves only the calls the app makes (AccessAPI, Utils.constructSendApi), under
 * any base path. Whoever starts it sets its accounts, sender names and groups. A form field sent
 * twice takes its last value, as a PHP gateway reads it.
 */
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmsGateway {
	static class Account {
		String password;
		int credit;
		/** name, ISDefult (1 or 0), Status ("Done" when confirmed) */
		final List<String[]> senders = new ArrayList<>();
	}

	public static class Group {
		public int id;
		public int parent;
		public String user;
		public String name;
		public final Set<String> numbers = new LinkedHashSet<>();
	}

	private final Map<String, Account> accounts = new HashMap<>();
	private final List<Group> groups = new ArrayList<>();
	/** Each send taken, as its form. */
	public final List<Map<String, String>> sent = new ArrayList<>();
	private HttpServer server;

	public SmsGateway start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public synchronized void addAccount(String username, String password, int credit) {
		Account account = new Account();
		account.password = password;
		account.credit = credit;
		accounts.put(username, account);
	}

	public synchronized void addSender(String username, String name, boolean isDefault, String status) {
		accounts.get(username).senders.add(new String[] { name, isDefault ? "1" : "0", status });
	}

	/** Makes a group (parent 0 for a main group) and gives its id. */
	public synchronized int addGroup(String username, String name, int parent, String... numbers) {
		Group group = new Group();
		group.id = groups.size() + 1;
		group.user = username;
		group.name = name;
		group.parent = parent;
		for (String number : numbers)
			group.numbers.add(number);
		groups.add(group);
		return group.id;
	}

	public synchronized int credit(String username) {
		return accounts.get(username).credit;
	}

	public synchronized Group group(String username, String name, int parent) {
		for (Group group : groups)
			if (group.user.equals(username) && group.name.equals(name) && group.parent == parent)
				return group;
		return null;
	}

	private Group group(String username, String id) {
		for (Group group : groups)
			if (group.user.equals(username) && String.valueOf(group.id).equals(id))
				return group;
		return null;
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
		for (String field : (body.hasNext() ? body.next() : "").split("&")) {
			String[] pair = field.split("=", 2);
			if (pair.length == 2)
				form.put(URLDecoder.decode(pair[0], "UTF-8"), URLDecoder.decode(pair[1], "UTF-8"));
		}
		String path = exchange.getRequestURI().getPath();
		JSONObject answer;
		try {
			answer = answer(path.substring(path.lastIndexOf('/') + 1), form);
		} catch (JSONException e) {
			throw new IOException(e);
		}
		if (answer == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			byte[] bytes = answer.toString().getBytes("UTF-8");
			exchange.sendResponseHeaders(200, bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
		}
		exchange.close();
	}

	private JSONObject answer(String call, Map<String, String> form) throws JSONException {
		String user = form.get("username");
		Account account = accounts.get(user);
		if (account == null || !account.password.equals(form.get("password")))
			return new JSONObject().put("Code", 102).put("ErrorNumber", 102)
					.put("MessageIs", "Wrong username or password").put("ErrorMsg", "Wrong username or password");
		switch (call) {
		case "getSenders.php":
			JSONArray senders = new JSONArray();
			for (String[] sender : account.senders)
				senders.put(new JSONObject().put("SenderName", sender[0]).put("ISDefult", Integer.parseInt(sender[1]))
						.put("Status", sender[2]));
			return new JSONObject().put("Code", 117).put("SenderArchive", senders).put("userCredit", account.credit);
		case "getGroups.php":
			JSONArray list = new JSONArray();
			for (Group group : groups)
				if (group.user.equals(user))
					list.put(new JSONObject().put("GroupID", group.id).put("GroupName", group.name)
							.put("Count", group.numbers.size()));
			return new JSONObject().put("Code", 117).put("Groups", list);
		case "addGroup.php":
		case "addSubGroup.php":
			String name = form.get("name");
			int parent = form.containsKey("parent") ? Integer.parseInt(form.get("parent")) : 0;
			Group existing = group(user, name, parent);
			return new JSONObject().put("ErrorNumber", existing == null ? 110 : 112)
					.put("lastid", existing == null ? addGroup(user, name, parent) : existing.id);
		case "uploadContacts.php":
			Group target = group(user, form.get("gId"));
			if (target == null)
				return new JSONObject().put("ErrorNumber", 113).put("ErrorMsg", "No such group");
			target.numbers.addAll(split(form.get("numbers")));
			return new JSONObject().put("ErrorNumber", 111).put("ErrorMsg", "Uploaded");
		case "sendSMS.php":
			List<String> numbers = split(form.get("numbers"));
			for (String id : split(form.get("gid"))) {
				Group group = group(user, id);
				if (group != null)
					numbers.addAll(group.numbers);
			}
			if ("1".equals(form.get("Rmduplicated")))
				numbers = new ArrayList<>(new LinkedHashSet<>(numbers));
			if (numbers.isEmpty())
				return new JSONObject().put("Code", 104).put("MessageIs", "No numbers to send to");
			int parts = parts(form.get("message"));
			int cost = parts * numbers.size();
			if (cost > account.credit)
				return new JSONObject().put("Code", 105).put("MessageIs", "Not enough credit");
			account.credit -= cost;
			sent.add(form);
			return new JSONObject().put("Code", 100).put("SMSNUmber", parts).put("totalcout", cost)
					.put("totalsentnumbers", numbers.size()).put("currentuserpoints", account.credit);
		default:
			return null;
		}
	}

	private static List<String> split(String values) {
		List<String> list = new ArrayList<>();
		for (String value : (values == null ? "" : values).split("[,\n]"))
			if (!value.trim().isEmpty())
				list.add(value.trim());
		return list;
	}

	/** Message parts by the app's own rule: 160, then 153 a part; Arabic 70, then 67; a newline counts 2. */
	static int parts(String message) {
		int count = 0;
		boolean arabic = false;
		for (char c : (message == null ? "" : message).toCharArray()) {
			count += c == '\n' ? 2 : 1;
			arabic |= Pattern.matches("\\p{InArabic}", c + "");
		}
		int length = arabic ? 70 : 160;
		int partLength = arabic ? 67 : 153;
		return count > length ? (count - 1) / partLength + 1 : 1;
	}
}
