/*
 * Supplies ViewPager pages from a prebuilt list of ImageViews paired by index with image paths.
 * Each page has its image loaded through Universal Image Loader when instantiated.
 */
package cn.com.renrovan.activity.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.renrovan.DTApplication;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 大图浏览: one page per image; local paths are loaded as "file://" URIs.
 */
public class ImagePagerAdapter extends PagerAdapter {
    private List<? extends ImageView> mImageViewList;
    private List<String> mImageList;

    public ImagePagerAdapter(List<? extends ImageView> mImageViewList, List<String> mImageList) {
        this.mImageViewList = mImageViewList;
        this.mImageList = mImageList;
    }

    @Override
    public int getCount() {
        // The count follows the views, so mImageList needs at least as many entries.
        return mImageViewList.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // The page object is the ImageView itself, so identity ties a page to its view.
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView temp = mImageViewList.get(position);
        String url = mImageList.get(position);
        ImageLoader.getInstance().displayImage(url.startsWith("http") ? url : "file://" + url, temp, DTApplication.options);
        container.addView(temp);
        return temp;
    }

}
