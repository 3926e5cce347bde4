/*
 * Draws a price as a row of digit images inside a RelativeLayout and animates each digit into
 * place. setPrice and setOilPrice wait for the first global layout to learn the container size.
 * They add one ImageView per character, starting on the zero image, and schedule timed image
 * changes on the main thread. setNewOilPrice later rewrites those same images and shows the change
 * against a reference price.
 */
package cn.com.renrovan.base.util;

import android.app.Activity;
import android.content.Context;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.renrovan.DataServer;
import cn.com.renrovan.base.rxandroid.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;

public class PriceUtil {
	public static void setPrice(final Activity context, final String price, final RelativeLayout rl_price) {
		final int W = CommUtil.getSrceenParams(context).widthPixels;
		rl_price.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Removed at once so the digits are added only on the first layout pass.
				rl_price.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				int Height = rl_price.getHeight();
				for (int i = 0; i < price.length(); i++) {
					final ImageView mNumImg = new ImageView(context);
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					// Uses screen width with integer math: W times the position entry is divided
					// by 32, then 5 dp is added.
					lp.leftMargin = W * DataServer.oil_price_position[i] / 32 + DpUtils.dipToPx(5);
					lp.topMargin = Height / 2 - 25;
					mNumImg.setBackgroundResource(DataServer.mNumResId[0]);
					rl_price.addView(mNumImg, lp);

					// roll the digit through the earlier digits before settling
					for (int j = 0; j <= i; j++) {
						final int k = j;
						// Digit i gets i+1 changes at 150 ms steps, showing price[0] through
						// price[i] in turn; e.g. for "735" the third image shows 7, then 3, then 5
						// at 450 ms.
						Observable.timer((k + 1) * 150, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
								.map(new Func1<Long, Long>() {
									@Override
									public Long call(Long arg0) {
										mNumImg.setBackgroundResource(DataServer.mNumResId[Integer.parseInt(price
												.substring(k, k + 1))]);
										return null;
									}
								}).subscribe();
					}
				}
			}
		});

	}

	public static void setOilPrice(final Context context, final String mprice, final RelativeLayout rl_price) {
		// The decimal point is dropped, so "7.35" yields three images for 7, 3 and 5; each
		// remaining character must be a digit for the lookups below.
		final String price = mprice.replace(".", "");

		rl_price.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				rl_price.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				int W = rl_price.getWidth();
				for (int i = 0; i < price.length(); i++) {
					final ImageView mNumImg = new ImageView(context);
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					// Spaces digits in twelfths of the container width, e.g. position entry 3 on a
					// 600 px wide layout gives a 150 px margin.
					lp.leftMargin = DataServer.oil_setprice_position[i] * W / 12;
					lp.addRule(RelativeLayout.CENTER_VERTICAL);
					mNumImg.setBackgroundResource(DataServer.mNumResId[0]);
					rl_price.addView(mNumImg, lp);

					for (int j = 0; j <= i; j++) {
						final int k = j;
						Observable.timer((k + 1) * 150, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
								.map(new Func1<Long, Long>() {
									@Override
									public Long call(Long arg0) {
										mNumImg.setBackgroundResource(DataServer.mNumResId[Integer.parseInt(price
												.substring(k, k + 1))]);
										return null;
									}
								}).subscribe();
					}
				}
			}
		});

	}

	/**
	 * 
	 * @Description: 设置最新价格
	 * @param context
	 * @param mprice
	 * @param rl_price
	 */
	public static void setNewOilPrice(final Context context, final String mprice, final RelativeLayout rl_price,
			final TextView tv_range, String real_price) {
		final String price = mprice.replace(".", "");
		// Relies on the children being exactly the digit images added earlier, one per character
		// and in the same order.
		for (int i = 0; i < rl_price.getChildCount(); i++) {
			ImageView im = (ImageView) rl_price.getChildAt(i);
			im.setBackgroundResource(DataServer.mNumResId[Integer.parseInt(price.substring(i, i + 1))]);
		}
		// Difference in hundredths, e.g. "7.35" against "7.20" gives (735 - 720) / 100 = 0.15,
		// shown as "+0.15"; zero also gets a plus sign.
		float range = (float) (((float) (Integer.parseInt(price) - Integer.parseInt(real_price.replace(".", ""))) / 100.0));
		tv_range.setText((range >= 0 ? "+" : "") + range);
	}
}
