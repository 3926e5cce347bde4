/*
 * Static helpers for Android views that keep no state of their own. The two autoFind methods fill
 * view-typed fields by reflection, looking up each field's name as an int constant in R.id. The
 * blur path chains four methods: getScreenShot captures the window, getBaseBitmap shrinks that
 * shot fivefold, blurs it through doBlurJniBitMap and scales it back up, and setGSBg posts that
 * work and installs the result as a view background. The remaining methods change single widgets:
 * making a row read-only and hiding its arrow view, turning a trailing star into a MessageDrawable
 * badge, or setting a right-hand compound drawable.
 */
package cn.com.renrovan.base.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.com.renrovan.DTApplication;
import cn.com.renrovan.R;
import cn.com.renrovan.layout.MessageDrawable;

import com.accumulation.imageblurring.app.jni.ImageBlur;

import java.lang.reflect.Field;

public class ViewUtil {

	/**
	 * 给定界面Activity 属性和id值，自动绑定
	 * <ul>
	 * <b>找到对应id的控件，并注册</b>
	 * <li>{@link android.app.Activity}
	 * </ul>
	 * 
	 * @param m
	 *            This activity
	 */
	public static void autoFind(Activity m) {
		try {
			Class<?> factoryClass = m.getClass();
			Field[] fields = factoryClass.getDeclaredFields();
			// getDeclaredFields returns only the fields declared by the runtime class itself, so
			// fields inherited from a base activity are never bound.
			for (Field f : fields) {

				// The test is a case-sensitive search in the type's full name:
				// android.widget.TextView contains "widget" and android.view.View contains "view",
				// while android.webkit.WebView needs the separate "WebView" test because its name
				// has no lowercase "view".
				if (f.getGenericType().toString().contains("widget")
						|| f.getGenericType().toString().contains("view")
						|| f.getGenericType().toString().contains("WebView")) {
					try {
						// The field name must match an R.id constant exactly, so a field btnOk
						// binds to R.id.btnOk; when there is no such constant,
						// NoSuchFieldException is printed and the loop goes on to the next field.
						Field field = R.id.class.getField(f.getName());
						int resId = field.getInt(new R.id());
						// Needed because these fields are usually private; if findViewById finds
						// no view with that id, the field is set to null.
						f.setAccessible(true);
						f.set(m, m.findViewById(resId));
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (NoSuchFieldException e1) {
						e1.printStackTrace();
					}
				}
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 给定对象（如Fragment）属性和id值，自动绑定
	 * <ul>
	 * <b>在给定的View中找到对应id的控件，并注册</b>
	 * </ul>
	 * 
	 * @param m
	 *            持有控件属性的对象
	 * @param view
	 *            查找控件的根View
	 */
	public static void autoFind(Object m, View view) {
		try {
			Class<?> factoryClass = m.getClass();
			Field[] fields = factoryClass.getDeclaredFields();
			for (Field f : fields) {

				if (f.getGenericType().toString().contains("widget")
						|| f.getGenericType().toString().contains("view")
						|| f.getGenericType().toString().contains("WebView")) {
					try {
						Field field = R.id.class.getField(f.getName());
						int resId = field.getInt(new R.id());
						f.setAccessible(true);
						// Same matching rules as the Activity version, but the search covers only
						// the subtree under view, such as a Fragment's root view.
						f.set(m, view.findViewById(resId));
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (NoSuchFieldException e1) {
						e1.printStackTrace();
					}
				}
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/** 获取当前屏幕截图，去掉状态栏部分 **/
	public static Bitmap getScreenShot(Activity mContext) {
		View view = mContext.getWindow().getDecorView();
		// Building the drawing cache renders the whole window, including the status bar area, into
		// the bitmap that getDrawingCache returns.
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap bitmap1 = view.getDrawingCache();
		Rect frame = new Rect();
		mContext.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		int statusBarH = frame.top; // 状态栏的高度
		WindowManager systemService = mContext.getWindowManager();
		Display defaultDisplay = systemService.getDefaultDisplay();
		int w = defaultDisplay.getWidth();
		int h = defaultDisplay.getHeight();

		// Crops from y = statusBarH using the display size, so a 1080 x 1920 display with a 72 px
		// bar gives a 1080 x 1848 bitmap.
		Bitmap bitmap = Bitmap.createBitmap(bitmap1, 0, statusBarH, w, h
				- statusBarH);
		// The cache is released only after the crop has been taken from it.
		view.destroyDrawingCache();

		return bitmap;
	}

	/**
	 * 本地 Bitmap模糊处理
	 * 
	 * @param radius
	 *            模糊半径，小于1时返回null
	 */
	public static Bitmap doBlurJniBitMap(Bitmap sentBitmap, int radius,
			boolean canReuseInBitmap) {
		Bitmap bitmap;
		// With canReuseInBitmap the caller's bitmap is blurred and returned; otherwise a mutable
		// copy with the same config is blurred and sentBitmap is left untouched.
		if (canReuseInBitmap) {
			bitmap = sentBitmap;
		} else {
			bitmap = sentBitmap.copy(sentBitmap.getConfig(), true);
		}
		if (radius < 1) {
			return (null);
		}
		// The caller gets back the same object that was handed to ImageBlur.blurBitMap.
		ImageBlur.blurBitMap(bitmap, radius);
		return bitmap;
	}

	/** 获取模糊处理后的屏幕截图 **/
	public static Bitmap getBaseBitmap(Activity mcontext) {
		DisplayMetrics dm = new DisplayMetrics();
		mcontext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		int screenH = dm.heightPixels;
		Rect frame = new Rect();
		mcontext.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		int statusBarH = frame.top; // 状态栏的高度
		Bitmap base = getScreenShot(mcontext);
		float radius = 5;
		// Blurring at one fifth of the size needs a 25th of the pixels, and radius 5 covers about
		// 25 screen pixels once the result is scaled back up.
		float scaleFactor = 5;
		// 缩小后的画布，尺寸取自屏幕大小
		Bitmap overlay = Bitmap.createBitmap((int) (screenW / scaleFactor),
				(int) ((screenH - statusBarH) / scaleFactor),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(overlay);
		// The 1/5 canvas scale lets the full screenshot, drawn at 0,0, fill the small overlay; for
		// 1080 x 1920 with a 72 px bar the overlay is 216 x 369, because the int cast drops the .6
		// of 369.6.
		canvas.scale(1 / scaleFactor, 1 / scaleFactor);
		Paint paint = new Paint();
		// FILTER_BITMAP_FLAG smooths the downscaled image.
		paint.setFlags(Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(base, 0, 0, paint);
		// 模糊
		overlay = doBlurJniBitMap(overlay, (int) radius, true);
		Matrix matrix = new Matrix();
		// statusBarH / (screenH - statusBarH) is int division, so with 72 and 1848 it adds 0 and
		// both scales are 5, turning 216 x 369 into 1080 x 1845; the filter flag in createBitmap
		// smooths the upscale.
		matrix.postScale(scaleFactor, scaleFactor
				+ statusBarH / (screenH - statusBarH));
		return Bitmap.createBitmap(overlay, 0, 0, overlay.getWidth(),
				overlay.getHeight(), matrix, true);
	}

	/**
	 * The Handler is bound to the calling thread's Looper, so the work runs on a later pass of
	 * that queue after the current work finishes; calling from a thread without a Looper throws.
	 */
	public static void setGSBg(final Activity mcontext, final View v) {
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				try {
					Bitmap overlay = getBaseBitmap(mcontext);
					v.setBackground(new BitmapDrawable(
							mcontext.getResources(), overlay));
				} catch (Exception e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e1) {

					e1.printStackTrace();
				}
			}
		});
	}

	public static void setItemReadOnly(Activity ac, View v, String fieldName) {

		// Only the prefixes "ll" (no longer clickable) and "et" (disabled) change v; any other
		// prefix leaves v as it is.
		if (fieldName.startsWith("ll")) {
			v.setClickable(false);
		} else if (fieldName.startsWith("et")) {
			v.setEnabled(false);
		}

		// Drops the first three characters, so "ll_car" becomes "ar_car"; a name shorter than
		// three characters throws StringIndexOutOfBoundsException, which none of the catches below
		// handles.
		String name = "ar_" + fieldName.substring(3);
		Field field;
		try {
			field = R.id.class.getField(name);

			int arrowId;
			arrowId = field.getInt(new R.id());
			// INVISIBLE hides the arrow but keeps its space, so the row layout does not shift.
			ac.findViewById(arrowId).setVisibility(View.INVISIBLE);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	public static void setMessage(TextView txt, String count) {

		// The star is added only once, so repeated calls replace the badge instead of lengthening
		// the text; toString() keeps no spans, so earlier badges are dropped.
		CharSequence text = txt.getText().toString().endsWith("*") ? txt
				.getText().toString() : txt.getText().toString() + "*";
		SpannableString spannableString = new SpannableString(text);
		MessageDrawable drawable = new MessageDrawable(count);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
		// The span covers only the last character: "Orders" becomes "Orders*", and indices 6 to 7
		// draw the badge in place of the star.
		spannableString.setSpan(imageSpan, text.length() - 1, text.length(),
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		txt.setText(spannableString);

	}

	public static void setMessageRight(TextView txt, String count) {

		// Works like setMessage but with " *", so a space separates the badge from the text; the
		// bounds use the minimum width for both sides, which makes the drawable square.
		CharSequence text = txt.getText().toString().endsWith(" *") ? txt
				.getText().toString() : txt.getText().toString() + " *";
		SpannableString spannableString = new SpannableString(text);
		MessageDrawable drawable = new MessageDrawable(count);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumWidth());
		ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
		spannableString.setSpan(imageSpan, text.length() - 1, text.length(),
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		txt.setText(spannableString);

	}

	/**
	 * @param tv
	 * @param drawableReght
	 *            0为无图
	 */
	public static void setDrawableRight(TextView tv, int drawableReght) {
		// Zero clears all four compound drawables, not only the right one.
		if (drawableReght == 0) {
			tv.setCompoundDrawables(null, null, null, null);
		} else {
			Drawable d = DTApplication.getAppResources().getDrawable(
					drawableReght);
			// setCompoundDrawables draws with the drawable's own bounds, so the bounds must be set
			// before the call.
			d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
			tv.setCompoundDrawables(null, null, d, null);
			tv.setCompoundDrawablePadding(DpUtils.dipToPx(10F));

		}

	}
}
