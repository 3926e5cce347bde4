package cn.com.renrovan.base.util;

import android.util.DisplayMetrics;
import android.util.TypedValue;

import cn.com.renrovan.DTApplication;

/**
 * <p>
 * dp/sp to px conversion
 * </p>
 *
 */
public class DpUtils {
	/**
	 *
	 * @Title: dipToPx
	 * @Description: dip to px
	 * @param dipValue
	 * @return
	 */
	public static int dipToPx(float dipValue) {
		DisplayMetrics metric = DTApplication.getAppResources().getDisplayMetrics();

		// The cast truncates toward zero, so 1.5dp at density 1.5 gives 2.25 and returns 2, and
		// any result under 1px becomes 0.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metric);

	}

	/**
	 *
	 * @Description: sp to px
	 * @param spValue
	 * @return
	 */
	public static int spToPx(float spValue) {
		DisplayMetrics metric = DTApplication.getAppResources().getDisplayMetrics();

		// Unlike dip, sp also follows the user's font-size setting, so the same value can give
		// different pixels on one device.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, metric);
	}



}
