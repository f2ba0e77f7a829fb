/*
 * Holds one shared ActiveMQ connection pool from which every producer and consumer in this package
 * opens its connection. initMQ builds or replaces the pool and must run before any of them is
 * constructed. With at most one pooled connection and up to 500 sessions per connection, each
 * caller opens its own session on that shared physical connection.
 */
package com.ixlaren.jms;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.pool.PooledConnectionFactory;
import org.apache.log4j.Logger;

/**
 *连接池：初始化连接池，提供连接池的get方法
 */
public class MQPooledConnectionFactory {
	
	private static final Logger logger = Logger.getLogger(MQPooledConnectionFactory.class);
    private static PooledConnectionFactory pooledConnectionFactory;//连接池

    public static void initMQ(String url, String jmsUserName, String jmsPassword){
    	
    	// The old pool is cleared and stopped before the url is checked, so an empty url leaves
    	// the field pointing at the stopped pool.
    	if(pooledConnectionFactory != null){
    		pooledConnectionFactory.clear();
    		pooledConnectionFactory.stop();
    	}
    	
    	if(url == null || "".equals(url)){
    		logger.info("JMS连接参数错误，初始化JMS连接失败!");
    		return;
    	}
    	
    	ActiveMQConnectionFactory activeMQConnectionFactory = null;
    	
        // Credentials are used only when both name and password are non-empty; otherwise the
        // factory connects without them.
        if (jmsUserName == null || "".equals(jmsUserName) || jmsPassword == null || "".equals(jmsPassword)) {
            activeMQConnectionFactory = new ActiveMQConnectionFactory(url);
        } else {
            activeMQConnectionFactory = new ActiveMQConnectionFactory(jmsUserName, jmsPassword, url);
        }
        
        //ObjectMessage反序列化时允许的包
        activeMQConnectionFactory.setTrustAllPackages(false);
        // Only classes in these packages may be deserialised from ObjectMessage bodies, which
        // covers the model types the receivers unwrap.
        activeMQConnectionFactory.setTrustedPackages(new ArrayList<String>(
                Arrays.asList("java.lang", "java.util", "com.ixlaren.model")));
        
        //同步发送
        activeMQConnectionFactory.setUseAsyncSend(false);
        //异步接收
        activeMQConnectionFactory.setDispatchAsync(true);

        //新建连接池
        pooledConnectionFactory = new PooledConnectionFactory(activeMQConnectionFactory);
        //是否到activemq立即创建连接
        //设置为true，来自连接池的连接将立即附加到物理连接。
        pooledConnectionFactory.setCreateConnectionOnStartup(true);
        //连接池最大连接数
        pooledConnectionFactory.setMaxConnections(1);
        //设置一个连接在池子中中可以创建的最大sessions数量
        pooledConnectionFactory.setMaximumActiveSessionPerConnection(500);
        //配置完成后启动连接池
        pooledConnectionFactory.start();
    }

    /**
     * Returns null until initMQ has succeeded once, and callers call createConnection on the
     * result directly.
     */
    public static PooledConnectionFactory getPooledConnectionFactory(){
        return pooledConnectionFactory;
    }
}
