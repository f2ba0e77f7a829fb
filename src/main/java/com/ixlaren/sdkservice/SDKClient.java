/*
 * Declares the client contract for an SMS service: logging in and out, sending messages, checking
 * the session, draining incoming messages and the two kinds of report, and managing a product's
 * whitelist members, with phones given as one comma-separated string.
 */
package com.ixlaren.sdkservice;

import com.ixlaren.model.MoModel;
import com.ixlaren.model.MtMode;
import com.ixlaren.model.StatusReportModel;
import com.ixlaren.model.SubmitReportModel;

import java.util.List;

public interface SDKClient {

	/*
	 * 发送短信接口
	 */
	public int SendSMS(MtMode mtModel) ;

	/*
	 * 登录接口
	 */
	public boolean login(String url,String useAccount,String passWord,String ecname);
	
	/*
	 * Mo接口
	 */
	public List<MoModel> getMO();

	/*
	 * 状态报告接口
	 */
	public List<StatusReportModel> getReport();
	
	/*
	 * 提交报告接口
	 */
	public List<SubmitReportModel> getSubmitReport();
	/*
	 * 登出接口
	 */
	public void logout();
	
	/*
	 * 判断是否连接上服务器
	 */
	public boolean sessionAvailable();
	
	/**
	 * 白名单相关。
	 * 		phones 是以“,”分隔的成员手机号
	 */
	/* 添加用户白名单成员  */
	public String addMember(String phones,String productId);
	/* 删除用户白名单成员   */
	public String deleteMember(String phones,String productId);
	/* 查询用户白名单成员    */
	public String queryMember(String productId);
}
