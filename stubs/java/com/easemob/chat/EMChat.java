// Stand-in for the EaseMob chat SDK (native, network): nothing to connect.
package com.easemob.chat;

public class EMChat {
	private static final EMChat INSTANCE = new EMChat();

	public static EMChat getInstance() {
		return INSTANCE;
	}

	public void setAppkey(String appkey) {
	}
}
