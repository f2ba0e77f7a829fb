package com.ixlaren.model;

import java.io.Serializable;

/**
 * A reply sent from a handset. It arrives as an ObjectMessage body on the MO topic or queue and
 * reaches the caller through Client.getMO.
 */
public class MoModel implements Serializable {

	/**
	 * The object travels serialized as a message body, so the sending and receiving sides must
	 * agree on this serialVersionUID and these fields.
	 */
	private static final long serialVersionUID = 1L;
	private String mobile;
	private String smsContent;
	private String addSerial;

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getSmsContent() {
		return smsContent;
	}

	public void setSmsContent(String smsContent) {
		this.smsContent = smsContent;
	}

	public String getAddSerial() {
		return addSerial;
	}

	public void setAddSerial(String addSerial) {
		this.addSerial = addSerial;
	}

	@Override
	public String toString() {
		return "MoModel [mobile=" + mobile + ", smsContent=" + smsContent + ", addSerial=" + addSerial + "]";
	}

}
