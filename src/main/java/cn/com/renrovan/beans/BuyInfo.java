/*
 * Holds a purchase request as string fields that all start empty. Fields carrying @ParamType pair
 * a value with a display label, and contact_phone is also typed PHONE. id and status are marked
 * @NotParam and have getters only, while lat and lon carry neither annotation.
 */
package cn.com.renrovan.beans;

import cn.com.renrovan.base.NotParam;
import cn.com.renrovan.base.ParamType;

/**
 * 求购
 */
public class BuyInfo {
	/**
	 * id and status have no setter here, so other code can only read them through this class.
	 */
	@NotParam
	private String id = "";
	@NotParam
	private String status = "";
	@ParamType(name = "品种")
	private String dev_category = "";
	@ParamType(name = "品牌")
	private String dev_brand = "";
	@ParamType(name = "型号")
	private String dev_model = "";
	@ParamType(name = "吨位")
	private String tonnage = "";
	/**
	 * Dates, hours and price are kept as strings, with no format checked in this class.
	 */
	@ParamType(name = "出厂日期")
	private String produce_date = "";
	@ParamType(name = "工作小时")
	private String work_hour = "";
	@ParamType(name = "价格")
	private String price = "";
	@ParamType(name = "地址")
	private String address = "";
	/**
	 * The coordinates sit beside address as plain strings without a label annotation.
	 */
	private String lat = "";
	private String lon = "";
	@ParamType(name = "联系人")
	private String contact_name = "";
	/**
	 * Among the labeled fields, only this one carries the PHONE type.
	 */
	@ParamType(type = ParamType.Type.PHONE, name = "联系电话")
	private String contact_phone = "";

	public String getId() {
		return id;
	}

	public String getStatus() {
		return status;
	}

	public String getDev_category() {
		return dev_category;
	}

	/**
	 * Setters store the argument as given, null included, replacing the empty default.
	 */
	public void setDev_category(String dev_category) {
		this.dev_category = dev_category;
	}

	public String getDev_brand() {
		return dev_brand;
	}

	public void setDev_brand(String dev_brand) {
		this.dev_brand = dev_brand;
	}

	public String getDev_model() {
		return dev_model;
	}

	public void setDev_model(String dev_model) {
		this.dev_model = dev_model;
	}

	public String getTonnage() {
		return tonnage;
	}

	public void setTonnage(String tonnage) {
		this.tonnage = tonnage;
	}

	public String getProduce_date() {
		return produce_date;
	}

	public void setProduce_date(String produce_date) {
		this.produce_date = produce_date;
	}

	public String getWork_hour() {
		return work_hour;
	}

	public void setWork_hour(String work_hour) {
		this.work_hour = work_hour;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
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

	public String getContact_name() {
		return contact_name;
	}

	public void setContact_name(String contact_name) {
		this.contact_name = contact_name;
	}

	public String getContact_phone() {
		return contact_phone;
	}

	public void setContact_phone(String contact_phone) {
		this.contact_phone = contact_phone;
	}
}
