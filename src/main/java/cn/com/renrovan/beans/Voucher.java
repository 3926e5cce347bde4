/*
 * Holds one voucher as seven string properties: threshold amount, face amount, receive and expiry
 * times, coupon number, order type and use status, each with a plain getter and setter.
 */
package cn.com.renrovan.beans;

public class Voucher {
	private String limit_money = "";
	/**
	 * money alone defaults to "0" rather than "". Code that parses an unset voucher's money as a
	 * number therefore gets zero, while parsing the empty limit_money default would fail.
	 */
	private String money = "0";
	private String receive_time = "";
	private String expire_time = "";
	private String coupon_num = "";
	private String order_type = "";
	private String use_status = "";
	

	public String getLimit_money() {
		return limit_money;
	}

	public void setLimit_money(String limit_money) {
		this.limit_money = limit_money;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getReceive_time() {
		return receive_time;
	}

	public void setReceive_time(String receive_time) {
		this.receive_time = receive_time;
	}

	public String getExpire_time() {
		return expire_time;
	}

	public void setExpire_time(String expire_time) {
		this.expire_time = expire_time;
	}

	public String getCoupon_num() {
		return coupon_num;
	}

	public void setCoupon_num(String coupon_num) {
		this.coupon_num = coupon_num;
	}

	public String getUse_status() {
		return use_status;
	}

	public void setUse_status(String use_status) {
		this.use_status = use_status;
	}

	public String getOrder_type() {
		return order_type;
	}

	public void setOrder_type(String order_type) {
		this.order_type = order_type;
	}
}
