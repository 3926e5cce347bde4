/*
 * Shows a swipeable full-screen pager over the image paths in the "imagelist" extra, starting at
 * the "index" extra, with a "current/total" counter. For local images it also offers deletion.
 * Deletion removes the current entry from both local lists and from the shared upload list in
 * AppCache's mUpImageHelper, so the three lists must stay index-aligned. Deleting the last
 * remaining image closes the screen.
 */
package cn.com.renrovan.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.renrovan.AppCache;
import cn.com.renrovan.R;
import cn.com.renrovan.activity.adapter.ImagePagerAdapter;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.view.ViewPagerFixed;

import com.easemob.easeui.widget.photoview.EasePhotoView;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看大图和删除
 * 
 */
public class BigImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bigimage_layout);
        ViewUtil.autoFind(this);
        initView();
    }

    List<EasePhotoView> mImageViewList;
    List<String> mImageList;
    ViewPagerFixed viewpager;
    TextView tv_index;
    TextView tv_del;
    private void initView() {
        mImageList = getIntent().getStringArrayListExtra("imagelist");
        // The counter starts at "1/N" and is hidden when the list holds a single image.
        tv_index.setText("1/" + mImageList.size());
        tv_index.setVisibility((mImageList.size() > 1) ? View.VISIBLE : View.GONE);

        mImageViewList = new ArrayList<EasePhotoView>();
        // One photo view is created per path, in the same order, so pager position i maps to
        // mImageList.get(i).
        for (int i = 0; i < mImageList.size(); i++) {
            EasePhotoView imageView = new EasePhotoView(this);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mImageViewList.add(imageView);

        }

        int index = getIntent().getIntExtra("index", 0);

        viewpager.setAdapter(new ImagePagerAdapter(mImageViewList, mImageList));
        viewpager.setOnPageChangeListener(new MyPageChangeListener());
        viewpager.setCurrentItem(index);
        // Delete shows only when the first path does not start with "http:"; that one check
        // decides it for the whole set.
        tv_del.setVisibility(mImageList.get(0).startsWith("http:")? View.GONE:View.VISIBLE);
        tv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int curIndex = viewpager.getCurrentItem();


                // Removes only when the index is valid in both this list and the upload helper's
                // list, so the lists stay aligned.
                if (mImageList.size() > curIndex && AppCache.getAppStore().mUpImageHelper.getImages().size() > curIndex) {

                    viewpager.removeAllViews();

                    viewpager.setAdapter(null);
                    mImageList.remove(curIndex);
                    mImageViewList.remove(curIndex);
                    AppCache.getAppStore().mUpImageHelper.getImages().remove(curIndex);
                }

                if (mImageList.size() > 0) {
                    int i;
                    // Selects the previous image, or the new first one if index 0 was removed. For
                    // example, with 3 images, deleting index 2 shows index 1 as "2/2", and
                    // deleting index 0 shows "1/2".
                    if (curIndex - 1 >= 0) {
                        i = curIndex - 1;
                    } else {
                        i = 0;
                    }
                    viewpager
                            .setAdapter(new ImagePagerAdapter(mImageViewList, mImageList));
                    viewpager.setCurrentItem(i);


                    tv_index.setText("" + (i + 1) + "/" + mImageList.size());
                } else {
                    finish();
                }


            }
        });
    }

    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        public void onPageScrollStateChanged(int arg0) {
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        public void onPageSelected(int position) {
            // Positions are zero-based, so the counter adds one.
            tv_index.setText("" + (position + 1) + "/" + mImageList.size());
        }
    }

}
