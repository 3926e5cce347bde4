/*
 * Describes one banner through its image URL, link URL, title, description, share icon and
 * device-photo flag, all strings that default to empty.
 */
package cn.com.renrovan.beans;

public class BannerInfo {
	private String img_url = "";
	private String isDevPhoto = "";
	private String url = "";
	private String titel = "";
	private String description = "";
	private String share_icon = "";

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public String getIsDevPhoto() {
		return isDevPhoto;
	}

	public void setIsDevPhoto(String isDevPhoto) {
		this.isDevPhoto = isDevPhoto;
	}

	/**
	 * Only the image URL and isDevPhoto have setters; the rest are read-only here.
	 */
	public String getUrl() {
		return url;
	}

	public String getTitel() {
		return titel;
	}

	public String getDescription() {
		return description;
	}

	public String getShare_icon() {
		return share_icon;
	}
}
