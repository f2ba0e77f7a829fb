/*
 * Publishes outgoing SMS batches to the submit queue through one process-wide instance.
 * newInstance creates that instance lazily, opening a connection, session and producer on the
 * shared pool. sender wraps each batch in an ObjectMessage tagged with account properties. It
 * returns 1 on success, or 108 after one failed attempt to rebuild the connection and resend.
 * available probes whether the session is still usable, and close drops the singleton so the next
 * newInstance opens fresh resources.
 */
package com.ixlaren.jms;

import com.ixlaren.model.MtMode;
import com.ixlaren.sdkclient.Client;
import com.ixlaren.util.Global;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Session;

import org.apache.activemq.ActiveMQSession;
import org.apache.activemq.jms.pool.PooledSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/***
 * 短信发送通道【全局单例】；
 */
public class Sender {

	private static final Logger logger = LoggerFactory.getLogger(Sender.class);

	private static volatile Sender sender;
	private Connection connection = null;
	private Session session = null;
	private MessageProducer producer = null;
	/**
	 * Non-zero while a reconnect-and-resend is in progress, so the nested resend call does not
	 * start a second reconnect.
	 */
	private int reConnCount = 0;

	private Sender() {
		try {
			this.init();
		} catch (JMSException e) {
			logger.error("初始化连接失败，请检查网络！", e);
		}
	}

	private void init() throws JMSException {
		connection = MQPooledConnectionFactory.getPooledConnectionFactory().createConnection();
		connection.start();
		session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE); //创建会话对象（false、1）
		Destination dest = session.createQueue(Global.SEND_MSG_QUENE); //创建消息队列 
		producer = session.createProducer(dest); //创建消息发送者对象 
	}

	/***
	 * 获取全局单例
	 * @return
	 */
	public synchronized static Sender newInstance() {
		// A construction failure is only logged, so the instance can exist with null fields; the
		// first send then fails and triggers a reconnect.
		if (sender == null)
			sender = new Sender();
		return sender;
	}
	
	public boolean available(){
		logger.info("检测短信发送服务session状态");
		try {
			if(session instanceof PooledSession){
				// Checks the ActiveMQ session held inside the pooled wrapper rather than the
				// wrapper itself.
				ActiveMQSession asession = (ActiveMQSession)((PooledSession)session).getInternalSession();
				if(asession.isClosed()){
					logger.info("检测短信发送服务ActiveMQSession状态");
					return false;
				}
			}
			// Creating a throwaway message is the final probe; any exception, including one from a
			// null session, reports false.
			session.createTextMessage();
			return true;
		} catch (Exception e) {
			logger.error("检测短信发送服务session状态失败：{}",e.getMessage());
			return false;
		}
	}
	
	public int sender(MtMode mtMode) {
		try {
			ObjectMessage objectMessage = session.createObjectMessage();
			objectMessage.setObject(mtMode);
			objectMessage.setStringProperty("VERSION", "1.0");
			objectMessage.setStringProperty("EC_ID", Global.ECID);
			objectMessage.setStringProperty("LOGINUSER_ID", Global.LOGINUSERID);
			// Local submit time to the second, as 14 digits.
			objectMessage.setStringProperty("SDK_SUBMIT_TIME", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
			producer.send(objectMessage);
			// Counts phone numbers, not batches: a batch with 5 mobiles adds 5.
			Client.currentSendMsg += mtMode.getMobiles().length;
			logger.info("批次号: {},号码数量：{},已经推送至审核层", mtMode.getMsgGroup(),mtMode.getMobiles().length);
		} catch (Exception e) {
			logger.error(e.getMessage());
			// On a double failure the first call sets reConnCount to 1, rebuilds, and resends. The
			// nested call also fails, sees 1, resets it to 0, counts one network error and returns
			// 108. This call then returns that 108, so each lost batch adds exactly one to
			// networkErrMsg.
			if(reConnCount == 0){
				synchronized(this){
					logger.info("网络异常，执行重连！");
					reConnCount ++;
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
			            // Resources are closed in reverse order of creation before init reopens
			            // them from the current pool.
			            this.init();
		            }catch (JMSException ex) {
		            	logger.error("重新连接失败，请检查网络！", ex);
		            }
				}
				try {
					int result = sender(mtMode);
					reConnCount = 0;
					return result;
				} catch (Exception e1) {
					Client.networkErrMsg ++;
					reConnCount = 0;
					return 108;
				}
			}
			reConnCount = 0;
			Client.networkErrMsg ++;
			return 108;
		}
		return 1;
	}

	public void close(){
		try {
			// The static is cleared first, so newInstance builds a new sender even if a close
			// below fails.
			sender = null;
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
}
