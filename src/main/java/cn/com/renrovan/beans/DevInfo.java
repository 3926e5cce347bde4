/*
 * Serializable description of one device. It holds the session, photo, category, brand, model,
 * size, a free remark and the id, each a private String starting as "" with a getter and a setter.
 * Only serialVersionUID carries @NotParam, so no instance field is marked.
 */
package cn.com.renrovan.beans;

import cn.com.renrovan.base.NotParam;

import java.io.Serializable;

public class DevInfo implements Serializable {
	@NotParam
	private static final long serialVersionUID = 1L;
	private String usersession = "";
	/**
	 * The photo is kept as text like every other field; the object holds no image data.
	 */
	private String dev_photo = "";
	// 设备类别
	private String dev_category = "";
	// 设备品牌
	private String dev_brand = "";
	// 设备型号
	private String dev_model = "";
	// 规格尺寸
	private String dev_size = "";
	// 其他描述
	private String remark = "";
	// 设备id
	private String dev_id = "";

	public String getUsersession() {
		return usersession;
	}

	public void setUsersession(String usersession) {
		this.usersession = usersession;
	}

	public String getDev_photo() {
		return dev_photo;
	}

	public void setDev_photo(String dev_photo) {
		this.dev_photo = dev_photo;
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

	public String getDev_size() {
		return dev_size;
	}

	public void setDev_size(String dev_size) {
		this.dev_size = dev_size;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getDev_id() {
		return dev_id;
	}

	public void setDev_id(String dev_id) {
		this.dev_id = dev_id;
	}

}
