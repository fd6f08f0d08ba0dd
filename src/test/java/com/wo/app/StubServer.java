package com.wo.app;

import com.wo.server.ApiServer;

import java.io.IOException;

/**
 * 测试共用：在本进程启动 API 替身（任意空闲端口），并用标准代理设置把发往 203.0.113.10 的请求指向它。
 */
public final class StubServer {

	private static ApiServer server;

	private StubServer() {
	}

	/** 停掉上一个替身，启动一个数据全新的替身。 */
	public static synchronized ApiServer start() throws IOException {
		if (server != null) {
			server.stop();
		}
		server = ApiServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		return server;
	}
}
