/*
 * Holds a serializable, read-only pair of pay type and coupon amount, both strings that default to
 * empty.
 */
package cn.com.renrovan.beans;

import java.io.Serializable;

public class Payamount implements Serializable {
	private static final long serialVersionUID = 1L;
	private String pay_type = "";
	private String coupon_money = "";

	public String getPay_type() {
		return pay_type;
	}

	public String getCoupon_money() {
		return coupon_money;
	}
}
