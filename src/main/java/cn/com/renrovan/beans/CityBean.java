/*
 * Pairs a city name with its head string, both starting empty and set freely.
 */
package cn.com.renrovan.beans;

public class CityBean {
	private String name = "";
	private String head = "";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}
}
