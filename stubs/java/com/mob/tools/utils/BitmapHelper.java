// Stand-in for MobTools' BitmapHelper: blur returns an unblurred copy.
package com.mob.tools.utils;

import android.graphics.Bitmap;

public class BitmapHelper {
	public static Bitmap blur(Bitmap bm, int radius, int scale) {
		return bm.copy(Bitmap.Config.ARGB_8888, false);
	}
}
