/*
 * Response that adds device attribute data to GeneralResponse: an authorization flag, start and
 * end time strings, a firm introduction and link, a logo link, a product name and link, and a
 * validity flag. Every field has a getter and a setter, so the object is filled and read only
 * through these accessors.
 */
package com.quamevia.galbs2.entity;

public class InquiryDevicesAttrResp extends GeneralResponse {

	private int authorization;// True:1 False:otherwice
	private String endTime;
	private String firmIntroduce;
	private String firmUrl;
	private String logoUrl;
	private String productName;
	private String productUrl;
	private String startTime;
	private int bIsValidity;
	public int getAuthorization() {
		return authorization;
	}
	public String getEndTime() {
		return endTime;
	}
	public String getFirmIntroduce() {
		return firmIntroduce;
	}
	public String getFirmUrl() {
		return firmUrl;
	}
	public String getLogoUrl() {
		return logoUrl;
	}
	public String getProductName() {
		return productName;
	}
	public String getProductUrl() {
		return productUrl;
	}
	public String getStartTime() {
		return startTime;
	}
	public int getbIsValidity() {
		return bIsValidity;
	}
	public void setAuthorization(int authorization) {
		this.authorization = authorization;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public void setFirmIntroduce(String firmIntroduce) {
		this.firmIntroduce = firmIntroduce;
	}
	public void setFirmUrl(String firmUrl) {
		this.firmUrl = firmUrl;
	}
	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public void setProductUrl(String productUrl) {
		this.productUrl = productUrl;
	}
	/**
	 * Overload that takes a value: it writes productUrl just as setProductUrl does and returns
	 * nothing, so both calls leave the same state.
	 */
	public void getProductUrl(String productUrl) {
		this.productUrl = productUrl;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public void setbIsValidity(int bIsValidity) {
		this.bIsValidity = bIsValidity;
	}


}
