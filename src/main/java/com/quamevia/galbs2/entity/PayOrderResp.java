/*
 * Payment order reply that adds an order id, prepay and nonce fields for one payment channel, and
 * partner and seller fields for another. It also holds order details such as subject, price,
 * timeout, and notify and return URLs. All fields have getters only, so this class offers no way
 * to set them.
 */
package com.quamevia.galbs2.entity;

public class PayOrderResp extends GeneralResponse {

	private String orderId;// 订单号（手机byte，运营3byte）
	// 微信需要的数据
	private String prepayId;// 支付订单号
	private String packAge;// 暂不用
	private String nonceStr;// 随机字符串
	private String timeStamp;// 时间 戳

	private String sign;// 签名
	private String partner;// 合作者身份ID
	private String seller_id;// 卖家支付宝用户号
	private String subject;// 商品名称
	private String msg;// 订单描述
	/**
	 * A float, so a value such as 0.1 is stored only approximately; round it when displaying or
	 * comparing prices.
	 */
	private float chargeMoney;// 价格（单位人民币）

	private String timeOut;// 超时时间(超时则自动关闭交易)
	private String paymentType;// 支付类型（支付宝支付填1）
	private String url;// 服务器异步通知页面路径
	private String showUrl;// 完成后返回的URL
	private String orderTime;// 订单创建时间
	public float getChargeMoney() {
		return chargeMoney;
	}
	public String getMsg() {
		return msg;
	}
	public String getNonceStr() {
		return nonceStr;
	}
	public String getOrderId() {
		return orderId;
	}
	public String getOrderTime() {
		return orderTime;
	}
	public String getPackAge() {
		return packAge;
	}
	public String getPartner() {
		return partner;
	}
	public String getPaymentType() {
		return paymentType;
	}
	public String getPrepayId() {
		return prepayId;
	}
	
	/**
	 * Returns the seller_id field under a camel-case getter name.
	 */
	public String getSellerID() {
		return seller_id;
	}
	public String getShowUrl() {
		return showUrl;
	}
	public String getSign() {
		return sign;
	}
	public String getSubject() {
		return subject;
	}
	public String getTimeOut() {
		return timeOut;
	}
	public String getTimeStamp() {
		return timeStamp;
	}

	public String getUrl() {
		return url;
	}
}
