/*
 * Serializable order record in which every field is a public String that starts as "" rather than
 * null. The fields cover timestamps, payment values, the device, oil, position and the members
 * involved. Three fields carry @NotParam: serialVersionUID, target_gasstationid and pay_type. The
 * mark sets them apart from the plain fields for any code that reads that annotation.
 */
package cn.com.renrovan.beans;

import cn.com.renrovan.base.NotParam;

import java.io.Serializable;

public class AddOilBean implements Serializable {
	@NotParam
	private static final long serialVersionUID = 1L;
	@NotParam
	public String target_gasstationid = "";

	@NotParam
	public String pay_type = "";

	public String order_comment_time = "";
	public String lon = "";

	public String payment_price = "";
	public String memberid = "";

	public String order_state = "";
	public String jy_start_time = "";
	public String dev_id = "";
	public String oil_no = "";
	public String is_pay = "";
	public String jy_position = "";
	public String payment_rise = "";
	public String order_completed_time = "";
	public String order_success_time = "";
	public String id = "";
	public String order_service_time = "";
	public String order_create_time = "";
	public String order_num = "";
	public String target_member_num = "";
	public String target_memberid = "";
	public String order_payed_time = "";
	public String order_complete_time = "";
	public String payment_amount = "";
	public String work_content = "";
	public String lat = "";
}
