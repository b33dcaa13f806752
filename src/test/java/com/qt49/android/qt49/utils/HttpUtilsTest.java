/*
 * Checks that posting a login request to an address where nothing listens gives null, not an
 * exception.
 */
package com.qt49.android.qt49.utils;

import static org.junit.Assert.assertNull;

import java.net.ServerSocket;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

public class HttpUtilsTest {

	@After
	public void restoreServer() {
		System.clearProperty("qt49.server");
	}

	@Test
	public void postAnswersNullWhenServerIsDown() throws Exception {
		// Port 0 picks a free port, and closing the socket leaves nothing listening on it.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		System.setProperty("qt49.server", "http://127.0.0.1:" + port);

		Map<String, String> params = HttpUtils.getCommonMap("user.login");
		params.put("m", "13800138000");
		assertNull(HttpUtils.post(params));
	}
}
