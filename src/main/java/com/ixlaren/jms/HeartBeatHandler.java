/*
 * Keeps the login session alive by sending a heartbeat to one queue at a fixed interval and
 * listening for replies on another. The constructor first subscribes this handler to replies
 * filtered to the current login user, then starts a background thread that runs the inner sender.
 * Each reply refreshes the sender's last-heartbeat time. The sender loop counts failed sends and
 * checks that time; after three failures in a row or three silent intervals it asks the client
 * whether the session still works and logs in again if not. After a successful relogin both the
 * listener and the producer are rebuilt on the new pool, and close tears down the listener before
 * stopping the sender.
 */
package com.ixlaren.jms;

import com.ixlaren.sdkclient.Client;
import com.ixlaren.util.Global;

import java.io.IOException;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Session;

import org.apache.activemq.command.ActiveMQMapMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 心跳包处理程序;
 */
public class HeartBeatHandler implements MessageListener{

	private static final Logger logger = LoggerFactory.getLogger(HeartBeatHandler.class);
	
	/**
	 * 心跳包发送至MQ通道名称
	 */
	public static final String SEND_HEARTBEAT_QUENE = "R-HEARTBEAT";
	/**
	 * Static, so all handler instances share it; each constructor call replaces it, and
	 * resetHeartBeat and stopHeartBeat act on the latest sender.
	 */
	private static Sender sender;
	
	public HeartBeatHandler(String url, String userAccount, String passWord, String ecname){
		// The listener is set up before the sender thread starts, so a consumer is already waiting
		// when the first heartbeat is answered.
		this.startListner();
		//启动发送心跳包
		sender = new Sender(url, userAccount, passWord, ecname);
		Thread thread = new Thread(sender);
		thread.start();
		isActive = true;
	}

	@Override
	public void onMessage(Message message) {
		// Every message on this queue is cast to the ActiveMQ map type, so any other message type
		// throws ClassCastException here before the time is refreshed.
		ActiveMQMapMessage mapMsg = (ActiveMQMapMessage) message;
		this.resetHeartBeat();
		try {
			logger.info("heart response:{}", mapMsg.getMessage().getProperties());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private boolean isActive = false;
	
	/**
	 * 心跳包接收队列名称
	 */
	
	public static final String RECV_HEARTBEAT_QUENE = "S-HEARTBEAT";
	
	/**
     * 仅限接收此用户的消息的selector
     */
    private static final String HEARTBEAT_SELECTOR = new StringBuilder("LOGINUSER_ID='")
    										   .append(Global.LOGINUSERID).append("'")
    										   .toString();
    
    private Connection conn;
    private Session session = null;
    private MessageConsumer consumer = null;
	
	/**
	 * 初始化连接，启动监听
	 */
	private void startListner(){
		
		try {
        	conn = MQPooledConnectionFactory.getPooledConnectionFactory().createConnection();
			session = conn.createSession(false, Session.AUTO_ACKNOWLEDGE); //创建会话对象（false、1）
			Destination dest = session.createQueue(RECV_HEARTBEAT_QUENE);
			// The selector is built once, at class initialisation, from Global.LOGINUSERID, so
			// that value must be set before this class is first loaded; only replies whose
			// LOGINUSER_ID property matches are delivered.
			consumer = session.createConsumer(dest , HEARTBEAT_SELECTOR);
	        consumer.setMessageListener(this);
	        // Delivery to onMessage starts only after start; a JMSException above is only logged
	        // and may leave later fields null, which close allows for.
	        conn.start();
	        logger.info("heartbeat listner start success");
		} catch (JMSException e) {
			logger.error("初始化JMS连接出错！", e);
		}
	}
	
	/***
	 * 关闭连接并停止心跳
	 */
	public void close(){
		try {
            if(consumer!=null){
            	consumer.close();
            }
            if(session!=null){
            	session.close();
            }
            if(conn!=null){
            	conn.close();
            }
		} catch (JMSException e) {
			logger.error("关闭连接失败",e);
		}
		
		// The sender is stopped after the listener is closed, and stopping it also clears
		// isActive.
		this.stopHeartBeat();
	}
	/**
	 * 是否运行中
	 * @return
	 */
	public boolean isActive(){
		return isActive;
	}
	
	/**
	 * 收到心跳响应，刷新最后心跳时间
	 */
	private void resetHeartBeat(){
		if(sender != null){
			sender.reset(1);
		}
	}
	
	private void stopHeartBeat(){
		if(sender != null){
			sender.stop();
		}
		isActive = false;
		logger.info("**************STOP HEARTBEAT*******************");
	}

	/**
	 * 发送心跳包线程
	 */
	private class Sender implements Runnable{

		/**
		 * Volatile because stop runs on the caller's thread while run polls this flag on the
		 * sender thread; clearing it ends the loop after the current sleep.
		 */
		private volatile boolean active;
		private String url;
		private String userAccount;
		private String passWord;
		private String ecname;
		
		@Override
		public String toString() {
			return "HeartBeat [sleep=" + Global.HEARTBEAT_INTERVAL + ", userAccount=" + userAccount + ", ecname=" + ecname + 
					", counter=" + counter + ", lastHeartBeatTime=" + lastHeartBeatTime
					+ "]";
		}

		public void stop() {
			active = false;
			this.reset(0);
			try {
	            if(producer!=null){
	            	producer.close();
	            }
	            if(session!=null){
	            	session.close();
	            }
	            if(connection!=null){
	            	connection.close();
	            }
			} catch (JMSException e) {
				logger.error("关闭连接失败",e);
			}
		}

		private int counter = 0;
		private volatile Long lastHeartBeatTime = System.currentTimeMillis();
		private Connection connection = null;
		private Session session = null;
		private MessageProducer producer = null;

		private Sender(String url, String userAccount, String passWord, String ecname){
			this.url = url;
			this.ecname = ecname;
			this.passWord = passWord;
			this.userAccount = userAccount;
			active = true;
			// Connecting in the constructor opens the producer before the thread starts; if it
			// fails the error is only printed and session or producer stays null, so sendMessage
			// hits a NullPointerException and returns 107.
			this.connect();
		}

		/**
		 * 从当前连接池打开连接、会话和发送者；重新登录重建连接池后须再次调用
		 */
		private void connect(){
			try {
				connection = MQPooledConnectionFactory.getPooledConnectionFactory().createConnection();
				connection.start();
				
				session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE); //创建会话对象（false、1）

				Destination dest = session.createQueue(SEND_HEARTBEAT_QUENE); //创建消息队列 
				producer = session.createProducer(dest); //创建消息发送者对象 
				
			} catch (JMSException e) {
				e.printStackTrace();
			} 
		}
		
		/**
		 * Flag 1 only moves lastHeartBeatTime to now; any other flag also zeroes counter.
		 */
		private void reset(int flag){
			if(flag == 1){
				lastHeartBeatTime = System.currentTimeMillis();
			}else{
				counter = 0;
				lastHeartBeatTime = System.currentTimeMillis();
			}
			
			
		}
		
		/***
		 * 循环发送心跳包；连续失败三次或心跳响应过期时检查会话，会话不可用则重新登录，登录成功后重置计数并重启监听
		 */
		public void run() {
			while(active){
				int result = this.sendMessage();
				//超过3个心跳间隔未收到响应视为过期
				boolean isExPired = System.currentTimeMillis() > (lastHeartBeatTime + 3000L * Global.HEARTBEAT_INTERVAL);
				// A successful send clears counter, so only consecutive failures count toward the
				// limit of three.
				if(result == 0){ counter = 0;}
				
				logger.info("result: {}, counter: {}, isExpired: {}", result ,counter,isExPired);
				
				if(result == 107 || result == 108 || isExPired){
					counter ++ ;
					// Example: three sends in a row fail with 108, counter goes 1, 2, 3, and the
					// session check runs on the third pass; an expired heartbeat triggers it on
					// the first pass.
					if(counter >= 3 || isExPired){
						Client client = Client.getInstance();
						if(client.sessionAvailable()){
							// If the session still works, counter and time are reset without
							// reconnecting.
							this.reset(0);
						}else{
							// If relogin fails nothing is reset, so the next pass with a failure
							// or expiry tries again.
							boolean isLogin = client.reLogin(url, userAccount, passWord, ecname);
							if(isLogin){
								this.reset(0);
								startListner();
								// 旧连接池已停止，心跳发送者须在新连接池上重新连接
								connect();
							}
						}
					}
					
				}
				
				try {
					// An interrupt is swallowed, so the loop ends only when active is cleared.
					Thread.sleep(1000L * Global.HEARTBEAT_INTERVAL);
				} catch (InterruptedException e) {
				}
			}
		}
		
        private int sendMessage() {
        	int result = 0;
            ObjectMessage objectMessage;
			try {
				objectMessage = session.createObjectMessage();
	            objectMessage.setStringProperty("VERSION", "1.0");
	            objectMessage.setStringProperty("LOGINUSER_ID", Global.LOGINUSERID);
				objectMessage.setStringProperty("ACTION", "heartbeat");
				producer.send(objectMessage); 
				logger.info("sdk账号：{}的心跳包已经推送至MQ",Global.LOGINUSERID);
			} catch (JMSException e) {
				logger.error("发送程序异常", e);
				result = 108;
			} catch (Exception e) {
				logger.error("发送程序异常", e);
				result = 107;
			}
			return result;
		}
	}
}
