/*
 * Holds a read-only record of one listing: type, title, province name, creation date, source and
 * URL, all strings defaulting to empty.
 */
package cn.com.renrovan.beans;

public class HallInfo {
	private String type = "";
	private String title = "";
	private String province_name = "";
	private String create_date = "";
	private String source = "";
	private String url = "";

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getProvince_name() {
		return province_name;
	}

	public String getCreate_date() {
		return create_date;
	}

	public String getSource() {
		return source;
	}

	public String getUrl() {
		return url;
	}
}
