/*
 * Draws a message-count badge: a rounded shape filled red, or white when the count is "0", with
 * the count text centred in white. Large counts show as "99+". The badge reports an intrinsic
 * width of 15dp, or 1px for "0", and a height of 20dp.
 */
package cn.com.renrovan.layout;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.DpUtils;

public class MessageDrawable extends Drawable {
	private Paint mPaint;
	private int width = DpUtils.dipToPx(15);
	private int hight = DpUtils.dipToPx(20);
	private String count;
	private Paint mbgPaint;
	private RectF rectF;

	public MessageDrawable(String count) {
		// When CommUtil.isInteger accepts the string and it parses above 99, for example "120",
		// the text becomes "99+". Otherwise the text is drawn as given.
		if (CommUtil.isInteger(count) && Integer.parseInt(count) > 99) {
			this.count = "99+";
		} else {
			this.count = count;
		}
		// This check uses the original argument, not the capped text, and shrinks the width to 1
		// pixel.
		if ("0".equals(count)) {
			width = 1;
		}
		mbgPaint = new Paint();
		mbgPaint.setColor("0".equals(count) ? Color.parseColor("#ffffff")
				: Color.parseColor("#ff0000"));
		mbgPaint.setAntiAlias(true);
		mPaint = new Paint();
		mPaint.setColor(Color.parseColor("#ffffff"));
		mPaint.setTextSize(20);
		mPaint.setAntiAlias(true);
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);
		// The rectangle is built from width alone, as a width×width square at the origin, and
		// ignores the bounds passed in. With a corner radius of width/2 it draws as a circle, even
		// though the intrinsic height is 20dp.
		rectF = new RectF(0, 0, width, width);
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawRoundRect(rectF, width / 2, width / 2, mbgPaint);
		FontMetricsInt fontMetrics = mPaint.getFontMetricsInt();
		// Centres the text vertically, since font-metrics top is negative and bottom positive. For
		// example, a rect from 0 to 40 with top -19 and bottom 5 gives (40 - 5 + 19)/2 = 27, so
		// the text spans 8 to 32 with its middle at 20.
		int baseline = (int) ((rectF.bottom + rectF.top - fontMetrics.bottom - fontMetrics.top) / 2);
		mPaint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(count, rectF.centerX(), baseline, mPaint);
	}

	@Override
	public int getIntrinsicWidth() {
		return width;
	}

	@Override
	public int getIntrinsicHeight() {
		return hight;
	}

	/**
	 * Alpha and the colour filter apply only to the text paint; the background paint keeps its
	 * colour.
	 */
	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

}
