/*
 * Shows a paged list of grab orders under a looping image banner, with a voice-announcement
 * toggle. onCreateView builds the banner data from cached JSON, init then wires the list, the
 * header and the carousel, and afterwards the first page is requested and the event handlers are
 * registered. mGrabOrders holds every row on screen, so server pages and pushed orders both build
 * on that one list, and begin is the page counter shared by refresh, load-more and the event
 * handlers. The carousel pads mDatas with one copy at each end, and loopPlay moves it forward
 * every four seconds between onResume and onPause.
 */
package cn.com.renrovan.activity.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.renrovan.R;
import cn.com.renrovan.activity.adapter.GrabOrderAdapter;
import cn.com.renrovan.activity.adapter.MyPagerAdapter;
import cn.com.renrovan.base.Api;
import cn.com.renrovan.base.CoreFragment;
import cn.com.renrovan.base.FetchListener;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.MD5Tools;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ToastUtils;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.beans.BannerInfo;
import cn.com.renrovan.beans.GrabOrder;
import cn.com.renrovan.beans.Param;
import cn.com.renrovan.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import rx.functions.Action1;

public class GrabOrderFragment extends CoreFragment {
    private static GrabOrderFragment mInstance;

    /**
     * Hands back one shared instance, created on the first call; FragmentClear and onDestroy clear
     * it so the next call builds a new fragment.
     */
    public static Fragment getInstance() {
        if (mInstance == null) {
            mInstance = new GrabOrderFragment();
        }
        return mInstance;
    }

    /**
     * Used only for the loopPlay timer, so onPause can remove everything queued on it.
     */
    private Handler mHandler = new Handler();
    private LinearLayout ll_headview;// 轮播头容器
    private LinearLayout custom_space;// 小点容器
    private ViewPager viewpager;// 无限轮播viewpager
    private XListView listView;
    private ArrayList<ImageView> mImageViewList;// imageView数据源
    private ArrayList<View> mViewList;// 小点数据源
    private MyPagerAdapter adapter;// viewPager适配器
    private Activity activity;
    private int begin = 1;
    private GrabOrderAdapter mOrderAdapter;
    private ImageView im_voice;
    /**
     * Every row on screen, in display order: page 1 replaces it, later pages are added to the end,
     * and pushed orders go in front.
     */
    protected List<GrabOrder> mGrabOrders = new ArrayList<GrabOrder>();
    private LinearLayout ll_no_order;
    private List<BannerInfo> mDatas;// 图片数据源

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_graborder, container, false);
        ViewUtil.autoFind(this, v);
        // initBannerData has to run before init, because init creates one page per entry of
        // mDatas.
        initBannerData();
        init(v);
        getListData();
        initRxBus();
        return v;
    }

    private void initRxBus() {
        on("onLocationChanged", new Action1<Object>() {

            @Override
            public void call(Object event) {
                // 忽略不可见的fragment
                if (isVisible()) {
                    begin = 1;
                    getListData();
                }
            }
        })
                .on("onGrabOrderComming", new Action1<Object>() {
                    @Override
                    public void call(Object event) {
                        // 根据push中是否有数据来请求不同的数据
                        if (event != null) {
                            getPushData((GrabOrder) event);
                        } else {
                            begin = 1;
                            getListData();
                        }
                    }
                }).on("FragmentClear", new Action1<Object>() {
            public void call(Object event) {
                mInstance = null;
            }
        });
    }

    /**
     * Builds mDatas as the cached banners with the last one copied to the front and the first
     * copied to the end, e.g. A,B,C becomes C,A,B,C,A; with no cached banners mDatas stays empty
     * and no pages or dots are created.
     */
    private void initBannerData() {
        List<BannerInfo> mDatasTemp = new ArrayList<>();
        List<BannerInfo> mBannerInfos = CommUtil.getListByJson(
                SpUtil.get("dr_banner_list"), BannerInfo.class);
        for (BannerInfo mBannerInfo : mBannerInfos) {
            mDatasTemp.add(mBannerInfo);
        }

        this.mDatas = new ArrayList<>();
        if (mDatasTemp.size() > 0) {
            mDatas.add(mDatasTemp.get(mDatasTemp.size() - 1));// 添加到第一位
            mDatas.addAll(mDatasTemp);
            mDatas.add(mDatasTemp.get(0));// 添加到最后一位
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            begin = 1;
            getListData();
        }
    }

    // 推送报单信息，插入到列表最前面
    private void getPushData(GrabOrder mGrabOrder) {
        // The pushed order goes first, followed by the current rows; with 10 rows loaded plus one
        // push, the 11 entries are cut to the first 10, which drops the oldest row at the end.
        List<GrabOrder> mNewGrabOrders = new ArrayList<GrabOrder>();
        if (mGrabOrder != null) {
            mNewGrabOrders.add(mGrabOrder);
        }
        mNewGrabOrders.addAll(mGrabOrders);

        if (mNewGrabOrders.size() > 0) {
            // 最多保留10条数据，不查询服务器
            if (mNewGrabOrders.size() > 10) {
                mNewGrabOrders = mNewGrabOrders.subList(0, 10);
            }

            mOrderAdapter.setBeans(mNewGrabOrders);
            ll_no_order.setVisibility(View.GONE);
        } else {
            handNoData();
        }
        // subList returns a view of the combined list, so the kept rows are copied into a new
        // ArrayList before they become mGrabOrders.
        mGrabOrders = new ArrayList<GrabOrder>();
        mGrabOrders.addAll(mNewGrabOrders);
    }

    /**
     * Requests page begin of up to 10 orders with order_status 1, adds lat and lon only when both
     * are cached, then signs the whole parameter list.
     */
    public void getListData() {
        List<Param> params = new ArrayList<Param>();
        params.add(new Param("usersession", SpUtil.get("session")));
        params.add(new Param("memberid", SpUtil.get("memberid")));
        params.add(new Param("order_status", "1"));
        params.add(new Param("begin", begin + ""));
        params.add(new Param("count", "10"));
        if (!CommUtil.isEmpty(SpUtil.get("lat"))
                && !CommUtil.isEmpty(SpUtil.get("lon"))) {
            params.add(new Param("lat", SpUtil.get("lat")));
            params.add(new Param("lon", SpUtil.get("lon")));
        }
        // The MD5 covers every parameter added so far and is appended last as chdata, so any new
        // parameter has to be added above this line to be covered by it.
        String strMD5 = MD5Tools.GetMD5(params);
        params.add(new Param("chdata", strMD5));
        Api.fetch("getGrabDbOrderList", params, new FetchListener() {

            @Override
            public void onSuccess(Message msg) {
                String order_list = ((JSONObject) msg.obj).optString("order_list");

                List<GrabOrder> mPageOrders = CommUtil.getGrabListByJson(order_list);

                // Page 1 replaces the rows; later pages are appended, and mGrabOrders keeps every
                // loaded row for the pushed orders to be put in front of.
                if (begin == 1) {
                    mGrabOrders = mPageOrders;
                } else {
                    mGrabOrders.addAll(mPageOrders);
                }
                mOrderAdapter.setBeans(mGrabOrders);
                ll_no_order.setVisibility(View.GONE);
                listView.stopLoadMore();
                listView.stopRefresh();
                listView.setNoMoreData();
                // Closes the progress dialog shown in init; onFail closes it as well, so whichever
                // response comes first takes it down.
                mCustomProgressDialog.dismiss();
            }

            @Override
            public void onFail(int resultCode, String message) {
                listView.stopLoadMore();
                listView.stopRefresh();
                listView.setNoMoreData();
                ToastUtils.show(message);
                handNoData();
                mCustomProgressDialog.dismiss();
            }
        });
    }

    /**
     * Always shows the toast, but clears the adapter only when begin is 1, so a failed later page
     * keeps the rows already on screen.
     */
    private void handNoData() {
        ToastUtils.show("暂无数据！");
        if (begin == 1) {
            mOrderAdapter.setBeans(null);
        }
    }

    private void init(View v) {
        activity = getActivity();
        mOrderAdapter = new GrabOrderAdapter(activity);
        listView.setAdapter(mOrderAdapter);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setRefreshTime(CommUtil.getDate());
        mCustomProgressDialog.show();

        LayoutInflater mInflater = LayoutInflater.from(activity);
        ll_headview = (LinearLayout) mInflater.inflate(
                R.layout.layout_grab_headerview, null);
        // The banner header is a fifth of the screen height, e.g. 384 px on a screen 1920 px tall.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                CommUtil.getSrceenParams(activity).heightPixels / 5);
        ll_headview.setLayoutParams(lp);
        custom_space = (LinearLayout) ll_headview
                .findViewById(R.id.custom_space);
        viewpager = (ViewPager) ll_headview.findViewById(R.id.viewpager);
        listView.addHeaderView(ll_headview);

        listView.setXListViewListener(new XListView.IXListViewListener() {
            public void onRefresh() {
                begin = 1;
                getListData();
            }

            @Override
            public void onLoadMore() {
                begin++;
                getListData();
            }
        });

        // An empty stored voice value means announcements are on and "off" means off; the click
        // handler below switches between these two values.
        im_voice.setImageResource(SpUtil.get("voice").equals("")
                ? R.drawable.icon_voice_on
                : R.drawable.icon_voice_off);
        // 将系统声音静音
        final AudioManager audio = (AudioManager) activity
                .getSystemService(Context.AUDIO_SERVICE);
        im_voice.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Besides flipping the stored value and icon, this sets the device ringer mode to
                // silent or normal, which affects the whole phone and not only this screen.
                if (SpUtil.get("voice").equals("")) {
                    SpUtil.push("voice", "off");
                    im_voice.setImageResource(R.drawable.icon_voice_off);
                    audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                    ToastUtils.show("已关闭语音报单");
                } else {
                    SpUtil.push("voice", "");
                    im_voice.setImageResource(R.drawable.icon_voice_on);
                    audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    ToastUtils.show("已开启语音报单");
                }
            }
        });

        // 设置viewpager数据
        mImageViewList = new ArrayList<ImageView>();
        mViewList = new ArrayList<View>();

        // Every mDatas entry gets a page, padding included, but only real banners get a dot:
        // C,A,B,C,A makes five pages and three dots, for i from 1 to 3.
        for (int i = 0; i < mDatas.size(); i++) {
            // 设置轮播控件
            ImageView imageView = new ImageView(activity);
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(p);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            mImageViewList.add(imageView);

            // 设置小点，首尾两个补位项不添加
            if (i > 0 && i < mDatas.size() - 1) {
                View v1 = new View(activity);
                // These sizes and margins are raw pixels, because LayoutParams takes no density
                // units.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(14, 14);
                layoutParams.setMargins(3, 0, 3, 0);
                v1.setLayoutParams(layoutParams);
                v1.setBackgroundResource(i == 0 ? R.drawable.dot_focused
                        : R.drawable.dot_normal);
                custom_space.addView(v1);
                mViewList.add(v1);
            }
        }
        adapter = new MyPagerAdapter(mImageViewList, mDatas, activity);
        viewpager.setAdapter(adapter);
        viewpager.setOnPageChangeListener(new MyPageChangeListener());

        viewpager.setCurrentItem(1);// 第0位是补位项，所以viewpager当前值是从1位开始的

    }

    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        /**
         * Dot k belongs to page k + 1; with five pages, landing on 0 jumps to 3, landing on 4
         * jumps to 1, and any other page p lights dot p - 1.
         */
        @Override
        public void onPageSelected(int position) {
            for (int i = 0; i < mViewList.size(); i++) {
                // 将所有引导点背景置于normal状态
                mViewList.get(i).setBackgroundResource(R.drawable.dot_normal);
            }

            // 当viewpager在第0位时，视为滑动到了倒数第二位，瞬间跳到倒数第二位
            if (position == 0) {
                viewpager.setCurrentItem(mDatas.size() - 2, false);
                position = mDatas.size() - 2;
            }
            // 当viewpager在最后一位时，视为滑动到了第1位，瞬间跳到第1位
            else if (position == mDatas.size() - 1) {
                viewpager.setCurrentItem(1, false);
                position = 1;
            }
            // 为当前位置引导点设置状态为focused
            mViewList.get(position - 1).setBackgroundResource(
                    R.drawable.dot_focused);
        }
    }

    @Override
    public void onResume() {
        // Starts the carousel timer; each run moves one page forward and posts itself again, so it
        // fires every 4000 ms until onPause.
        mHandler.postDelayed(loopPlay, 4000);
        super.onResume();
    }

    @Override
    public void onPause() {
        // Removing every pending callback on mHandler stops loopPlay, which would otherwise keep
        // posting itself while the fragment is paused.
        mHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    Runnable loopPlay = new Runnable() {

        @Override
        public void run() {
            int position = viewpager.getCurrentItem();
            // A step past the last real banner lands on the padding copy, which onPageSelected
            // turns into a jump without animation back to page 1.
            viewpager.setCurrentItem(position + 1);
            mHandler.postDelayed(loopPlay, 4000);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static reference makes getInstance build a new fragment instead of
        // returning this destroyed one.
        mInstance = null;
    }
}
