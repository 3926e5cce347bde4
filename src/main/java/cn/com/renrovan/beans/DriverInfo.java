/*
 * Serializable driver profile with identity and contact fields, photos, location, approval state
 * and work statistics, all kept as private Strings with getters and setters. The statistics and
 * ranking fields carry @NotParam. Several getters format their values for display: amounts,
 * order_count and work_hours read back as "0" whenever CommUtil.isEmpty accepts the stored value,
 * and getDistance turns a metre value into text with an "m" or "km" unit. The other getters return
 * the stored value unchanged, so callers must handle empty strings there.
 */
package cn.com.renrovan.beans;

import cn.com.renrovan.base.NotParam;
import cn.com.renrovan.base.util.CommUtil;

import java.io.Serializable;
import java.text.DecimalFormat;

public class DriverInfo implements Serializable {
	@NotParam
	private static final long serialVersionUID = 1L;
	@NotParam
	private String distance = "";
	@NotParam
	private String order_count = "";
	@NotParam
	private String work_time = "";
	/**
	 * work_hours, age, comment_count and the three amounts start as "0" rather than "", so a new
	 * instance shows zero; distance and order_count start empty.
	 */
	@NotParam
	private String work_hours = "0";
	@NotParam
	private String age = "0";
	@NotParam
	private String comment_count = "0";
	@NotParam
	private String wait_payment_amount = "0";
	@NotParam
	private String total_amount = "0";
	@NotParam
	private String month_total_amount = "0";
	@NotParam
	private String target_id = "";
	@NotParam
	private String invitation_code = "";

	@NotParam
	private String rank_id = "";

	/**
	 * A setter may store an empty value, but this getter then shows "0" in its place, for example
	 * after setWait_payment_amount("").
	 */
	public String getWait_payment_amount() {
		return CommUtil.isEmpty(wait_payment_amount) ? "0"
				: wait_payment_amount;
	}

	public void setWait_payment_amount(String wait_payment_amount) {
		this.wait_payment_amount = wait_payment_amount;
	}

	public String getTotal_amount() {
		return CommUtil.isEmpty(total_amount) ? "0" : total_amount;
	}

	public void setTotal_amount(String total_amount) {
		this.total_amount = total_amount;
	}

	public String getMonth_total_amount() {
		return CommUtil.isEmpty(month_total_amount) ? "0" : month_total_amount;
	}

	public void setMonth_total_amount(String month_total_amount) {
		this.month_total_amount = month_total_amount;
	}

	/**
	 * Static accessor for the serialization ID; it reads no instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	private String usersession = "";
	private String memberid = "";
	private String front_photo = "";
	private String sex = "";
	private String birthday = "";
	private String contact_phone = "";
	private String dev_type = "";
	private String drive_age = "";
	// 工作地点
	private String workplace = "";
	private String lat = "";
	private String lon = "";
	private String name = "";
	private String card_id = "";
	private String card_face = "";
	private String license_face = "";
	// 审核状态
	private String approval = "";

	private String work_experience = "";
	private String aver = "";

	public String getUsersession() {
		return usersession;
	}

	public void setUsersession(String usersession) {
		this.usersession = usersession;
	}

	public String getMemberid() {
		return memberid;
	}

	public void setMemberid(String memberid) {
		this.memberid = memberid;
	}

	public String getFront_photo() {
		return front_photo;
	}

	public void setFront_photo(String front_photo) {
		this.front_photo = front_photo;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getContact_phone() {
		return contact_phone;
	}

	public void setContact_phone(String contact_phone) {
		this.contact_phone = contact_phone;
	}

	public String getDev_type() {
		return dev_type;
	}

	public void setDev_type(String dev_type) {
		this.dev_type = dev_type;
	}

	public String getDrive_age() {
		return drive_age;
	}

	public void setDrive_age(String drive_age) {
		this.drive_age = drive_age;
	}

	public String getWorkplace() {
		return workplace;
	}

	public void setWorkplace(String workplace) {
		this.workplace = workplace;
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCard_id() {
		return card_id;
	}

	public void setCard_id(String card_id) {
		this.card_id = card_id;
	}

	public String getCard_face() {
		return card_face;
	}

	public void setCard_face(String card_face) {
		this.card_face = card_face;
	}

	public String getLicense_face() {
		return license_face;
	}

	public void setLicense_face(String license_face) {
		this.license_face = license_face;
	}

	public String getApproval() {
		return approval;
	}

	public void setApproval(String approval) {
		this.approval = approval;
	}

	public String getWork_experience() {
		return work_experience;
	}

	public void setWork_experience(String work_experience) {
		this.work_experience = work_experience;
	}

	public String getAver() {
		return aver;
	}

	public void setAver(String aver) {
		this.aver = aver;
	}

	public String getOrder_count() {
		return CommUtil.isEmpty(order_count) ? "0" : order_count;
	}

	public void setOrder_count(String order_count) {
		this.order_count = order_count;
	}

	public String getWork_time() {
		return work_time;
	}

	public void setWork_time(String work_time) {
		this.work_time = work_time;
	}

	public String getWork_hours() {
		return CommUtil.isEmpty(work_hours) ? "0" : work_hours;
	}

	public void setWork_hours(String work_hours) {
		this.work_hours = work_hours;
	}

	public String getDistance() {
		String dis = "";
		// Text that CommUtil.isDouble rejects gives "0" with no unit; values below 1000 keep the
		// stored text and get "m" appended, so "850" becomes "850m".
		if (!CommUtil.isDouble(distance)) {
			dis = "0";
		} else if (Double.parseDouble(distance) < 1000) {
			dis = distance + "m";
		} else {
			// "#.##" keeps at most two decimals and drops trailing zeros, so 1000 gives "1km",
			// 1500 gives "1.5km" and 1234 gives "1.23km".
			DecimalFormat df = new DecimalFormat("#.##");
			dis = df.format(Double.parseDouble(distance) / 1000) + "km";
		}
		return dis;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	/**
	 * Unlike the amount getters, getAge and getComment_count return the raw value, so an empty
	 * string set from outside comes back empty.
	 */
	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getComment_count() {
		return comment_count;
	}

	public void setComment_count(String comment_count) {
		this.comment_count = comment_count;
	}

	public String getTarget_id() {
		return target_id;
	}

	public void setTarget_id(String target_id) {
		this.target_id = target_id;
	}

	public String getInvitation_code() {
		return invitation_code;
	}

	public void setInvitation_code(String invitation_code) {
		this.invitation_code = invitation_code;
	}

	public String getRank_id() {
		return rank_id;
	}

	public void setRank_id(String rank_id) {
		this.rank_id = rank_id;
	}

}
