/*
 * Holds a serializable profile record whose string fields all start empty; only contact_phone can
 * be changed through a setter, and the others are read-only here.
 */
package cn.com.renrovan.beans;

import java.io.Serializable;

/**
 * 机主资料
 */
public class MasterInfo implements Serializable {
	/**
	 * An explicit serialVersionUID stops Java serialization from computing one, so class changes
	 * that keep the fields compatible don't make stored data unreadable.
	 */
	private static final long serialVersionUID = 1L;
	private String memberid = "";
	private String name = "";
	private String nickname = "";
	private String selfphoto = "";
	private String contact_phone = "";
	private String approval = "";
	private String card_id = "";
	private String invitation_code = "";
	private String introduce = "";
	private String rank_id = "";

	public String getMemberid() {
		return memberid;
	}

	public String getName() {
		return name;
	}

	public String getNickname() {
		return nickname;
	}

	public String getSelfphoto() {
		return selfphoto;
	}

	public String getContact_phone() {
		return contact_phone;
	}

	public void setContact_phone(String contact_phone) {
		this.contact_phone = contact_phone;
	}

	public String getApproval() {
		return approval;
	}

	public String getCard_id() {
		return card_id;
	}

	public String getInvitation_code() {
		return invitation_code;
	}

	public String getIntroduce() {
		return introduce;
	}

	public String getRank_id() {
		return rank_id;
	}
}
