/*
 * Holds one rental-wanted post as a serializable bean whose fields all start as empty strings, so
 * getters return "" rather than null until a setter is given null. Fields marked @NotParam (id,
 * member, creation date, view count, status) have getters only and are never set through this
 * class. Fields marked @ParamType are the ones the user fills in, each with a setter and a display
 * name. contact_phone's annotation also carries the PHONE type. lat and lon carry no annotation
 * but have setters like the user fields.
 */
package cn.com.renrovan.beans;

import cn.com.renrovan.base.NotParam;
import cn.com.renrovan.base.ParamType;

import java.io.Serializable;

/**
 * 求租
 */
public class SolicitInfo implements Serializable {
	/**
	 * Fixed at 1, so serialized posts stay readable only while the field set is compatible.
	 */
	@NotParam
	private static final long serialVersionUID = 1L;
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
	@ParamType(name = "品种")
	private String dev_category = "";
	@ParamType(name = "品牌")
	private String dev_brand = "";
	@ParamType(name = "型号")
	private String dev_model = "";
	@ParamType(name = "台数")
	private String number = "";
	@ParamType(name = "租期")
	private String how_long = "";
	@ParamType(name = "付款方式")
	private String pay_type = "";
	@ParamType(name = "地址")
	private String address = "";
	/**
	 * Coordinates are kept as strings like every other field and have no display name, so they
	 * travel with the address rather than being entered on their own.
	 */
	private String lat = "";
	private String lon = "";
	@ParamType(name = "描述")
	private String description = "";
	@ParamType(name = "联系人")
	private String contact_name = "";
	/**
	 * The only field tagged with a type besides its name, which marks it as a phone number rather
	 * than free text.
	 */
	@ParamType(type = ParamType.Type.PHONE, name = "联系电话")
	private String contact_phone = "";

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

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getHow_long() {
		return how_long;
	}

	public void setHow_long(String how_long) {
		this.how_long = how_long;
	}

	public String getPay_type() {
		return pay_type;
	}

	public void setPay_type(String pay_type) {
		this.pay_type = pay_type;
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
}
