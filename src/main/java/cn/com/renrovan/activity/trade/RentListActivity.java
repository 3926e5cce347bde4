/*
 * Lists lease offers or lease requests for a chosen city and equipment category, switching between
 * the two with a pair of tabs. The city starts from a stored JYCity and can be changed through a
 * city picker whose answer arrives in onActivityResult. The category is picked from a wheel
 * dialog. Both filters live in dev_type and city_id and are sent with every reload, while last
 * records the active tab so the count text matches it. Posting an offer or a request needs a
 * stored memberid; without one a login prompt is shown.
 */
package cn.com.renrovan.activity.trade;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.renrovan.DataServer;
import cn.com.renrovan.R;
import cn.com.renrovan.activity.WebViewActivity;
import cn.com.renrovan.activity.adapter.viewholder.RentViewHolder;
import cn.com.renrovan.activity.adapter.viewholder.SolicitViewHolder;
import cn.com.renrovan.activity.oil.SelectCityActivity;
import cn.com.renrovan.base.CoreActivity;
import cn.com.renrovan.base.ParamBuild;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.beans.JYCity;
import cn.com.renrovan.layout.TipsDialog;
import cn.com.renrovan.layout.WheelDialog;
import cn.com.renrovan.view.XRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.functions.Action1;

/**
 * 租机信息
 */
public class RentListActivity extends CoreActivity implements View.OnClickListener {
    TextView tv_back, tv_want, tv_rent;
    TextView tv_lefttab, tv_righttab, tv_centertab;
    TextView tv_add;
    TextView tv_type;
    TextView tv_tip, tv_count;
    private XRecyclerView xrecyclerview;
    private LinearLayout ll_add;
    private LinearLayout ll_type;
    private Activity activity;
    /**
     * Holds the view id of the selected tab. It starts on the left tab, which shows lease offers.
     */
    private int last = R.id.tv_lefttab;
    /**
     * An empty string means no category filter until the wheel dialog sets one.
     */
    protected String dev_type = "";
    /**
     * Empty until a stored city or the city picker supplies an id.
     */
    protected String city_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rentlist);
        ViewUtil.autoFind(this);
        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the request code used when the picker is opened from ll_add. A cancelled pick
        // leaves the filters and the list unchanged.
        if (requestCode == SellListActivity.GET_CITY && resultCode == RESULT_OK) {
            city_id = data.getStringExtra("city_id");
            tv_add.setText(data.getStringExtra("city_name"));
            // Reloads with the new city and the current category. Only parameters are passed, not
            // an endpoint or a view holder.
            xrecyclerview.send(new ParamBuild().add("dev_category", dev_type).add("city_id", city_id)).fetch();
        }
    }

    private void initView() {
        activity = this;
        setClickViews(Arrays.asList(new View[]{tv_back, tv_lefttab, tv_righttab, tv_centertab, tv_tip, tv_rent, tv_want,
                ll_add, ll_type}), this);
        // A city saved earlier under "JYCity" preselects the filter. Without one, city_id stays
        // empty and the label keeps its layout text.
        JYCity mJYCity = CommUtil.getObjByJson(SpUtil.get("JYCity"), JYCity.class);
        if (mJYCity != null) {
            city_id = mJYCity.id;
            tv_add.setText(mJYCity.name);
        }
        // Handles the "get_count" event. The event value is turned into text and placed in a
        // sentence whose noun follows the tab that is active at that moment.
        on("get_count", new Action1<Object>() {
            @Override
            public void call(Object arg0) {
                tv_count.setText("您身边当前有" + String.valueOf(arg0) + "条"
                        + (last == R.id.tv_lefttab ? "出租" : "求租") + "信息");
            }
        });
        // The first load uses the left tab's lease endpoint, matching the starting value of last.
        xrecyclerview.setView(RentViewHolder.class)
                .send(new ParamBuild().add("dev_category", dev_type).add("city_id", city_id))
                .to("getDbDeviceLeaseList")
                .fetch();
        initTips();
    }

    private void initTips() {
        // The tip dialog shows on each visit until the user confirms it. Confirming stores "true"
        // under "isHasTip", and any non-empty value suppresses it.
        if (CommUtil.isEmpty(SpUtil.get("isHasTip"))) {
            final TipsDialog mTipsDialog = new TipsDialog(activity, "温馨提示", getResources().getString(R.string.rent_tips));
            mTipsDialog.show();
            mTipsDialog.setYesListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTipsDialog.dismiss();
                    SpUtil.push("isHasTip", "true");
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
            case R.id.ll_add:
                // The picker's answer comes back through onActivityResult with the GET_CITY
                // request code.
                activity.startActivityForResult(new Intent(activity, SelectCityActivity.class)
                        .putExtra("type", "pick_city"), SellListActivity.GET_CITY);
                break;
            case R.id.tv_tip:
                startActivity(new Intent(v.getContext(), WebViewActivity.class)
                        .putExtra("shareTitle", "机械管家租赁服务说明")
                        .putExtra("shareDes", "机械管家租赁服务说明")
                        .putExtra("shareImg", "http://wx.rentapp.example/Public/Home/images/applogo.png")
                        .putExtra("title", "服务说明")
                        .putExtra("type", "http://wx.rentapp.example/Static/rentintro.html?ads=1&appid=1"));
                break;
            case R.id.ll_type:
                final List<List<String>> mdata = new ArrayList<>();
                // The wheel shows a single column of category names. The chosen name is mapped
                // back to its key for the request.
                mdata.add(DataServer.getValueListByName("dev_type", "devtypename"));
                new WheelDialog(activity).builder("选择品种", mdata).setonDataPicListener(new WheelDialog.onDataPicListener() {
                    @Override
                    public void onDataPic(String[] arr) {
                        tv_type.setText(arr[0]);
                        dev_type = DataServer.getKeyByname(arr[0], DataServer.getDev_Type());
                        xrecyclerview.send(new ParamBuild().add("dev_category", dev_type).add("city_id", city_id)).fetch();
                    }
                }).show();
                break;
            case R.id.tv_rent:
                if (CommUtil.isEmpty(SpUtil.get("memberid"))) {
                    CommUtil.askToLogin(activity);
                } else {
                    startActivity(new Intent(activity, RentDevActivity.class));
                }
                break;
            case R.id.tv_lefttab:
                // Tapping the active tab does nothing. Switching restyles both tabs and reloads
                // with the lease-offer holder and endpoint, keeping the current filters.
                if (last != R.id.tv_lefttab) {
                    last = R.id.tv_lefttab;
                    tv_righttab.setBackgroundResource(R.drawable.tab_bg_righton);
                    tv_righttab.setTextColor(Color.parseColor("#ffffff"));

                    tv_lefttab.setBackgroundResource(R.drawable.tab_bg);
                    tv_lefttab.setTextColor(Color.parseColor("#ff7200"));

                    // The center tab gets the same styling in both tab branches.
                    tv_centertab.setBackgroundColor(Color.parseColor("#ff7200"));
                    tv_centertab.setTextColor(Color.parseColor("#ffffff"));
                    xrecyclerview.setView(RentViewHolder.class)
                            .send(new ParamBuild().add("dev_category", dev_type).add("city_id", city_id))
                            .to("getDbDeviceLeaseList")
                            .fetch();
                }
                break;
            case R.id.tv_righttab:
                // Mirrors the left tab but loads lease requests with SolicitViewHolder from
                // getDbDeviceRentList.
                if (last != R.id.tv_righttab) {
                    last = R.id.tv_righttab;
                    tv_lefttab.setBackgroundResource(R.drawable.tab_bg_lefton);
                    tv_lefttab.setTextColor(Color.parseColor("#ffffff"));

                    tv_righttab.setBackgroundResource(R.drawable.tab_bg);
                    tv_righttab.setTextColor(Color.parseColor("#ff7200"));

                    tv_centertab.setBackgroundColor(Color.parseColor("#ff7200"));
                    tv_centertab.setTextColor(Color.parseColor("#ffffff"));
                    xrecyclerview.setView(SolicitViewHolder.class)
                            .send(new ParamBuild().add("dev_category", dev_type).add("city_id", city_id))
                            .to("getDbDeviceRentList")
                            .fetch();
                }
                break;
            case R.id.tv_want:
                // Posting a lease request is gated on login, the same way as posting an offer.
                if (CommUtil.isEmpty(SpUtil.get("memberid"))) {
                    CommUtil.askToLogin(activity);
                } else startActivity(new Intent(activity, SolicitDevActivity.class));
                break;
        }
    }
}
