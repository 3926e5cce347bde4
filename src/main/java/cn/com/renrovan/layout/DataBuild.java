/*
 * Collects string lists in call order through chained add calls. build returns that same list
 * object, which is empty if nothing was added and never null.
 */
package cn.com.renrovan.layout;

import java.util.ArrayList;
import java.util.List;

public class DataBuild {
	private List<List<String>> mdata;

	public DataBuild add(List<String> list) {
		if (mdata == null) {
			mdata = new ArrayList<List<String>>();
		}
		mdata.add(list);
		return this;
	}

	public List<List<String>> build() {
		if (mdata == null) {
			mdata = new ArrayList<List<String>>();
		}
		return mdata;
	}
}
