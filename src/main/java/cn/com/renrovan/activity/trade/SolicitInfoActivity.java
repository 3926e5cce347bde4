/*
 * Shows one rent request, taken from the intent's SolicitInfo or, when only an id came, fetched
 * from the server first; both paths end in initSolicitInfo. That method fills the fields, then
 * loads up to nine of the same member's requests, drops the one on screen, and sizes the list to
 * fit the rest. Clicks share the request, call the contact after a login check, or open the
 * member's page, all reading mSolicitInfo.
 */
package cn.com.renrovan.activity.trade;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.renrovan.Constant;
import cn.com.renrovan.DataServer;
import cn.com.renrovan.R;
import cn.com.renrovan.activity.adapter.viewholder.SolicitViewHolder;
import cn.com.renrovan.activity.master.UserCenterActivity;
import cn.com.renrovan.base.Api;
import cn.com.renrovan.base.CoreActivity;
import cn.com.renrovan.base.EventBuild;
import cn.com.renrovan.base.ParamBuild;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.DpUtils;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.beans.SolicitInfo;
import cn.com.renrovan.view.XRecyclerView;

import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.functions.Action1;

/**
 * 求租信息
 */
public class SolicitInfoActivity extends CoreActivity implements View.OnClickListener {
    TextView tv_back, tv_title, tv_paytype, tv_type, tv_brand, tv_model, tv_worktime, tv_add, tv_time, tv_see;
    TextView tv_des, tv_name, tv_more, tv_share, tv_call;
    LinearLayout ll_user;
    XRecyclerView xrecyclerview;
    /**
     * Held as the context for dialogs, sharing and screens started from the click handler.
     */
    Activity activity;
    /**
     * Null until the intent or the fetch supplies it.
     */
    SolicitInfo mSolicitInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_solicitinfo);
        ViewUtil.autoFind(this);
        initView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Finishes this instance and starts a new one with the new intent, so a request opened
        // while this screen is showing is drawn from scratch.
        finish();
        startActivity(intent);
    }

    private void initSolicitInfo() {
        // Title and type both resolve dev_category through the device type table. In the pay-type
        // lookup below, Math.abs turns "1" into index 0 and "0" into index 1.
        tv_title.setText("求租" + mSolicitInfo.getNumber() + "台"
                + DataServer.getNameByKey(mSolicitInfo.getDev_category(), DataServer.getDev_Type()));
        // pay_type is 1-based, as in SolicitViewHolder.
        if (CommUtil.isInteger(mSolicitInfo.getPay_type()))
            tv_paytype.setText(DataServer.mRentPayTypes[Math.abs(Integer.parseInt(mSolicitInfo.getPay_type()) - 1)]);
        tv_type.setText(DataServer.getNameByKey(mSolicitInfo.getDev_category(), DataServer.getDev_Type()));
        tv_brand.setText(DataServer.getBrandNameByKey(mSolicitInfo.getDev_category(), mSolicitInfo.getDev_brand()));
        tv_model.setText(CommUtil.isEmpty(mSolicitInfo.getDev_model()) ? "未填" : mSolicitInfo.getDev_model());
        tv_worktime.setText(mSolicitInfo.getHow_long() + "天");
        tv_add.setText(mSolicitInfo.getAddress());
        // Dates shorter than ten characters leave the field blank; for a yyyy-MM-dd prefix,
        // characters 5 to 9 give MM-dd, turned into MM月dd and then followed by 日发布.
        if (mSolicitInfo.getCreate_date().length() >= 10)
            tv_time.setText(mSolicitInfo.getCreate_date().substring(5, 10).replace("-", "月") + "日发布");
        tv_see.setText(mSolicitInfo.getShow_num());
        tv_des.setText(mSolicitInfo.getDescription());
        tv_name.setText(mSolicitInfo.getContact_name() + "个人主页");
        // The member's other requests, without this one.
        Api.fetch("getMyRentList", new ParamBuild().add("memberid", mSolicitInfo.getMemberid())
                .add("count", "9").add("begin", "1").build()).subscribe(new Action1<JSONObject>() {
            @Override
            public void call(JSONObject obj) {
                // Only the first entry whose id equals this request's id is removed, then the loop
                // stops.
                JSONArray arr = obj.optJSONArray("list");
                for (int i = 0; i < arr.length(); i++) {
                    if (arr.optJSONObject(i).optString("id").equals(mSolicitInfo.getId())) {
                        arr = CommUtil.remove(arr, i);
                        break;
                    }
                }
                // With no other requests the heading and list are left untouched. The list height
                // is 50dp plus 150dp per row, so three rows give 500dp.
                if (arr.length() > 0) {
                    tv_more.setText("该用户其他求租信息");
                    xrecyclerview.setView(SolicitViewHolder.class).setData(arr.toString())
                            .setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DpUtils.dipToPx(50) + DpUtils.dipToPx(150) * arr.length()));
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                e.printStackTrace();
                // On a failed fetch the list is given empty data.
                xrecyclerview.setData("");
            }
        });
    }

    private void initView() {
        activity = this;
        setClickViews(Arrays.asList(new View[]{tv_back, tv_call, tv_share, ll_user}), this);
        // A SolicitInfo extra is used as is; without one the id extra is fetched, and only a
        // successful reply draws the screen.
        mSolicitInfo = (SolicitInfo) getIntent().getSerializableExtra("mSolicitInfo");
        if (mSolicitInfo != null) {
            initSolicitInfo();
        } else {
            // Opened from a push with only the id.
            Api.fetch("getDbDeviceRentInfo", new ParamBuild()
                    .add("id", getIntent().getStringExtra("id")).build(), new Action1<JSONObject>() {
                @Override
                public void call(JSONObject obj) {
                    // The server reply carries the request under info.
                    mSolicitInfo = CommUtil.getObjByJson(obj.optString("info"), SolicitInfo.class);
                    initSolicitInfo();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_share:
                // The share link ends with this request's id, so the shared page opens the same
                // request.
                CommUtil.share(activity, tv_title.getText().toString(), "上机械管家，查看更多本地求租信息！",
                        "http://wx.machinery.example" + Constant.SOILT_INFO_LINK + mSolicitInfo.getId(), Constant.APP_ICON);
                break;
            case R.id.tv_call:
                // A user with no stored memberid is asked to log in instead of calling.
                if (CommUtil.isEmpty(SpUtil.get("memberid"))) {
                    CommUtil.askToLogin(activity);
                } else if (mSolicitInfo != null) {
                    // Each call attempt is logged as an analytics event keyed by the caller's
                    // memberid.
                    MobclickAgent.onEvent(activity, "SolicitCall", new EventBuild().add("memberid", SpUtil.get("memberid")).build());
                    CommUtil.askToCall(activity, mSolicitInfo.getContact_phone());
                }
                break;
            case R.id.ll_user:
                // Opens the page of the member who posted the request.
                startActivity(new Intent(activity, UserCenterActivity.class).putExtra("memberid", mSolicitInfo.getMemberid()));
                break;
        }
    }
}
