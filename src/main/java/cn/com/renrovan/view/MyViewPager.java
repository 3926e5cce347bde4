package cn.com.renrovan.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Banner pager of the home page.
 */
public class MyViewPager extends ViewPager {
    /**
     * This adds no behaviour to ViewPager. Layouts name it as its own type.
     */
    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
