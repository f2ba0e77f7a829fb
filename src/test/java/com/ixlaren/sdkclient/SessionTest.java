package com.ixlaren.sdkclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixlaren.sdkservice.impl.SDKClientImpl;
import com.ixlaren.util.Global;
import com.ixlaren.util.SecretUtil;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Login, heartbeat, monitor and logout of one session, in that order, then a refused login.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SessionTest extends PlatformTestBase {

	/**
	 * The name prefixes fix the order; every later test builds on the session state the earlier
	 * ones leave.
	 */
	@Test
	public void a_wrongPasswordIsRefused() {
		// Client.login, which hashes, is bypassed here, so the password is hashed by hand.
		assertFalse(new SDKClientImpl().login(loginUrl(), USER, SecretUtil.encryptToSHA("wrong"), EC_NAME));
		// A refused login leaves LOGINUSERID empty.
		assertEquals("", Global.LOGINUSERID);
	}

	@Test
	public void b_loginTakesTheAnswerIntoGlobal() {
		assertTrue(Client.getInstance().login(loginUrl(), USER, PASSWORD, EC_NAME));
		assertEquals("2001", Global.LOGINUSERID);
		assertEquals("1001", Global.ECID);
		assertEquals(2, Global.HEARTBEAT_INTERVAL);
		assertEquals("tcp://127.0.0.1:61696", Global.JMSURL);
		// vipFlag 3: every queue is the enterprise's own
		assertEquals("S-SMS-AUDIT_1001", Global.RECV_SMS_AUDIT);
		assertEquals("S-SMS-STATUS_1001", Global.RECV_SMS_STATUS);
		assertEquals("R-SMS-AUDIT_1001", Global.SEND_MSG_QUENE);
		assertTrue(Client.getInstance().sessionAvailable());
	}

	@Test
	public void c_heartbeatsGoOnPastTheirExpiryWithoutReLogin() throws Exception {
		// four heartbeats at 2 s take longer than the 6 s after which an unanswered one expires
		assertTrue(await(() -> events("heartbeat from LOGINUSER_ID 2001") >= 4));
		// Exactly one login so far proves that expired heartbeats caused no re-login.
		assertEquals(1, events("login accepted"));
	}

	@Test
	public void d_monitorReportsOrgAndUser() throws Exception {
		assertTrue(await(() -> events("monitor report", "org=1001", "user=2001") >= 1));
	}

	@Test
	public void e_afterThePlatformRestartsTheHeartbeatLogsInAgainAndGoesOn() throws Exception {
		// The restart drops the broker connection, so heartbeats fail until the client logs in
		// again.
		platform.stop();
		platform.start();
		long heartbeats = events("heartbeat from");
		// failed heartbeats lead to one re-login; four more heartbeats outlast another round of failures
		assertTrue(await(() -> events("heartbeat from") >= heartbeats + 4));
		// Two logins in all: the first and exactly one re-login.
		assertEquals(2, events("login accepted"));
	}

	@Test
	public void f_logoutReportsAndStopsHeartbeats() throws Exception {
		Client.getInstance().logout();
		assertEquals(1, events("logout report", "org=1001", "user=2001"));
		long heartbeats = events("heartbeat from");
		// 3 s is longer than the 2 s interval, so a heartbeat still running would show in the
		// count.
		Thread.sleep(3000);
		assertEquals(heartbeats, events("heartbeat from"));
	}

	@Test
	public void g_aWrongPasswordAfterALoginIsRefused() {
		// Client.login hashes "wrong" itself, and even after a good login it must be refused.
		assertFalse(Client.getInstance().login(loginUrl(), USER, "wrong", EC_NAME));
	}
}
