/*
 * Holds a name-value pair; toString joins them raw as name=value, without the URL encoding that
 * getParams applies.
 */
package cn.com.renrovan.beans;

public class Param {
	private String name;
	private String value;

	public Param(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return name + "=" + value;
	}
}
