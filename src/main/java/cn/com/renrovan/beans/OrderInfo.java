/*
 * Holds the fields of one order as Strings, booleans, a Comment and a Payamount, with a getter and
 * setter for each instance field. The fields from serialVersionUID through order_service_time
 * carry @NotParam, and those from order_source onward do not. getScore is the only accessor that
 * changes a value on the way out. Defaults vary: score and order_state start at "0", order_source
 * starts at "1", isShow starts true, and msg, comment and pay_amount start null.
 */
package cn.com.renrovan.beans;

import cn.com.renrovan.base.NotParam;
import cn.com.renrovan.base.util.CommUtil;

import java.io.Serializable;

public class OrderInfo implements Serializable {
    /**
     * The UID is fixed, so serialization does not detect changes to the field list.
     */
    @NotParam
    private static final long serialVersionUID = 1L;
    @NotParam
    private String order_num = "";
    @NotParam
    private String order_num_all = "";
    @NotParam
    private String target_memberid = "";
    @NotParam
    private String comment_content = "";
    /**
     * Starts at "0", and getScore still falls back to "0" if a later setScore stores an empty
     * value.
     */
    @NotParam
    private String score = "0";
    @NotParam
    private String db_real_hours = "";
    @NotParam
    private String create_time = "";
    /**
     * Stays null until setComment is called. When it is non-null, serialization writes it, so
     * Comment must be serializable for that to succeed.
     */
    @NotParam
    private Comment comment;
    /**
     * The four boolean flags use accessors such as isFather and setFather. Under the JavaBeans
     * naming rule, their property names are father, child, show and hasChild, not the field names.
     */
    @NotParam
    private boolean isFather = false;
    @NotParam
    private String fatherOrderNum = "";
    @NotParam
    private boolean isChild = false;
    /**
     * The only flag that starts true. The other three start false.
     */
    @NotParam
    private boolean isShow = true;
    @NotParam
    private String subsidy_amount = "";
    /**
     * Stays null until setPay_amount is called, and getPay_amount returns it as stored.
     */
    @NotParam
    private Payamount pay_amount;
    @NotParam
    private boolean isHasChild = false;
    @NotParam
    private String target_member_num = "";
    /**
     * The only String field without an initializer, so getMsg returns null until setMsg is called.
     */
    @NotParam
    private String msg;
    @NotParam
    private String real_payment_amount = "";
    @NotParam
    private String order_service_time = "";
    private String order_source = "1";
    private String usersession = "";
    private String db_days = "";
    private String db_start_time = "";
    /**
     * A single String here, while GrabOrder keeps db_week_time, db_start_time and db_hours as
     * lists.
     */
    private String db_week_time = "";
    private String db_hours = "";
    private String memberid = "";
    private String order_type = "";
    private String dev_id = "";
    private String dev_type = "";
    private String db_position = "";
    private String lat = "";
    private String lon = "";
    private String work_content = "";
    private String first_target_memberid = "";
    /**
     * Starts at "0", while OrderState and GrabOrder start order_state as "".
     */
    private String order_state = "0";
    private String tip_amount = "";
    private String wait_payment_amount = "";
    private String zy_driver_memberid = "";

    public String getComment_content() {
        return comment_content;
    }

    public void setComment_content(String comment_content) {
        this.comment_content = comment_content;
    }

    /**
     * Returns "0" when CommUtil.isEmpty accepts the stored score, and the stored value otherwise.
     * So a score set to a value that isEmpty accepts reads back as "0", not as what was set.
     */
    public String getScore() {
        return CommUtil.isEmpty(score) ? "0" : score;
    }

    public void setScore(String score) {
        this.score = score;
    }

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

    public String getOrder_type() {
        return order_type;
    }

    public void setOrder_type(String order_type) {
        this.order_type = order_type;
    }

    public String getDev_type() {
        return dev_type;
    }

    public void setDev_type(String dev_type) {
        this.dev_type = dev_type;
    }

    public String getDb_start_time() {
        return db_start_time;
    }

    public void setDb_start_time(String db_start_time) {
        this.db_start_time = db_start_time;
    }

    public String getDb_week_time() {
        return db_week_time;
    }

    public void setDb_week_time(String db_week_time) {
        this.db_week_time = db_week_time;
    }

    public String getDb_hours() {
        return db_hours;
    }

    public void setDb_hours(String db_hours) {
        this.db_hours = db_hours;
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

    public String getFirst_target_memberid() {
        return first_target_memberid;
    }

    public void setFirst_target_memberid(String first_target_memberid) {
        this.first_target_memberid = first_target_memberid;
    }

    public String getOrder_state() {
        return order_state;
    }

    public void setOrder_state(String order_state) {
        this.order_state = order_state;
    }

    public String getTip_amount() {
        return tip_amount;
    }

    public void setTip_amount(String tip_amount) {
        this.tip_amount = tip_amount;
    }

    public String getDb_position() {
        return db_position;
    }

    public void setDb_position(String db_position) {
        this.db_position = db_position;
    }

    public String getOrder_num() {
        return order_num;
    }

    public void setOrder_num(String order_num) {
        this.order_num = order_num;
    }

    public String getTarget_memberid() {
        return target_memberid;
    }

    public void setTarget_memberid(String target_memberid) {
        this.target_memberid = target_memberid;
    }

    public String getDb_real_hours() {
        return db_real_hours;
    }

    public void setDb_real_hours(String db_real_hours) {
        this.db_real_hours = db_real_hours;
    }

    public Comment getComment() {
        return comment;
    }

    public void setComment(Comment comment) {
        this.comment = comment;
    }

    public String getDev_id() {
        return dev_id;
    }

    public void setDev_id(String dev_id) {
        this.dev_id = dev_id;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getOrder_num_all() {
        return order_num_all;
    }

    public void setOrder_num_all(String order_num_all) {
        this.order_num_all = order_num_all;
    }

    /**
     * Returns the isFather flag. Its name drops the "is" prefix from the field, as the JavaBeans
     * boolean naming rule expects.
     */
    public boolean isFather() {
        return isFather;
    }

    public void setFather(boolean isFather) {
        this.isFather = isFather;
    }

    public boolean isChild() {
        return isChild;
    }

    public void setChild(boolean isChild) {
        this.isChild = isChild;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean isShow) {
        this.isShow = isShow;
    }

    public String getSubsidy_amount() {
        return subsidy_amount;
    }

    public void setSubsidy_amount(String subsidy_amount) {
        this.subsidy_amount = subsidy_amount;
    }


    /**
     * Returns the stored Payamount, which is null until one is set.
     */
    public Payamount getPay_amount() {
        return this.pay_amount;
    }

    public void setPay_amount(Payamount pay_amount) {
        this.pay_amount = pay_amount;
    }

    public String getFatherOrderNum() {
        return fatherOrderNum;
    }

    public void setFatherOrderNum(String fatherOrderNum) {
        this.fatherOrderNum = fatherOrderNum;
    }

    /**
     * The name isHasChild maps to a hasChild property, and the setter is named setHasChild to
     * match.
     */
    public boolean isHasChild() {
        return isHasChild;
    }

    public void setHasChild(boolean isHasChild) {
        this.isHasChild = isHasChild;
    }

    public String getTarget_member_num() {
        return target_member_num;
    }

    public void setTarget_member_num(String target_member_num) {
        this.target_member_num = target_member_num;
    }

    public String getReal_payment_amount() {
        return real_payment_amount;
    }

    public void setReal_payment_amount(String real_payment_amount) {
        this.real_payment_amount = real_payment_amount;
    }

    public String getWait_payment_amount() {
        return wait_payment_amount;
    }

    public void setWait_payment_amount(String wait_payment_amount) {
        this.wait_payment_amount = wait_payment_amount;
    }

    public String getDb_days() {
        return db_days;
    }

    public void setDb_days(String db_days) {
        this.db_days = db_days;
    }

    public String getOrder_service_time() {
        return order_service_time;
    }

    public void setOrder_service_time(String order_service_time) {
        this.order_service_time = order_service_time;
    }
    public String getOrder_source() {
        return order_source;
    }

    public void setOrder_source(String order_source) {
        this.order_source = order_source;
    }
    /**
     * No other class shown here has this field.
     */
    public String getZy_driver_memberid() {
		return zy_driver_memberid;
	}

	public void setZy_driver_memberid(String zy_driver_memberid) {
		this.zy_driver_memberid = zy_driver_memberid;
	}
}
