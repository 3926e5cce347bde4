package cn.com.renrovan.beans;

import org.json.JSONObject;

/**
 * Posted as "update_item": i is the list position of the item to update, oj its new data; both
 * fields are public and set only by the constructor here.
 */
public class UpDateData {
	public UpDateData(int i, JSONObject oj) {
		this.i = i;
		this.oj = oj;
	}

	public int i;
	public JSONObject oj;
}
