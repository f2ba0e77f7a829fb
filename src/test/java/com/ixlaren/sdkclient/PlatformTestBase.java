package com.ixlaren.sdkclient;

import com.ixlaren.model.MoModel;
import com.ixlaren.util.Global;
import com.ixlaren.util.HttpAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import platform.PlatformStub;

/**
 * Starts the platform stand-in in this test class's JVM and points the SDK's addresses at it.
 */
abstract class PlatformTestBase {

	static final String USER = "demo";
	static final String PASSWORD = "demo-password";
	static final String EC_NAME = "demo-ec";

	static PlatformStub platform;

	@BeforeClass
	public static void startPlatform() throws Exception {
		// The path is relative to the working directory, the project root.
		platform = new PlatformStub("stubs/platform.properties");
		platform.start();
		// The addresses are static Global fields, set before any Client call.
		Global.URL = platform.httpUrl() + "/app/zabbix/";
		Global.MEMBER_URL = platform.httpUrl() + "/app/ecWhite/";
	}

	@AfterClass
	public static void stopPlatform() throws Exception {
		platform.stop();
	}

	static String loginUrl() {
		return platform.httpUrl() + platform.get("login.path");
	}

	/** Posts a reply from a handset to the stand-in and waits until getMO returns replies. */
	static List<MoModel> replyFromHandset(Client client, String mobile, String content, String addSerial)
			throws InterruptedException {
		Map<String, Object> reply = new HashMap<String, Object>();
		reply.put("mobile", mobile);
		reply.put("content", content);
		reply.put("addSerial", addSerial);
		// The answer to the post is not checked; getMO below shows whether the reply arrived.
		HttpAdapter.getResp(platform.httpUrl() + "/mo", reply);
		List<MoModel> replies = new ArrayList<MoModel>();
		// The loop keeps collecting until at least one reply is in. After 30 s it returns the list
		// empty, and it is the caller's job to fail then.
		await(() -> replies.addAll(client.getMO()) || !replies.isEmpty());
		return replies;
	}

	/** How many events the stand-in printed that start with the prefix and contain every part. */
	static long events(String prefix, String... parts) {
		// EVENTS is static and outlives restarts of the platform, so counts include everything
		// printed earlier in this JVM.
		return PlatformStub.EVENTS.stream().filter(event -> event.startsWith(prefix)).filter(event -> {
			for (String part : parts) {
				if (!event.contains(part)) {
					return false;
				}
			}
			return true;
		}).count();
	}

	/** Waits up to 30 s for the condition. */
	static boolean await(BooleanSupplier condition) throws InterruptedException {
		// 300 rounds of 100 ms make the 30 s, plus the time the condition takes.
		for (int i = 0; i < 300; i++) {
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(100);
		}
		return false;
	}
}
