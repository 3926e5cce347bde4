// Stand-in for the ShareSDK framework: base of an app-defined share target.
package cn.sharesdk.framework;

import android.content.Context;

public abstract class CustomPlatform extends Platform {
	public CustomPlatform(Context context) {
		super(context);
	}

	protected abstract boolean checkAuthorize(int action, Object data);
}
