/*
 * Serializable comment record whose private String fields sit behind plain getters and setters.
 * Each field starts as "", so a getter returns null only after a setter has stored null. The
 * record links a comment to an order and to two members through memberid and target_memberid. It
 * keeps score as text, so callers must parse it themselves.
 */
package cn.com.renrovan.beans;

import java.io.Serializable;

public class Comment implements Serializable {
	/**
	 * A fixed ID keeps stored instances readable for as long as the class stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String id = "";
	private String comment_create_time = "";
	private String c_type = "";
	private String memberid = "";
	private String score = "";
	private String target_memberid = "";
	private String comment_content = "";
	private String order_id = "";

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

}
