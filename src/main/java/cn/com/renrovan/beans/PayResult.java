/*
 * Parses the resultStatus entry from a semicolon-separated result string. For
 * resultStatus={42};memo={} it yields 42, and null input leaves the value empty.
 */
package cn.com.renrovan.beans;

/**
 * 支付宝返回结果：resultStatus={..};result={..};memo={..}
 */
public class PayResult {
	private String resultStatus = "";

	public PayResult(String rawResult) {
		if (rawResult == null) return;
		for (String item : rawResult.split(";")) {
			if (item.startsWith("resultStatus={")) {
				resultStatus = item.substring("resultStatus={".length(), item.lastIndexOf("}"));
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
