/*
 * Receives inbound (MO) messages for this account and buffers them in Global.moQueue for the
 * business code to poll. The constructor opens a session from the shared pool. In broadcast mode
 * it subscribes to a topic filtered by EC id; otherwise it subscribes to a queue filtered by login
 * user id. onMessage unwraps each ObjectMessage and passes MoModel payloads to handleMessage.
 */
package com.ixlaren.jms;

import com.ixlaren.model.MoModel;
import com.ixlaren.util.Global;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.Session;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MoReceiver implements MessageListener {
	
	private static final Logger logger = LoggerFactory.getLogger(MoReceiver.class);
	
	/** 上行MO消息的selector */
	private static final String MO_SELECTOR = new StringBuilder("EC_ID = '").append(Global.ECID).append("'").toString();
	
	private Connection conn;
	private Session session = null;
	private MessageConsumer consumer = null;
	/** 仅限接收此用户的消息的selector */
    private static final String SELECTOR = new StringBuilder("LOGINUSER_ID='")
    										   .append(Global.LOGINUSERID).append("'")
    										   .toString();

	@Override
	public void onMessage(Message message) {
		// Every message is assumed to be an ObjectMessage; payloads of any class other than
		// MoModel are ignored without logging.
		ObjectMessage objMsg = (ObjectMessage) message;
		try {
			Object obj = objMsg.getObject();
			if(obj instanceof MoModel){
				MoModel moModel = (MoModel)obj; 
				handleMessage(moModel);
			}
		} catch (JMSException e) {
			logger.error("",e);
		}
	}
	
	/**
	 * 默认消息处理：推入内存通道，业务系统需要创建调度程序定时扫描并进行业务处理
	 * @param moModel
	 */
	public void handleMessage(MoModel moModel){
		logger.info("MoModel: {}",moModel);
        // When offer is refused the whole buffer is discarded and this message is not re-added, so
        // everything waiting is lost along with it.
        if(!Global.moQueue.offer(moModel)){
        	Global.moQueue.clear();
        }
	}
	
	public MoReceiver() {
		try {
        	conn = MQPooledConnectionFactory.getPooledConnectionFactory().createConnection();
			session = conn.createSession(false, Session.AUTO_ACKNOWLEDGE); //创建会话对象（false、1）
			// The mode is compared case-insensitively; any other value, including null, selects
			// the queue branch.
			if("broadcast".equalsIgnoreCase(Global.MO_RECV_METHOD)){
				Destination dest = session.createTopic(Global.RECV_SMS_MO);
				consumer = session.createConsumer(dest,MO_SELECTOR);
			}else{
				Destination dest = session.createQueue(Global.SEND_SMS_MO);
				consumer = session.createConsumer(dest,SELECTOR);
			}
	        consumer.setMessageListener(this);
	        // Messages reach onMessage only after start; an error above is only logged, which
	        // leaves the receiver without a consumer.
	        conn.start();
		} catch (JMSException e) {
			logger.error("初始化JMS连接出错！", e);
		}
	}
	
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
	}
}
