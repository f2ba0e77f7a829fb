package com.ixlaren.model;

import java.io.Serializable;

/**
 * The platform's submit report for one msgGroup. It arrives as an ObjectMessage body on the
 * submit-report queue and reaches the caller through Client.getSubmitReport.
 */
public class SubmitReportModel implements Serializable {

	/**
	 * Sent and read as a serialized message body, so both sides must keep this serialVersionUID
	 * and these fields alike.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * There is one submit report per msgGroup, however many mobiles it was sent to.
	 */
	private String msgGroup;
	private String reportStatus;
	private String errorCode;

	public String getMsgGroup() {
		return msgGroup;
	}

	public void setMsgGroup(String msgGroup) {
		this.msgGroup = msgGroup;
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
		return "SubmitReportModel [msgGroup=" + msgGroup + ", reportStatus=" + reportStatus + ", errorCode=" + errorCode
				+ "]";
	}

}
