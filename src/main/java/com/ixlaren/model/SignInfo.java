/*
 * Holds one sign entry as three strings (number, product type and band), which
 * HttpModel.signInfosToString reads; there is no validation and no default.
 */
package com.ixlaren.model;

public class SignInfo {

	private String signNo;
	private String prodType;
	private String smsBand;
	
	
	public String getSignNo() {
		return signNo;
	}
	public void setSignNo(String signNo) {
		this.signNo = signNo;
	}
	public String getProdType() {
		return prodType;
	}
	public void setProdType(String prodType) {
		this.prodType = prodType;
	}
	public String getSmsBand() {
		return smsBand;
	}
	public void setSmsBand(String smsBand) {
		this.smsBand = smsBand;
	}
	
	
}
