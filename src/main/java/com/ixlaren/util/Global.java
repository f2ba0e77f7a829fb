/*
 * Holds process-wide mutable settings and in-memory message queues that other classes read and
 * write directly. Login (InitConnect) overwrites the account, flow, heartbeat, JMS and queue-name
 * fields. HttpAdapter reads the proxy fields and VERSION when it builds requests.
 */
package com.ixlaren.util;

import com.ixlaren.model.MoModel;
import com.ixlaren.model.MtMode;
import com.ixlaren.model.StatusReportModel;
import com.ixlaren.model.SubmitReportModel;

import java.util.concurrent.LinkedBlockingQueue;

public class Global {

	public static final String VERSION ="1.1.0";
	
	/**
	 * 外网环境代理ip,根据运行环境设置
	 */
	public static String URL = "http://sms-gateway.example/app/zabbix/";

	/**
	 * 白名单服务地址,根据运行环境设置
	 */
	public static String MEMBER_URL = "http://203.0.113.10/app/ecWhite/";
	
	/**
	 * Unbounded, so producers never block here; the three queues below are capped at 200000
	 * entries, where put blocks and offer fails once full.
	 */
	public static LinkedBlockingQueue<MtMode> sendQueue = new LinkedBlockingQueue<MtMode>();
	
	public static LinkedBlockingQueue<MoModel> moQueue = new LinkedBlockingQueue<MoModel>(200000);
	
	public static LinkedBlockingQueue<StatusReportModel> rptQueue = new LinkedBlockingQueue<StatusReportModel>(200000);
	
	public static LinkedBlockingQueue<SubmitReportModel> subQuene = new LinkedBlockingQueue<SubmitReportModel>(200000);
	
	public static boolean canSend = true;
	public final static int POOL_SIZE = 4;
	
	/**
	 * These three queue names get "_" plus the enterprise id appended at login, depending on the
	 * account's vip flag.
	 */
	public static String RECV_SMS_AUDIT = "S-SMS-AUDIT";
	
	public static String RECV_SMS_STATUS = "S-SMS-STATUS";
	
	public static String SEND_MSG_QUENE = "R-SMS-AUDIT";
	
	public final static String RECV_SMS_MO = "T-SMS-MO";
	/**
	 * 从外网持久队列拉取上行消息地址，可修改订阅地址
	 */
	public final static String SEND_SMS_MO = "S-SMS-MO";

	/**
	 * Empty until a successful login copies the JMS address and credentials here.
	 */
	public static String JMSURL = "";

	public static String JMSPASSWD = "";

	public static String JMSACCOUNT = "";
	
	/**
	 * 200 is only the default; login replaces it with the server's value.
	 */
	public static int FLOW_LIMIT = 200;
	
	public static String LOGINUSERID = "";
	/**
	 * 登陆获得ECID
	 */
	public static String ECID = "";
	
	/**
	 * 上行接收方式
	 */
	public static String MO_RECV_METHOD = "broadcast";

	/**
	 * Stays 0 until login sets it.
	 */
	public static int HEARTBEAT_INTERVAL;
	
	/**
	 * 代理ip端口
	 */
	public static String proxyHost;
	/**
	 * A proxy is used only when both host and port are non-null, and the port must parse as an
	 * int.
	 */
	public static String proxyPort;

}
