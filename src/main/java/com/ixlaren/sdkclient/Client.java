package com.ixlaren.sdkclient;

import com.ixlaren.model.MoModel;
import com.ixlaren.model.MtMode;
import com.ixlaren.model.StatusReportModel;
import com.ixlaren.model.SubmitReportModel;
import com.ixlaren.sdkservice.SDKClient;
import com.ixlaren.sdkservice.impl.SDKClientImpl;
import com.ixlaren.util.Global;
import com.ixlaren.util.SecretUtil;
import com.ixlaren.util.UUIDHexGenerator;

import java.util.List;

/**
 * Wraps SDKClientImpl. MonitorThread reads and resets the public static counters once per cycle,
 * so they hold the counts since the last report.
 */
public final class Client {

	private SDKClient _SMSClient;
	private static Client client = null;
	public static int currentSendMsg = 0;//本次发送短信数
	public static int networkErrMsg = 0;//网络错误次数
	public static int otherErrMsg = 0;//其他错误次数
	public static int linkNum = 0;//客户端开启连接数
	public static int statusReport=0;//状态报告拉取条数
	
	private Client() {
		_SMSClient = new SDKClientImpl();
	}

	public static synchronized Client getInstance() {
		return (client == null) ? (client = new Client()) : client;
	}

	

	/**
	 * These are JVM-wide system properties, so every HTTP connection in the process uses this
	 * proxy. The SOCKS properties are set only when isSupportSocks is true. Global keeps a copy of
	 * host and port.
	 */
	public static void setProxy(String proxyHost, String proxyPort,boolean isSupportSocks) {
		System.setProperty("http.proxyHost", proxyHost);
		System.setProperty("http.proxyPort", proxyPort);
		if (isSupportSocks) {
			System.setProperty("socksProxyHost", proxyHost);
			System.setProperty("socksProxyPort", proxyPort);
		}
		Global.proxyHost = proxyHost;
		Global.proxyPort = proxyPort;
	}

	/**
	 * 用户登录
	 * 
	 * @param url 服务地址
	 * @param userAccount 登录用户账户
	 * @param passWord  登录用户密码
	 * @param ecname 企业名称
	 * @return boolean 是否登录成功
	 */
	public boolean login(String url,String userAccount, String passWord,String ecname) {
		// The password is hashed with SHA before it is sent. reLogin skips this step.
		passWord = SecretUtil.encryptToSHA(passWord);
		return _SMSClient.login(url, userAccount, passWord, ecname);
	}
	
	/**
	 * 退出登录
	 *
	 */
	public void logout() {
		_SMSClient.logout();
	}

	/**
	 * 短信信息发送接口
	 * 
	 * @param mobiles 目标号码
	 * @param smsContent  短信内容
	 * @param srcId  自定义扩展号
	 * @param smsId 短信注入ID，此项用户不用传递，传递无效。
	 * @param smsPriority  优先级，1到5
	 * @param smsType  短信类型
	 * @param sendTime  未使用
	 * @param srcCharset 未使用
	 * @param sign 通道签名值
	 * @param smsSrc 未使用
	 * @param msgGroup 短信组号，为空时自动生成
	 * @param isReport 未使用
	 * @param caption 未使用
	 * @param userId 用户ID
	 * @param ecid 企业ID
	 * @return int整型 响应信息
	 */
	@Deprecated
	public int sendSMS(String[] mobiles, String smsContent, String srcId, long smsId, int smsPriority, int smsType,
			String sendTime, String srcCharset, String sign, int smsSrc, String msgGroup, boolean isReport,
			String caption, String userId, String ecid) {
		// smsId, sendTime, srcCharset, smsSrc, isReport and caption are ignored. smsSrc is always
		// sent as 0, isMo as false and tempId as empty.
		String[] params = new String[0];
		MtMode mtMode = convertMtPack(mobiles,smsContent,srcId,smsPriority,smsType,sign,0,msgGroup,false,"",params,userId,ecid);
		return _SMSClient.SendSMS(mtMode);
	}

	/**
	 * 模板短信信息发送接口
	 * 
	 * @param mobiles 目标号码
	 * @param TempID  模板ID
	 * @param params  模板参数
	 * @param srcId  自定义扩展号
	 * @param smsId 短信注入ID，此项用户不用传递，传递无效。
	 * @param smsPriority  优先级，1到5
	 * @param smsType  短信类型
	 * @param sendTime  未使用
	 * @param srcCharset 未使用
	 * @param sign 通道签名值
	 * @param smsSrc 未使用
	 * @param msgGroup 短信组号，为空时自动生成
	 * @param isReport 未使用
	 * @param userId 用户ID
	 * @param ecid 企业ID
	 * @return int整型 响应信息
	 */

	@Deprecated
	public int sendTMS(String[] mobiles, String TempID,String[] params, String srcId,long smsId,
			int smsPriority, int smsType, String sendTime, String srcCharset, String sign, int smsSrc, String msgGroup, boolean isReport,String userId,String ecid){
		// Template send: the content is empty and TempID names the template. smsId, sendTime,
		// srcCharset, smsSrc and isReport are ignored.
		MtMode mtMode = convertMtPack(mobiles, "", srcId, smsPriority, smsType, sign, 0, msgGroup, false, TempID, params, userId, ecid);
		return _SMSClient.SendSMS(mtMode);
	}
	
	/**
	 * 短信信息发送接口
	 * @param mobiles 目标号码
	 * @param smsContent 短信内容
	 * @param addSerial 自定义扩展号
	 * @param smsPriority 优先级，1到5
	 * @param sign 通道签名值
	 * @param msgGroup 短信组号，为空时自动生成
	 * @param isMo 是否开启上行
	 * @return  响应信息
	 */
	public int sendDSMS(String[] mobiles, String smsContent, String addSerial, int smsPriority, String sign, String msgGroup, boolean isMo){
		String[] params = new String[0];
		// Plain text send with smsType 0 and smsSrc 1. userId and ecid stay unset, unlike in
		// sendSMS.
		MtMode mtMode = convertDMtPack(mobiles, smsContent, addSerial, smsPriority, 0, sign, 1, msgGroup, isMo, "", params);
		return _SMSClient.SendSMS(mtMode);
	}
	
	
	/**
	 * 模板短信信息发送接口
	 * @param mobiles 目标号码
	 * @param addSerial 自定义扩展号
	 * @param smsPriority 优先级，1到5
	 * @param sign 通道签名值
	 * @param msgGroup 短信组号，为空时自动生成
	 * @param isMo 是否开启上行
	 * @param tempId 模板ID
	 * @param params 模板参数
	 * @return  响应信息
	 */
	public int sendDTMS(String[] mobiles, String addSerial, int smsPriority, String sign, String msgGroup, boolean isMo,String tempId, String[] params){
		// Template send with smsType 1. isMo is passed through as given.
		MtMode mtMode = convertDMtPack(mobiles, "", addSerial, smsPriority, 1, sign, 1, msgGroup, isMo, tempId, params);
		return _SMSClient.SendSMS(mtMode);
	}
	
	/**
	 * 模板短信信息发送接口
	 * @param mobiles 目标号码
	 * @param tempId 模板ID
	 * @param params 模板参数
	 * @param addSerial 自定义扩展号
	 * @param smsPriority 优先级，1到5
	 * @param sign 通道签名值
	 * @param msgGroup 短信组号，为空时自动生成
	 * @return  响应信息
	 */
	public int sendTSMS(String[] mobiles, String tempId, String[] params, String addSerial, int smsPriority, String sign,
			String msgGroup) {
		// Template send with smsType 15, and isMo is always false.
		MtMode mtMode = convertDMtPack(mobiles, "", addSerial, smsPriority, 15, sign, 1, msgGroup, false, tempId, params);
		return _SMSClient.SendSMS(mtMode);
	}
	
	/**
	 * MO, 拉取上行短信
	 * 
	 * @return List<MoModel>
	 */
	public List<MoModel> getMO() {
		return _SMSClient.getMO();
	}

	/**
	 * 获得短信状态报告
	 * 
	 * @return List<StatusReportModel> 状态报告信息列表
	 */
	public List<StatusReportModel> getReport() {
		return _SMSClient.getReport();
	}
	
	/**
	 * 获取提交报告
	 * @return 提交报告信息列表
	 */
	public List<SubmitReportModel> getSubmitReport(){
		return _SMSClient.getSubmitReport();
	}
	
	/**
	 * 查询成员
	 * 
	 * @param productId 企业的产品ID
	 * @return 查询结果
	 */
	public String queryMember(String productId) {
		return _SMSClient.queryMember(productId);
	}

	/**
	 * 增加成员
	 * 
	 * @param phones 手机号码
	 * @param productId 企业的产品ID
	 * @return 处理结果
	 */
	public String addMember(String phones, String productId) {
		return _SMSClient.addMember(phones, productId);
	}

	/**
	 * 删除成员
	 * 
	 * @param phones 手机号码
	 * @param productId 企业的产品ID
	 * @return 处理结果
	 */
	public String deleteMember(String phones, String productId) {
		return _SMSClient.deleteMember(phones, productId);
	}

	/**
	 * A priority outside 1 to 5 becomes 1, so 0 or 7 both give 1. A null or empty msgGroup is
	 * replaced by a generated id, so every send carries a group.
	 */
	private MtMode convertMtPack(String[] mobiles, String smsContent,
			String addSerial, int smsPriority, int smsType, String sign, int smsSrc,
			String msgGroup, boolean isMo, String tempId, String[] params,String userId,String ecid){
		MtMode mtMode = new MtMode();
		mtMode.setMobiles(mobiles);
		mtMode.setSmsContent(smsContent);
		mtMode.setAddSerial(addSerial);
		mtMode.setSmsPriority(((smsPriority > 0) && (smsPriority < 6)) ? smsPriority
				: 1);
		mtMode.setSmsType(smsType);
		mtMode.setSign(sign);
		if(msgGroup == null || "".equals(msgGroup)){
		mtMode.setMsgGroup(UUIDHexGenerator.generator());	
		}else{
		mtMode.setMsgGroup(msgGroup);
		}
		mtMode.setMo(isMo);
		mtMode.setTempId(tempId);
		mtMode.setParams(params);
		mtMode.setSmsSrc(smsSrc);
		
		// isReport is always set to true here, whatever the caller passed.
		mtMode.setReport(true);
		mtMode.setUserId(userId);
		mtMode.setEcid(ecid);
		return mtMode;
	}
	
	/**
	 * Same as convertMtPack, except userId and ecid are left unset.
	 */
	private MtMode convertDMtPack(String[] mobiles, String smsContent,
			String addSerial, int smsPriority, int smsType, String sign, int smsSrc,
			String msgGroup, boolean isMo, String tempId, String[] params){
		MtMode mtMode = new MtMode();
		mtMode.setMobiles(mobiles);
		mtMode.setSmsContent(smsContent);
		mtMode.setAddSerial(addSerial);
		mtMode.setSmsPriority(((smsPriority > 0) && (smsPriority < 6)) ? smsPriority
				: 1);
		mtMode.setSmsType(smsType);
		mtMode.setSign(sign);
		if(msgGroup == null || "".equals(msgGroup)){
		mtMode.setMsgGroup(UUIDHexGenerator.generator());	
		}else{
		mtMode.setMsgGroup(msgGroup);
		}
		mtMode.setMo(isMo);
		mtMode.setTempId(tempId);
		mtMode.setParams(params);
		mtMode.setSmsSrc(smsSrc);
		
		mtMode.setReport(true);
		return mtMode;
	}

	/**
	 * passWord goes to SDKClient unchanged, so it must already be the SHA hash that login
	 * produces.
	 */
	public boolean reLogin(String url,String userAccount,String passWord, String ecname) {
		return _SMSClient.login(url, userAccount, passWord, ecname);
	}
	
	/**
	 * 保持session是否活动
	 * @return: true,活动
	 */
	public boolean sessionAvailable() {
		return _SMSClient.sessionAvailable();
	}
	
}
