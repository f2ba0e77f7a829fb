/*
 * Logs an SDK account in over HTTP and turns the JSON reply into session state. A reply with
 * status "0000" is copied into a returned UserInfo and into Global's account, flow, heartbeat,
 * queue-name and JMS fields. After that, MQPooledConnectionFactory is started with the returned
 * broker address. The method is synchronized, so concurrent logins cannot interleave their writes
 * to Global.
 */
package com.ixlaren.util;

import com.alibaba.fastjson.JSON;
import com.ixlaren.jms.MQPooledConnectionFactory;
import com.ixlaren.model.HttpModel;
import com.ixlaren.model.UserInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InitConnect {
    private static final Logger logger = LoggerFactory.getLogger(InitConnect.class);

    public static synchronized UserInfo initConnect(String url, String userAccount, String passWord, String ecname) {
        try {
            String conn = HttpAdapter.getResp(url, userAccount, passWord, ecname);
            if (conn != null) {
                // A reply of only whitespace passes this check and reaches the JSON parser;
                // whatever that throws is caught and logged below.
                if (!"".equals(conn) && !"{}".equals(conn.trim())) {
                    HttpModel httpModel = JSON.parseObject(conn, HttpModel.class);
                    logger.info("登录请求结果：{}", httpModel.toString());
                    // A rejected login returns before any Global field is changed.
                    if (!"0000".equals(httpModel.getStatus())) {
                        logger.error(httpModel.getStatus());
                        return null;
                    }
                    //封装登录返回对象
                    UserInfo userInfo = new UserInfo();
                    userInfo.setEcid(httpModel.getEcId());
                    userInfo.setSecretKey(httpModel.getSecretKey());
                    userInfo.setLoginuserId(httpModel.getLoginuserId());
                    userInfo.setSignInfos(httpModel.getSignInfos());
                    //设置全局变量
                    Global.LOGINUSERID = httpModel.getLoginuserId();
                    Global.ECID = httpModel.getEcId();
                    Global.FLOW_LIMIT = httpModel.getFlowLimit();
                    Global.MO_RECV_METHOD = httpModel.getMoMethod();
                    Global.HEARTBEAT_INTERVAL = httpModel.getInterval();
                    //初始化消息队列
                    initQueueNames(httpModel.getVipFlag(), httpModel.getEcId());
                    Global.JMSURL = httpModel.getUrl();
                    Global.JMSACCOUNT = httpModel.getJmsUserName();
                    Global.JMSPASSWD = httpModel.getJmsPassWord();

                    MQPooledConnectionFactory.initMQ(httpModel.getUrl(), httpModel.getJmsUserName(), httpModel.getJmsPassWord());
                    return userInfo;
                }
                logger.error("登录失败!");
                return null;
            } else {
                logger.error("登录失败!");
                return null;
            }
        } catch (Exception e) {
            logger.error("SDK登录异常", e);
        }
        return null;
    }

    /**
     * Example with ecId "1001": vipFlag 1 turns RECV_SMS_AUDIT into "S-SMS-AUDIT_1001" and
     * RECV_SMS_STATUS into "S-SMS-STATUS_1001", and leaves SEND_MSG_QUENE as is. vipFlag 3 also
     * turns it into "R-SMS-AUDIT_1001". The endsWith checks stop a repeat login with the same id
     * from adding the suffix twice. A different id is appended after the old suffix.
     */
    private static void initQueueNames(int vipFlag, String ecId) {
        //账号vip级别大于等于1 按企业id订阅队列
        if (vipFlag >= 1) {
            if (!Global.RECV_SMS_AUDIT.endsWith("_".concat(ecId))) {
                Global.RECV_SMS_AUDIT = Global.RECV_SMS_AUDIT.concat("_").concat(ecId);
            }
            if (!Global.RECV_SMS_STATUS.endsWith("_".concat(ecId))) {
                Global.RECV_SMS_STATUS = Global.RECV_SMS_STATUS.concat("_").concat(ecId);
            }
            //等级3发送队列按企业id
            if (vipFlag >= 3) {
                if (!Global.SEND_MSG_QUENE.endsWith("_".concat(ecId))) {
                    Global.SEND_MSG_QUENE = Global.SEND_MSG_QUENE.concat("_").concat(ecId);
                }
            }
        }
    }
}
