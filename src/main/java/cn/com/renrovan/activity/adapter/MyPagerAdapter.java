/*
 * A ViewPager adapter for banners. It pairs a prepared list of ImageViews with BannerInfo data
 * that has the same positions. Each page loads its image through ImageLoader and gets a click
 * action. A device photo opens a full-screen gallery of all images. Any other banner logs an
 * analytics click and then opens either the voucher history or a web page with share details. The
 * image URL list for the gallery is built once, in the constructor.
 */
package cn.com.renrovan.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.renrovan.DTApplication;
import cn.com.renrovan.activity.BigImageActivity;
import cn.com.renrovan.activity.HistoryActivity;
import cn.com.renrovan.activity.WebViewActivity;
import cn.com.renrovan.base.EventBuild;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.beans.BannerInfo;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MyPagerAdapter extends PagerAdapter {
    private List<ImageView> mImageViewList;
    private Context context;
    private ArrayList<String> mImageList;
    private List<BannerInfo> mDatas;

    public MyPagerAdapter(ArrayList<ImageView> mImageViewList, List<BannerInfo> mDatas, Context context) {
        this.mImageViewList = mImageViewList;
        this.context = context;
        this.mDatas = mDatas;
        // Collects every banner's img_url in order, so that a page's position is also its index
        // into the gallery that BigImageActivity opens.
        mImageList = new ArrayList<String>();
        for (BannerInfo mBannerInfo : mDatas) {
            mImageList.add(mBannerInfo.getImg_url());
        }
    }

    @Override
    public int getCount() {
        // The page count comes from the ImageView list, while mDatas is read at the same
        // positions. mDatas must therefore have at least as many entries.
        return mImageViewList.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Each page object is the ImageView itself, because instantiateItem returns the view it
        // adds.
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(mImageViewList.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView temp = mImageViewList.get(position);
        // A non-empty isDevPhoto marks a device photo. It uses the default display options, is
        // tagged with its URL, and opens the gallery at this page's index.
        if (!CommUtil.isEmpty(mDatas.get(position).getIsDevPhoto())) {
            ImageLoader.getInstance().displayImage(mDatas.get(position).getImg_url(), temp, DTApplication.options);
            temp.setTag(mDatas.get(position).getImg_url());
            temp.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, BigImageActivity.class).putStringArrayListExtra("imagelist", mImageList).putExtra("index", position));
                }
            });
        } else {
            ImageLoader.getInstance().displayImage(mDatas.get(position).getImg_url(), temp, DTApplication.mbanneroptions);
            temp.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click event is logged with the current memberid before any navigation.
                    MobclickAgent.onEvent(context, "AdClick", new EventBuild().add("memberid", SpUtil.get("memberid")).build());
                    // Banners whose image URL contains "ms_coupon" open HistoryActivity with type
                    // "voucher" instead of a web page.
                    if (mDatas.get(position).getImg_url().contains("ms_coupon")) {
                        Intent it = new Intent(context, HistoryActivity.class);
                        it.putExtra("type", "voucher");
                        context.startActivity(it);
                    } else {
                        try {
                            // A web page opens only when the banner has a URL. The URL is passed
                            // as the "type" extra, and an empty share_icon falls back to a fixed
                            // logo.
                            if (!CommUtil.isEmpty(mDatas.get(position).getUrl())) {
                                context.startActivity(new Intent(v.getContext(), WebViewActivity.class).putExtra("shareTitle", mDatas.get(position).getTitel())
                                        .putExtra("shareDes", mDatas.get(position).getDescription())
                                        .putExtra("shareImg", CommUtil.isEmpty(mDatas.get(position).getShare_icon()) ? "http://wx.example/Public/Home/images/applogo.png" : mDatas.get(position).getShare_icon())
                                        .putExtra("title", mDatas.get(position).getTitel())
                                        .putExtra("type", mDatas.get(position).getUrl()));
                            }
                        } catch (Exception e) {

                        }
                    }
                }
            });
        }
        // The same ImageView is added and returned, which lets isViewFromObject match it by
        // identity.
        container.addView(temp);
        return temp;
    }

}
