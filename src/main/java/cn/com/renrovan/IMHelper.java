/*
 * Holds one eagerly created shared instance whose init does nothing with the given context.
 */
package cn.com.renrovan;

import android.content.Context;

/**
 * 聊天初始化入口
 */
public class IMHelper {
	private static IMHelper instance = new IMHelper();

	public static IMHelper getInstance() {
		return instance;
	}

	public void init(Context context) {
	}
}
