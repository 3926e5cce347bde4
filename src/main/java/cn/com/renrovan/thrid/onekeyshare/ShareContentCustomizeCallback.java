package cn.com.renrovan.thrid.onekeyshare;

import cn.sharesdk.framework.Platform;

/** 分享内容自定义回调 */
public interface ShareContentCustomizeCallback {
	/**
	 * 根据不同的平台定义不同的分享内容
	 * 
	 * @param platform
	 *            平台对象
	 * @param params
	 *            ShareParams对象
	 */
	void onShare(Platform platform, Platform.ShareParams params);
}
