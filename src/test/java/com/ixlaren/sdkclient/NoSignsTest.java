package com.ixlaren.sdkclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * An account whose login answer has no signs: it logs in, and only type 15, which looks no sign
 * up, goes out.
 */
public class NoSignsTest extends PlatformTestBase {

	@BeforeClass
	public static void restartPlatformWithoutSigns() throws Exception {
		// Settings take effect only at a start. This runs after the base class has started the
		// platform, so it stops, changes the setting and starts again.
		platform.stop();
		platform.set("signs", "");
		platform.start();
	}

	@Test
	public void anAccountWithoutSignsLogsInAndSendsTypeFifteenOnly() {
		Client client = Client.getInstance();
		assertTrue(client.login(loginUrl(), USER, PASSWORD, EC_NAME));
		String[] mobiles = { "13800000011" };
		// 112: the sign is not among the login's signs, and there are none.
		assertEquals(112, client.sendDSMS(mobiles, "no signs", "", 1, "10690001", null, false));
		assertEquals(1, client.sendTSMS(mobiles, "T2", new String[] { "no signs" }, "", 1, "10690001", null));
	}
}
