/*
 * Holds form data whose device, address, contact name and phone fields carry @ParamType labels,
 * with the phone also typed PHONE, while status is marked @NotParam.
 */
package cn.com.renrovan.beans;

import cn.com.renrovan.base.NotParam;
import cn.com.renrovan.base.ParamType;

/**
 * 车贴申请
 */
public class ApplyAdInfo {
	/**
	 * Every field starts as an empty string, so getters return non-null values until a setter is
	 * given null.
	 */
	@ParamType(name = "设备")
	private String dev_id = "";
	@ParamType(name = "地址")
	private String address = "";
	@ParamType(name = "联系人")
	private String contact_name = "";
	@ParamType(type = ParamType.Type.PHONE, name = "联系电话")
	private String contact_phone = "";
	@NotParam
	private String status = "";

	public String getDev_id() {
		return dev_id;
	}

	public void setDev_id(String dev_id) {
		this.dev_id = dev_id;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
