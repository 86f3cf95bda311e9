/*
 * Builds, signs and submits Alipay mobile payment orders, and checks the signature of returned
 * payment strings. pay2 joins the order fields from buildOrderParams and appends the URL-encoded
 * RSA signature and signTypeParam. It then runs the blocking PayTask on a new thread and hands the
 * result string to the caller's Handler. verifySign goes the other way: it splits the string with
 * parseQueryParams and verifies the part before sign_type.
 */
package com.quamevia.galbs2.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.quamevia.commons.util.RsaSigner;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 使用支付宝的辅助类
 */
public class PayHelper {
	
	private static String signTypeParam() {
		String signType = "sign_type=" + "\"" + "RSA" + "\"";
		return signType;
	}
	
	/**
	 * Every field is written as key="value" and fields are joined by &. The caller's values come
	 * first in a fixed order, then the fixed service, payment type, charset, 30-minute timeout and
	 * return fields.
	 */
	private static String buildOrderParams(String outTradeNo, 
			String subject, String body, String total_fee, String notify_url) {
		
		String orderParams = "";
		
		// 签约合作者身份ID
		orderParams += "partner=" + "\"" + "YOUR_PARTNER_ID" + "\"";
		
		// 订单号
		orderParams += "&out_trade_no=" + "\"" + outTradeNo + "\"";
		
		// 商品的标题/交易标题/订单标题/订单关键字等
		orderParams += "&subject=" + "\"" + subject+ "\"";
		
		// 商品详情
		orderParams += "&body=" + "\"" + body + "\"";
		
		// 商品金额
		orderParams += "&total_fee=" + "\"" + total_fee + "\"";
		
		// 服务器异步通知页面路径
		orderParams += "&notify_url=" + "\"" + notify_url + "\"";
		
		// 服务接口名称， 固定值
		orderParams += "&service=\"mobile.securitypay.pay\"";
		
		// 支付类型， 固定值
		orderParams += "&payment_type=\"1\"";
		
		// 参数编码， 固定值
		orderParams += "&_input_charset=\"utf-8\"";
		
		// 设置未付款交易的超时时间
		orderParams += "&it_b_pay=\"30m\"";
		
		// 支付成功后客户端的回调结果 
		orderParams += "&return_url=\"m.alipay.com\"";
		
		return orderParams;
	}

	//把URL参数转换成JSONObject
	public static JSONObject parseQueryParams(String datas, String spli){
		JSONObject jsonStr = new JSONObject();
		try{
			// split treats spli as a regular expression.
			String[] params = datas.split(spli);
			for(int i=0;i<params.length;i++){

				// The key is the text before the first '=', and the value is everything after that
				// '=', so values containing '=' stay whole: a="x=y" gives key a and value "x=y"
				// with its quotes kept. A segment with no '=' makes substring throw, and the catch
				// returns the pairs parsed so far.
				String key = params[i].split("=")[0];
				String value = params[i].substring(key.length()+1);
				jsonStr.put(key, value);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return jsonStr;
	}

	public static void pay2(final Context context,
			String outTradeNo, String subject, String body, String total_fee, String notify_url,
			final Handler handler) {
		
		String orderInfo = buildOrderParams(outTradeNo, subject, body, total_fee, notify_url);
		
		// 对订单做RSA 签名
		String sign = RsaSigner.sign(orderInfo, "");
		try {
			// 仅需对sign 做URL编码
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// 组装订单参数、签名和签名类型
		final String payInfo = orderInfo + "&sign=" + "\"" + sign + "\"" + "&" + signTypeParam();

		// PayTask.pay blocks until the payment ends, so it runs on a new thread. context must be
		// an Activity, or the cast throws.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask((Activity) context);

				// 调用pay 方法获得支付结果
				String result = alipay.pay(payInfo);

				Message msg = new Message();
				// The caller receives a Message with what 1 and the raw result string as obj,
				// handled on the Handler's own thread.
				msg.what = 1;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};

		new Thread(payRunnable).start();
	}
	
	/**
     * 校验签名信息, true 签名有效, false 签名无效
     */
    public static boolean verifySign(String paymentData) {
        boolean checkSign = false;
        try {
        	//参数数据转变成JSONObject
        	JSONObject json = parseQueryParams(paymentData,"");
        	
        	//去除签名类型sign_type的值
        	String subPaymentData = "";
        	// The signed content is everything before &sign_type=. If that marker is absent,
        	// indexOf returns -1, substring throws and the method returns false.
        	int sign_type_site = paymentData.indexOf("&sign_type=");
        	subPaymentData = paymentData.substring(0, sign_type_site);
        	
        	//过滤
        	String sign_type = json.getString("sign_type");
        	// Quotes are stripped from both values before use. Only an RSA sign type is verified;
        	// any other type leaves the result false.
        	sign_type = sign_type.replace("\"", "");
        	String sign = json.getString("sign");
        	sign = sign.replace("\"", "");
        	
            if (sign_type.equalsIgnoreCase("RSA")) {
                checkSign = RsaSigner.verify(subPaymentData, sign, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("Result", "Exception =" + e);
        }
        
        Log.i("Result", "checkSign =" + checkSign);
        return checkSign;
    }
}
