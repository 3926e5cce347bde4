/*
 * Lays a colored strip over the status bar area: the constructor adds a hidden View to the
 * window's decor view, and the two setters show or hide it and set its background.
 */
package cn.com.renrovan.base.util;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 沉浸状态栏：在状态栏位置放一块着色的 View
 */
public class BarManager {
	private View mTintView;

	public BarManager(Activity activity) {
		ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
		Resources res = activity.getResources();
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		// The height comes from the system status_bar_height dimension; if that resource id is not
		// found, the strip is 0 pixels tall.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				id > 0 ? res.getDimensionPixelSize(id) : 0);
		params.gravity = Gravity.TOP;
		mTintView = new View(activity);
		mTintView.setLayoutParams(params);
		mTintView.setVisibility(View.GONE);
		decorView.addView(mTintView);
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		mTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void setStatusBarTintResource(int res) {
		mTintView.setBackgroundResource(res);
	}
}
