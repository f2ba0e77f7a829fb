/*
 * An example of a business system's use of the SDK, run against the platform stand-in:
 * mvn -B -q test-compile exec:java@example (the stand-in started first). It logs in, sends a
 * plain and a template SMS, prints what came back, logs out, and the process ends by itself.
 */
package example;

import com.ixlaren.model.MoModel;
import com.ixlaren.model.StatusReportModel;
import com.ixlaren.model.SubmitReportModel;
import com.ixlaren.sdkclient.Client;
import com.ixlaren.util.Global;

public class Example {

	public static void main(String[] args) throws Exception {
		// With no argument the platform is expected on the local default port.
		String platform = args.length > 0 ? args[0] : "http://127.0.0.1:18681";
		// Global.URL is set before any Client call, the same way PlatformTestBase does it.
		Global.URL = platform + "/app/zabbix/";
		Client client = Client.getInstance();
		// A refused login returns false, and nothing is sent after it.
		if (!client.login(platform + "/sdk/login", "demo", "demo-password", "demo-ec")) {
			System.out.println("login refused");
			return;
		}
		String[] mobiles = { "13800000001", "13800000002" };
		// The empty addSerial and null msgGroup are accepted; the number printed is the send's
		// code, 1 when the message goes out.
		System.out.println("plain SMS: " + client.sendDSMS(mobiles, "Your code is 4711", "", 1, "10690001", null, true));
		System.out.println("template SMS: "
				+ client.sendDTMS(mobiles, "", 1, "10690001", null, true, "T1", new String[] { "4711" }));
		// reports and handset replies arrive over the broker
		Thread.sleep(5000);
		for (SubmitReportModel report : client.getSubmitReport()) {
			System.out.println(report);
		}
		for (StatusReportModel report : client.getReport()) {
			System.out.println(report);
		}
		for (MoModel reply : client.getMO()) {
			System.out.println(reply);
		}
		client.logout();
	}
}
