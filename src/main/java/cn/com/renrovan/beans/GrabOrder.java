/*
 * Holds one order record as mutable String fields, three String lists and a Comment, with a getter
 * and setter for each field. Every String starts as "" and each list starts as an empty ArrayList,
 * so a new instance returns no null from any getter except getComment. Every accessor except
 * getDistance passes values straight through; getDistance formats the stored raw distance as
 * display text.
 */
package cn.com.renrovan.beans;

import cn.com.renrovan.base.util.CommUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GrabOrder implements Serializable {
	/**
	 * The UID is fixed, so Java serialization does not detect when fields are added or removed;
	 * change it when old serialized copies must be rejected.
	 */
	private static final long serialVersionUID = 1L;

	private String first_target_memberid = "";
	private String db_real_hours = "";
	private String target_order_status = "";// 目标单结单状态
	private String wait_payment_amount_all = "";
	private String order_source = "";
	private String db_days = "";
	private String target_grab_status = "";// 抢单状态
	/**
	 * Has no initializer, so it stays null until setComment is called. When it is non-null, Java
	 * serialization writes it too, so its class must be serializable for that to succeed.
	 */
	private Comment comment;
	/**
	 * Stores the raw value exactly as given to setDistance. There is no getter that returns it
	 * unchanged; getDistance only returns a formatted form.
	 */
	private String distance = "";
	private String wait_payment_amount = "";
	private String subsidy_amount = "";
	private String memberid = "";
	private String order_state = "";
	private String dev_id = "";
	private String is_pay = "";
	private String id = "";
	/**
	 * setDb_week_time stores the caller's list reference without copying it, and getDb_week_time
	 * returns that same list, so an edit made through either one shows in the bean. db_start_times
	 * and db_hourss behave the same way.
	 */
	private List<String> db_week_times = new ArrayList<String>();
	private String order_num = "";
	/**
	 * Read and written through getDb_start_time and setDb_start_time, whose names have no trailing
	 * s.
	 */
	private List<String> db_start_times = new ArrayList<String>();
	private String lat = "";
	private String tip_amount = "";
	private String dev_type = "";
	/**
	 * Read and written through getPay_amount and setPay_amount, which do not match the field name.
	 */
	private String pay_amounts = "";
	private String lon = "";
	private String order_create_time = "";
	private String father_id = "";
	private String db_position = "";
	private String work_content = "";
	/**
	 * Read and written through getDb_hours and setDb_hours, whose names drop the doubled s.
	 */
	private List<String> db_hourss = new ArrayList<String>();
	private String order_type = "";
	private String target_memberid = "";
	private String subsidy_amount_all = "";
	private String tip_amount_all = "";

	public Comment getComment() {
		return comment;
	}

	public void setWait_payment_amount(String wait_payment_amount) {
		this.wait_payment_amount = wait_payment_amount;
	}

	public String getWait_payment_amount() {
		return wait_payment_amount;
	}

	public void setMemberid(String memberid) {
		this.memberid = memberid;
	}

	public String getMemberid() {
		return memberid;
	}

	public void setOrder_state(String order_state) {
		this.order_state = order_state;
	}

	public String getOrder_state() {
		return order_state;
	}

	public void setDev_id(String dev_id) {
		this.dev_id = dev_id;
	}

	public String getDev_id() {
		return dev_id;
	}

	public void setIs_pay(String is_pay) {
		this.is_pay = is_pay;
	}

	public String getIs_pay() {
		return is_pay;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	/**
	 * Passing null replaces the default empty list, and getDb_week_time then returns null.
	 */
	public void setDb_week_time(List<String> db_week_time) {
		this.db_week_times = db_week_time;
	}

	public List<String> getDb_week_time() {
		return db_week_times;
	}

	public void setOrder_num(String order_num) {
		this.order_num = order_num;
	}

	public String getOrder_num() {
		return order_num;
	}

	public void setDb_start_time(List<String> db_start_time) {
		this.db_start_times = db_start_time;
	}

	public List<String> getDb_start_time() {
		return db_start_times;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLat() {
		return lat;
	}

	public void setTip_amount(String tip_amount) {
		this.tip_amount = tip_amount;
	}

	public String getTip_amount() {
		return tip_amount;
	}

	public void setDev_type(String dev_type) {
		this.dev_type = dev_type;
	}

	public String getDev_type() {
		return dev_type;
	}

	public void setPay_amount(String pay_amount) {
		this.pay_amounts = pay_amount;
	}

	public String getPay_amount() {
		return pay_amounts;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getLon() {
		return lon;
	}

	public void setOrder_create_time(String order_create_time) {
		this.order_create_time = order_create_time;
	}

	public String getOrder_create_time() {
		return order_create_time;
	}

	public void setFather_id(String father_id) {
		this.father_id = father_id;
	}

	public String getFather_id() {
		return father_id;
	}

	public void setDb_position(String db_position) {
		this.db_position = db_position;
	}

	public String getDb_position() {
		return db_position;
	}

	public void setWork_content(String work_content) {
		this.work_content = work_content;
	}

	public String getWork_content() {
		return work_content;
	}

	public void setDb_hours(List<String> db_hours) {
		this.db_hourss = db_hours;
	}

	public List<String> getDb_hours() {
		return db_hourss;
	}

	public void setOrder_type(String order_type) {
		this.order_type = order_type;
	}

	public String getOrder_type() {
		return order_type;
	}

	public String getTarget_memberid() {
		return target_memberid;
	}

	public void setTarget_memberid(String target_memberid) {
		this.target_memberid = target_memberid;
	}

	public void setComment(Comment comment) {
		this.comment = comment;
	}

	public String getFirst_target_memberid() {
		return first_target_memberid;
	}

	public void setFirst_target_memberid(String first_target_memberid) {
		this.first_target_memberid = first_target_memberid;
	}

	public String getDb_real_hours() {
		return db_real_hours;
	}

	public void setDb_real_hours(String db_real_hours) {
		this.db_real_hours = db_real_hours;
	}

	public String getSubsidy_amount() {
		return subsidy_amount;
	}

	public void setSubsidy_amount(String subsidy_amount) {
		this.subsidy_amount = subsidy_amount;
	}

	public String getWait_payment_amount_all() {
		return wait_payment_amount_all;
	}

	public void setWait_payment_amount_all(String wait_payment_amount_all) {
		this.wait_payment_amount_all = wait_payment_amount_all;
	}

	public String getSubsidy_amount_all() {
		return subsidy_amount_all;
	}

	public void setSubsidy_amount_all(String subsidy_amount_all) {
		this.subsidy_amount_all = subsidy_amount_all;
	}

	public String getTip_amount_all() {
		return tip_amount_all;
	}

	public void setTip_amount_all(String tip_amount_all) {
		this.tip_amount_all = tip_amount_all;
	}

	/**
	 * When CommUtil.isNumber accepts the stored text, the result depends on its size. A value
	 * above 1000 becomes km truncated to two decimals: "1500" gives 150.0, then 150, then "1.5
	 * km", and "1234" gives 123.4, then 123, then "1.23 km". A value up to 1000 is shown with "m"
	 * and no space: "850" gives "850m" and "1000" gives "1000m". Any other text, including the
	 * default "", gives "0 km".
	 */
	public String getDistance() {
		return CommUtil.isNumber(distance) ? (Double.parseDouble(distance) > 1000 ? (int) (Double
				.parseDouble(distance) * 100 / 1000) / 100.0 + " km"
				: distance + "m") : "0 km";
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getTarget_order_status() {
		return target_order_status;
	}

	public void setTarget_order_status(String target_order_status) {
		this.target_order_status = target_order_status;
	}

	public String getOrder_source() {
		return order_source;
	}

	public void setOrder_source(String order_source) {
		this.order_source = order_source;
	}

	public String getDb_days() {
		return db_days;
	}

	public void setDb_days(String db_days) {
		this.db_days = db_days;
	}

	public String getTarget_grab_status() {
		return target_grab_status;
	}

	public void setTarget_grab_status(String target_grab_status) {
		this.target_grab_status = target_grab_status;
	}
}
