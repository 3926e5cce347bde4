package cn.com.renrovan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Scrolling content of the user centre page.
 */
public class StickScrollView extends ScrollView {
    /**
     * Plain ScrollView; layouts refer to it by this class name.
     */
    public StickScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
