package com.ixlaren.sdkclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixlaren.model.MoModel;
import com.ixlaren.util.Global;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * An account of vipFlag 1 whose handset replies come on the queue: only the report queues are
 * the enterprise's own, and MoReceiver listens on S-SMS-MO by LOGINUSER_ID.
 */
public class QueueModeTest extends PlatformTestBase {

	@BeforeClass
	public static void restartPlatformInQueueMode() throws Exception {
		// A setting takes effect only at the next start, so the platform is restarted with it.
		platform.stop();
		platform.set("answer.vipFlag", "1");
		platform.set("answer.moMethod", "queue");
		platform.start();
	}

	@Test
	public void reportsAndRepliesComeOnTheQueuesOfVipFlagOne() throws Exception {
		Client client = Client.getInstance();
		assertTrue(client.login(loginUrl(), USER, PASSWORD, EC_NAME));
		// At vipFlag 1 the receive queues carry the _1001 suffix but the send queue does not; at
		// vipFlag 3 all of them do, as SessionTest checks.
		assertEquals("S-SMS-STATUS_1001", Global.RECV_SMS_STATUS);
		assertEquals("R-SMS-AUDIT", Global.SEND_MSG_QUENE);
		assertEquals(1, client.sendDSMS(new String[] { "13800000010" }, "queue mode", "", 1, "10690001", null, true));
		// One mobile was sent to, so exactly one status report is expected.
		assertTrue(await(() -> client.getReport().size() == 1));
		List<MoModel> replies = replyFromHandset(client, "13800000010", "queued", "");
		assertFalse(replies.isEmpty());
		assertEquals("queued", replies.get(0).getSmsContent());
	}
}
