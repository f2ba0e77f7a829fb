package com.ixlaren.sdkclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixlaren.model.MoModel;
import com.ixlaren.model.MtMode;
import com.ixlaren.model.StatusReportModel;
import com.ixlaren.model.SubmitReportModel;
import com.ixlaren.sdkservice.impl.SDKClientImpl;
import com.ixlaren.util.Global;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The sending and reading jobs of one logged-in Client. The same request within a minute answers
 * 110, so each send carries content of its own.
 */
public class MessagingTest extends PlatformTestBase {

	/**
	 * A sign the login is expected to list. The unknown-sign case below shows that any other sign
	 * answers 112 for these send types.
	 */
	private static final String SIGN = "10690001";
	private static Client client;

	@BeforeClass
	public static void login() throws Exception {
		client = Client.getInstance();
		assertTrue(client.login(loginUrl(), USER, PASSWORD, EC_NAME));
	}

	@AfterClass
	public static void logout() throws Exception {
		client.logout();
	}

	/**
	 * Appending nanoTime makes the content differ on each call, for example "plain 81234567" and
	 * then "plain 81299999", so no send answers 110 by repeating an earlier one.
	 */
	private static String unique(String text) {
		return text + " " + System.nanoTime();
	}

	@Test
	public void plainSendsComeBackAsSubmitAndStatusReports() throws Exception {
		assertEquals(1, client.sendDSMS(new String[] { "13800000001", "13800000002" }, unique("plain"), "12", 1, SIGN,
				"group-plain", false));
		assertEquals(1, client.sendSMS(new String[] { "13800000003" }, unique("deprecated"), "", 0, 9, 0, null, null,
				SIGN, 0, "group-deprecated", false, null, null, null));
		// other tests' sends report too: only this test's groups count
		List<String> submitted = new ArrayList<String>();
		List<String> delivered = new ArrayList<String>();
		// The lists sit outside the lambda, so matches from every 100 ms poll add up. Two submit
		// reports are expected, one per send, and three status reports, two mobiles plus one.
		assertTrue(await(() -> {
			for (SubmitReportModel report : client.getSubmitReport()) {
				if (report.getMsgGroup().startsWith("group-")) {
					submitted.add(report.getMsgGroup());
				}
			}
			for (StatusReportModel report : client.getReport()) {
				if (report.getMsgGroup().startsWith("group-")) {
					delivered.add(report.getMsgGroup() + "/" + report.getMobile());
				}
			}
			return submitted.size() == 2 && delivered.size() == 3;
		}));
		// Both the order of the groups and the order of the mobiles are asserted, so the reports
		// must come back in the order they were sent.
		assertEquals(Arrays.asList("group-plain", "group-deprecated"), submitted);
		assertEquals(Arrays.asList("group-plain/13800000001", "group-plain/13800000002",
				"group-deprecated/13800000003"), delivered);
	}

	@Test
	public void templateSendsAreSent() {
		String[] mobiles = { "13800000004" };
		assertEquals(1, client.sendDTMS(mobiles, "", 1, SIGN, null, true, "T1", new String[] { unique("a") }));
		// type 15 does not look its sign up among the login's signs
		assertEquals(1, client.sendTSMS(mobiles, "T2", new String[] { unique("b") }, "", 1, "not-a-login-sign", null));
		assertEquals(1, client.sendTMS(mobiles, "T3", new String[] { unique("c") }, "", 0, 1, 1, null, null, SIGN, 0,
				null, false, null, null));
	}

	@Test
	public void sendRulesAnswerTheirCodes() {
		// A new SDKClientImpl has never logged in, and it answers 105 for an empty MtMode.
		assertEquals(105, new SDKClientImpl().SendSMS(new MtMode()));
		String[] mobiles = { "13800000005" };
		// Empty content answers 101 for both a plain send and a template send.
		assertEquals(101, client.sendDSMS(mobiles, "", "", 1, SIGN, null, false));
		assertEquals(101, client.sendDTMS(mobiles, "", 1, SIGN, null, false, "", new String[] { "a" }));
		// A null mobile array answers 102, and an empty array answers 103.
		assertEquals(102, client.sendDSMS(null, unique("no mobiles"), "", 1, SIGN, null, false));
		assertEquals(103, client.sendDSMS(new String[0], unique("empty mobiles"), "", 1, SIGN, null, false));
		// A mobile answers 104 when it does not start with 1 or has fewer than 11 digits.
		assertEquals(104, client.sendDSMS(new String[] { "23800000005" }, unique("not 1"), "", 1, SIGN, null, false));
		assertEquals(104, client.sendDSMS(new String[] { "1380000000" }, unique("10 digits"), "", 1, SIGN, null, false));
		// An addSerial answers 111 when it holds a non-digit or, as in the next case, has 16
		// characters.
		assertEquals(111, client.sendDSMS(mobiles, unique("serial"), "12a", 1, SIGN, null, false));
		assertEquals(111, client.sendDSMS(mobiles, unique("serial"), "1234567890123456", 1, SIGN, null, false));
		// The same mobile given twice answers 109.
		assertEquals(109, client.sendDSMS(new String[] { "13800000005", "13800000005" }, unique("twice"), "", 1, SIGN,
				null, false));
		// An empty sign answers 106.
		assertEquals(106, client.sendDSMS(mobiles, unique("no sign"), "", 1, "", null, false));
		assertEquals(112, client.sendDSMS(mobiles, unique("unknown sign"), "", 1, "not-a-login-sign", null, false));
		// The same content is sent twice on purpose: the first send answers 1 and the repeat
		// answers 110.
		String content = unique("repeated");
		assertEquals(1, client.sendDSMS(mobiles, content, "", 1, SIGN, null, false));
		assertEquals(110, client.sendDSMS(mobiles, content, "", 1, SIGN, null, false));
	}

	@Test
	public void flowLimitSleepsOutTheRestOfTheSecond() {
		// With one send allowed per second, the second send has to wait, which the elapsed time of
		// at least 900 ms shows. The finally restores 200 even if an assertion fails, so later
		// tests are not held to one send per second.
		Global.FLOW_LIMIT = 1;
		try {
			long start = System.currentTimeMillis();
			assertEquals(1, client.sendDSMS(new String[] { "13800000006" }, unique("limited"), "", 1, SIGN, null, false));
			assertEquals(1, client.sendDSMS(new String[] { "13800000006" }, unique("limited"), "", 1, SIGN, null, false));
			assertTrue(System.currentTimeMillis() - start >= 900);
		} finally {
			Global.FLOW_LIMIT = 200;
		}
	}

	@Test
	public void handsetReplyComesBackFromGetMO() throws Exception {
		List<MoModel> replies = replyFromHandset(client, "13800000007", "TD", "12");
		assertFalse(replies.isEmpty());
		assertEquals("13800000007", replies.get(0).getMobile());
		assertEquals("TD", replies.get(0).getSmsContent());
		assertEquals("12", replies.get(0).getAddSerial());
	}

	@Test
	public void whitelistAddsQueriesAndDeletesMembers() {
		// A client that has not logged in answers "please log in first".
		assertEquals("请先登录！", new SDKClientImpl().addMember("13800000008", "P1"));
		// An empty phone answers "the phone number cannot be empty", and a blank productId answers
		// an error about the subscription code.
		assertEquals("手机号不能为空！", client.addMember("", "P1"));
		assertEquals("订购关系编码错误", client.addMember("13800000008", "  "));
		assertEquals("added 2 members of P1", client.addMember("13800000008,13800000009", "P1"));
		assertEquals("members of P1: 13800000008,13800000009", client.queryMember("P1"));
		// A second query right after the first answers "request rate too high, request once per 30
		// minutes".
		assertEquals("请求频率过高，请30分钟请求一次", client.queryMember("P1"));
		assertEquals("deleted 1 members of P1", client.deleteMember("13800000008", "P1"));
		// A second delete straight after another answers "request rate too high, request once per
		// second".
		assertEquals("请求频率过高，请一秒钟请求一次", client.deleteMember("13800000009", "P1"));
	}
}
