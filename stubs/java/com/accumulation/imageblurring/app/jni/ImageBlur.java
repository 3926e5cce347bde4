// Stand-in for the ImageBlur JNI library: a box blur in Java, in place on a mutable bitmap.
package com.accumulation.imageblurring.app.jni;

import android.graphics.Bitmap;

public class ImageBlur {
	public static void blurBitMap(Bitmap bitmap, int radius) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] px = new int[w * h];
		bitmap.getPixels(px, 0, w, 0, 0, w, h);
		px = pass(pass(px, w, radius, 1, w), w, radius, w, h);
		bitmap.setPixels(px, 0, w, 0, 0, w, h);
	}

	/** Averages each pixel with its neighbours along one axis (step between neighbours, line length len). */
	private static int[] pass(int[] src, int w, int r, int step, int len) {
		int[] out = new int[src.length];
		for (int i = 0; i < src.length; i++) {
			int pos = step == 1 ? i % w : i / w;
			int a = 0, red = 0, g = 0, b = 0, n = 0;
			for (int k = Math.max(0, pos - r); k <= Math.min(len - 1, pos + r); k++) {
				int c = src[i + (k - pos) * step];
				a += c >>> 24;
				red += (c >> 16) & 0xff;
				g += (c >> 8) & 0xff;
				b += c & 0xff;
				n++;
			}
			out[i] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | b / n;
		}
		return out;
	}
}
