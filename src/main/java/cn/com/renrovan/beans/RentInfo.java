/*
 * Holds a rental listing as strings that all start empty and can be serialized. Fields that carry
 * @ParamType pair a value with a display label, with contact_phone also typed PHONE. id, memberid,
 * create_date, show_num and status are marked @NotParam and have only getters, while price_type,
 * lat, lon, is_wuba and is_ganji carry no annotation but have getters and setters.
 */
package cn.com.renrovan.beans;

import cn.com.renrovan.base.NotParam;
import cn.com.renrovan.base.ParamType;

import java.io.Serializable;

/**
 * 出租
 */
public class RentInfo implements Serializable {
	@NotParam
	private static final long serialVersionUID = 1L;
	/**
	 * These five record fields have no setters, so code outside can only read them through this
	 * class.
	 */
	@NotParam
	private String id = "";
	@NotParam
	private String memberid = "";
	@NotParam
	private String create_date = "";
	@NotParam
	private String show_num = "";
	@NotParam
	private String status = "";
	/**
	 * dev_id is labeled here, unlike in SellInfo, which has no device id field.
	 */
	@ParamType(name = "设备")
	private String dev_id = "";
	@ParamType(name = "品种")
	private String dev_category = "";
	@ParamType(name = "品牌")
	private String dev_brand = "";
	@ParamType(name = "型号")
	private String dev_model = "";
	@ParamType(name = "购买日期")
	private String buy_date = "";
	/**
	 * price_type sits unlabeled next to the labeled price and is set separately.
	 */
	private String price_type = "";
	@ParamType(name = "价格")
	private String price = "";
	@ParamType(name = "地址")
	private String address = "";
	/**
	 * The coordinates are plain strings stored beside address without a label.
	 */
	private String lat = "";
	private String lon = "";
	@ParamType(name = "描述")
	private String description = "";
	@ParamType(name = "联系人")
	private String contact_name = "";
	@ParamType(type = ParamType.Type.PHONE, name = "联系电话")
	private String contact_phone = "";
	/**
	 * The two flags are strings, not booleans, so any value the setters receive is kept as is.
	 */
	private String is_wuba = "";
	private String is_ganji = "";

	public String getId() {
		return id;
	}

	public String getMemberid() {
		return memberid;
	}

	public String getCreate_date() {
		return create_date;
	}

	public String getShow_num() {
		return show_num;
	}

	public String getStatus() {
		return status;
	}

	public String getDev_id() {
		return dev_id;
	}

	/**
	 * Setters replace the empty default with whatever they are given, null included.
	 */
	public void setDev_id(String dev_id) {
		this.dev_id = dev_id;
	}

	public String getDev_category() {
		return dev_category;
	}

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

	/**
	 * buy_date is a string, and no date format is checked here.
	 */
	public String getBuy_date() {
		return buy_date;
	}

	public void setBuy_date(String buy_date) {
		this.buy_date = buy_date;
	}

	public String getPrice_type() {
		return price_type;
	}

	public void setPrice_type(String price_type) {
		this.price_type = price_type;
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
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

	public String getIs_wuba() {
		return is_wuba;
	}

	public void setIs_wuba(String is_wuba) {
		this.is_wuba = is_wuba;
	}

	public String getIs_ganji() {
		return is_ganji;
	}

	public void setIs_ganji(String is_ganji) {
		this.is_ganji = is_ganji;
	}
}
