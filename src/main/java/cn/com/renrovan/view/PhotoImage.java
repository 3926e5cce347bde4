/*
 * Measures with the width constraint for both dimensions, so the tile's height is bounded exactly
 * like its width and it comes out square.
 */
package cn.com.renrovan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Photo tile: as high as it is wide.
 */
public class PhotoImage extends ImageView {
    public PhotoImage(Context context) {
        super(context);
    }

    public PhotoImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing widthMeasureSpec as the height spec is what makes the height follow the width.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
