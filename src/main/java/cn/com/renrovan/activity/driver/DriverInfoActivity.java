/*
 * Shows another driver's profile page for the DriverInfo passed in the intent, with tabs for an
 * order timeline, comments and a friends circle, and actions to call, share, pick the driver, or
 * start a temporary or long-term order. onCreate runs initView before initOrderTimeLine because
 * the timeline request needs the driver's member id and its callback fills the adapter that
 * initView creates. The shared AppCache flag isGetFristDriver decides whether the pick button can
 * appear, and onDestroy clears it.
 */
package cn.com.renrovan.activity.driver;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.renrovan.AppCache;
import cn.com.renrovan.Constant;
import cn.com.renrovan.DataServer;
import cn.com.renrovan.R;
import cn.com.renrovan.activity.adapter.AppointmentAdapter;
import cn.com.renrovan.activity.adapter.viewholder.CommentHeadVH;
import cn.com.renrovan.activity.adapter.viewholder.FriendsViewHolder;
import cn.com.renrovan.activity.adapter.viewholder.UserCommentVH;
import cn.com.renrovan.activity.master.SubmitOrderActivity;
import cn.com.renrovan.base.Api;
import cn.com.renrovan.base.CoreActivity;
import cn.com.renrovan.base.EventBuild;
import cn.com.renrovan.base.FetchListener;
import cn.com.renrovan.base.ParamBuild;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ToastUtils;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.beans.DriverInfo;
import cn.com.renrovan.view.MyListView;
import cn.com.renrovan.view.UserCenterPullLayout;
import cn.com.renrovan.view.XRecyclerView;

import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * @description DriverInfo: 查看司机个人主页
 */

public class DriverInfoActivity extends CoreActivity implements View.OnClickListener {

    private UserCenterPullLayout pl;

    private TextView tv_title;

    private TextView tv_call;

    private TextView tv_share;

    private TextView tv_close;

    private TextView tv_frist;

    private TextView tv_comment;

    private TextView tv_order;

    private TextView tv_cricle;

    private TextView tv_long;

    private TextView tv_temp;

    private XRecyclerView xrecyclerview;

    private MyListView lv_order;

    private LinearLayout ll_comment;

    private LinearLayout ll_order;

    private LinearLayout ll_bottom;

    private AppointmentAdapter mAppointmentAdapter;

    private DriverInfo mDriverInfo;
    /**
     * Seven booking counts from the timeline request, one per slot keyed "1" to "7".
     */
    private int[] mTimeLine;
    private Activity context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driverinfo);
        ViewUtil.autoFind(this);
        initView();

        initOrderTimeLine();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag means a later profile hides the pick button unless its opener sets the
        // flag again.
        AppCache.getAppStore().isGetFristDriver = false;
    }

    private void initOrderTimeLine() {
        Api.fetch("getDbUserOrderTimeline", new ParamBuild().add("memberid", mDriverInfo.getMemberid())
                .add("role", "3").build(), new FetchListener() {

            @Override
            public void onSuccess(Message msg) {
                // Keys missing from "infos" read as 0 through optInt, so the adapter always gets
                // exactly seven values. A failed request leaves the adapter without data and only
                // toasts the server message.
                JSONObject infos = ((JSONObject) msg.obj).optJSONObject("infos");
                mTimeLine = new int[7];
                for (int i = 0; i < 7; i++) {
                    mTimeLine[i] = (infos.optInt((i + 1) + ""));
                }
                mAppointmentAdapter.setBeans(mTimeLine);
            }

            @Override
            public void onFail(int resultCode, String message) {
                ToastUtils.show(message);
            }
        });
    }

    private void initView() {
        context = DriverInfoActivity.this;
        mDriverInfo = (DriverInfo) getIntent().getSerializableExtra("mDriverInfo");
        pl.setDriverInfo(mDriverInfo);
        // The title uses the name's first character and is set only for names of at least two
        // characters; otherwise the layout's title stays.
        if (!CommUtil.isEmpty(mDriverInfo.getName()) && mDriverInfo.getName().length() > 1)
            tv_title.setText(mDriverInfo.getName().substring(0, 1) + "师傅个人主页");
        setClickViews(Arrays.<View>asList(tv_call, tv_share, tv_frist, tv_close, tv_order, tv_comment,
                tv_temp, tv_long, tv_cricle),
                this);
        mAppointmentAdapter = new AppointmentAdapter(context);
        lv_order.setAdapter(mAppointmentAdapter);

        // The pick button starts visible only when the opener set isGetFristDriver, and the rank
        // check below can still hide it.
        if (AppCache.getAppStore().isGetFristDriver) {
            tv_frist.setVisibility(View.VISIBLE);
        } else {
            tv_frist.setVisibility(View.GONE);
        }

        // The order panel is given the full display height.
        int height = context.getWindowManager().getDefaultDisplay().getHeight();
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        ll_order.setLayoutParams(lp);

        // The rank must be an integer from 1 to one less than DataServer.mRank_ResId.length, or
        // the bottom order bar is hidden. Within range, rank 1 hides the bar and keeps the pick
        // button as set above. Rank 3, for example, shows the bar and hides the pick button.
        if (!CommUtil.isInteger(mDriverInfo.getRank_id()) || Integer.parseInt(mDriverInfo.getRank_id()) <= 0
                || Integer.parseInt(mDriverInfo.getRank_id()) >= DataServer.mRank_ResId.length) {
            ll_bottom.setVisibility(View.GONE);
        } else {
            ll_bottom.setVisibility(Integer.parseInt(mDriverInfo.getRank_id()) > 1 ? View.VISIBLE : View.GONE);
            tv_frist.setVisibility(Integer.parseInt(mDriverInfo.getRank_id()) <= 1 ? tv_frist.getVisibility() : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_close:
                finish();
                break;
            case R.id.tv_share:
                // The share title is built from the name's first character and the comment count.
                // The image URL is Constant.DOMAIN joined with the driver's front photo path.
                String title = "[机械管家]" + (CommUtil.isEmpty(mDriverInfo.getName()) ? "" : mDriverInfo.getName().substring(0, 1))
                        + "师傅，获得了" + mDriverInfo.getComment_count() + "个挖机老板的好评，技术老道，值得信赖！";
                String content = "找代班师傅不用愁，上机械管家，找靠谱机手！";
                String url = "http://share.example/DbDrivers/info.html?ads=1&appid=1&memberid=" + mDriverInfo.getMemberid();
                String imgUrl = Constant.DOMAIN + mDriverInfo.getFront_photo();

                CommUtil.share(context, title, content, url, imgUrl);
                break;
            case R.id.tv_call:
                // Calling needs a stored memberid. Without one, the user is asked to log in and no
                // analytics event is sent.
                if (CommUtil.isEmpty(SpUtil.get("memberid"))) {
                    CommUtil.askToLogin(context);
                    return;
                }
                MobclickAgent.onEvent(this, "FindDriverCall", new EventBuild().add("memberid", SpUtil.get("memberid")).build());
                CommUtil.askToCall(context, mDriverInfo.getContact_phone());
                break;
            case R.id.tv_comment:
                // The net effect is that only the recycler view stays visible. It switches to
                // comment rows under a comment header loaded from getCommentList for this driver,
                // and pl is put into comment mode.
                clearTab();
                tv_comment.setTextColor(Color.parseColor("#ff6600"));
                ll_comment.setVisibility(View.VISIBLE);
                ll_order.setVisibility(View.GONE);
                showViews(xrecyclerview).hideViews(ll_comment, ll_order);
                pl.setInComment(true);
                xrecyclerview.setHeadView(CommentHeadVH.class).setView(UserCommentVH.class)
                        .send(new ParamBuild().add("memberid", mDriverInfo.getMemberid()))
                        .to("getCommentList")
                        .fetch();
                break;
            case R.id.tv_order:
                // Returns to the timeline panel and hides the recycler view, which keeps whatever
                // list it last loaded.
                clearTab();
                tv_order.setTextColor(Color.parseColor("#ff6600"));
                ll_order.setVisibility(View.VISIBLE);
                ll_comment.setVisibility(View.GONE);
                hideViews(xrecyclerview);
                pl.setInComment(false);
                break;
            case R.id.tv_cricle:
                clearTab();
                tv_cricle.setTextColor(Color.parseColor("#ff6600"));
                showViews(xrecyclerview).hideViews(ll_comment, ll_order);
                // Reuses the same recycler view without a header, this time for friends-circle
                // rows from getJiyouquanList.
                xrecyclerview.setHeadView(null).setView(FriendsViewHolder.class)
                        .send(new ParamBuild().add("memberid", mDriverInfo.getMemberid()))
                        .to("getJiyouquanList")
                        .fetch();
                break;
            case R.id.tv_frist:
                // Stores the driver in AppCache under "target_driverInfo" and closes this page.
                AppCache.addCache("target_driverInfo", mDriverInfo);
                finish();
                break;
            case R.id.tv_temp:
                // Both order buttons require a stored memberid. They then open SubmitOrderActivity
                // with type "temp" or "long" and the driver as an extra, and close this profile,
                // so going back skips it.
                if (CommUtil.isEmpty(SpUtil.get("memberid"))) {
                    CommUtil.askToLogin(context);
                    return;
                }
                Intent it = new Intent(context, SubmitOrderActivity.class);
                it.putExtra("type", "temp");
                Bundle bundle = new Bundle();
                bundle.putSerializable("mDriverInfo", mDriverInfo);
                it.putExtras(bundle);
                startActivity(it);
                finish();
                break;
            case R.id.tv_long:
                if (CommUtil.isEmpty(SpUtil.get("memberid"))) {
                    CommUtil.askToLogin(context);
                    return;
                }
                Intent it1 = new Intent(context, SubmitOrderActivity.class);
                it1.putExtra("type", "long");
                Bundle bundle1 = new Bundle();
                bundle1.putSerializable("mDriverInfo", mDriverInfo);
                it1.putExtras(bundle1);
                startActivity(it1);
                finish();
                break;
        }
    }

    /**
     * Resets all three tab labels to white, and each tab handler calls this before colouring its
     * own label orange.
     */
    private void clearTab() {
        tv_comment.setTextColor(Color.parseColor("#ffffff"));
        tv_order.setTextColor(Color.parseColor("#ffffff"));
        tv_cricle.setTextColor(Color.parseColor("#ffffff"));
    }

}
