/*
 * Launch screen that shows either a swipeable welcome pager or a cached ad image before opening
 * MainActivity. onCreate picks the path: a one-shot "isShowWelcome" cache flag or a missing
 * "isFirst" preference leads to the pager, otherwise showAdImage runs. showAdImage goes straight
 * to MainActivity when no member is stored or the role's ad file is absent, and otherwise displays
 * the file and leaves after three seconds.
 */
package cn.com.renrovan.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import cn.com.renrovan.AppCache;
import cn.com.renrovan.Constant;
import cn.com.renrovan.DTApplication;
import cn.com.renrovan.DataServer;
import cn.com.renrovan.R;
import cn.com.renrovan.activity.adapter.MyViewPagerAdapter;
import cn.com.renrovan.base.Api;
import cn.com.renrovan.base.rxandroid.AndroidSchedulers;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.MyImageUtil;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ViewUtil;
import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class FlashActivity extends Activity {
    private ImageView im_flash;
    private ViewPager viewpager;
    private ImageView im_login;
    private List<View> views;
    private List<ImageView> mImageViews;
    /**
     * True only when the pager was requested through the AppCache flag; then the final button only
     * finishes, without opening MainActivity.
     */
    private boolean isShowWelcome = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash);
        ViewUtil.autoFind(this);

        mImageViews = new ArrayList<ImageView>();
        //是否显示欢迎界面
        if ("true".equals(AppCache.getCache("isShowWelcome"))) {
            // Removing the flag makes it one-shot, so the next launch follows the normal path.
            AppCache.removeCache("isShowWelcome");
            isShowWelcome = true;
            welcome();
        } else {
            // Api.getDbSysParam is called only on the normal path, not when the pager was
            // requested through the cache.
            Api.getDbSysParam(FlashActivity.this);
            // An empty "isFirst" means the pager's final button has never been tapped, which is
            // the only place here that writes it.
            if (CommUtil.isEmpty(SpUtil.get("isFirst"))) {
                welcome();
            } else {
                SpUtil.push("isReOnLine", "true");
                showAdImage();
            }
        }
    }

    public void showAdImage() {
        // Role "2" uses mMSAdFilePath and any other role mJYAdFilePath; the same choice is
        // repeated below for the emitted path.
        if (CommUtil.isEmpty(SpUtil.get("memberid")) || !new File(SpUtil.get("role").equals("2") ? Constant.mMSAdFilePath : Constant.mJYAdFilePath).exists()) {
            startActivity(new Intent(FlashActivity.this, MainActivity.class));
            finish();
            return;
        } else {
            Observable.just(SpUtil.get("role").equals("2") ? Constant.mMSAdFilePath : Constant.mJYAdFilePath)
                    .filter(new Func1<String, Boolean>() {
                        @Override
                        public Boolean call(String s) {
                            // The existence check is repeated inside the stream; when it fails,
                            // MainActivity is started here and the filter drops the path, so the
                            // delayed navigation below never runs.
                            if (!new File(s).exists()) {
                                startActivity(new Intent(FlashActivity.this, MainActivity.class));
                                finish();
                            }
                            return CommUtil.isEmpty(SpUtil.get("memberid")) || !new File(s).exists() ? false : true;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(new Func1<String, Boolean>() {
                        @Override
                        public Boolean call(String path) {
                            // An OutOfMemoryError while displaying is printed and swallowed; map
                            // still returns true, so the delay and navigation to MainActivity
                            // still happen.
                            try {
                                ImageLoader.getInstance().displayImage("file://" + path, im_flash, DTApplication.mLoacloptions, new ImageLoadingListener() {

                                    @Override
                                    public void onLoadingStarted(String imageUri, View view) {


                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view,
                                                                FailReason failReason) {

                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri, View view,
                                                                  Bitmap loadedImage) {
                                        // The view is made visible only once loading completes;
                                        // the other callbacks do nothing.
                                        im_flash.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onLoadingCancelled(String imageUri, View view) {

                                    }
                                });
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                            }
                            return true;
                        }
                    })
                    .delay(3, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean b) {
                            startActivity(new Intent(FlashActivity.this, MainActivity.class));
                            finish();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    });
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // 统计页面
        MobclickAgent.onPageStart("SplashScreen");
        // 统计时长
        MobclickAgent.onResume(this);
        // Paired with the calls in onPause so analytics page timing and push state follow the
        // visible lifecycle.
        JPushInterface.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SplashScreen");
        MobclickAgent.onPause(this);
        JPushInterface.onPause(this);
    }


    private void welcome() {
        viewpager.setVisibility(View.VISIBLE);
        views = new ArrayList<>();
        ImageView im_bg;
        View view;
        // One page per entry of DataServer.mFlashBgResId; each background view is also kept in
        // mImageViews so onDestroy can release it.
        for (int i = 0; i < DataServer.mFlashBgResId.length; i++) {
            view = LayoutInflater.from(this).inflate(
                    R.layout.viewpager_item,
                    null);
            im_bg = (ImageView) view.findViewById(R.id.im_bg);

            im_bg.setImageBitmap(MyImageUtil.readBitMap(DataServer.mFlashBgResId[i]));
            views.add(view);
            mImageViews.add(im_bg);
        }
        viewpager.setAdapter(new MyViewPagerAdapter(views));
        viewpager.setCurrentItem(0);
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // The button appears only on the page at index 2, the third page, and is hidden
                // again when another page is selected.
                im_login.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        im_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writing "isFirst" stops onCreate from showing the pager on later normal
                // launches.
                SpUtil.push("isFirst", "false");
                if (!isShowWelcome) {
                    startActivity(new Intent(FlashActivity.this, MainActivity.class));
                }
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The list stays empty when the ad path ran, since only welcome fills it.
        if (mImageViews != null && mImageViews.size() > 0) {
            CommUtil.releaseMemory(mImageViews.toArray(new View[mImageViews.size()]));
        }
        super.onDestroy();
    }
}
