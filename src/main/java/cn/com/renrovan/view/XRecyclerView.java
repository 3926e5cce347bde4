/*
 * A LinearLayout that wraps a SwipeRefreshLayout, a RecyclerView and an empty view, and pages
 * server data into a CoreAdapter. Callers configure it with chained setters (to, send, setView,
 * setHeadView, setFooterView) and then call fetch. fetch requests page begin, either appended to
 * the URL or sent as "begin" and "count" parameters, and gives the reply to the adapter with that
 * page number. Pull-to-refresh goes back to page 1, and scrolling to the last item while the
 * adapter reports more data loads the next page. The view tag changes behaviour: "editable"
 * subscribes to RxBus delete and update events, and "with_headdata" sends each reply to the header
 * view.
 */
package cn.com.renrovan.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.renrovan.R;
import cn.com.renrovan.base.Api;
import cn.com.renrovan.base.CoreAdapter;
import cn.com.renrovan.base.IVH;
import cn.com.renrovan.base.ParamBuild;
import cn.com.renrovan.base.rxandroid.RxBus;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.ToastUtils;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.beans.UpDateData;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

public class XRecyclerView extends LinearLayout {
    private SwipeRefreshLayout swiperefresh;
    private RecyclerView recyclerview;
    private LinearLayout ll_emptyview;
    /**
     * In GET mode the page number is concatenated directly onto the end of this string, so the URL
     * must end where the number belongs.
     */
    private String loadUrl = "";
    private CoreAdapter mCommAdapter = new CoreAdapter();
    private ParamBuild mParamBuild;
    /**
     * 1-based page index. Page 1 replaces the list and is the only page whose failure or empty
     * result shows the empty view.
     */
    private int begin = 1;
    private Context context;
    private LinearLayoutManager mLayoutManager;
    /**
     * Registered only when the tag is "editable"; they are unregistered in onDetachedFromWindow.
     */
    private Observable<?> mDelEL, mUpdateEL;
    /**
     * Serves two purposes: whether pull-to-refresh is allowed at all, and a one-second lock that
     * ignores repeated refresh pulls.
     */
    private boolean isRefreshable = true;
    /**
     * When true, setEmpty leaves the list visible, so the header stays on screen even with no
     * rows.
     */
    private boolean isHasHeadView = false;
    private RxBus mRxBus = RxBus.$();

    public XRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the bus subscriptions when the view leaves the window.
        mRxBus.unregister("delete_item", mDelEL).unregister("update_item", mUpdateEL);
    }

    public void init(Context context) {
        this.context = context;
        // The layout is inflated with no parent, which drops its root layout params, so
        // MATCH_PARENT params are set by hand before addView.
        View layout = LayoutInflater.from(context).inflate(R.layout.layout_list_recyclerview, null);
        layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        addView(layout);
        // The private view fields (swiperefresh, recyclerview, ll_emptyview) are assigned nowhere
        // else in this class, so everything after inflation depends on this call.
        ViewUtil.autoFind(this, layout);
    }

    private void initView(Context context) {
        swiperefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // Only the spinner starts here; no data is requested until a caller calls fetch.
        if (isRefreshable) {
            //第一次进入要显示刷新动画
            swiperefresh.setRefreshing(true);
            swiperefresh.setEnabled(true);
        }
        swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // begin is reset before the lock check, so even a pull that is ignored sends the
                // next fetch back to page 1.
                begin = 1;
                if (isRefreshable) {
                    // A second pull within 1000 ms only stops the spinner. The Handler is built in
                    // a listener callback, so it posts to the main thread.
                    isRefreshable = false;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isRefreshable = true;
                        }
                    }, 1000);
                    //重新获取数据
                    fetch();
                } else {
                    swiperefresh.setRefreshing(false);
                }
            }
        });
        recyclerview.setHasFixedSize(true);//设置固定大小
        mLayoutManager = new LinearLayoutManager(context);
        recyclerview.setLayoutManager(mLayoutManager);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerview.setAdapter(mCommAdapter);
        recyclerview.setOnScrollListener(new RecyclerView.OnScrollListener() {
            protected int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (recyclerview.getAdapter() != null) {
                    // lastVisibleItem comes from onScrolled. For example, with 10 items and the
                    // last visible at index 9, 9+1 == 10, so the next page is requested.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == recyclerview.getAdapter().getItemCount()) {
                        if (mCommAdapter.isHasMore) {
                            // Cleared until the page arrives, so a second stop does not ask again.
                            mCommAdapter.isHasMore = false;
                            begin++;
                            fetch();
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                View firstView = recyclerview.getChildAt(0);
                // Pulling is enabled only when the list is scrolled fully to the top, meaning item
                // 0 is first and its top is at 0. Anywhere else the swipe is disabled so it does
                // not compete with scrolling.
                if (mLayoutManager.findFirstVisibleItemPosition() == 0 && (firstView == null || firstView.getTop() == 0)) {
                    if (isRefreshable) {
                        swiperefresh.setEnabled(true);
                    } else {
                        swiperefresh.setEnabled(false);
                    }
                } else
                    swiperefresh.setEnabled(false);

                lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
            }
        });
        // String.valueOf turns a null tag into "null", which matches neither tag value.
        if (String.valueOf(getTag()).equals("editable")) {
            mDelEL = mRxBus.register("delete_item");
            mUpdateEL = mRxBus.register("update_item");
            mRxBus.OnEvent(mDelEL, new Action1<Object>() {
                @Override
                public void call(Object item) {
                    // The delete payload must be an Integer item index; any other type throws
                    // ClassCastException here.
                    mCommAdapter.removeItem((Integer) item);
                }
            }).OnEvent(mUpdateEL, new Action1<Object>() {
                @Override
                public void call(Object item) {
                    UpDateData mUpDateData = (UpDateData) item;
                    mCommAdapter.upDateItem(mUpDateData.i, mUpDateData.oj);
                }
            });
        }
    }

    public CoreAdapter getAdapter() {
        return mCommAdapter;
    }

    public void setRefreshing(boolean v) {
        swiperefresh.setRefreshing(v);
    }

    public XRecyclerView setIsRefreshable(boolean isRefreshable) {
        this.isRefreshable = isRefreshable;
        return this;
    }

    /**
     * A null class removes the header. Otherwise the header's JSON comes from the host Activity's
     * "data" intent extra, unless the tag is "with_headdata", in which case fetch supplies it. The
     * context must be an Activity.
     */
    public XRecyclerView setHeadView(Class<?> cla) {
        if (cla == null) {
            isHasHeadView = false;
            mCommAdapter.setHeadViewType(0, cla, null);
        } else {
            try {
                JSONObject data;
                if (String.valueOf(getTag()).equals("with_headdata")) {
                    data = null;
                } else if (!CommUtil.isEmpty(((Activity) context).getIntent().getStringExtra("data"))) {
                    data = new JSONObject(((Activity) context).getIntent().getStringExtra("data"));
                } else {
                    data = null;
                }
                // A throwaway IVH, built with a blank View, is used only to read its view type. If
                // anything throws, the exception is printed and isHasHeadView keeps its earlier
                // value.
                int mHeadViewType = ((IVH) cla.getConstructor(View.class).newInstance(new View(context))).getType();
                mCommAdapter.setHeadViewType(mHeadViewType, cla, data);
                isHasHeadView = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return this;
    }

    public XRecyclerView setFooterView(Class<?> cla) {
        begin = 1;
        try {
            int mFooterViewType = ((IVH) cla.getConstructor(View.class).newInstance(new View(context))).getType();
            mCommAdapter.setFooterViewType(mFooterViewType, cla);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Without a header, the empty view replaces the whole refresh area.
     */
    public void setEmpty() {
        if (!isHasHeadView) {
            ll_emptyview.setVisibility(View.VISIBLE);
            swiperefresh.setVisibility(View.GONE);
        }
    }

    public XRecyclerView setView(Class<?> cla) {
        try {
            mCommAdapter.setViewType(((IVH) cla.getConstructor(View.class).newInstance(new View(context))).getType(), cla);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public XRecyclerView to(String loadUrl) {
        begin = 1;
        this.loadUrl = loadUrl;
        return this;
    }

    public XRecyclerView send(ParamBuild paramBuild) {
        begin = 1;
        this.mParamBuild = paramBuild;
        return this;
    }

    /**
     * Shows a JSON string the caller already has as page 1, without any network call.
     */
    public XRecyclerView setData(String s) {
        ll_emptyview.setVisibility(View.GONE);
        swiperefresh.setVisibility(View.VISIBLE);
        mCommAdapter.setBeans(s, 1);
        return this;
    }

    public void reFetch() {
        begin = 1;
        fetch();
    }

    public void fetch() {
        ll_emptyview.setVisibility(View.GONE);
        swiperefresh.setVisibility(View.VISIBLE);
        if (mParamBuild == null) {
            // In GET mode, a failure on page 1 shows the empty view; on later pages it only stops
            // the spinner.
            Api.fetch(loadUrl + begin)
                    .subscribe(new Subscriber<String>() {
                        @Override
                        public void onCompleted() {
                            swiperefresh.setRefreshing(false);
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            swiperefresh.setRefreshing(false);
                            if (begin == 1) {
                                setEmpty();
                            }
                        }

                        @Override
                        public void onNext(String s) {
                            mCommAdapter.setBeans(s, begin);
                        }
                    });
        } else {
            // In POST mode the page size is fixed at "10" and the page index is sent as "begin".
            Api.fetch(loadUrl, mParamBuild.add("count", "10").add("begin", begin + "").build())
                    .subscribe(new Action1<JSONObject>() {
                        @Override
                        public void call(JSONObject obj) {
                            swiperefresh.setRefreshing(false);
                            if (String.valueOf(getTag()).equals("with_headdata"))
                                mCommAdapter.setHeadViewData(obj);
                            mCommAdapter.setBeans(obj.optString("list"), begin);
                            if (!CommUtil.isEmpty(obj.optString("count"))) {
                                // The server's total count is broadcast on the bus as "get_count"
                                // whenever it is present.
                                mRxBus.post("get_count", obj.optString("count"));
                            }
                            if (begin == 1) {
                                // Only a first page with an empty list shows the empty view; an
                                // empty later page appends nothing.
                                if (obj.optJSONArray("list").length() == 0) {
                                    setEmpty();
                                }
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable e) {
                            // The adapter receives an empty string for the failed page, and on
                            // page 1 a zero count is posted so that listeners on "get_count" are
                            // reset.
                            mCommAdapter.setBeans("", begin);
                            swiperefresh.setRefreshing(false);
                            if (e != null) {
                                ToastUtils.show(e.getMessage());
                            }
                            e.printStackTrace();
                            if (begin == 1) {
                                mRxBus.post("get_count", "0");
                                setEmpty();
                            }
                        }
                    });
        }
    }
}
