package com.ixlaren.util;

import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.junit.Test;

/**
 * The whitelist's long-timeout request, against a bare socket that answers and keeps the
 * connection alive.
 */
public class HttpAdapterTest {

	@Test
	public void longRequestClosesItsConnectionOnceAnswered() throws Exception {
		// Port 0 takes any free port, and the backlog of 1 is enough for the single request.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// An array, so the lambda can hand the answer back.
			String[] answer = new String[1];
			Thread request = new Thread(() -> answer[0] = HttpAdapter.getRespTooLong(
					"http://127.0.0.1:" + server.getLocalPort() + "/app/ecWhite/queryMember", new HashMap<String, Object>()));
			request.start();
			try (Socket socket = server.accept()) {
				// The 5 s timeout turns a connection left open into a failed read instead of a
				// hang.
				socket.setSoTimeout(5000);
				// The Content-Length of 2 matches "ok". There is no "Connection: close", so
				// HTTP/1.1 would keep the connection alive.
				socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\nok".getBytes(StandardCharsets.US_ASCII));
				request.join();
				assertEquals("ok", answer[0]);
				// the request, then the end of the stream: a connection left open times the read out
				InputStream in = socket.getInputStream();
				while (in.read() != -1) {
				}
			}
		}
	}
}
