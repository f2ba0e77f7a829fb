package com.ixlaren.sdkclient;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Login through an HTTP proxy, given by host and by port as a string.
 */
public class ProxyTest extends PlatformTestBase {

	@Test
	public void loginGoesThroughTheProxy() {
		// the platform's host can't be resolved here: only the proxy, the stand-in, can reach it
		Client.setProxy("127.0.0.1", platform.get("http.port"), false);
		assertTrue(Client.getInstance().login("http://sms-platform.invalid" + platform.get("login.path"),
				USER, PASSWORD, EC_NAME));
	}
}
