/*
 * Serializable description of one outgoing send: target mobiles, either text content or a template
 * id with params, priority, sign, group, report and MO flags, plus user and enterprise ids.
 * toString prints both arrays element by element.
 */
package com.ixlaren.model;

import java.io.Serializable;
import java.util.Arrays;

public class MtMode implements Serializable{

	/**
	 * Fixed at 1L; Java serialization compares this value, so changing it stops older serialized
	 * instances from being read back.
	 */
	private static final long serialVersionUID = 1L;
	private String[] mobiles;
	private String smsContent;
	private int smsType;
	private int smsSrc;
	private String addSerial;
	private String sign;
	private int smsPriority;
	private String msgGroup;
	/**
	 * Its accessors are isReport/setReport, so bean tools see the property as "report", and isMo
	 * likewise as "mo".
	 */
	private boolean isReport;
	private boolean isMo;
	private String userId;
	private String ecid;
	private String tempId;

	/**
	 * Returns the stored array itself, so writes into it change this object.
	 */
	public String[] getMobiles() {
		return mobiles;
	}

	public void setMobiles(String[] mobiles) {
		this.mobiles = mobiles;
	}

	public String getSmsContent() {
		return smsContent;
	}

	public void setSmsContent(String smsContent) {
		this.smsContent = smsContent;
	}

	public int getSmsType() {
		return smsType;
	}

	public void setSmsType(int smsType) {
		this.smsType = smsType;
	}

	public int getSmsSrc() {
		return smsSrc;
	}

	public void setSmsSrc(int smsSrc) {
		this.smsSrc = smsSrc;
	}

	public String getAddSerial() {
		return addSerial;
	}

	public void setAddSerial(String addSerial) {
		this.addSerial = addSerial;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public int getSmsPriority() {
		return smsPriority;
	}

	public void setSmsPriority(int smsPriority) {
		this.smsPriority = smsPriority;
	}

	public String getMsgGroup() {
		return msgGroup;
	}

	public void setMsgGroup(String msgGroup) {
		this.msgGroup = msgGroup;
	}

	public boolean isReport() {
		return isReport;
	}

	public void setReport(boolean isReport) {
		this.isReport = isReport;
	}

	public boolean isMo() {
		return isMo;
	}

	public void setMo(boolean isMo) {
		this.isMo = isMo;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getEcid() {
		return ecid;
	}

	public void setEcid(String ecid) {
		this.ecid = ecid;
	}

	public String getTempId() {
		return tempId;
	}

	public void setTempId(String tempId) {
		this.tempId = tempId;
	}

	public String[] getParams() {
		return params;
	}

	public void setParams(String[] params) {
		this.params = params;
	}

	/**
	 * Declared after its accessors but still an ordinary instance field, serialized with the rest.
	 */
	private String[] params;

	@Override
	public String toString() {
		// Arrays.toString renders each element, so {"a","b"} prints as [a, b], and a null array
		// prints as "null".
		return "MtMode [mobiles=" + Arrays.toString(mobiles) + ", smsContent=" + smsContent + ", smsType=" + smsType
				+ ", smsSrc=" + smsSrc + ", addSerial=" + addSerial + ", sign=" + sign + ", smsPriority=" + smsPriority
				+ ", msgGroup=" + msgGroup + ", isReport=" + isReport + ", isMo=" + isMo + ", userId=" + userId
				+ ", ecid=" + ecid + ", tempId=" + tempId + ", params=" + Arrays.toString(params) + "]";
	}

}
