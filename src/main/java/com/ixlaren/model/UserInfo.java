/*
 * Plain mutable bean holding a user's ecid, login user id, secret key and SignInfo list; no
 * accessor validates or defaults, so unset fields stay null.
 */
package com.ixlaren.model;

import java.util.List;

public class UserInfo {

	private String ecid;
	private String loginuserId;
	private String secretKey;
	private List<SignInfo> signInfos;
	
	public String getEcid() {
		return ecid;
	}
	public void setEcid(String ecid) {
		this.ecid = ecid;
	}
	
	public String getLoginuserId() {
		return loginuserId;
	}
	public void setLoginuserId(String loginuserId) {
		this.loginuserId = loginuserId;
	}
	public String getSecretKey() {
		return secretKey;
	}
	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}
	public List<SignInfo> getSignInfos() {
		return signInfos;
	}
	/**
	 * Keeps the caller's list reference rather than a copy, so later changes to that list show
	 * through getSignInfos.
	 */
	public void setSignInfos(List<SignInfo> signInfos) {
		this.signInfos = signInfos;
	}
}
