/*
 * Feeds a ViewPager with views built beforehand. A view is added when the pager asks for its
 * position and removed when the pager drops it.
 */
package cn.com.renrovan.activity.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 页面已建好的ViewPager适配器（欢迎页、订单分页）
 */
public class MyViewPagerAdapter extends PagerAdapter {
    private List<View> mViews;

    public MyViewPagerAdapter(List<View> mViews) {
        this.mViews = mViews;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Pages are the views themselves, so identity ties a page object to its view.
        return arg0 == arg1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(mViews.get(position));
        return mViews.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes by position from the list; here that is the same view as the passed object.
        container.removeView(mViews.get(position));
    }
}
