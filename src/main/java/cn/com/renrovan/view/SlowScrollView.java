package cn.com.renrovan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * Horizontal price ruler of OilPriceView, which scrolls and snaps it from its touch listener.
 */
public class SlowScrollView extends HorizontalScrollView {
    /**
     * This has no behaviour beyond HorizontalScrollView.
     */
    public SlowScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
