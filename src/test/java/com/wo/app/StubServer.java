/*
 * Test helpers shared by the suites. start() runs a fresh ApiServer on a free loopback port and
 * points the JVM's standard http.proxyHost and http.proxyPort properties at it, so the app's
 * plain-HTTP requests reach it. answerUnreadable() swaps only the port to a second server that
 * returns an undecodable body. The other helpers log in through that server, pump the main looper
 * until a condition holds, read and consume started Intents, click list rows and read texts. Both
 * servers are kept in static fields, so this state outlives a single test within the JVM.
 */
package com.wo.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.wo.app.api.ApiClient;
import com.wo.app.bean.User;
import com.sun.net.httpserver.HttpServer;
import com.wo.server.ApiServer;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

/**
 * 测试共用：在本进程启动 API 替身（任意空闲端口），并用标准代理设置把发往 203.0.113.10 的请求指向它。
 */
public final class StubServer {

	private static ApiServer server;
	/**
	 * Created on the first answerUnreadable call and reused afterwards; it keeps running, and the
	 * next start() moves the proxy port back to the new ApiServer.
	 */
	private static HttpServer unreadable;

	private StubServer() {
	}

	/** 停掉上一个替身，启动一个数据全新的替身。 */
	public static synchronized ApiServer start() throws IOException {
		// The previous server is stopped first so its port and threads are released before a
		// server with fresh data replaces it.
		if (server != null) {
			server.stop();
		}
		// Port 0 lets the system pick a free port; getPort then reports the one it picked.
		server = ApiServer.start(0);
		// Java's HTTP client reads these system properties for plain http URLs, so requests to any
		// host reach the local server as proxy requests.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		return server;
	}

	/** 此后的请求改由一个服务器回答：每个请求都得到 200 和一段解不开的正文（不是 CyptoUtils 的密文）。 */
	public static synchronized void answerUnreadable() throws IOException {
		// Only the first call creates and starts the server; later calls just redirect the port.
		if (unreadable == null) {
			unreadable = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			// The context "/" matches every path, so any request gets status 200 and the same HTML
			// body, which the app cannot decrypt.
			unreadable.createContext("/", ex -> {
				byte[] body = "<html>502 Bad Gateway</html>".getBytes();
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
				ex.close();
			});
			unreadable.start();
		}
		System.setProperty("http.proxyPort", String.valueOf(unreadable.getAddress().getPort()));
	}

	/** 以替身中的帐号登录，登录状态照 LoginActivity 的做法设置。 */
	public static User login(String number, String password) throws Exception {
		// This request goes through the proxy settings, so start() must have run first; the user
		// comes from the server's data for this number.
		User user = ApiClient.login(number, password);
		AppContext.getInstance().setLogin(true);
		AppContext.getInstance().setLoginUser(user);
		// VIP means a non-null, non-empty managerTel; an empty string counts as non-VIP.
		AppContext.getInstance().isVIP = user.getManagerTel() != null && user.getManagerTel().length() > 0;
		return user;
	}

	/** 反复处理主线程消息，直到条件成立（后台线程的结果已显示）；10 秒内不成立则失败。 */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// 200 rounds of 50 ms sleep give about 10 seconds, plus the time spent idling.
		for (int i = 0; i < 200; i++) {
			// idle() runs the tasks that background threads have posted to the main looper; the
			// condition is checked only after that.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("等待超时");
	}

	/** 等应用打开下一个界面（可能在后台线程的结果之后），确认是 cls，并照它的 Intent 启动。 */
	public static <T extends Activity> T openNext(Class<T> cls) throws InterruptedException {
		// waitForNext has already removed the Intent, so building the activity from that same
		// Intent hands it the extras the app set.
		Intent intent = waitForNext();
		Assert.assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** 像用户一样点列表中的一行：该行须在列表的适配器中。 */
	public static void clickRow(Activity activity, int listId, int position) {
		ListView list = (ListView) activity.findViewById(listId);
		// The row must lie inside the adapter's count, or the assertion names the missing row.
		Assert.assertTrue("列表没有第 " + position + " 行", position < list.getAdapter().getCount());
		// getView is given a null convertView, so a fresh row view is built and passed along with
		// the adapter's own item id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
	}

	/** 界面上某个 TextView 显示的文字。 */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** 最近一个对话框里某个 TextView 的文字，没有则为空串。 */
	public static String dialogText(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		View view = dialog == null ? null : dialog.findViewById(id);
		// A missing dialog, a missing view and a non-TextView all give "", so callers can use
		// equals and startsWith without null checks.
		return view instanceof TextView ? ((TextView) view).getText().toString() : "";
	}

	/** 等应用启动下一个界面（可能在后台线程的结果之后），取出它的 Intent。 */
	public static Intent waitForNext() throws InterruptedException {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// peek only waits without taking; get then removes the same Intent from the queue.
		waitFor(() -> app.peekNextStartedActivity() != null);
		return app.getNextStartedActivity();
	}

	/** 应用最近启动的界面的 Intent（取出），没有则为 null。 */
	public static Intent next() {
		// Each call removes one Intent, so a second call returns the next one queued, or null.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
