/*
 * Receives audit results (submit reports) for the current login user and buffers them in
 * Global.subQuene, where a scheduled task in the business code picks them up. The constructor
 * subscribes this listener to the audit queue on a connection from the shared pool. onMessage
 * passes SubmitReportModel payloads to handleMessage.
 */
package com.ixlaren.jms;

import com.ixlaren.model.SubmitReportModel;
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

public class SubmitReportReceiver implements MessageListener {
	
	private static final Logger logger = LoggerFactory.getLogger(SubmitReportReceiver.class);
	
	 /** 仅限接收此用户的消息的selector */
    private static final String AUDIT_SELECTOR = new StringBuilder("LOGINUSER_ID='")
    										   .append(Global.LOGINUSERID).append("'")
    										   .toString();
    
    private Connection conn;
    private Session session = null;
    private MessageConsumer consumer = null;

	@Override
	public void onMessage(Message message) {
		// A message that is not an ObjectMessage fails this cast; payloads of other classes are
		// skipped silently.
		ObjectMessage objMsg = (ObjectMessage) message;
		try {
			Object obj = objMsg.getObject();
			if(obj instanceof SubmitReportModel){
				SubmitReportModel submitReportModel = (SubmitReportModel)obj;
				handleMessage(submitReportModel);
			}
		} catch (JMSException e) {
			logger.error("",e);
		}
	}
	
	/**
	 * 将审核内容推入内存通道，业务系统需要创建调度程序定时扫描并进行业务处理
	 * @param submitReportModel
	 */
	public void handleMessage(SubmitReportModel submitReportModel){
		logger.info("SubmitReportModel: {}",submitReportModel);
        // If the buffer refuses the report, everything in it is cleared and this report is not
        // re-offered.
        if(!Global.subQuene.offer(submitReportModel)){
        	Global.subQuene.clear();
        }
	}
	
	public SubmitReportReceiver() {
		try {
        	// initMQ must have run first: with no pool this line throws a NullPointerException,
        	// which the JMSException handler does not catch.
        	conn = MQPooledConnectionFactory.getPooledConnectionFactory().createConnection();
			session = conn.createSession(false, Session.AUTO_ACKNOWLEDGE); //创建会话对象（false、1）
			Destination dest = session.createQueue(Global.RECV_SMS_AUDIT);
			consumer = session.createConsumer(dest , AUDIT_SELECTOR);
	        consumer.setMessageListener(this);
	        // Delivery begins only after start; a JMSException above is only logged and may leave
	        // consumer null, which close allows for.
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
