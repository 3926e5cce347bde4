/*
 * Sets the JPush alias asynchronously. setAlias posts a message, and the handler passes the alias
 * to JPushInterface with a shared callback. When that callback reports code 6002, it reposts the
 * same alias one minute later, so retries repeat until another code comes back.
 */
package cn.com.renrovan.base.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.com.renrovan.DTApplication;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.util.Set;

public class JpushUtil {
	private static final int MSG_SET_ALIAS = 1001;
	private static final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			case 6002:
				// retry setting the alias after one minute
				mHandler.sendMessageDelayed(
						mHandler.obtainMessage(MSG_SET_ALIAS, alias),
						1000*60);
				break;
			default:
				break;
			}
		}
	};
	protected static final String TAG = "MSG_SET_ALIAS";
	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that first
	 * loads this class.
	 */
	private static final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:
				Log.e(TAG, "Set alias in handler.");
				JPushInterface.setAliasAndTags(DTApplication.getInstance(), (String) msg.obj, null, mAliasCallback);
				break;
			default:
				Log.e(TAG, "Unhandled msg - " + msg.what);
			}
		}

	};

	public static void setAlias(String alias) {
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
	}
}
