/*
 * Scales each ViewPager card vertically by its distance from the centre, so the side cards look
 * smaller than the current one.
 */
package cn.com.renrovan.activity.adapter;

import android.support.v4.view.ViewPager;
import android.view.View;

public class MyPageTransformer implements ViewPager.PageTransformer {

	private static float defaultScale = 0.875f;

	@Override
	public void transformPage(View cardView, float position) {
		if (position < -1) {
			cardView.setScaleY(defaultScale);
		} else if (position <= 0) {
			cardView.setScaleY(1 + (position / 8));
		} else if (position <= 1) {
			cardView.setScaleY(1 - (position / 8));
		} else {
			cardView.setScaleY(defaultScale);
		}
	}
}
