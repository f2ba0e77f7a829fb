/*
 * Implements the client by combining a JMS sender and receivers with HTTP calls. A successful
 * login authenticates, replaces the shared static sender and receivers, and starts a
 * cache-cleaning thread, a heartbeat handler and a monitor thread. SendSMS validates each message,
 * then rejects a repeat of the same recipients and content within one minute, sends, and throttles
 * each round of Global.FLOW_LIMIT messages to at least one second. The three get methods drain
 * global queues that the receivers fill. The whitelist calls refuse to run before login, sign
 * their parameters with a SHA digest that includes the secret key, and are rate-limited through
 * static timestamps.
 */
package com.ixlaren.sdkservice.impl;

import com.ixlaren.jms.HeartBeatHandler;
import com.ixlaren.jms.MQPooledConnectionFactory;
import com.ixlaren.jms.MoReceiver;
import com.ixlaren.jms.Sender;
import com.ixlaren.jms.StatusReportReceiver;
import com.ixlaren.jms.SubmitReportReceiver;
import com.ixlaren.model.MoModel;
import com.ixlaren.model.MtMode;
import com.ixlaren.model.SignInfo;
import com.ixlaren.model.StatusReportModel;
import com.ixlaren.model.SubmitReportModel;
import com.ixlaren.model.UserInfo;
import com.ixlaren.sdkclient.Client;
import com.ixlaren.sdkclient.MonitorThread;
import com.ixlaren.sdkservice.SDKClient;
import com.ixlaren.util.Global;
import com.ixlaren.util.HttpAdapter;
import com.ixlaren.util.InitConnect;
import com.ixlaren.util.SecretUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SDKClientImpl implements SDKClient {
	private static final Logger logger = LoggerFactory.getLogger(SDKClientImpl.class);
	/**
	 * The same list instance is cleared and refilled on every getMO call, so a list a caller got
	 * earlier changes on the next call; rptList and submitList work the same way.
	 */
	private List<MoModel> moList=new ArrayList<MoModel>();
	private List<StatusReportModel> rptList=new ArrayList<StatusReportModel>();
	private List<SubmitReportModel> submitList=new ArrayList<SubmitReportModel>();
	private boolean isLogin = false;//登录状态标识
	/**
	 * Counts the messages in the current throttling round; the value 1 marks the first message,
	 * which records startTime.
	 */
	private int sendCount = 1; //发送条计数
	private long startTime = 0; //发送开始计时
	private long beforeLoginTime = 0; //上次登录时间
	private UserInfo userInfo;
	/**
	 * Static, so shared by every instance; init replaces these on each successful login.
	 */
	private static Sender sender;
	private static SubmitReportReceiver submitReportReceiver;
	private static StatusReportReceiver statusReportReceiver;
	private static MoReceiver moReceiver;
	private static SdkCacheTask sdkCacheTask;
	private static HeartBeatHandler heartBeatHandler;
	private static final Integer SDKCACHE_EXPIRED = 1;//sdk缓存1min有效期
	/**
	 * Holds the dedup key and send time of each accepted message; entries are added in send order,
	 * so the oldest are at the head.
	 */
	private BlockingQueue<SdkCache> sdkFilterQueue = new LinkedBlockingQueue<SdkCache>();
	/**
	 * Time of the last whitelist request of each kind, shared across instances; 0 lets the first
	 * call through.
	 */
	private static long MEMBER_TIME_ADD=0;
	private static long MEMBER_TIME_DELETE=0;
	private static long MEMBER_TIME_QUERY=0;

	@Override
	public boolean sessionAvailable() {
		// Before any successful login, sender is null and this throws NullPointerException.
		return sender.available();
	}

	
	private void init(){
		sender = Sender.newInstance();
		submitReportReceiver = new SubmitReportReceiver();
		statusReportReceiver = new StatusReportReceiver();
		moReceiver = new MoReceiver();
	}
	
	
	/*
	 * Mo接口
	 */
	@Override
	public List<MoModel> getMO(){
		// Drains the global queue; the null check covers another consumer taking the last element
		// between isEmpty and poll.
		moList.clear();
		while(!Global.moQueue.isEmpty()){
			MoModel moModel=Global.moQueue.poll();
			if(moModel!=null){
				moList.add(moModel);
			}
			
		}
		return moList;
	}

	/*
	 * 退出登录方法
	 *  */
	@Override
	public void logout() {
		// Needs a prior successful login, because heartBeatHandler and userInfo are null until
		// then; the pool is cleared and stopped only after everything drawing on it is closed,
		// then the server is told over HTTP.
		heartBeatHandler.close();
		submitReportReceiver.close();
		statusReportReceiver.close();
		moReceiver.close();
		sender.close();
		MQPooledConnectionFactory.getPooledConnectionFactory().clear();
		MQPooledConnectionFactory.getPooledConnectionFactory().stop();
		Map params = new HashMap();
		params.put("org", userInfo.getEcid());
		params.put("user", userInfo.getLoginuserId());
		HttpAdapter.getResp(Global.URL+"sdk/logout", params);
		try {
			// An interrupt ends this wait early and is ignored.
			Thread.sleep(2000);
		} catch (InterruptedException e) {
		}
		logger.info("SDK已经中断和服务器的连接...");
	}
	/*
	 * 状态报告接口
	 *  */
	@Override
	public List<StatusReportModel> getReport() {
		
		rptList.clear();
		while(!Global.rptQueue.isEmpty()){
			StatusReportModel statusReportModel=Global.rptQueue.poll();
			if(statusReportModel!=null){
				rptList.add(statusReportModel);
			}	
		}
		return rptList;
	}

	/*
	 * 发送短信接口
	 * 校验失败返回错误码
	 */
	@Override
	public int SendSMS(MtMode mtModel) {
		// Checks run in a fixed order and the first failure decides the code; 105 and 110 are
		// returned without counting in Client.otherErrMsg.
		if (userInfo == null) {
			return 105;
		}
		mtModel.setEcid(userInfo.getEcid());
		mtModel.setUserId(userInfo.getLoginuserId());

		// Fails only when both routes are unusable: a template id with params, or non-empty text.
		// For example, tempId "T1" with null params and empty content gives 101.
		if ((mtModel.getTempId() == null || "".equals(mtModel.getTempId()) || mtModel.getParams() == null)
				&& (mtModel.getSmsContent() == null || "".equals(mtModel.getSmsContent()))) {
			Client.otherErrMsg += 1;
			return 101;
		}
		if (mtModel.getMobiles() == null) {
			Client.otherErrMsg += 1;
			return 102;
		}
		if (mtModel.getMobiles().length == 0) {
			Client.otherErrMsg += 1;
			return 103;
		}

		if (!verifyMobile(mtModel.getMobiles())) {
			Client.otherErrMsg += 1;
			return 104;
		}
		
		// A null or blank serial passes, so 111 means non-digits or more than 15 characters.
		if (!isNumericAndNoneEmpty(mtModel.getAddSerial())) {
			Client.otherErrMsg += 1;
			return 111;
		}

		if (!duplicateMobile(mtModel.getMobiles())) {
			Client.otherErrMsg += 1;
			return 109;
		}

		if (mtModel.getSign() == null || "".equals(mtModel.getSign())) {
			Client.otherErrMsg += 1;
			return 106;
		}

		// Type 15 skips the signature lookup, so any non-empty sign is accepted for it.
		if (mtModel.getSmsType() != 15 ) {
			if (!checkSign(mtModel.getSign())) {
				Client.otherErrMsg += 1;
				return 112;
			}
		}

		String[] mobiles = mtModel.getMobiles();
		// The key joins the mobile list, template id, params and content, so the same recipients
		// in a different order make a different key and are not treated as a repeat.
		String cachefilter = new StringBuilder().append(Arrays.asList(mobiles).toString())
				.append(mtModel.getTempId())
				.append(Arrays.asList(mtModel.getParams()))
				.append(mtModel.getSmsContent()).toString();
		if ( contains(cachefilter)) {
			return 110;
		}
		try {
			SdkCache cache = new SdkCache(cachefilter);
			// The key is queued before sending, so a message whose send fails is still rejected as
			// a repeat for one minute.
			sdkFilterQueue.put(cache);
		} catch (InterruptedException e) {
			logger.error("发送程序异常", e);
		}

		int result = 0;
		// Both branches send; the first message of a round also starts the clock.
		if (sendCount > 1) {
			result = sender.sender(mtModel);
		} else {
			startTime = System.nanoTime();
			logger.trace("one round sending start. msgLimit = {}", Global.FLOW_LIMIT);
			result = sender.sender(mtModel);
		}
		// Ends a round at FLOW_LIMIT messages and sleeps for whatever remains of one second. For
		// example, with a limit of 100 and 100 sends taking 400 ms, it sleeps 600 ms; sendCount
		// goes to 0 and then to 1, so the next call starts a new round.
		if (sendCount >= Global.FLOW_LIMIT) {
			long execTime = System.nanoTime() - startTime;
			logger.trace("one round sending end. execTime = {}", execTime);
			sendCount = 0;
			if (execTime < 1000L * 1000L * 1000L) { // 判断发送时间是否大于1秒
				// execTime is in nanoseconds, and dividing by 1,000,000 gives milliseconds.
				long sleep = 1000L - execTime / 1000000L;
				if (sleep > 1) {
					try {
						Thread.sleep(sleep);
					} catch (InterruptedException e) {
					}
				}
			}
		}
		sendCount += 1;

		return result;
	}
	
	/**
	 * Returns true for null or whitespace-only input, and otherwise only for up to 15 characters
	 * that Character.isDigit accepts, which includes non-ASCII digits.
	 */
	private boolean isNumericAndNoneEmpty(CharSequence cs) {  
	    if (cs == null || "".equals(cs.toString().trim())) {  
	        return true;  
	    }  
	    int sz = cs.length();  
	    if(sz > 15){
	    	return false;
	    }
	    for (int i = 0; i < sz; i++) {  
	        if (Character.isDigit(cs.charAt(i)) == false) {  
	            return false;  
	        }  
	    }  
	    return true;  
	}

	/**
	 * 校验手机号均为以1开头的11位号码
	 */
	private boolean verifyMobile(String[] mobiles) {
		// Stops at the first number that is not 11 characters or does not start with "1"; a null
		// element throws.
		boolean verified = true;
		for (String mobile : mobiles) {
			if (mobile.length() != 11 || (!mobile.startsWith("1"))) {
				verified = false;
				break;
			}
		}
		return verified;
	}

	@Override
	public synchronized boolean login(String url, String useAccount, String passWord, String ecname) {
		
		// The first call only records the time; a later call within 10 seconds of the previous one
		// sleeps 15 seconds, then restarts the clock. Being synchronized, concurrent logins wait
		// for each other.
		if (beforeLoginTime == 0) {
			beforeLoginTime = System.currentTimeMillis();
		}else{
			if (System.currentTimeMillis() - beforeLoginTime < 10000l) {//10秒内登录不允许
				logger.warn("禁止短时间内重复登录，休息15秒后尝试登录请求！");
				try {
					Thread.sleep(15000);
				} catch (InterruptedException e) {
				}
			}
			//重新计时时间
			beforeLoginTime = System.currentTimeMillis();
		}
		// On failure userInfo becomes null, so after an earlier success SendSMS returns 105 and
		// the whitelist calls refuse.
		userInfo=InitConnect.initConnect(url,useAccount, passWord, ecname);
		if(userInfo!=null){//非空后进行初始化
			isLogin=true;
			init();
			// isActive is set when run starts and is never cleared, so a task is started only if
			// none is running yet; a daemon thread, so that it does not keep the process alive.
			if (sdkCacheTask == null || ! sdkCacheTask.isActive()) {
				sdkCacheTask = new SdkCacheTask();
				Thread thread = new Thread(sdkCacheTask);
				thread.setDaemon(true);
				thread.start();
			}
			// 心跳包须用已加密的密码，供重新登录使用
			if (heartBeatHandler == null || !heartBeatHandler.isActive()) {
				// A handler is made only if none exists or the current one reports inactive.
				heartBeatHandler = new HeartBeatHandler(url, useAccount, passWord, ecname);
			}
			// 每次登录启动监控上报；守护线程，登出后不阻止进程退出
			Thread monitorThread = new Thread(new MonitorThread(userInfo.getEcid(), userInfo.getLoginuserId()));
			monitorThread.setDaemon(true);
			monitorThread.start();
			logger.info("参数初始化成功...");
			
		}else{
			isLogin=false;
			logger.info("身份认证失败...");
		}
		return isLogin;
	}
	/*
	 * 提交报告接口
	 *  */
	@Override
	public List<SubmitReportModel> getSubmitReport() {
		submitList.clear();
		while(!Global.subQuene.isEmpty()){
			SubmitReportModel submitReportModel=Global.subQuene.poll();
			if(submitReportModel!=null){
				submitList.add(submitReportModel);
			}	
		}
		return submitList;
	}


	/**
	   * 检测重复手机号，无重复时返回true
	   */
	private boolean duplicateMobile(String[] mobiles) {
		// No duplicates exactly when the set keeps every element, so the set size equals the array
		// length.
		Set<String> set = new HashSet<String>();
		for (String mobile : mobiles) {
			set.add(mobile);
		}
		if (set.size() == mobiles.length) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 验证签名是否有效
	 */
	private boolean checkSign(String sign) {
		// The sign must equal a getSignNo value exactly, using case-sensitive string equality.
		List<SignInfo> signInfos = userInfo.getSignInfos();
		// 登录应答未带签名时无有效签名
		if (signInfos == null) {
			return false;
		}
		List<String> signs = new ArrayList<String>();
		for (SignInfo signInfo : signInfos) {
			signs.add(signInfo.getSignNo());
		}
		return signs.contains(sign);
	}

	
	/**
	 * Pairs a message's dedup key with the time it was accepted.
	 */
	private class SdkCache {
		private String key;
		
		private Long timestamp;

		public SdkCache(String cachefilter) {
			key = cachefilter;
			timestamp = System.currentTimeMillis();
		}

		public String getKey() {
			return key;
		}

		public Long getTimestamp() {
			return timestamp;
		}
		
	}
	
	/** 校验短信内容重复 */
	private boolean contains(String key){
		// The cutoff is now minus SDKCACHE_EXPIRED minutes; the iterator of a LinkedBlockingQueue
		// is weakly consistent, so SdkCacheTask can remove entries during this scan.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MINUTE, - 1 * SDKCACHE_EXPIRED);
		Iterator<SdkCache> it = sdkFilterQueue.iterator();
		while (it.hasNext()) {
			SdkCache item = it.next();
			// Live means newer than now minus one minute. Expired entries are removed and the scan
			// goes on to the newer ones.
			if (item.getTimestamp() > cal.getTimeInMillis()) {
				if(item.getKey().equals(key)) return true;
			}else{
				it.remove();
			}
		}
		return false;
	}
	
	/**
	 * In a loop: it empties the queue once it reaches 50000 entries, drops entries older than
	 * a minute, then sleeps one second. It trims only the queue of the instance that created it.
	 */
	private class SdkCacheTask implements Runnable {

		private boolean isActive;
		
		public void run() {
			isActive = true;
			while (true) {
				//超量清空缓存
				if (sdkFilterQueue.size() >= 50000 ) {
					// This clears entries that are still live too, so a repeat of a message sent
					// just before a clear is not caught.
					sdkFilterQueue.clear();
				}
				//清除无效缓存
				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.MINUTE, - 1 * SDKCACHE_EXPIRED);
				Iterator<SdkCache> it = sdkFilterQueue.iterator();
				while (it.hasNext()) {
					SdkCache item = it.next();
					// An entry exactly at the cutoff counts as expired, the same as in contains.
					if (item.getTimestamp() <= cal.getTimeInMillis()) {
						it.remove();
					}
				}
				
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
			}
		}

		public boolean isActive() {
			return isActive;
		}
		
	}
	/**
	 * 查询白名单成员
	 */
	@Override
	public String queryMember(String productId){

		// checkUser returns true when there is no login.
		if (checkUser()) {
			return "请先登录！";
		}

		// Allows one query per 30 minutes across all instances; the time is recorded before the
		// request, so a failed request still uses up the window.
		if (new Date().getTime() - MEMBER_TIME_QUERY < 30 * 60 * 1000l) {
			return "请求频率过高，请30分钟请求一次";
		}
		MEMBER_TIME_QUERY = new Date().getTime();

		Map params = new HashMap();
		String ecId=userInfo.getEcid();
		String loginUserId=userInfo.getLoginuserId();
		String key=userInfo.getSecretKey();
		// The digest covers productId, ecId, loginUserId and the secret key, concatenated in that
		// order with no separators.
		String mac=SecretUtil.encryptToSHA(productId+ecId+loginUserId+key);
		params.put("productId",productId);
		params.put("ecId",ecId);
		params.put("loginUserId",loginUserId);
		params.put("mac",mac);
		return HttpAdapter.getRespTooLong(Global.MEMBER_URL+"queryMember",params);
	}
	/**
	 *添加白名单成员
	 */
	@Override
	public String addMember(String phones,String productId) {

		if (checkUser()) {
			return "请先登录！";
		}
		// The time is recorded only after the input checks pass, so rejected input does not use up
		// the one-second slot.
		if (new Date().getTime() - MEMBER_TIME_ADD < 1 * 1000l) {
			return "请求频率过高，请一秒请求一次";
		}

		String mess = checkPhones(phones);
		if (mess != null) {
			return mess;
		}

		if (checkProductId(productId)) {
			return "订购关系编码错误";
		}

		MEMBER_TIME_ADD = new Date().getTime();

		Map params = new HashMap();
		String ecId=userInfo.getEcid();
		String loginUserId=userInfo.getLoginuserId();
		String key=userInfo.getSecretKey();
		// Same as the query digest, with phones appended at the end.
		String mac=SecretUtil.encryptToSHA(productId+ecId+loginUserId+key+phones);
		params.put("productId",productId);
		params.put("phones",phones);
		params.put("ecId",ecId);
		params.put("loginUserId",loginUserId);
		params.put("mac",mac);
		return HttpAdapter.getRespTooLong(Global.MEMBER_URL+"addMember",params);
	}
	
	/**
	 * 删除白名单成员
	 */
	@Override
	public String deleteMember(String phones,String productId) {

		if (checkUser()) {
			return "请先登录！";
		}

		if (new Date().getTime() - MEMBER_TIME_DELETE < 1 * 1000l) {
			return "请求频率过高，请一秒钟请求一次";
		}

		// Unlike addMember, the time is recorded before the input checks, so rejected input still
		// blocks a retry for one second.
		MEMBER_TIME_DELETE = new Date().getTime();
		String mess = checkPhones(phones);
		if (mess != null) {
			return mess;
		}

		if (checkProductId(productId)) {
			return "订购关系编码错误";
		}

		Map params = new HashMap();

		String ecId=userInfo.getEcid();
		String loginUserId=userInfo.getLoginuserId();
		String key=userInfo.getSecretKey();
		String mac=SecretUtil.encryptToSHA(productId+ecId+loginUserId+key+phones);
		params.put("productId",productId);
		params.put("phones",phones);
		params.put("ecId",ecId);
		params.put("loginUserId",loginUserId);
		params.put("mac",mac);
		return HttpAdapter.getRespTooLong(Global.MEMBER_URL+"deleteMember",params);
	}

	public static String checkPhones(String phones) {
		if (phones == null || phones.equals("")) {
			return "手机号不能为空！";
		} else {
			// Counts entries by splitting on commas; trailing empty entries are dropped, so "a,,b"
			// counts 3 and "a,b," counts 2. The numbers themselves are not checked.
			String[] arr = phones.split(",");
			if (arr.length > 100000) {
				return "手机号个数不能超过10万！";
			} else {
				return null;
			}
		}
	}

	/**
	 * Returns true when no login has succeeded, or when the last login failed.
	 */
	public boolean checkUser() {
		if (userInfo == null) {
			return true;
		}
		return false;
	}

	public static boolean checkProductId(String productId) {
		// Returns true for invalid input: null, or a string made only of spaces; other whitespace
		// such as tabs still counts as content.
		if (productId == null || productId.replaceAll(" ", "").equals("")) {
			return true;
		}
		return false;
	}
}
