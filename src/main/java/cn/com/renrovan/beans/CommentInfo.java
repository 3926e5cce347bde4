/*
 * Comment record with the same fields as Comment, plus service_score, oil_score and an embedded
 * MasterInfo user_info. Unlike Comment it does not implement Serializable, so it cannot be put
 * into an Intent or Bundle as a Serializable extra. The String fields start as "" but user_info
 * starts as null.
 */
package cn.com.renrovan.beans;

public class CommentInfo {
	/**
	 * The only field that is not a String; it stays null until setUser_info is called, so callers
	 * must check it before reading its members.
	 */
	private MasterInfo user_info;
	private String id = "";
	private String comment_create_time = "";
	private String c_type = "";
	private String memberid = "";
	private String score = "";
	/**
	 * service_score and oil_score sit beside the overall score, and all three are kept as text.
	 */
	private String service_score = "";
	private String oil_score = "";
	private String target_memberid = "";
	private String comment_content = "";
	private String order_id = "";

	public MasterInfo getUser_info() {
		return user_info;
	}

	public void setUser_info(MasterInfo user_info) {
		this.user_info = user_info;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getComment_create_time() {
		return comment_create_time;
	}

	public void setComment_create_time(String comment_create_time) {
		this.comment_create_time = comment_create_time;
	}

	public String getC_type() {
		return c_type;
	}

	public void setC_type(String c_type) {
		this.c_type = c_type;
	}

	public String getMemberid() {
		return memberid;
	}

	public void setMemberid(String memberid) {
		this.memberid = memberid;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getTarget_memberid() {
		return target_memberid;
	}

	public void setTarget_memberid(String target_memberid) {
		this.target_memberid = target_memberid;
	}

	public String getComment_content() {
		return comment_content;
	}

	public void setComment_content(String comment_content) {
		this.comment_content = comment_content;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getService_score() {
		return service_score;
	}

	public void setService_score(String service_score) {
		this.service_score = service_score;
	}

	public String getOil_score() {
		return oil_score;
	}

	public void setOil_score(String oil_score) {
		this.oil_score = oil_score;
	}

}
