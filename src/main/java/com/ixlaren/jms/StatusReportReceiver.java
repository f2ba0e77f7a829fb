/*
 * Receives delivery status reports for the current login user and buffers them in Global.rptQueue.
 * The constructor subscribes this listener to the status queue on a connection from the shared
 * pool. onMessage unwraps StatusReportModel payloads, passes them to the overridable
 * handleMessage, and counts each one in Client.statusReport.
 */
package com.ixlaren.jms;

import com.ixlaren.model.StatusReportModel;
import com.ixlaren.sdkclient.Client;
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

public class StatusReportReceiver implements MessageListener {
	
	private static final Logger logger = LoggerFactory.getLogger(StatusReportReceiver.class);
	
	 /** 仅限接收此用户的消息的selector */
    private static final String STATUS_SELECTOR = new StringBuilder("LOGINUSER_ID='")
    										   .append(Global.LOGINUSERID).append("'")
    										   .toString();
    
    private Connection conn;
    private Session session = null;
    private MessageConsumer consumer = null;
	
	public StatusReportReceiver() {
		try {
        	// The selector is fixed when the class initialises, so Global.LOGINUSERID must already
        	// be set; with no pool yet, this line throws a NullPointerException that the
        	// JMSException handler does not catch.
        	conn = MQPooledConnectionFactory.getPooledConnectionFactory().createConnection();
			session = conn.createSession(false, Session.AUTO_ACKNOWLEDGE); //创建会话对象（false、1）
			Destination dest = session.createQueue(Global.RECV_SMS_STATUS);
			consumer = session.createConsumer(dest , STATUS_SELECTOR);
	        consumer.setMessageListener(this);
	        conn.start();
		} catch (JMSException e) {
			logger.error("初始化JMS连接出错！", e);
		}
	}

	@Override
	public void onMessage(Message message) {
		ObjectMessage objMsg = (ObjectMessage) message;
		try {
			Object obj = objMsg.getObject();
			if(obj instanceof StatusReportModel){
				StatusReportModel statusReport = (StatusReportModel)obj;
				handleMessage(statusReport);
				// The count rises after handleMessage returns, for every report of this type
				// whether or not the buffer kept it.
				Client.statusReport++;
			}
		} catch (JMSException e) {
			logger.error("",e);
		}
	}
	
	/**
	 * 默认消息处理：推入内存通道，业务系统可继承此方法自定义其他消息处理逻辑！
	 * @param statusReport
	 */
	public void handleMessage(StatusReportModel statusReport){
		logger.info("StatusReportModel: {}",statusReport);
        // A refused offer empties the buffer and drops this report as well.
        if(!Global.rptQueue.offer(statusReport)){
        	Global.rptQueue.clear();
        }
	}
	
	public void close(){
		try {
            // Closing in consumer, session, connection order stops delivery first; an exception
            // from one close skips the closes after it.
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
