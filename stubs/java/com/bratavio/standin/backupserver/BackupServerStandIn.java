package com.bratavio.standin.backupserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the backup web service the app's backup SDK (sdk/backup) talks to, which cannot be
 * had. It runs on loopback only and speaks the protocol the SDK sends: every operation is the
 * base URL plus its name (InitBackup, login, Upload, DownloadById, DownloadByType, GetFileIds,
 * LastBackupDate, DeleteAll, DeleteByType, GetBackupHistory, LogOut); JSON replies carry status
 * (1 ok, 0 failed), errorCode and errorText. Uploaded data is kept per device and type, so a
 * download returns what was backed up.
 *
 * Contacts, calendar and SMS (types 1-3) arrive as one file of records (two-digit header length,
 * header ";type;content length;name length;digest", name, content); each record is kept with its
 * own file id and DownloadByType returns them again with the file id in the header. Media (types
 * 4-6) arrive one file per upload: the first part is a JSON description (displayName,
 * storageType, fileSize, dateModified, fileHash), the rest the file; GetFileIds lists them and
 * DownloadById returns one.
 *
 * Only a test's own code starts it (start() gives the base URL to hand to the SDK).
 */
public final class BackupServerStandIn {

	/** errorCode values of the replies. */
	public static final int ERROR_NONE = 0;
	public static final int ERROR_BAD_REQUEST = 2;
	public static final int ERROR_AUTH = 3;
	public static final int ERROR_NOT_FOUND = 12;
	public static final int ERROR_NOT_LOGGED_IN = 14;
	public static final int ERROR_LIMIT = 15;

	private static final String COOKIE = "BKPSESSION";

	private final ServerSocket server;
	private final String basePath = "/backup/";
	private final AtomicInteger nextFileId = new AtomicInteger(1);
	private final Map<Long, Device> devices = new HashMap<>();
	private long nextDeviceId = 1000;
	private long maxBackupSize = 1L << 30;
	private boolean refuseAll;
	private int requests;
	private final Map<String, Integer> operations = new HashMap<>();

	private static final class Device {
		final long id;
		final String passwd;
		final Map<Integer, List<StoredFile>> files = new HashMap<>();
		long lastBackup;
		/** Upload in progress per type. */
		final Map<Integer, Upload> uploads = new HashMap<>();

		Device(long id, String passwd) {
			this.id = id;
			this.passwd = passwd;
		}
	}

	private static final class Upload {
		JSONObject description;
		final ByteArrayOutputStream data = new ByteArrayOutputStream();
	}

	private static final class StoredFile {
		final int fileId;
		final String name;
		final byte[] content;
		final String digest;
		final JSONObject description;

		StoredFile(int fileId, String name, byte[] content, String digest, JSONObject description) {
			this.fileId = fileId;
			this.name = name;
			this.content = content;
			this.digest = digest;
			this.description = description;
		}
	}

	public BackupServerStandIn() throws IOException {
		this(0);
	}

	/** On the given loopback port (0: any free one), e.g. the one the shipped link data names. */
	public BackupServerStandIn(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	/** Starts serving; returns the base URL operations are appended to. */
	public String start() {
		Thread acceptor = new Thread(this::acceptLoop, "BackupServerStandIn");
		acceptor.setDaemon(true);
		acceptor.start();
		return "http://127.0.0.1:" + server.getLocalPort() + basePath;
	}

	public void stop() {
		try {
			server.close();
		} catch (IOException e) {
			System.err.println("BackupServerStandIn: close failed " + e);
		}
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try (Socket socket = server.accept()) {
				serve(socket);
			} catch (IOException e) {
				if (!server.isClosed()) {
					System.err.println("BackupServerStandIn: " + e);
				}
			}
		}
	}

	/** One HTTP/1.1 request per connection; the connection is closed after the reply. */
	private void serve(Socket socket) throws IOException {
		InputStream in = new BufferedInputStream(socket.getInputStream());
		String requestLine = readLine(in);
		if (requestLine == null || requestLine.isEmpty()) {
			return;
		}
		String[] parts = requestLine.split(" ");
		HttpExchange exchange = new HttpExchange(URI.create(parts.length > 1 ? parts[1] : "/"), socket.getOutputStream());
		String line;
		while ((line = readLine(in)) != null && !line.isEmpty()) {
			int colon = line.indexOf(':');
			if (colon > 0) {
				exchange.requestHeaders.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
			}
		}
		int length = 0;
		String contentLength = exchange.requestHeaders.get("content-length");
		if (contentLength != null) {
			length = Integer.parseInt(contentLength);
		}
		byte[] body = new byte[length];
		int read = 0;
		while (read < length) {
			int n = in.read(body, read, length - read);
			if (n < 0) {
				break;
			}
			read += n;
		}
		exchange.body = body;
		handle(exchange);
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r') {
				line.write(c);
			}
		}
		if (c == -1 && line.size() == 0) {
			return null;
		}
		return line.toString(StandardCharsets.ISO_8859_1);
	}

	/** The request as read, and the reply being written. */
	private static final class HttpExchange {
		final URI uri;
		final OutputStream out;
		final Map<String, String> requestHeaders = new HashMap<>();
		byte[] body;
		/** Reply headers, names kept as written. */
		final Map<String, String> responseHeaders = new LinkedHashMap<>();

		HttpExchange(URI uri, OutputStream out) {
			this.uri = uri;
			this.out = out;
		}

		String header(String name) {
			return requestHeaders.get(name.toLowerCase(Locale.ROOT));
		}

		void send(byte[] data) throws IOException {
			StringBuilder head = new StringBuilder("HTTP/1.1 200 OK\r\n");
			for (Map.Entry<String, String> header : responseHeaders.entrySet()) {
				head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
			}
			head.append("Content-Length: ").append(data.length).append("\r\n");
			head.append("Connection: close\r\n\r\n");
			out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
			out.write(data);
			out.flush();
		}
	}

	/** Makes every later request fail with status 0 (a server that refuses the device). */
	public synchronized void setRefuseAll(boolean refuse) {
		refuseAll = refuse;
	}

	/** Quota reported at login and enforced on upload. */
	public synchronized void setMaxBackupSize(long bytes) {
		maxBackupSize = bytes;
	}

	/** Requests received so far. */
	public synchronized int requestCount() {
		return requests;
	}

	/** Requests received so far for one operation (e.g. "LogOut"). */
	public synchronized int operationCount(String operation) {
		Integer count = operations.get(operation);
		return count == null ? 0 : count;
	}

	/** Number of records / files kept for the type, over all devices. */
	public synchronized int storedCount(int type) {
		int count = 0;
		for (Device device : devices.values()) {
			List<StoredFile> list = device.files.get(type);
			count += list == null ? 0 : list.size();
		}
		return count;
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.uri.getPath();
			// The operation is the last path segment, whatever base path the link data gives.
			String operation = path.substring(path.lastIndexOf('/') + 1);
			byte[] body = exchange.body;
			synchronized (this) {
				requests++;
				operations.merge(operation, 1, Integer::sum);
				if (refuseAll) {
					replyJson(exchange, wrap(operation, result(0, ERROR_BAD_REQUEST, "Refused")), null);
					return;
				}
				dispatch(exchange, operation, body);
			}
		} catch (JSONException | RuntimeException e) {
			System.err.println("BackupServerStandIn: bad request " + exchange.uri + ": " + e);
			exchange.send(("{\"status\":0,\"errorCode\":" + ERROR_BAD_REQUEST + ",\"errorText\":\"Bad request\"}")
					.getBytes(StandardCharsets.UTF_8));
		}
	}

	private void dispatch(HttpExchange exchange, String operation, byte[] body) throws IOException, JSONException {
		switch (operation) {
		case "InitBackup":
			initBackup(exchange, jsonPart(exchange, body));
			return;
		case "login":
			login(exchange, jsonPart(exchange, body));
			return;
		default:
			break;
		}
		Device device = sessionDevice(exchange);
		if (device == null) {
			if (operation.startsWith("Download")) {
				replyFile(exchange, ERROR_NOT_LOGGED_IN, null);
			} else if (operation.equals("Upload")) {
				JSONArray items = new JSONArray();
				items.put(result(0, ERROR_NOT_LOGGED_IN, "Not logged in"));
				replyJson(exchange, new JSONObject().put("UploadResult", items), null);
			} else {
				replyJson(exchange, wrap(operation, result(0, ERROR_NOT_LOGGED_IN, "Not logged in")), null);
			}
			return;
		}
		switch (operation) {
		case "Upload":
			upload(exchange, device, body);
			break;
		case "DownloadByType":
			downloadByType(exchange, device, query(exchange, body));
			break;
		case "DownloadById":
			downloadById(exchange, device, query(exchange, body));
			break;
		case "GetFileIds":
			getFileIds(exchange, device, query(exchange, body));
			break;
		case "LastBackupDate":
			replyJson(exchange, result(1, ERROR_NONE, "").put("lastBackupDate", device.lastBackup == 0 ? ""
					: new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new java.util.Date(device.lastBackup))), null);
			break;
		case "GetBackupHistory":
			backupHistory(exchange, device);
			break;
		case "DeleteAll":
			device.files.clear();
			replyJson(exchange, new JSONObject().put("DeleteAllResult", result(1, ERROR_NONE, "")), null);
			break;
		case "DeleteByType": {
			int type = Integer.parseInt(jsonPart(exchange, body).getString("type"));
			device.files.remove(type);
			replyJson(exchange, new JSONObject().put("DeleteByTypeResult", result(1, ERROR_NONE, "")), null);
			break;
		}
		case "LogOut":
			replyJson(exchange, new JSONObject().put("LogOutResult", result(1, ERROR_NONE, "")), COOKIE + "=; Max-Age=0");
			break;
		default:
			replyJson(exchange, result(0, ERROR_BAD_REQUEST, "Unknown operation " + operation), null);
		}
	}

	private void initBackup(HttpExchange exchange, JSONObject request) throws IOException, JSONException {
		// The IMEI may be missing (no readable SIM or permission); the product key may not.
		String productKey = request.optString("productKey", null);
		JSONObject reply;
		if (productKey == null || productKey.isEmpty()) {
			reply = result(0, ERROR_BAD_REQUEST, "productKey is needed");
		} else {
			long id = nextDeviceId++;
			Device device = new Device(id, "pw" + id);
			devices.put(id, device);
			reply = result(1, ERROR_NONE, "").put("deviceId", id).put("passwd", device.passwd);
		}
		replyJson(exchange, new JSONObject().put("InitBackupResult", reply), null);
	}

	private void login(HttpExchange exchange, JSONObject request) throws IOException, JSONException {
		Device device = devices.get(request.optLong("deviceId", -1));
		if (device == null || !device.passwd.equals(request.optString("passwd", null))) {
			replyJson(exchange, new JSONObject().put("LoginResult", result(0, ERROR_AUTH, "Unknown device or password")), null);
			return;
		}
		replyJson(exchange, new JSONObject().put("LoginResult", result(1, ERROR_NONE, "").put("maxBackupSize", maxBackupSize)),
				COOKIE + "=" + device.id);
	}

	private Device sessionDevice(HttpExchange exchange) {
		String cookies = exchange.header("Cookie");
		if (cookies == null) {
			return null;
		}
		for (String header : new String[] { cookies }) {
			for (String part : header.split(";")) {
				String[] kv = part.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals(COOKIE) && kv[1].length() > 0) {
					try {
						return devices.get(Long.parseLong(kv[1]));
					} catch (NumberFormatException e) {
						return null;
					}
				}
			}
		}
		return null;
	}

	private void upload(HttpExchange exchange, Device device, byte[] body) throws IOException, JSONException {
		int jsonLength = jsonLength(exchange, body);
		JSONObject request = new JSONObject(new String(body, 0, jsonLength, StandardCharsets.US_ASCII));
		int type = request.getInt("type");
		boolean first = request.optInt("firstPart", 0) == 1;
		boolean last = request.optInt("lastPart", 0) == 1;
		byte[] raw = new byte[body.length - jsonLength];
		System.arraycopy(body, jsonLength, raw, 0, raw.length);

		JSONArray items = new JSONArray();
		if (type < 1 || type > 6) {
			items.put(result(0, 6, "Invalid file type"));
			replyJson(exchange, new JSONObject().put("UploadResult", items), null);
			return;
		}
		Upload upload = device.uploads.get(type);
		if (first || upload == null) {
			upload = new Upload();
			device.uploads.put(type, upload);
			if (type >= 4 && first) {
				// The first part of a media upload is its description.
				upload.description = new JSONObject(new String(raw, StandardCharsets.UTF_8));
				raw = new byte[0];
			}
		}
		upload.data.write(raw);
		if (usedBytes(device) + upload.data.size() > maxBackupSize) {
			device.uploads.remove(type);
			items.put(result(0, ERROR_LIMIT, "Backup limit reached"));
			replyJson(exchange, new JSONObject().put("UploadResult", items), null);
			return;
		}
		if (!last) {
			items.put(result(1, ERROR_NONE, "").put("fileId", -1));
			replyJson(exchange, new JSONObject().put("UploadResult", items), null);
			return;
		}
		device.uploads.remove(type);
		device.lastBackup = System.currentTimeMillis();
		List<StoredFile> stored = device.files.computeIfAbsent(type, k -> new ArrayList<>());
		byte[] data = upload.data.toByteArray();
		if (type >= 4) {
			int fileId = nextFileId.getAndIncrement();
			stored.add(new StoredFile(fileId, upload.description == null ? "" : upload.description.optString("displayName", ""),
					data, upload.description == null ? "" : upload.description.optString("fileHash", ""), upload.description));
			items.put(result(1, ERROR_NONE, "").put("fileId", fileId));
		} else {
			for (Record record : parseRecords(data)) {
				int fileId = nextFileId.getAndIncrement();
				stored.add(new StoredFile(fileId, record.name, record.content, record.digest, null));
				items.put(result(1, ERROR_NONE, "").put("fileId", fileId));
			}
			if (items.length() == 0) {
				items.put(result(1, ERROR_NONE, "").put("fileId", -1));
			}
		}
		replyJson(exchange, new JSONObject().put("UploadResult", items), null);
	}

	private static long usedBytes(Device device) {
		long used = 0;
		for (List<StoredFile> list : device.files.values()) {
			for (StoredFile file : list) {
				used += file.content.length;
			}
		}
		return used;
	}

	private static final class Record {
		String name;
		byte[] content;
		String digest;
	}

	/** Splits a records file into its records; stops at the first malformed one. */
	private static List<Record> parseRecords(byte[] data) {
		List<Record> records = new ArrayList<>();
		int pos = 0;
		while (pos + 2 <= data.length) {
			try {
				int headerLength = Integer.parseInt(new String(data, pos, 2, StandardCharsets.US_ASCII));
				pos += 2;
				String[] header = new String(data, pos, headerLength, StandardCharsets.UTF_8).split(";");
				pos += headerLength;
				int contentLength = Integer.parseInt(header[2]);
				int nameLength = Integer.parseInt(header[3]);
				Record record = new Record();
				record.name = new String(data, pos, nameLength, StandardCharsets.UTF_8);
				pos += nameLength;
				record.content = new byte[contentLength];
				System.arraycopy(data, pos, record.content, 0, contentLength);
				pos += contentLength;
				record.digest = header.length > 4 ? header[4] : "";
				records.add(record);
			} catch (RuntimeException e) {
				break;
			}
		}
		return records;
	}

	/** A record as the restore reads it: header ";fileId;content length;name length;digest". */
	private static byte[] encodeRecord(StoredFile file) {
		byte[] name = file.name.getBytes(StandardCharsets.UTF_8);
		String header = ";" + file.fileId + ";" + file.content.length + ";" + name.length + ";" + file.digest;
		byte[] headerBytes = header.getBytes(StandardCharsets.UTF_8);
		String length = (headerBytes.length <= 9 ? "0" : "") + headerBytes.length;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(length.getBytes(StandardCharsets.US_ASCII));
		out.writeBytes(headerBytes);
		out.writeBytes(name);
		out.writeBytes(file.content);
		return out.toByteArray();
	}

	private void downloadByType(HttpExchange exchange, Device device, Map<String, String> query) throws IOException {
		int type = Integer.parseInt(query.getOrDefault("type", "0"));
		List<StoredFile> stored = device.files.get(type);
		if (stored == null || stored.isEmpty()) {
			replyFile(exchange, ERROR_NOT_FOUND, null);
			return;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (StoredFile file : stored) {
			out.writeBytes(type >= 4 ? file.content : encodeRecord(file));
		}
		replyFile(exchange, 1, out.toByteArray());
	}

	private void downloadById(HttpExchange exchange, Device device, Map<String, String> query) throws IOException {
		int type = Integer.parseInt(query.getOrDefault("type", "0"));
		int fileId = Integer.parseInt(query.getOrDefault("fileId", "-1"));
		List<StoredFile> stored = device.files.get(type);
		if (stored != null) {
			for (StoredFile file : stored) {
				if (file.fileId == fileId) {
					replyFile(exchange, 1, file.content);
					return;
				}
			}
		}
		replyFile(exchange, ERROR_NOT_FOUND, null);
	}

	private void getFileIds(HttpExchange exchange, Device device, Map<String, String> query) throws IOException, JSONException {
		int type = Integer.parseInt(query.getOrDefault("type", "0"));
		JSONArray ids = new JSONArray();
		JSONArray names = new JSONArray();
		JSONArray sizes = new JSONArray();
		JSONArray storage = new JSONArray();
		JSONArray hashes = new JSONArray();
		JSONArray modified = new JSONArray();
		List<StoredFile> stored = device.files.get(type);
		if (stored != null) {
			for (StoredFile file : stored) {
				ids.put(file.fileId);
				names.put(file.name);
				sizes.put(file.content.length);
				storage.put(file.description == null ? 0 : file.description.optInt("storageType", 0));
				hashes.put(file.digest);
				modified.put(file.description == null ? 0 : file.description.optLong("dateModified", 0));
			}
		}
		replyJson(exchange, result(1, ERROR_NONE, "").put("fileIds", ids).put("displayNames", names).put("fileSize", sizes)
				.put("storageType", storage).put("fileHash", hashes).put("dateModified", modified), null);
	}

	private void backupHistory(HttpExchange exchange, Device device) throws IOException, JSONException {
		JSONArray counts = new JSONArray();
		JSONArray types = new JSONArray();
		JSONArray sizes = new JSONArray();
		for (int type = 1; type <= 6; type++) {
			List<StoredFile> stored = device.files.get(type);
			long size = 0;
			if (stored != null) {
				for (StoredFile file : stored) {
					size += file.content.length;
				}
			}
			counts.put(stored == null ? 0 : stored.size());
			types.put(type);
			sizes.put(size);
		}
		replyJson(exchange, result(1, ERROR_NONE, "").put("count", counts).put("fileType", types).put("totalSize", sizes), null);
	}

	private static JSONObject result(int status, int errorCode, String errorText) throws JSONException {
		return new JSONObject().put("status", status).put("errorCode", errorCode).put("errorText", errorText);
	}

	/** Wraps a result the way the SDK reads the operation's reply. */
	private static JSONObject wrap(String operation, JSONObject result) throws JSONException {
		switch (operation) {
		case "InitBackup":
			return new JSONObject().put("InitBackupResult", result);
		case "login":
			return new JSONObject().put("LoginResult", result);
		case "DeleteAll":
			return new JSONObject().put("DeleteAllResult", result);
		case "DeleteByType":
			return new JSONObject().put("DeleteByTypeResult", result);
		case "LogOut":
			return new JSONObject().put("LogOutResult", result);
		case "Upload":
			return new JSONObject().put("UploadResult", new JSONArray().put(result));
		default:
			return result;
		}
	}

	private static int jsonLength(HttpExchange exchange, byte[] body) {
		String header = exchange.header("Json-Length");
		try {
			int length = header == null ? body.length : Integer.parseInt(header.trim());
			return Math.max(0, Math.min(length, body.length));
		} catch (NumberFormatException e) {
			return body.length;
		}
	}

	private static JSONObject jsonPart(HttpExchange exchange, byte[] body) throws JSONException {
		String text = new String(body, 0, jsonLength(exchange, body), StandardCharsets.US_ASCII).trim();
		return text.isEmpty() ? new JSONObject() : new JSONObject(text);
	}

	/** Parameters from the query string and from a form-style body ("type=4"). */
	private static Map<String, String> query(HttpExchange exchange, byte[] body) {
		Map<String, String> params = new HashMap<>();
		String query = exchange.uri.getRawQuery();
		addParams(params, query);
		addParams(params, new String(body, StandardCharsets.US_ASCII));
		return params;
	}

	private static void addParams(Map<String, String> params, String text) {
		if (text == null) {
			return;
		}
		for (String pair : text.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2 && kv[0].trim().length() > 0) {
				params.put(kv[0].trim(), kv[1].trim());
			}
		}
	}

	private static void replyJson(HttpExchange exchange, JSONObject json, String cookie) throws IOException {
		exchange.responseHeaders.put("Content-Type", "application/json");
		if (cookie != null) {
			exchange.responseHeaders.put("Set-Cookie", cookie);
		}
		exchange.send(json.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** Downloads answer with the Status and FileLength headers and the file as body. */
	private static void replyFile(HttpExchange exchange, int status, byte[] data) throws IOException {
		byte[] bytes = data == null ? new byte[0] : data;
		exchange.responseHeaders.put("Status", Integer.toString(status));
		exchange.responseHeaders.put("FileLength", Integer.toString(bytes.length));
		exchange.send(bytes);
	}

	/** For tests: every stored record name of the type. */
	public synchronized List<String> storedNames(int type) {
		List<String> names = new ArrayList<>();
		for (Device device : devices.values()) {
			List<StoredFile> list = device.files.get(type);
			if (list != null) {
				for (Iterator<StoredFile> it = list.iterator(); it.hasNext();) {
					names.add(it.next().name);
				}
			}
		}
		return names;
	}
}
