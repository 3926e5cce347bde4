/*
 * Shows a pull-to-refresh list of oil grab orders under a header with a price panel, action links
 * and a voice-announcement toggle. onCreateView binds the views, wires the list and event
 * handlers, then starts the order request and the city lookup side by side. getCityInfo gets the
 * city from the cache or the server and only then calls getDbOilPriceNew, which needs the city's
 * reid and writes both price values back to SpUtil for the next start. The page counter begin is
 * shared by refresh, load-more, the incoming-order event and the request's error path.
 */
package cn.com.renrovan.activity.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.renrovan.R;
import cn.com.renrovan.activity.MainActivity;
import cn.com.renrovan.activity.adapter.GrabOilOrderAdapter;
import cn.com.renrovan.activity.chat.IMMainActivity;
import cn.com.renrovan.activity.oil.MerchantInfoActivity;
import cn.com.renrovan.base.Api;
import cn.com.renrovan.base.CoreFragment;
import cn.com.renrovan.base.EventBuild;
import cn.com.renrovan.base.ParamBuild;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.PriceUtil;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ToastUtils;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.beans.JYCity;
import cn.com.renrovan.beans.OilGrabOrder;
import cn.com.renrovan.view.XListView;

import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;

import org.json.JSONObject;

import rx.functions.Action1;

public class GrabOilOrderFragment extends CoreFragment implements View.OnClickListener {


    /**
     * 1-based page number sent with a page size of 10; refresh and the incoming-order event set it
     * back to 1, and load-more raises it.
     */
    private int begin = 1;

    private XListView listView;
    private LinearLayout ll_price;
    private RelativeLayout rl_price;
    private TextView tv_dev, tv_call, tv_activity;
    private ImageView im_voice;
    private GrabOilOrderAdapter mOrderAdapter;
    /**
     * Set in getCityInfo and read by getDbOilPriceNew as province_id, so the price request has to
     * wait until this has been assigned.
     */
    protected JYCity mJYCity;

    private static GrabOilOrderFragment mInstance;

    /**
     * Hands back one shared instance, created on the first call; FragmentClear and onDestroy clear
     * it so the next call builds a new fragment.
     */
    public static Fragment getInstance() {
        if (mInstance == null) {
            mInstance = new GrabOilOrderFragment();
        }
        return mInstance;
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater,
                                          ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_graboilorder, container, false);

        // autoFind has to run before init, because init uses listView, im_voice and tv_dev without
        // assigning them itself.
        ViewUtil.autoFind(this, v);
        init(v);
        initRxBus();
        getGrabJyOrderList();
        getCityInfo();
        return v;
    }

    private Activity activity;

    protected void getCityInfo() {
        // Shows the cached price before any request returns: the two stored strings are joined and
        // every dot is removed, e.g. "7.5" and "8.0" give "7.58.0", passed on as "7580".
        String price = SpUtil.get("linghao") + SpUtil.get("fushihao");
        if (!CommUtil.isEmpty(price)) {
            PriceUtil.setPrice(activity, price.replace(".", ""), rl_price);
        }
        // A server lookup happens when no city is cached, and always for role "4"; otherwise the
        // cached JSON is parsed and no request is sent.
        if (CommUtil.isEmpty(SpUtil.get("JYCity"))
                || SpUtil.get("role").equals("4")) {
            Api.fetch(
                    "getCityInfo",
                    new ParamBuild().add("lat", SpUtil.get("lat"))
                            .add("lon", SpUtil.get("lon")).build())
                    .subscribe(new Action1<JSONObject>() {
                                   @Override
                                   public void call(JSONObject obj) {
                                       // The raw info JSON is cached so later calls can take the
                                       // else branch, and it is parsed into mJYCity before the
                                       // price request that reads it.
                                       SpUtil.push("JYCity", obj.optString("info"));
                                       mJYCity = CommUtil.getObjByJson(obj.optString("info"),
                                               JYCity.class);
                                       getDbOilPriceNew();
                                   }
                               },
                            new Action1<Throwable>() {
                                @Override
                                public void call(Throwable e) {
                                    e.printStackTrace();
                                }
                            });
        } else {
            mJYCity = CommUtil.getObjByJson(SpUtil.get("JYCity"),
                    JYCity.class);
            getDbOilPriceNew();
        }
    }

    /**
     * Requests prices for the resolved province with merchant_memberid 0, caches both returned
     * values under the keys getCityInfo reads, and redraws the panel with them joined and
     * dot-stripped the same way.
     */
    public void getDbOilPriceNew() {
        Api.fetch(
                "getDbOilPriceNew",
                new ParamBuild().add("merchant_memberid", "0")
                        .add("province_id", mJYCity.reid).build())
                .subscribe(new Action1<JSONObject>() {
                    @Override
                    public void call(JSONObject obj) {
                        SpUtil.push("linghao", obj.optJSONObject("infos")
                                .optString("linghao"));
                        SpUtil.push("fushihao", obj.optJSONObject("infos")
                                .optString("fushihao"));
                        String price = obj.optJSONObject("infos").optString(
                                "linghao")
                                + obj.optJSONObject("infos").optString(
                                "fushihao");
                        PriceUtil.setPrice(activity, price.replace(".", ""),
                                rl_price);
                        Log.e("PriceUtil.setPrice", price);
                    }
                }, new Action1<Throwable>() {

                    @Override
                    public void call(Throwable e) {
                        // Errors are only printed, so the cached price drawn earlier stays on
                        // screen.
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Loads up to 10 orders for the current begin and passes the parsed list along with the page
     * number to the adapter; on success or failure both loading indicators are stopped, whichever
     * gesture started the request.
     */
    private void getGrabJyOrderList() {
        Api.fetch("getGrabJyOrderList",
                new ParamBuild().add("begin", begin + "").add("count", "10")
                        .build()).subscribe(new Action1<JSONObject>() {
            @Override
            public void call(JSONObject obj) {
                mOrderAdapter.setBeans(
                        CommUtil.getListByJson(obj.optString("list"),
                                OilGrabOrder.class), begin);

                listView.stopLoadMore();
                listView.stopRefresh();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                ToastUtils.show(e.getMessage());
                // A failed load-more leaves its page to be asked for again.
                if (begin > 1) {
                    begin--;
                }

                listView.stopLoadMore();
                listView.stopRefresh();
            }
        });
    }

    /**
     * Registers three chained handlers: FragmentClear drops the cached instance, a location change
     * runs the city and price lookup again, and an incoming oil order reloads from page 1.
     */
    private void initRxBus() {
        on("FragmentClear", new Action1<Object>() {
            public void call(Object event) {
                mInstance = null;
            }
        }).on("onLocationChanged", new Action1<Object>() {
            @Override
            public void call(Object arg0) {
                getCityInfo();
            }
        }).on("onOilOrderComming", new Action1<Object>() {
            @Override
            public void call(Object arg0) {
                begin = 1;
                getGrabJyOrderList();
            }
        });

    }

    /**
     * Inflates the price header from its own layout, attaches it and the adapter to the list,
     * turns on both pull gestures and sends the header and voice views to onClick.
     */
    private void init(View v) {
        activity = getActivity();
        mOrderAdapter = new GrabOilOrderAdapter(activity);
        ll_price = (LinearLayout) LayoutInflater.from(activity).inflate(
                R.layout.layout_station_homeheader, null);
        rl_price = (RelativeLayout) ll_price.findViewById(R.id.rl_price);
        tv_activity = (TextView) ll_price.findViewById(R.id.tv_activity);
        tv_call = (TextView) ll_price.findViewById(R.id.tv_call);

        listView.addHeaderView(ll_price);
        listView.setAdapter(mOrderAdapter);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setRefreshTime(CommUtil.getDate());
        listView.setXListViewListener(new XListView.IXListViewListener() {
            public void onRefresh() {
                begin = 1;
                getGrabJyOrderList();
            }

            @Override
            public void onLoadMore() {
                // The page number is incremented before the request; the error path reverts it.
                begin++;
                getGrabJyOrderList();
            }
        });

        // All five views share this fragment's onClick, which tells them apart by view id.
        setClickViews(
                Arrays.asList(new View[]{rl_price, tv_dev, tv_call, tv_activity, im_voice}),
                this);


        // An empty stored voice value means announcements are on and "off" means off; onClick
        // switches between the same two values.
        im_voice.setImageResource(SpUtil.get("voice").equals("") ? R.drawable.icon_voice_on : R.drawable.icon_voice_off);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static reference makes getInstance build a new fragment instead of
        // returning this destroyed one.
        mInstance = null;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_dev:
                activity.startActivity(new Intent(activity,
                        MerchantInfoActivity.class));
                break;
            case R.id.tv_activity:
                post(MainActivity.class.getName(), "showActivity");
                break;
            case R.id.tv_call:
                // Records the Umeng callUs event tagged with the member id, then opens
                // IMMainActivity.
                MobclickAgent.onEvent(activity, "callUs",
                        new EventBuild().add("memberid", SpUtil.get("memberid")).build());
                Intent it = new Intent(activity, IMMainActivity.class);
                startActivity(it);
                break;
            case R.id.im_voice:
                final AudioManager audio = (AudioManager) activity
                        .getSystemService(Context.AUDIO_SERVICE);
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
                break;

            default:
                break;
        }
    }
}
