package com.quamevia.galbs2.entity;

/**
 * The payment service's answer, read from its text form
 * "resultStatus={9000};memo={...};result={...}": resultStatus "9000" means paid, result holds
 * the signed order data.
 */
public class PayResult {
	private String resultStatus = "";
	private String result = "";

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String field : rawResult.split(";")) {
			int open = field.indexOf("={");
			if (open < 0 || !field.endsWith("}")) {
				continue;
			}
			String key = field.substring(0, open).trim();
			String value = field.substring(open + 2, field.length() - 1);
			if ("resultStatus".equals(key)) {
				resultStatus = value;
			} else if ("result".equals(key)) {
				result = value;
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
