/*
 * Stand-in for the SMS platform, which can't be had here. It is not the platform: it answers the
 * SDK's HTTP calls (login, monitor, logout, whitelist) and a handset reply posted to it, and
 * around a real embedded ActiveMQ broker it answers each message with its reports and each
 * heartbeat with a reply.
 */
package platform;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixlaren.model.MoModel;
import com.ixlaren.model.MtMode;
import com.ixlaren.model.StatusReportModel;
import com.ixlaren.model.SubmitReportModel;
import com.ixlaren.util.SecretUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;

public class PlatformStub {

	/** Every event line printed, in order: tests look here for what the platform received. */
	public static final List<String> EVENTS = new CopyOnWriteArrayList<String>();

	private final Properties settings = new Properties();
	/** Whitelist members by productId. */
	private final Map<String, Set<String>> members = new HashMap<String, Set<String>>();
	private BrokerService broker;
	private HttpServer http;
	private Connection connection;
	private Session moSession;
	private MessageProducer moProducer;

	public PlatformStub(String settingsPath) throws IOException {
		try (InputStream in = new FileInputStream(settingsPath)) {
			settings.load(in);
		}
	}

	public static void main(String[] args) throws Exception {
		PlatformStub platform = new PlatformStub(args.length > 0 ? args[0] : "stubs/platform.properties");
		platform.start();
		platform.broker.waitUntilStopped();
	}

	public String get(String key) {
		return settings.getProperty(key, "");
	}

	/** Changes a setting; it takes effect at the next start. */
	public void set(String key, String value) {
		settings.setProperty(key, value);
	}

	public String httpUrl() {
		return "http://127.0.0.1:" + get("http.port");
	}

	private String brokerUrl() {
		return "tcp://127.0.0.1:" + get("broker.port");
	}

	/** A queue's name as the SDK's InitConnect names it from vipFlag. */
	private String queueName(String name, int vipFlagFrom) {
		return Integer.parseInt(get("answer.vipFlag")) >= vipFlagFrom ? name + "_" + get("answer.ecId") : name;
	}

	public void start() throws Exception {
		broker = new BrokerService();
		broker.setBrokerName("platform");
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.addConnector(brokerUrl());
		broker.start();
		broker.waitUntilStarted();

		ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory(get("answer.jmsUserName"),
				get("answer.jmsPassWord"), brokerUrl());
		factory.setTrustedPackages(Arrays.asList("java.lang", "java.util", "com.ixlaren.model"));
		connection = factory.createConnection();
		final Session reportSession = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		final MessageProducer reportProducer = reportSession.createProducer(null);
		reportSession.createConsumer(reportSession.createQueue(queueName("R-SMS-AUDIT", 3)))
				.setMessageListener(message -> onSend(reportSession, reportProducer, message));
		final Session heartbeatSession = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		final MessageProducer heartbeatProducer = heartbeatSession.createProducer(null);
		heartbeatSession.createConsumer(heartbeatSession.createQueue("R-HEARTBEAT"))
				.setMessageListener(message -> onHeartbeat(heartbeatSession, heartbeatProducer, message));
		moSession = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		moProducer = moSession.createProducer(null);
		connection.start();

		http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(get("http.port"))), 0);
		http.createContext("/", this::onHttp);
		http.start();
		log("platform started: login at " + httpUrl() + get("login.path") + ", broker at " + brokerUrl());
	}

	public void stop() throws Exception {
		http.stop(0);
		connection.close();
		broker.stop();
		broker.waitUntilStopped();
	}

	private static void log(String line) {
		EVENTS.add(line);
		System.out.println("[platform] " + line);
	}

	/** One message from the send queue: a submit report for its msgGroup, a status report per mobile. */
	private void onSend(Session session, MessageProducer producer, Message message) {
		try {
			MtMode mtMode = (MtMode) ((ObjectMessage) message).getObject();
			String loginUserId = message.getStringProperty("LOGINUSER_ID");
			log("message received: msgGroup " + mtMode.getMsgGroup() + ", mobiles " + Arrays.toString(mtMode.getMobiles()));
			SubmitReportModel submitReport = new SubmitReportModel();
			submitReport.setMsgGroup(mtMode.getMsgGroup());
			submitReport.setReportStatus("0");
			submitReport.setErrorCode("0");
			send(session, producer, session.createQueue(queueName("S-SMS-AUDIT", 1)), submitReport, loginUserId);
			Destination statusQueue = session.createQueue(queueName("S-SMS-STATUS", 1));
			for (String mobile : mtMode.getMobiles()) {
				StatusReportModel statusReport = new StatusReportModel();
				statusReport.setMsgGroup(mtMode.getMsgGroup());
				statusReport.setMobile(mobile);
				statusReport.setReportStatus("DELIVRD");
				statusReport.setErrorCode("0");
				send(session, producer, statusQueue, statusReport, loginUserId);
			}
			log("reports sent: msgGroup " + mtMode.getMsgGroup() + ", 1 submit report, "
					+ mtMode.getMobiles().length + " status reports to LOGINUSER_ID " + loginUserId);
		} catch (JMSException e) {
			log("message refused: " + e);
		}
	}

	private void send(Session session, MessageProducer producer, Destination destination, Serializable body,
			String loginUserId) throws JMSException {
		ObjectMessage message = session.createObjectMessage(body);
		message.setStringProperty("LOGINUSER_ID", loginUserId);
		producer.send(destination, message);
	}

	private void onHeartbeat(Session session, MessageProducer producer, Message message) {
		try {
			String loginUserId = message.getStringProperty("LOGINUSER_ID");
			log("heartbeat from LOGINUSER_ID " + loginUserId);
			MapMessage answer = session.createMapMessage();
			answer.setStringProperty("LOGINUSER_ID", loginUserId);
			answer.setLong("time", System.currentTimeMillis());
			producer.send(session.createQueue("S-HEARTBEAT"), answer);
		} catch (JMSException e) {
			log("heartbeat refused: " + e);
		}
	}

	/** The HTTP calls, one at a time on the server's own thread. */
	private void onHttp(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String action = path.substring(path.lastIndexOf('/') + 1);
		Map<String, String> form = readForm(exchange);
		String answer;
		try {
			if (path.equals(get("login.path"))) {
				answer = login(form);
			} else if ("monitor".equals(action) || "logout".equals(action)) {
				log(action + " report: " + form);
				answer = "ok";
			} else if (action.endsWith("Member")) {
				answer = member(action, form);
			} else if ("mo".equals(action)) {
				answer = mo(form);
			} else {
				answer = "no such path: " + path;
			}
		} catch (JMSException e) {
			answer = "failed: " + e;
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
		Map<String, String> form = new TreeMap<String, String>();
		Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
		for (String pair : (scanner.hasNext() ? scanner.next() : "").split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				form.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
						URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
			}
		}
		return form;
	}

	/** Checks the one account of the settings; the password arrives as Client.login hashes it. */
	private String login(Map<String, String> form) {
		JSONObject answer = new JSONObject();
		if (!get("account.user").equals(form.get("sdkUserName"))
				|| !SecretUtil.encryptToSHA(get("account.password")).equals(form.get("sdkUserPasswd"))
				|| !get("account.ecName").equals(form.get("ecName"))) {
			log("login refused: " + form.get("sdkUserName") + " of " + form.get("ecName"));
			answer.put("status", "0001");
			return answer.toJSONString();
		}
		for (String key : settings.stringPropertyNames()) {
			if (key.startsWith("answer.")) {
				answer.put(key.substring("answer.".length()), get(key));
			}
		}
		answer.put("status", "0000");
		answer.put("url", brokerUrl());
		// no signs in the settings: the answer has no signInfos
		if (!get("signs").isEmpty()) {
			JSONArray signInfos = new JSONArray();
			for (String sign : get("signs").split(";")) {
				String[] fields = sign.split(",");
				JSONObject signInfo = new JSONObject();
				signInfo.put("signNo", fields[0]);
				signInfo.put("prodType", fields[1]);
				signInfo.put("smsBand", fields[2]);
				signInfos.add(signInfo);
			}
			answer.put("signInfos", signInfos);
		}
		log("login accepted: " + form.get("sdkUserName") + " of " + form.get("ecName") + ", version " + form.get("version"));
		return answer.toJSONString();
	}

	/** queryMember, addMember, deleteMember: checked by the mac SDKClientImpl builds. */
	private String member(String action, Map<String, String> form) {
		String productId = form.get("productId");
		String phones = form.get("phones");
		String mac = SecretUtil.encryptToSHA(productId + get("answer.ecId") + get("answer.loginuserId")
				+ get("answer.secretKey") + (phones == null ? "" : phones));
		String answer;
		if (!get("answer.ecId").equals(form.get("ecId")) || !get("answer.loginuserId").equals(form.get("loginUserId"))
				|| !mac.equals(form.get("mac"))) {
			answer = "refused: wrong ecId, loginUserId or mac";
		} else {
			Set<String> productMembers = members.computeIfAbsent(productId, key -> new TreeSet<String>());
			if ("queryMember".equals(action)) {
				answer = "members of " + productId + ": " + String.join(",", productMembers);
			} else {
				int count = 0;
				for (String phone : phones.split(",")) {
					if ("addMember".equals(action) ? productMembers.add(phone) : productMembers.remove(phone)) {
						count++;
					}
				}
				answer = ("addMember".equals(action) ? "added " : "deleted ") + count + " members of " + productId;
			}
		}
		log(action + ": " + answer);
		return answer;
	}

	/** A handset reply, published the way MoReceiver listens for it. */
	private String mo(Map<String, String> form) throws JMSException {
		MoModel moModel = new MoModel();
		moModel.setMobile(form.get("mobile"));
		moModel.setSmsContent(form.get("content"));
		moModel.setAddSerial(form.get("addSerial"));
		ObjectMessage message = moSession.createObjectMessage(moModel);
		Destination destination;
		if ("broadcast".equalsIgnoreCase(get("answer.moMethod"))) {
			destination = moSession.createTopic("T-SMS-MO");
			message.setStringProperty("EC_ID", get("answer.ecId"));
		} else {
			destination = moSession.createQueue("S-SMS-MO");
			message.setStringProperty("LOGINUSER_ID", get("answer.loginuserId"));
		}
		moProducer.send(destination, message);
		log("handset reply from " + moModel.getMobile() + " published on " + destination);
		return "published";
	}
}
