package cn.com.renrovan.beans;

import org.json.JSONObject;

/**
 * Pairs an int with a JSON object; both fields are public and set only by the constructor here.
 */
public class UpDateData {
	public UpDateData(int i, JSONObject oj) {
		this.i = i;
		this.oj = oj;
	}

	public int i;
	public JSONObject oj;
}
