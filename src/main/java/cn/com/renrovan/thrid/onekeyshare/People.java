/*
 * Registers a custom ShareSDK platform that shares nothing itself; instead, doShare opens
 * HistoryActivity with a "type" extra of "share" and ignores the ShareParams it is given.
 * Authorization and validity both come down to isClientInstalled, which always returns true, so
 * the platform always counts as available.
 */
package cn.com.renrovan.thrid.onekeyshare;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.com.renrovan.AppMgr;
import cn.com.renrovan.activity.HistoryActivity;
import cn.sharesdk.framework.CustomPlatform;
import cn.sharesdk.framework.Platform;

/** 自定义的分享平台（分享到通讯录） */
public class People extends CustomPlatform {
	public Context context;

	/** 平台名称 */
	public static final String NAME = People.class.getSimpleName();

	public People(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	protected boolean checkAuthorize(int action, Object data) {
		return isValid();
	}

	@Override
	public boolean isValid() {
		return isClientInstalled();
	}

	// 无需客户端，始终视为已安装
	private boolean isClientInstalled() {
		return true;
	}

	@Override
	protected void doShare(Platform.ShareParams shareParams) {
		Log.e("People", "分享到通讯录！");
		// Overwritten on every share from AppMgr, not the constructor's context; if AppMgr returns
		// null, the share does nothing.
		context = AppMgr.getInstance().currentApp();
		if (context != null) {
			// 启动HistoryActivity进行分享
			try {
				Intent it = new Intent(context, HistoryActivity.class);
				it.putExtra("type", "share");
				context.startActivity(it);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
