/*
 * Plain settings holder for an account connection: credentials, endpoint, flow and status values,
 * and a list of SignInfo entries. Only setFlowLimit adds logic, supplying 200 when it is given
 * null.
 */
package com.ixlaren.model;

import java.util.List;

public class HttpModel {

	private String secretKey;

	private String ecId;

	private String url;

	private String loginuserId;

	private String jmsUserName;

	private String jmsPassWord;
	
	/**
	 * Stays 0 on a new object until setFlowLimit is called; only a null passed to that setter
	 * yields 200.
	 */
	private int flowLimit;
	
	private String status;
	
	private String moMethod;
	
	private int vipFlag;
	
	private int interval;
	
	/**
	 * The setter stores the list reference as passed, so later changes to that list show up here.
	 */
	private List<SignInfo> signInfos;

	
	public List<SignInfo> getSignInfos() {
		return signInfos;
	}

	public void setSignInfos(List<SignInfo> signInfos) {
		this.signInfos = signInfos;
	}

	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public int getVipFlag() {
		return vipFlag;
	}

	public void setVipFlag(int vipFlag) {
		this.vipFlag = vipFlag;
	}

	public String getMoMethod() {
		return moMethod;
	}

	public void setMoMethod(String moMethod) {
		this.moMethod = moMethod;
	}

	public String getSecretKey() {
		return secretKey;
	}

	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}

	public String getEcId() {
		return ecId;
	}

	public void setEcId(String ecId) {
		this.ecId = ecId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLoginuserId() {
		return loginuserId;
	}

	public void setLoginuserId(String loginuserId) {
		this.loginuserId = loginuserId;
	}

	public String getJmsUserName() {
		return jmsUserName;
	}

	public void setJmsUserName(String jmsUserName) {
		this.jmsUserName = jmsUserName;
	}

	public String getJmsPassWord() {
		return jmsPassWord;
	}

	public void setJmsPassWord(String jmsPassWord) {
		this.jmsPassWord = jmsPassWord;
	}

	public int getFlowLimit() {
		return flowLimit;
	}

	/**
	 * Takes a boxed Integer while the field and getter are int, so null becomes 200 instead of
	 * failing on unboxing; for example, setFlowLimit(null) followed by getFlowLimit() gives 200.
	 */
	public void setFlowLimit(Integer flowLimit) {
		if(flowLimit == null){
			flowLimit = 200;
		}
		this.flowLimit = flowLimit;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	
	/**
	 * Covers the credentials, url, status and signs; flowLimit, moMethod, vipFlag and interval are
	 * left out.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("HttpModel [secretKey=");
		builder.append(secretKey);
		builder.append(", ecId=");
		builder.append(ecId);
		builder.append(", url=");
		builder.append(url);
		builder.append(", loginuserId=");
		builder.append(loginuserId);
		builder.append(", jmsUserName=");
		builder.append(jmsUserName);
		builder.append(", jmsPassWord=");
		builder.append(jmsPassWord);
		builder.append(", status=");
		builder.append(status);
		builder.append(",signInfos=");
		builder.append(signInfosToString());
		builder.append("]");
		return builder.toString();
	}
	
	/**
	 * Prints each sign as [signNo=..,prodType=..,smsBand=..] inside braces. An empty list gives
	 * "{}", a list never set "null".
	 */
	public String signInfosToString(){
		if(signInfos == null){
			return "null";
		}
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		// Each element is dereferenced, so a null entry in the list throws NullPointerException; a
		// null field inside an entry prints as "null".
		for(SignInfo sign : signInfos){
			sb.append("[");
			sb.append("signNo="+sign.getSignNo()+",");
			sb.append("prodType="+sign.getProdType()+",");
			sb.append("smsBand="+sign.getSmsBand());
			sb.append("]");
		}
		sb.append("}");
		return sb.toString();
	}

}
