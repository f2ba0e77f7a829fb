package com.ixlaren.model;

import java.io.Serializable;

/**
 * The platform's status report for one mobile of a msgGroup. It arrives as an ObjectMessage body
 * on the status queue and reaches the caller through Client.getReport.
 */
public class StatusReportModel implements Serializable {

	/**
	 * Sent and read as a serialized message body, so both sides must keep this serialVersionUID
	 * and these fields alike.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Together with mobile this names one report: a msgGroup sent to two mobiles gives two.
	 */
	private String msgGroup;
	private String mobile;
	private String reportStatus;
	private String errorCode;

	public String getMsgGroup() {
		return msgGroup;
	}

	public void setMsgGroup(String msgGroup) {
		this.msgGroup = msgGroup;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getReportStatus() {
		return reportStatus;
	}

	public void setReportStatus(String reportStatus) {
		this.reportStatus = reportStatus;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	@Override
	public String toString() {
		return "StatusReportModel [msgGroup=" + msgGroup + ", mobile=" + mobile + ", reportStatus=" + reportStatus
				+ ", errorCode=" + errorCode + "]";
	}

}
