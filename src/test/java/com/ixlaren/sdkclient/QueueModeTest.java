package com.ixlaren.sdkclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixlaren.model.MoModel;
import com.ixlaren.util.Global;
import com.ixlaren.util.HttpAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

import platform.PlatformStub;

/**
 * An account of vipFlag 1 whose handset replies come on the queue: only the report queues are
 * the enterprise's own, and MoReceiver listens on S-SMS-MO by LOGINUSER_ID.
 */
public class QueueModeTest extends PlatformTestBase {

	@BeforeClass
	public static void restartPlatformInQueueMode() throws Exception {
		platform.stop();
		Properties settings = new Properties();
		try (InputStream in = new FileInputStream("stubs/platform.properties")) {
			settings.load(in);
		}
		settings.setProperty("answer.vipFlag", "1");
		settings.setProperty("answer.moMethod", "queue");
		File file = File.createTempFile("platform", ".properties");
		file.deleteOnExit();
		try (OutputStream out = new FileOutputStream(file)) {
			settings.store(out, null);
		}
		platform = new PlatformStub(file.getPath());
		platform.start();
	}

	@Test
	public void reportsAndRepliesComeOnTheQueuesOfVipFlagOne() throws Exception {
		Client client = Client.getInstance();
		assertTrue(client.login(loginUrl(), USER, PASSWORD, EC_NAME));
		assertEquals("S-SMS-STATUS_1001", Global.RECV_SMS_STATUS);
		assertEquals("R-SMS-AUDIT", Global.SEND_MSG_QUENE);
		assertEquals(1, client.sendDSMS(new String[] { "13800000010" }, "queue mode", "", 1, "10690001", null, true));
		assertTrue(await(() -> client.getReport().size() == 1));
		Map<String, Object> reply = new HashMap<String, Object>();
		reply.put("mobile", "13800000010");
		reply.put("content", "queued");
		HttpAdapter.getResp(platform.httpUrl() + "/mo", reply);
		List<MoModel> replies = new ArrayList<MoModel>();
		assertTrue(await(() -> replies.addAll(client.getMO()) || !replies.isEmpty()));
		assertEquals("queued", replies.get(0).getSmsContent());
	}
}
