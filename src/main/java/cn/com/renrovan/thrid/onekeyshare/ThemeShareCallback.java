package cn.com.renrovan.thrid.onekeyshare;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

/** 主题分享回调 */
public interface ThemeShareCallback {
	/**
	 * 执行分享
	 * 
	 * @param shareData
	 *            分享的内容
	 */
	void doShare(HashMap<Platform, HashMap<String, Object>> shareData);
}
