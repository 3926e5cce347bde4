/*
 * Shows the detail of one rental listing and lets the user share it, call the owner, open the
 * owner's page or enlarge the device photo. The listing comes from the serialized "mRentInfo"
 * extra, or, when that extra is absent, from the getDbDeviceLeaseInfo reply for the "id" extra.
 * initRentInfo then fills the labels and starts two more requests: one for the device photo and
 * one for the owner's other listings. The photo URL is stored as the image view's tag, and the
 * share and enlarge actions read it from there.
 */
package cn.com.renrovan.activity.trade;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.renrovan.Constant;
import cn.com.renrovan.DTApplication;
import cn.com.renrovan.DataServer;
import cn.com.renrovan.R;
import cn.com.renrovan.activity.BigImageActivity;
import cn.com.renrovan.activity.adapter.viewholder.RentViewHolder;
import cn.com.renrovan.activity.master.UserCenterActivity;
import cn.com.renrovan.base.Api;
import cn.com.renrovan.base.CoreActivity;
import cn.com.renrovan.base.EventBuild;
import cn.com.renrovan.base.FetchListener;
import cn.com.renrovan.base.ParamBuild;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.DpUtils;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.beans.DevInfo;
import cn.com.renrovan.beans.JYCity;
import cn.com.renrovan.beans.RentInfo;
import cn.com.renrovan.view.XRecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.functions.Action1;

/**
 * 租机信息
 */
public class RentInfoActivity extends CoreActivity implements View.OnClickListener {
    TextView tv_back, tv_price, tv_type, tv_brand, tv_model, tv_add, tv_time, tv_see;
    TextView tv_buytime, tv_des, tv_name, tv_title, tv_more, tv_share, tv_call;
    ImageView im_dev;
    LinearLayout ll_user;
    XRecyclerView xrecyclerview;
    /**
     * Kept so the anonymous callbacks and click handlers have a Context without qualifying
     * RentInfoActivity.this.
     */
    Activity activity;
    /**
     * Null until the extra or the network reply supplies it, so the click handlers check it before
     * use.
     */
    RentInfo mRentInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rentinfo);
        ViewUtil.autoFind(this);
        initView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        finish();
        startActivity(intent);
    }

    /**
     * Does nothing while mRentInfo is null, so the network callback can call it again once the
     * listing has been parsed.
     */
    private void initRentInfo() {
        if (mRentInfo != null) {
            tv_title.setText("出租" + DataServer.getNameByKey(mRentInfo.getDev_category(), DataServer.getDev_Type())
                    + " " + mRentInfo.getDev_model());
            // A price is shown only when price_type parses as an integer and price is not "0";
            // otherwise the fixed fallback text is shown. For example, price "300" with price_type
            // "1" shows "300" followed by mRentPriceTypes[1].
            tv_price.setText(CommUtil.isInteger(mRentInfo.getPrice_type()) && !mRentInfo.getPrice().equals("0")
                    ? mRentInfo.getPrice() + DataServer.mRentPriceTypes[Integer.parseInt(mRentInfo.getPrice_type())]
                    : "面议");
            tv_type.setText(DataServer.getNameByKey(mRentInfo.getDev_category(), DataServer.getDev_Type()));
            tv_brand.setText(DataServer.getBrandNameByKey(mRentInfo.getDev_category(), mRentInfo.getDev_brand()));
            tv_model.setText(CommUtil.isEmpty(mRentInfo.getDev_model()) ? "未填" : mRentInfo.getDev_model());
            tv_add.setText(mRentInfo.getAddress());
            // Expects create_date to start with "yyyy-MM-dd". Characters 5 to 10 give "MM-dd", and
            // the dash becomes a month marker, so the label reads "MM月dd日发布". Shorter or empty
            // dates leave the label unset.
            if (!CommUtil.isEmpty(mRentInfo.getCreate_date())
                    && mRentInfo.getCreate_date().length() >= 10)
                tv_time.setText(mRentInfo.getCreate_date().substring(5, 10).replace("-", "月") + "日发布");
            tv_see.setText(mRentInfo.getShow_num());
            // An empty date or the all-zero date "0000-00-00" both count as not filled in.
            tv_buytime.setText(CommUtil.isEmpty(mRentInfo.getBuy_date()) || mRentInfo.getBuy_date().equals("0000-00-00") ? "未填" : CommUtil.getMyTime(mRentInfo.getBuy_date()));
            tv_des.setText(mRentInfo.getDescription());
            tv_name.setText(mRentInfo.getContact_name() + "个人主页");
            // The photo request runs only when the listing names a device. Until it succeeds,
            // im_dev has no tag and no click listener.
            if (!CommUtil.isEmpty(mRentInfo.getDev_id()))
                Api.fetch("getDbDevicesInfo", new ParamBuild().add("dev_id", mRentInfo.getDev_id())
                        .build(), new FetchListener() {
                    @Override
                    public void onSuccess(Message msg) {
                        String infos = ((JSONObject) msg.obj).optString("infos");
                        DevInfo mDevInfo = CommUtil.getObjByJson(infos, DevInfo.class);
                        // The tag holds the full image URL so the share and enlarge actions can
                        // reuse it without another request.
                        im_dev.setTag(Constant.DOMAIN + mDevInfo.getDev_photo());
                        ImageLoader.getInstance().displayImage(Constant.DOMAIN + mDevInfo.getDev_photo(),
                                im_dev, DTApplication.options);
                        im_dev.setOnClickListener(RentInfoActivity.this);
                    }

                    @Override
                    public void onFail(int resultCode, String message) {
                    }
                });
            // Loads up to 9 listings by the same member, starting at 1, to show under the heading
            // for the owner's other offers. The heading and list stay untouched when the reply's
            // list is empty.
            Api.fetch("getMyLeaseList", new ParamBuild().add("memberid", mRentInfo.getMemberid())
                    .add("count", "9").add("begin", "1").build()).subscribe(new Action1<JSONObject>() {
                @Override
                public void call(JSONObject obj) {
                    JSONArray arr = obj.optJSONArray("list");
                    // The current listing may appear in the owner's list. The first entry with a
                    // matching id is removed so it is not shown twice.
                    if (arr.length() > 0) {
                        // drop the current entry from the user's other listings
                        for (int i = 0; i < arr.length(); i++) {
                            if (arr.optJSONObject(i).optString("id").equals(mRentInfo.getId())) {
                                arr = CommUtil.remove(arr, i);
                                break;
                            }
                        }
                        tv_more.setText("该用户其他出租信息");
                        // The list height is a 50dp header plus 150dp per remaining row. For
                        // example, 3 rows give 50 + 450 = 500dp, converted to pixels.
                        xrecyclerview.setView(RentViewHolder.class).setData(arr.toString())
                                .setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DpUtils.dipToPx(50) + DpUtils.dipToPx(150) * arr.length()));
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable e) {
                    e.printStackTrace();
                    // On a failed request the list is given empty data.
                    xrecyclerview.setData("");
                }
            });
        }
    }

    /**
     * Click listeners are attached before the listing is known. That is why each handler checks
     * mRentInfo itself.
     */
    private void initView() {
        activity = this;
        setClickViews(Arrays.asList(new View[]{tv_back, tv_call, tv_share, ll_user}), this);
        mRentInfo = (RentInfo) getIntent().getSerializableExtra("mRentInfo");
        initRentInfo();
        // This request runs even when the extra was supplied, but its result is used only when
        // mRentInfo is still null.
        Api.fetch("getDbDeviceLeaseInfo", new ParamBuild()
                .add("id", getIntent().getStringExtra("id")).build(), new Action1<JSONObject>() {
            @Override
            public void call(JSONObject obj) {
                if (mRentInfo == null) {
                    mRentInfo = CommUtil.getObjByJson(obj.optString("info"), RentInfo.class);
                    initRentInfo();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_share:
                // Nothing to share until the detail has arrived.
                if (mRentInfo == null) {
                    break;
                }
                // Looks up the city for the listing's coordinates so the share title can name it.
                // The share is built only after that reply arrives.
                Api.fetch("getCityInfo", new ParamBuild().add("lat", mRentInfo.getLat()).add("lon", mRentInfo.getLon())
                                .build(),
                        new Action1<JSONObject>() {
                            @Override
                            public void call(JSONObject obj) {
                                JYCity mNowJYCity = CommUtil.getObjByJson(obj.optString("info"), JYCity.class);
                                String title = "全" + mNowJYCity.name + "低价出租" +
                                        DataServer.getNameByKey(mRentInfo.getDev_category(), DataServer.getDev_Type()) + "，设备性能好，干活儿速度快！ ";
                                // The share link carries the listing id as its dev_id parameter.
                                // The shared image is the photo URL tag, which may still be unset.
                                String url = "http://wx.rentapp.example/DbDeviceLease/detail.html?appid=1&dev_id=" + mRentInfo.getId();
                                CommUtil.share(activity, title, "上机械管家，查看更多本地出租信息！",
                                        url, (String) im_dev.getTag());
                            }
                        });
                break;
            case R.id.tv_call:
                // Calling requires a stored memberid. Without one, a login prompt is shown
                // instead, and the call is also skipped while the listing is not loaded.
                if (CommUtil.isEmpty(SpUtil.get("memberid"))) {
                    CommUtil.askToLogin(activity);
                } else if (mRentInfo != null) {
                    // Each call attempt is logged as an analytics event tagged with the caller's
                    // memberid.
                    MobclickAgent.onEvent(activity, "RentCall", new EventBuild().add("memberid", SpUtil.get("memberid")).build());
                    CommUtil.askToCall(activity, mRentInfo.getContact_phone());
                }
                break;
            // im_dev gets this listener only after its tag is set, so the tag holds a URL here.
            case R.id.im_dev:
                ArrayList<String> mlist = new ArrayList<>();
                mlist.add((String) im_dev.getTag());
                startActivity(new Intent(activity, BigImageActivity.class).putStringArrayListExtra("imagelist", mlist));
                break;
            case R.id.ll_user:
                if (mRentInfo != null)
                    startActivity(new Intent(activity, UserCenterActivity.class).putExtra("memberid", mRentInfo.getMemberid()));
                break;

        }
    }
}
