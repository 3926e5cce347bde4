/*
 * Groups fifteen String fields, with a plain getter and setter for each field and no logic in any
 * accessor. new_set_hours starts at "1", and every other field starts at "". Unlike
 * OrderInfo.getScore, getScore here returns the stored value unchanged, so an empty score reads
 * back as "", not "0".
 */
package cn.com.renrovan.beans;

/**
 * Not Serializable, unlike OrderInfo and GrabOrder. Every String defaults to ""
 * except new_set_hours.
 */
public class OrderState {
    private String usersession = "";
    private String memberid = "";
    /**
     * No other class shown here has role or c_type.
     */
    private String role = "";
    private String order_type = "";
    private String dev_type = "";
    private String db_start_time = "";
    private String order_num = "";
    private String tip_amount = "";
    private String target_memberid = "";
    /**
     * Starts at "", while OrderInfo starts order_state at "0".
     */
    private String order_state = "";
    private String db_real_hours = "";
    private String comment_content = "";
    /**
     * Starts at "" with no fallback in its getter. Code that copies it into OrderInfo gets "0"
     * back only because of OrderInfo's getScore.
     */
    private String score = "";
    private String c_type = "";
    /**
     * The only field with a default other than "". A new instance reads back "1" until
     * setNew_set_hours changes it.
     */
    private String new_set_hours = "1";

    public String getComment_content() {
        return comment_content;
    }

    public void setComment_content(String comment_content) {
        this.comment_content = comment_content;
    }

    /**
     * Returns exactly what setScore stored, including "" or null.
     */
    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getC_type() {
        return c_type;
    }

    public void setC_type(String c_type) {
        this.c_type = c_type;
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

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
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

    public String getOrder_num() {
        return order_num;
    }

    public void setOrder_num(String order_num) {
        this.order_num = order_num;
    }


    public String getTip_amount() {
        return tip_amount;
    }

    public void setTip_amount(String tip_amount) {
        this.tip_amount = tip_amount;
    }

    public String getTarget_memberid() {
        return target_memberid;
    }

    public void setTarget_memberid(String target_memberid) {
        this.target_memberid = target_memberid;
    }

    public String getOrder_state() {
        return order_state;
    }

    public void setOrder_state(String order_state) {
        this.order_state = order_state;
    }

    public String getDb_real_hours() {
        return db_real_hours;
    }

    public void setDb_real_hours(String db_real_hours) {
        this.db_real_hours = db_real_hours;
    }


    /**
     * Returns "1" on a new instance. After setNew_set_hours, it returns whatever was passed in,
     * null included.
     */
    public String getNew_set_hours() {
        return new_set_hours;
    }

    public void setNew_set_hours(String new_set_hours) {
        this.new_set_hours = new_set_hours;
    }

}
