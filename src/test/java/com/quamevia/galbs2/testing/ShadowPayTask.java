package com.quamevia.galbs2.testing;

import com.alipay.sdk.app.PayTask;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test code only: Alipay answering that the order is paid ("9000", the order echoed with
 * success="true"), for a test that pays; the billing stand-in itself always answers unpaid.
 */
@Implements(value = PayTask.class, isInAndroidSdk = false)
public class ShadowPayTask {

	@Implementation
	protected String pay(String orderInfo) {
		return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
	}
}
