/*
 * Holds one order record as public String fields, each starting as "", with no methods. Callers
 * read and write the fields directly. Because the class is Serializable and every field is a
 * String, instances can be serialized without extra work.
 */
package cn.com.renrovan.beans;

import java.io.Serializable;

/**
 * 服务管理-->抢单Json返回的data实体bean
 * order_comment_time--订单评论时间
 * payment_price--应付金额
 * memberid--成员id
 * order_state--订单状态
 * dev_id--
 * is_pay--是否已付款
 * target_gasstationid--加油站id
 * target_grab_status--抢单信息
 * target_order_status--目标订单状态
 * jy_position--加油位置
 * payment_rise--加价
 * order_success_time--订单成交时间
 * id--id
 * order_num--订单号
 * target_member_num
 * target_memberid
 * lat--纬度
 * lon--经度
 * jy_start_time--加油开始时间
 * oil_no--油号
 * order_completed_time--
 * order_service_time--
 * order_create_time--
 * order_payed_time--
 * order_complete_time
 * payment_amount--支付金额
 * work_content
 */

public class OilGrabOrder implements Serializable {
    /**
     * The UID is fixed, so serialization does not detect changes to the field list.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Appears first among the fields but has no entry in the field list above.
     */
    public String target_success_status = "";
    public String order_comment_time = "";
    public String payment_price = "";
    public String memberid = "";
    public String order_state = "";
    public String dev_id = "";
    public String is_pay = "";
    public String target_gasstationid = "";
    public String target_grab_status = "";
    public String jy_position = "";
    public String payment_rise = "";
    public String order_success_time = "";
    public String id = "";
    public String order_num = "";
    public String target_order_status = "";
    public String target_member_num = "";
    public String target_memberid = "";
    public String lat = "";
    public String lon = "";
    public String jy_start_time = "";
    public String oil_no = "";
    public String order_completed_time = "";
    public String order_service_time = "";
    public String order_create_time = "";
    public String order_payed_time = "";
    public String order_complete_time = "";
    public String payment_amount = "";
    public String work_content = "";

}
