package com.wo.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.wo.app.common.CyptoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 替身：代替运营商的接口服务器 http://203.0.113.10（/api/com.php 的各个 act，以及 /unicom/、/service/、/app/ 下的文件）。
 * 回答全部来自随附的 data.json，文件来自 files/ 目录；请求的 data 和回复都用应用的 CyptoUtils 加解密。
 * 应用经 http.proxyHost/http.proxyPort 把请求发到这里（代理式请求，带绝对 URI），只监听 127.0.0.1。
 */
public class ApiServer {

	// data 形如 key=value-key=value，只在应用所发的键前的 "-" 处分开（留言内容里可以有 "-"）
	private static final Pattern SEPARATOR = Pattern.compile("-(?=(?:number|password|cityCode|u_code|u_number|m_type|m_content)=)");
	private static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("yyyyMM");

	private final JsonObject data;
	private final JsonObject replies;
	private final List<Map<String, String>> messages = new ArrayList<Map<String, String>>();
	private final Path uploads;
	private final ExecutorService pool;
	private final HttpServer server;

	private ApiServer(int port) throws IOException {
		try (Reader r = new InputStreamReader(ApiServer.class.getResourceAsStream("data.json"), StandardCharsets.UTF_8)) {
			data = JsonParser.parseReader(r).getAsJsonObject();
		}
		replies = data.getAsJsonObject("replies");
		uploads = Files.createTempDirectory("apiserver");
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "ApiServer");
			t.setDaemon(true);
			return t;
		});
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/api/com.php", this::api);
		for (String dir : new String[] { "/unicom/", "/service/", "/app/" })
			server.createContext(dir, this::file);
		server.setExecutor(pool);
		server.start();
	}

	/**
	 * 启动，port 为 0 时任选空闲端口
	 */
	public static ApiServer start(int port) throws IOException {
		return new ApiServer(port);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	/**
	 * 收到的每条 message.add：解密后的字段，有语音文件时 "file" 为保存路径
	 */
	public synchronized List<Map<String, String>> getMessages() {
		return new ArrayList<Map<String, String>>(messages);
	}

	// 接口：act 和 data 来自 GET 查询串或 multipart POST
	private void api(HttpExchange ex) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0)
					form.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		byte[] file = null;
		String fileName = null;
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			// 按 ISO-8859-1 逐字节转成字符串再切分，各部分内容原样取回字节
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
			String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].trim();
			for (String part : body.split(Pattern.quote(boundary))) {
				int head = part.indexOf("\r\n\r\n");
				if (head < 0)
					continue;
				String headers = part.substring(0, head);
				byte[] content = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
				String name = attribute(headers, "name");
				if (attribute(headers, "filename") != null) {
					file = content;
					fileName = attribute(headers, "filename");
				} else if (name != null) {
					form.put(name, new String(content, StandardCharsets.UTF_8));
				}
			}
		}
		Map<String, String> params = new HashMap<String, String>();
		String plain = CyptoUtils.decrypt(form.get("data"));
		if (plain != null) {
			for (String pair : SEPARATOR.split(plain)) {
				int i = pair.indexOf('=');
				if (i > 0)
					params.put(pair.substring(0, i), pair.substring(i + 1));
			}
		}
		JsonObject reply = answer(form.get("act"), params, file, fileName);
		byte[] out = CyptoUtils.encrypt(reply.toString()).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		send(ex, out);
	}

	private static String attribute(String headers, String name) {
		Matcher m = Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	// 按 act 从 data.json 找回答；有号码（或城市编码）时按它查
	private synchronized JsonObject answer(String act, Map<String, String> params, byte[] file, String fileName) throws IOException {
		if ("message.add".equals(act)) {
			Map<String, String> message = new HashMap<String, String>(params);
			if (file != null) {
				Path saved = uploads.resolve(messages.size() + "_" + Path.of(fileName).getFileName());
				Files.write(saved, file);
				message.put("file", saved.toString());
			}
			messages.add(message);
			return replies.getAsJsonObject("ok").deepCopy();
		}
		JsonElement node = act == null ? null : data.get(act);
		String key = params.get("number") != null ? params.get("number")
				: params.get("cityCode") != null ? params.get("cityCode") : params.get("u_number");
		if (node != null && key != null && node.isJsonObject()) {
			// 新回复每条只给一次：取出后从数据里删掉
			node = "message.getnewlist".equals(act) ? node.getAsJsonObject().remove(key) : node.getAsJsonObject().get(key);
		}
		if (node == null || node.isJsonNull() || (node.isJsonArray() && node.getAsJsonArray().size() == 0))
			return replies.getAsJsonObject("noData").deepCopy();
		if ("user.login".equals(act)) {
			JsonObject account = node.getAsJsonObject();
			if (!account.get("password").getAsString().equals(params.get("password")))
				return replies.getAsJsonObject("loginError").deepCopy();
			node = account.get("user");
		} else if ("vip.flow".equals(act)) {
			// 数据里按由远到近存月份（至多三个月），键取当前月之前的那几个月 f_yyyyMM，少的月份没有键
			JsonArray months = node.getAsJsonArray();
			JsonObject flow = new JsonObject();
			for (int i = 0; i < months.size(); i++)
				flow.add("f_" + YearMonth.now().minusMonths(months.size() - i).format(MONTH), months.get(i));
			node = flow;
		}
		JsonObject reply = replies.getAsJsonObject("ok").deepCopy();
		reply.add("result", node.deepCopy());
		return reply;
	}

	// 文件：/unicom/、/service/、/app/ 下的路径对应 files/ 目录，没有则404
	private void file(HttpExchange ex) throws IOException {
		String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), StandardCharsets.UTF_8);
		try (InputStream in = path.endsWith("/") ? null : ApiServer.class.getResourceAsStream("files" + path)) {
			if (in == null) {
				ex.sendResponseHeaders(404, -1);
				ex.close();
				return;
			}
			send(ex, in.readAllBytes());
		}
	}

	private static void send(HttpExchange ex, byte[] body) throws IOException {
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	/**
	 * 单独运行：端口取 args[0]（默认8080），一直服务到进程被结束
	 */
	public static void main(String[] args) throws IOException {
		ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("ApiServer 端口 " + server.getPort());
	}
}
