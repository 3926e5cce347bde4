/*
 * Shows one of several history-style lists in a single screen, chosen by the "type" intent extra:
 * initView sets the title and installs one matching adapter, and getData sends each reload to that
 * type's loader. Most loaders call the server with a begin/count page and, in their callbacks,
 * replace the list when begin is 1 or append otherwise. The shared begin field is reset by
 * pull-to-refresh and incremented by load-more. Failures go through handNoData, which clears the
 * first page and shows the empty view. The "photo" type uses a grid instead, fills it from the
 * device on a background thread, and onDestroy releases those image paths from ImageCache.
 */
package cn.com.renrovan.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.renrovan.AppCache;
import cn.com.renrovan.ImageCache;
import cn.com.renrovan.R;
import cn.com.renrovan.activity.adapter.AddOilAdapter;
import cn.com.renrovan.activity.adapter.CommentAdapter;
import cn.com.renrovan.activity.adapter.DrawMoneyAdapter;
import cn.com.renrovan.activity.adapter.IntegralAdapter;
import cn.com.renrovan.activity.adapter.LongOrderListAdapter;
import cn.com.renrovan.activity.adapter.NoticeAdapter;
import cn.com.renrovan.activity.adapter.OrderAdapter;
import cn.com.renrovan.activity.adapter.PeopleAdapter;
import cn.com.renrovan.activity.adapter.PhotoAdapter;
import cn.com.renrovan.activity.adapter.VoucherListAdapter;
import cn.com.renrovan.base.Api;
import cn.com.renrovan.base.CoreActivity;
import cn.com.renrovan.base.FetchListener;
import cn.com.renrovan.base.ParamBuild;
import cn.com.renrovan.base.rxandroid.AndroidSchedulers;
import cn.com.renrovan.base.rxandroid.RxUtils;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.MyImageUtil;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ToastUtils;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.beans.AddOilBean;
import cn.com.renrovan.beans.CommentInfo;
import cn.com.renrovan.beans.ContactBean;
import cn.com.renrovan.beans.OrderInfo;
import cn.com.renrovan.beans.Param;
import cn.com.renrovan.beans.Voucher;
import cn.com.renrovan.view.XListView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 历史记录列表页，根据 type 显示不同列表
 * 
 */
public class HistoryActivity extends CoreActivity{
    /**
     * Set to this activity in initView and passed to every adapter and to the album scan.
     */
    private Context context;
    /**
     * Pull-to-refresh list used by every type except "photo", where it is hidden in favour of the
     * grid.
     */
    private XListView listView;
    /**
     * Only the adapter for the current type is created, so the others stay null for the whole life
     * of the activity.
     */
    private AddOilAdapter mAddOilAdapter;
    private OrderAdapter mOrderAdapter;
    private DrawMoneyAdapter mDrawMoneyAdapter;
    private IntegralAdapter mIntegralAdapter;
    private NoticeAdapter mNoticeAdapter;
    private PeopleAdapter mPeopleAdapter;
    private VoucherListAdapter mAoucherListAdapter;
    private CommentAdapter mCommentAdapter;
    private LongOrderListAdapter mLongOrderListAdapter;
    private PhotoAdapter mPhotoAdapter;
    private GridView gridview;
    private TextView tv_back, tv_title, tv_next;
    /**
     * Page number sent as "begin", starting at 1; for example, one refresh and then two load-mores
     * send 1, 2 and 3.
     */
    private int begin = 1;
    /**
     * Read once from the intent in initView; it decides the title, adapter, loader and the
     * clearing done in handNoData.
     */
    private String type;
    /**
     * Empty-state view, made visible by handNoData when the current adapter holds no rows.
     */
    private LinearLayout ll_no_data;
 
    /**
     * setContentView and ViewUtil.autoFind come first, because initView and getData use the view
     * fields and the type that are set up after them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_order);
        ViewUtil.autoFind(this);
        initView();
        getData();
    }

    private void initView() {
        context = this;
        type = getIntent().getStringExtra("type");
        // The progress dialog stays up until a loader's success or failure path dismisses it.
        mCustomProgressDialog.show();
        tv_next.setVisibility(View.GONE);
        // Each branch pairs a title with one adapter; an unknown type installs no adapter, and
        // getData then only stops the list indicators.
        if ("oil".equals(type)) {
            tv_title.setText("历史订单");
            mAddOilAdapter = new AddOilAdapter(context);
            listView.setAdapter(mAddOilAdapter);// 加油记录
        } else if ("order".equals(type)) {
            tv_title.setText("历史订单");
            mOrderAdapter = new OrderAdapter(context);
            listView.setAdapter(mOrderAdapter);
        } else if ("drawmoney".equals(type)) {
            tv_title.setText("提现记录");
            mDrawMoneyAdapter = new DrawMoneyAdapter(context);
            listView.setAdapter(mDrawMoneyAdapter);// 提现记录
        } else if ("notice".equals(type)) {
            tv_title.setText("消息中心");
            mNoticeAdapter = new NoticeAdapter(context);
            listView.setAdapter(mNoticeAdapter);
        } else if ("integral".equals(type)) {
            tv_title.setText("积分明细");
            mIntegralAdapter = new IntegralAdapter(context);
            listView.setAdapter(mIntegralAdapter);
        } else if ("share".equals(type)) {
            tv_title.setText("分享到通讯录");
            mPeopleAdapter = new PeopleAdapter(context);
            listView.setAdapter(mPeopleAdapter);
        } else if ("voucher".equals(type)) {
            tv_title.setText("我的代金券");
            mAoucherListAdapter = new VoucherListAdapter(context);
            listView.setAdapter(mAoucherListAdapter);
        } else if ("comment".equals(type)) {
            tv_title.setText("用户评价");
            mCommentAdapter = new CommentAdapter(context);
            listView.setAdapter(mCommentAdapter);
        } else if ("longorder".equals(type)) {
            tv_title.setText("分期阶段");
            mLongOrderListAdapter = new LongOrderListAdapter(context);
            listView.setAdapter(mLongOrderListAdapter);
        } else if ("photo".equals(type)) {
            tv_title.setText("选择照片");
            // Photo mode swaps the list for the grid, so the refresh and load-more setup below is
            // skipped for it.
            hideViews(listView).showViews(gridview);
            // The selection count defaults to 1; an integer "count" extra such as "5" gives 5 and
            // also reveals tv_next, while a missing or non-numeric value leaves it at 1 with
            // tv_next hidden.
            int count = 1;
            if (CommUtil.isInteger(getIntent().getStringExtra("count"))) {
                count = Integer.parseInt(getIntent().getStringExtra("count"));
                tv_next.setVisibility(View.VISIBLE);
            }
            // The adapter gets the intent's "key", the count limit and the shared upload helper
            // from AppCache.
            mPhotoAdapter = new PhotoAdapter(context, getIntent().getStringExtra("key"), count, AppCache.getAppStore().mUpImageHelper);
            gridview.setAdapter(mPhotoAdapter);
            // The adapter is told when the grid is flinging so it can act on that during fast
            // scrolls.
            gridview.setOnScrollListener(new AbsListView.OnScrollListener() {
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    switch (scrollState) {
                    // When scrolling stops the flag is cleared and the grid redrawn, so the
                    // visible cells are rebound with the flag off.
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        mPhotoAdapter.setScrollState(false);
                        mPhotoAdapter.notifyDataSetChanged();
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL://按着滑动
                        mPhotoAdapter.setScrollState(false);
                        break;
                    // Only a fling sets the flag; a finger-driven scroll keeps it false.
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        mPhotoAdapter.setScrollState(true);
                        break;
                    }
                }

                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });
        }
        if (!"photo".equals(type)) {
            listView.setPullLoadEnable(true);
            listView.setPullRefreshEnable(true);
            listView.setRefreshTime(CommUtil.getDate());
            listView.setXListViewListener(new XListView.IXListViewListener() {
                public void onRefresh() {
                    // Refresh goes back to page 1, so the callbacks replace the list instead of
                    // appending to it.
                    begin = 1;
                    getData();
                }

                public void onLoadMore() {
                    // begin is raised before the request, so the callback sees the new page number
                    // and appends.
                    begin++;
                    getData();
                }
            });
        }
        tv_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        // Like tv_back, tv_next just closes the screen; it is visible only in photo mode when a
        // count was given.
        tv_next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 获取数据
     * */
    protected void getData() {
        // Runs once from onCreate and again on each refresh or load-more, using whatever begin
        // holds at that moment.
        if ("oil".equals(type)) {
            getOilData();
        } else if (type.equals("order")) {
            getOrderData();
        } else if (type.equals("drawmoney")) {
            getDrawList();
        } else if ("integral".equals(type)) {
            getDbIntegralRecordList();
        } else if ("notice".equals(type)) {
            getMessageList();
        } else if ("share".equals(type)) {
            getPeopleList();
        } else if ("voucher".equals(type)) {
            getDbCouponList();
        } else if ("comment".equals(type)) {
            getDbUserComments();
        } else if ("longorder".equals(type)) {
            getOrderPaymentsList();
        } else if ("photo".equals(type)) {
            getImageList();
        } else {
            // With no matching loader, the list indicators are stopped here so they do not keep
            // spinning.
            listView.stopLoadMore();
            listView.stopRefresh();
        }
    }

    /**
     * 历史加油订单
     * **/
    private void getOilData() {
        // Asks for history fuel orders for the stored member and role, ten per page starting at
        // begin.
        Api.fetchOnce("getJyOrderList", new ParamBuild().add(new Param("type", "history")).add("memberid", SpUtil.get("memberid"))
                .add("role", SpUtil.get("role")).add("begin", begin + "").add("count", "10").build(), new FetchListener() {
            public void onSuccess(Message msg) {
                String order_list = ((JSONObject) msg.obj).optString("order_list");
                List<AddOilBean> mAddOilBeans = CommUtil.getListByJson(order_list, AddOilBean.class);
                // Page 1 replaces the rows and later pages add to them, matching begin being reset
                // to 1 on refresh.
                if (begin == 1) {
                    mAddOilAdapter.setBeans(mAddOilBeans);
                } else {
                    mAddOilAdapter.addBeans(mAddOilBeans);
                }
                listView.stopLoadMore();
                mCustomProgressDialog.dismiss();
                listView.stopRefresh();

            }

            // On failure the server message is shown and handNoData clears the dialog and
            // indicators and marks the end of the data.
            public void onFail(int resultCode, String message) {
                ToastUtils.show(message);
                handNoData();
            }
        });

    }

    /** 相册数据 */
    private void getImageList() {
        // Scans the device's image directories on an io thread and hands the list to the grid on
        // the main thread.
        Observable.create(new Observable.OnSubscribe<List<String>>() {
            public void call(Subscriber<? super List<String>> subscriber) {
                subscriber.onNext(MyImageUtil.getlistAlldir(context));
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<String>>() {
            // Replaces the grid contents with the scanned paths; there is no paging for photos.
            public void call(List<String> list) {
                mPhotoAdapter.setBeans(list);
                mCustomProgressDialog.dismiss();
            }
        }, new Action1<Throwable>() {
            // On error the dialog is dismissed and the failure shown.
            public void call(Throwable e) {
                e.printStackTrace();
                mCustomProgressDialog.dismiss();
                ToastUtils.show("获取照片失败");
            }
        });

    }

    /**
     * 获取分期阶段
     * **/
    private void getOrderPaymentsList() {
        // Fetches the stages for the "order_num" extra with order_type "6"; no begin is sent, so
        // each refresh or load-more replaces the list with the full result.
        Api.fetch("getOrderPaymentsList",
                new ParamBuild().add("order_num", getIntent().getStringExtra("order_num")).add("order_type", "6")
                        .add("memberid", SpUtil.get("memberid")).build(), new FetchListener() {
                    // Failures here show no toast and go straight to handNoData.
                    public void onFail(int resultCode, String message) {
                        handNoData();
                    }

                    public void onSuccess(Message msg) {
                        mCustomProgressDialog.dismiss();
                        JSONArray infos = ((JSONObject) msg.obj).optJSONArray("list");
                        mLongOrderListAdapter.setBeans(infos);
                        listView.stopLoadMore();
                        listView.stopRefresh();
                    }
                });

    }

    /**
     * 用户评价
     * **/
    private void getDbUserComments() {
        // Comments are paged like the other lists, but the adapter receives begin itself and does
        // the replace-or-append choice internally.
        Api.fetch("getDbUserComments",
                new ParamBuild().add("memberid", SpUtil.get("memberid")).add("role", SpUtil.get("role"))
                        .add("begin", begin + "").add("count", "10").build(), new FetchListener() {
                    public void onFail(int resultCode, String message) {
                        ToastUtils.show(message);
                        handNoData();
                    }

                    public void onSuccess(Message msg) {
                        String infos = ((JSONObject) msg.obj).optString("infos");
                        mCommentAdapter.setBeans(CommUtil.getListByJson(infos, CommentInfo.class), begin);
                        listView.stopLoadMore();
                        listView.stopRefresh();
                        mCustomProgressDialog.dismiss();
                    }
                });

    }

    /**
     * 获取优惠券
     * **/
    private void getDbCouponList() {
        // expire_status is "1" when AppCache's isGetmVoucher flag is set and "0" otherwise;
        // use_status is fixed at "0" and order_type comes from the intent.
        Api.fetch("getDbCouponList",
                new ParamBuild().add("memberid", SpUtil.get("memberid")).add("use_status", "0")
                        .add("order_type", getIntent().getStringExtra("order_type"))
                        .add("expire_status", AppCache.getAppStore().isGetmVoucher ? "1" : "0").build(),
                new FetchListener() {
                    // This failure path only dismisses the dialog and toasts, so it does not show
                    // the empty view or set the no-more-data state.
                    public void onFail(int resultCode, String message) {
                        mCustomProgressDialog.dismiss();
                        ToastUtils.show(message);
                    }

                    public void onSuccess(Message msg) {
                        mCustomProgressDialog.dismiss();
                        String infos = ((JSONObject) msg.obj).optString("list");
                        mAoucherListAdapter.setBeans(CommUtil.getListByJson(infos, Voucher.class));
                    }
                });
        // The indicators are stopped as soon as the request is sent, not when its callback
        // arrives.
        listView.stopLoadMore();
        listView.stopRefresh();
    }

    /**
     * 获取联系人
     * **/
    private void getPeopleList() {
        // Contacts come in a single load with no paging, so the pull indicators are stopped before
        // the load starts.
        listView.stopLoadMore();
        listView.stopRefresh();
        // Contact reading runs on a new thread and the result is delivered on the main thread,
        // where the adapter is filled.
        RxUtils.getObservable(RxUtils.getAllContactBeans()).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ContactBean>>() {
                    public void onCompleted() {

                    }

                    public void onError(Throwable e) {
                        e.printStackTrace();
                        Log.e("mContactBean", "获取联系人失败");
                        mCustomProgressDialog.dismiss();
                    }

                    public void onNext(List<ContactBean> mContactBeans) {
                        Log.e("mContactBeans", mContactBeans.size() + "");
                        mPeopleAdapter.setBeans(mContactBeans);
                        mCustomProgressDialog.dismiss();
                    }
                });

    }

    /**
     * 消息列表
     * **/
    private void getMessageList() {
        // Messages are paged ten at a time for the stored member and role.
        Api.fetch("getMessageList",
                new ParamBuild().add("memberid", SpUtil.get("memberid")).add("role", SpUtil.get("role")).add("begin", begin + "")
                        .add("count", "10").build(), new FetchListener() {
                    public void onFail(int resultCode, String message) {
                        ToastUtils.show(message);
                        handNoData();
                    }

                    public void onSuccess(Message msg) {
                        mCustomProgressDialog.dismiss();
                        JSONArray list = ((JSONObject) msg.obj).optJSONArray("list");
                        // Same replace-or-append rule as the other paged lists: page 1 sets and
                        // later pages add the JSON array.
                        if (begin == 1) {
                            mNoticeAdapter.setBeans(list);
                        } else {
                            mNoticeAdapter.addBeans(list);
                        }
                        listView.stopLoadMore();
                        listView.stopRefresh();
                    }
                });

    }

    /**
     * 积分列表
     * */
    private void getDbIntegralRecordList() {
        // Points records are paged ten at a time for the stored member only, without a role.
        Api.fetch("getDbIntegralRecordList",
                new ParamBuild().add("memberid", SpUtil.get("memberid")).add("begin", begin + "").add("count", "10").build(),
                new FetchListener() {
                    public void onFail(int resultCode, String message) {
                        ToastUtils.show(message);
                        handNoData();
                    }

                    public void onSuccess(Message msg) {
                        mCustomProgressDialog.dismiss();
                        JSONArray list = ((JSONObject) msg.obj).optJSONArray("list");
                        if (begin == 1) {
                            mIntegralAdapter.setBeans(list);
                        } else {
                            mIntegralAdapter.addBeans(list);
                        }
                        listView.stopLoadMore();
                        listView.stopRefresh();

                    }
                });

    }

    /**
     * 提现记录
     * */
    private void getDrawList() {
        // Withdrawal records come from the finance record list filtered by type "3", ten per page.
        Api.fetch("getDbFinanceRecordList",
                new ParamBuild().add("type", "3").add("memberid", SpUtil.get("memberid")).add("begin", begin + "").add("count", "10")
                        .build(), new FetchListener() {
                    public void onFail(int resultCode, String message) {
                        ToastUtils.show(message);
                        handNoData();
                    }

                    public void onSuccess(Message msg) {
                        mCustomProgressDialog.dismiss();
                        JSONArray list = ((JSONObject) msg.obj).optJSONArray("list");
                        if (begin == 1) {
                            mDrawMoneyAdapter.setBeans(list);
                        } else {
                            mDrawMoneyAdapter.addBeans(list);
                        }
                        listView.stopLoadMore();
                        listView.stopRefresh();
                    }
                });

    }

    /**
     * 请求历史订单列表
     * */
    private void getOrderData() {
        // History orders are paged ten at a time for the stored member and role.
        Api.fetch("getOrderList",
                new ParamBuild().add("type", "history").add("memberid", SpUtil.get("memberid")).add("role", SpUtil.get("role"))
                        .add("begin", begin + "").add("count", "10").build(), new FetchListener() {
                    public void onFail(int resultCode, String message) {
                        ToastUtils.show(message);
                        handNoData();
                    }

                    public void onSuccess(Message msg) {
                        mCustomProgressDialog.dismiss();
                        String order_list = ((JSONObject) msg.obj).optString("order_list");
                        List<OrderInfo> mGrabOrders = CommUtil.getListByJson(order_list, OrderInfo.class);
                        // The second argument is false on page 1 and true afterwards, for example
                        // begin 2 gives true.
                        mOrderAdapter.setBeans(mGrabOrders, begin != 1);
                        listView.stopLoadMore();
                        listView.stopRefresh();
                    }
                });

    }

    /**
     * Shared failure handler for the server-backed lists: it dismisses the dialog, shows the empty
     * view if needed, clears the first page and ends loading.
     */
    private void handNoData() {
        mCustomProgressDialog.dismiss();
        // The cast relies on the list adapter being wrapped in a HeaderViewListAdapter; the count
        // read is that of the type's own adapter inside it.
        if (((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter().getCount() == 0) {
            ll_no_data.setVisibility(View.VISIBLE);
        }
        // Only the first page is cleared, and only for these five types; a failed later page keeps
        // the rows already shown.
        if (type.equals("order") && begin == 1) {
            mOrderAdapter.setBeans(null);
        } else if (type.equals("drawmoney") && begin == 1) {
            mDrawMoneyAdapter.setBeans(null);
        } else if ("integral".equals(type) && begin == 1) {
            mIntegralAdapter.setBeans(null);
        } else if ("notice".equals(type) && begin == 1) {
            mNoticeAdapter.setBeans(null);
        } else if ("voucher".equals(type) && begin == 1) {
            mAoucherListAdapter.setBeans(null);
        }
        listView.stopLoadMore();
        listView.stopRefresh();
        // Called on every failure, so a failed page also marks the list as having no more data.
        listView.setNoMoreData();
    }

    /**
     * mPhotoAdapter exists only in photo mode; its paths are cleared from ImageCache before the
     * activity is torn down.
     */
    @Override
    protected void onDestroy() {
        if (mPhotoAdapter != null)
            ImageCache.clearAll(mPhotoAdapter.getBeans());
        super.onDestroy();
    }
}
