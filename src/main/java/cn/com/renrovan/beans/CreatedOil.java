/*
 * Serializable holder for the data of a new order. It holds the user session, payment amount and
 * unit price, device id and type, oil grade, start time, position, coordinates and work
 * description. Each field is a private String that starts as "" and has a getter and a setter.
 * order_create_time and order_num are the only instance fields marked @NotParam, which sets them
 * apart for any code that reads that annotation, yet both can still be changed through public
 * setters.
 */
package cn.com.renrovan.beans;

import cn.com.renrovan.base.NotParam;

import java.io.Serializable;

public class CreatedOil implements Serializable {
	@NotParam
	private static final long serialVersionUID = 1L;
	@NotParam
	private String order_create_time = "";
	private String usersession = "";
	// 金额
	private String payment_amount = "";
	// 单价
	private String payment_price = "";
	private String dev_id = "";
	/**
	 * dev_type has no comment of its own but travels with dev_id; both are free text.
	 */
	private String dev_type = "";
	// 油品
	private String oil_no = "";

	// 加油开始时间
	private String jy_start_time = "";
	@NotParam
	private String order_num = "";
	// 加油地址
	private String jy_position = "";
	// 加油开始纬度
	private String lat = "";
	// 加油开始经度
	private String lon = "";
	// 工作描述
	private String work_content = "";

	public String getUsersession() {
		return usersession;
	}

	public void setUsersession(String usersession) {
		this.usersession = usersession;
	}

	public String getPayment_amount() {
		return payment_amount;
	}

	public void setPayment_amount(String payment_amount) {
		this.payment_amount = payment_amount;
	}

	public String getPayment_price() {
		return payment_price;
	}

	public void setPayment_price(String payment_price) {
		this.payment_price = payment_price;
	}

	public String getDev_id() {
		return dev_id;
	}

	public void setDev_id(String dev_id) {
		this.dev_id = dev_id;
	}

	public String getOil_no() {
		return oil_no;
	}

	public void setOil_no(String oil_no) {
		this.oil_no = oil_no;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getWork_content() {
		return work_content;
	}

	public void setWork_content(String work_content) {
		this.work_content = work_content;
	}

	public String getOrder_num() {
		return order_num;
	}

	public void setOrder_num(String order_num) {
		this.order_num = order_num;
	}

	public String getJy_start_time() {
		return jy_start_time;
	}

	public void setJy_start_time(String jy_start_time) {
		this.jy_start_time = jy_start_time;
	}

	public String getJy_position() {
		return jy_position;
	}

	public void setJy_position(String jy_position) {
		this.jy_position = jy_position;
	}

	public String getOrder_create_time() {
		return order_create_time;
	}

	public void setOrder_create_time(String order_create_time) {
		this.order_create_time = order_create_time;
	}

	public String getDev_type() {
		return dev_type;
	}

	public void setDev_type(String dev_type) {
		this.dev_type = dev_type;
	}

}
