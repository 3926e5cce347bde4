// Stand-in for the ShareSDK framework (social networks): no network; the built-in platforms record what is
// shared in SHARED.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ShareSDK {
	public static final List<Platform.ShareParams> SHARED = new ArrayList<Platform.ShareParams>();

	public static void initSDK(Context context) {
	}

	public static Platform[] getPlatformList(Context context) {
		// Three fixed platforms; ShareSDK returns those configured.
		return new Platform[] { new BuiltIn(context, "Wechat"), new BuiltIn(context, "WechatMoments"), new BuiltIn(context, "QQ") };
	}

	private static class BuiltIn extends Platform {
		private final String name;

		BuiltIn(Context context, String name) {
			super(context);
			this.name = name;
		}

		@Override
		public String getName() {
			return name;
		}
	}
}
