/*
 * Builds a fuel-delivery order from the chosen device, location, start time, amount and notes,
 * sends it to the server and then opens the payment screen. onCreate creates mCreatedOil, and the
 * later steps fill it: onResume copies in what the picker screens left in AppCache, onClick adds
 * the time, and the next button validates it before createJyOrder submits it. The amount moves in
 * steps of 50 through press-and-hold buttons, and the litre count is derived from a unit price.
 * That price comes first from stored preferences and is fetched again from the server whenever a
 * new location arrives.
 */
package cn.com.renrovan.activity.oil;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.renrovan.AppCache;
import cn.com.renrovan.DataServer;
import cn.com.renrovan.R;
import cn.com.renrovan.activity.master.DevListActivity;
import cn.com.renrovan.activity.master.ServerAdressActivity;
import cn.com.renrovan.base.Api;
import cn.com.renrovan.base.CoreActivity;
import cn.com.renrovan.base.EventBuild;
import cn.com.renrovan.base.FetchListener;
import cn.com.renrovan.base.ParamBuild;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.JsonUtil;
import cn.com.renrovan.base.util.ParamsUtil;
import cn.com.renrovan.base.util.PriceUtil;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ToastUtils;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.beans.CreatedOil;
import cn.com.renrovan.beans.DevInfo;
import cn.com.renrovan.layout.WheelDialog;

import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONObject;

import rx.functions.Action1;

public class AddOilActivity extends CoreActivity implements View.OnClickListener {

    private TextView tv_back, tv_add, tv_next, tv_dev, tv_time;
    private LinearLayout ll_dev, ll_add, ll_time;
    private EditText et_content;

    private RelativeLayout rl_price;

    private ImageView im_add, im_dec;
    private TextView tv_num, tv_price, tv_payprice;
    /**
     * Order amount in yuan. It starts at 100 and only MyTouchListener changes it, in steps of 50.
     * Its guards keep it between 100 and 9950: adding from 9900 gives 9950, and at 9950 the add
     * check fails.
     */
    private int pricenum = 100;
    /**
     * The sign of the step: pricenum changes by type * 50.
     */
    private int TYPE_ADD = 1, TYPE_DEC = -1;
    private CreatedOil mCreatedOil;
    private Vibrator mVibrator;
    /**
     * Unit price per litre. Litres are pricenum / moilprice, cut to two decimals; for example 100
     * / 7.5 = 13.333…, ×100 = 1333.33, cast to 1333, ÷100.0 gives "13.33L".
     */
    private double moilprice;
    /**
     * Price string sent as payment_price; initPrice overwrites it with the server value.
     */
    private String linghao = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addoil);
        ViewUtil.autoFind(this);
        initView();
    }

    private void initView() {
        // moilprice is parsed only when the stored value is numeric; otherwise it keeps its
        // default of 0.0 and tv_num is left unchanged.
        if (CommUtil.isDouble(SpUtil.get("linghao"))) {
            moilprice = Double.parseDouble(SpUtil.get("linghao"));
            tv_num.setText((int) (pricenum / moilprice * 100) / 100.0 + "L");
        }

        setClickViews(Arrays.asList(ll_time, ll_dev, ll_add, tv_back, tv_next), this);
        linghao = SpUtil.get("linghao");
        // The price view gets both stored prices joined with their dots removed, e.g. "7.50" and
        // "8.10" become "750810".
        PriceUtil.setPrice(this, (SpUtil.get("linghao") + "" + SpUtil.get("fushihao")).replace(".", ""), rl_price);
        mCreatedOil = new CreatedOil();
        mCreatedOil.setUsersession(SpUtil.getUserSession());
        //获取系统震动服务
        mVibrator = (android.os.Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Each button gets its own listener, so each has its own Handler and repeat runnable.
        im_add.setOnTouchListener(new MyTouchListener(TYPE_ADD));
        im_dec.setOnTouchListener(new MyTouchListener(TYPE_DEC));
    }

    @Override
    public void onResume() {
        // A non-empty location is used once: it is copied into the order, saved to the address
        // history as "position#lon,lat", then cleared so a later resume doesn't add it again. Its
        // price is then fetched for the new coordinates.
        if (!CommUtil.isEmpty(AppCache.getAppStore().local)) {
            tv_add.setText(AppCache.getAppStore().local);
            mCreatedOil.setJy_position(AppCache.getAppStore().local);
            mCreatedOil.setLat(AppCache.getAppStore().lat);
            mCreatedOil.setLon(AppCache.getAppStore().lon);
            String mNewHistory = mCreatedOil.getJy_position() + "#" + mCreatedOil.getLon() + "," + mCreatedOil.getLat();
            SpUtil.addHistoryAdress(mNewHistory);
            tv_add.setTextColor(Color.parseColor("#333333"));
            AppCache.getAppStore().local = "";
            initPrice();
        }

        // The device entry is not cleared, so every resume applies it again. The label joins the
        // brand, the model, and the size and type names.
        if (AppCache.getCache("mDevInfo") != null) {
            DevInfo mDevInfo = (DevInfo) AppCache.getCache("mDevInfo");
            mCreatedOil.setDev_id(mDevInfo.getDev_id());
            mCreatedOil.setDev_type(mDevInfo.getDev_category());
            mCreatedOil.setOil_no("1");
            Log.e("mDevInfo", JsonUtil.object2Json(mDevInfo));
            String dev_info = DataServer.getBrandNameByKey(mDevInfo.getDev_category(), mDevInfo.getDev_brand()) + " " + mDevInfo.getDev_model() + " " + DataServer.getNameByKey(mDevInfo.getDev_size(), DataServer.getDev_Size()) + DataServer.getNameByKey(mDevInfo.getDev_category(), DataServer.getDev_Type());
            tv_dev.setText(dev_info);
        }
        super.onResume();
    }

    private void initPrice() {
        // Asks for the price at the order's lat/lon. On error the trace is only printed and the
        // earlier price stays.
        Api.fetch("getJyOilPriceNew", new ParamBuild()
                .add("lat", mCreatedOil.getLat())
                .add("lon", mCreatedOil.getLon())
                .add("app_id", "2").build()).subscribe(new Action1<JSONObject>() {
            @Override
            public void call(JSONObject obj) {
                // Replaces the unit price used for the order, and shows the litres and the price
                // view again at that price.
                linghao = obj.optJSONObject("infos").optString("linghao");
                moilprice = Double.parseDouble(linghao);
                tv_num.setText((int) (pricenum / moilprice * 100) / 100.0 + "L");
                // The old price view is removed first so the new one replaces it instead of being
                // added after it.
                rl_price.removeAllViews();
                PriceUtil.setPrice(AddOilActivity.this, (linghao + obj.optJSONObject("infos").optString("fushihao")).replace(".", ""), rl_price);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable t) {
                t.printStackTrace();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_next:
                // Checks run in order (device, location, time); the first one missing shows a
                // toast and stops the submit.
                if (CommUtil.isEmpty(mCreatedOil.getDev_id())) {
                    ToastUtils.show("请选择加油设备！");
                    return;
                }
                if (CommUtil.isEmpty(mCreatedOil.getJy_position())) {
                    ToastUtils.show("请选择加油地点！");
                    return;
                }
                if (CommUtil.isEmpty(mCreatedOil.getJy_start_time())) {
                    ToastUtils.show("请选择加油时间！");
                    return;
                }
                mCreatedOil.setPayment_amount(pricenum + "");
                mCreatedOil.setPayment_price(linghao);
                mCreatedOil.setWork_content(et_content.getText().toString().trim());
                createJyOrder();
                break;
            case R.id.ll_dev:
                // The device list opens in pick mode; onResume reads the chosen device from the
                // mDevInfo cache entry.
                AppCache.addCache("isGetDev", "true");
                Intent it = new Intent(this, DevListActivity.class);
                it.putExtra("type", "pick");
                it.putExtra("jy_dev", "jy_dev");
                startActivity(it);
                break;
            case R.id.ll_add:
                Intent it1 = new Intent(this, ServerAdressActivity.class);
                startActivity(it1);
                break;
            case R.id.ll_time:
                new WheelDialog(this).builder("选择时间#送油", DataServer.getOilDates()).setonDataPicListener(new WheelDialog.onDataPicListener() {
                    @Override
                    public void onDataPic(String[] arr) {
                        // Example: arr[0] "03月15日" and arr[1] "9:00前". The text before "前" is
                        // "9:00", 4 chars, so it is zero-padded to "09:00", and characters 0–1 and
                        // 3–4 of arr[0] give month 03 and day 15. The result is "<current
                        // year>-03-15 09:00:00". The year is always the current calendar year.
                        String date = Calendar.getInstance().get(Calendar.YEAR) + "年" + arr[0] + " " + arr[1];
                        String s = arr[1].split("前")[0].length() >= 5 ? arr[1].split("前")[0] : "0" + arr[1].split("前")[0];
                        String start_time = Calendar.getInstance().get(Calendar.YEAR) + "-"
                                + arr[0].substring(0, 2) + "-"
                                + arr[0].substring(3, 5) + " "
                                + s + ":00";
                        mCreatedOil.setJy_start_time(start_time);
                        tv_time.setText(date);
                        tv_time.setTextColor(Color.parseColor("#333333"));

                    }
                }).show();
                break;
        }
    }

    private void createJyOrder() {
        MobclickAgent.onEvent(this, "createJyOrder", new EventBuild().add("memberid", SpUtil.get("memberid")).build());
        // Disabling the button and showing the dialog block a second submit until the reply comes.
        // A failure re-enables the button; a success closes the screen.
        tv_next.setClickable(false);
        mCustomProgressDialog.show();
        // Request parameters are built from the fields of mCreatedOil.
        Api.fetch("createJyOrder", ParamsUtil.getParamsFromObj(mCreatedOil), new FetchListener() {
            @Override
            public void onSuccess(Message msg) {
                mCustomProgressDialog.dismiss();
                JSONObject obj = (JSONObject) msg.obj;
                // Before the serialized order goes to the payment screen, it gets the server's
                // order number and a locally generated create time; finish() then takes this
                // screen off the back stack.
                mCreatedOil.setOrder_num(obj.optString("order_num"));
                mCreatedOil.setOrder_create_time(CommUtil.getCreteTime());
                Intent it = new Intent(AddOilActivity.this, PayOilOrderActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("mCreatedOil", mCreatedOil);
                it.putExtras(bundle);
                startActivity(it);
                finish();
            }

            @Override
            public void onFail(int error, String msg) {
                ToastUtils.show(msg);
                mCustomProgressDialog.dismiss();
                tv_next.setClickable(true);
            }
        });
    }

    /**
     * 用于长按不停触发的点击事件
     */
    public class MyTouchListener implements View.OnTouchListener {
        /**
         * Created while initView runs on the UI thread, so the posted runnables run on that thread
         * and can update views.
         */
        private Handler mHandler = new Handler();
        private int type;

        public MyTouchListener(int type) {
            this.type = type;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A press applies one step at once, then repeats every 300 ms until ACTION_UP
                    // or ACTION_CANCEL.
                    mVibrator.vibrate(new long[]{50, 50}, -1);
                    if ((type > 0 && pricenum < 9950) || (type < 0 && pricenum > 100)) {
                        pricenum += type * 50;
                        tv_price.setText(pricenum + "元");
                        tv_payprice.setText(pricenum + "元");
                        tv_num.setText((int) (pricenum / moilprice * 100) / 100.0 + "L");
                    } else {
                        ToastUtils.show("价格必须在100-10000之间");
                    }
                    // The repeat is scheduled even when the limit is already reached, so holding
                    // at a limit shows the toast again every 300 ms.
                    mHandler.postDelayed(mRunnable, 300);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Releasing the button or a cancelled gesture stops the repeat. Other actions
                    // return false.
                    mHandler.removeCallbacks(mRunnable);
                    break;
                default:
                    return false;
            }
            return true;
        }

        /**
         * Reposts itself every time, whether or not a step was applied; only removeCallbacks in
         * onTouch stops it.
         */
        private Runnable mRunnable = new Runnable() {

            @Override
            public void run() {
                if ((type > 0 && pricenum < 9950) || (type < 0 && pricenum > 100)) {
                    pricenum += type * 50;
                    tv_price.setText(pricenum + "元");
                    tv_payprice.setText(pricenum + "元");
                    tv_num.setText((int) (pricenum / moilprice * 100) / 100.0 + "L");
                    // The shorter vibration marks the repeated steps, while the first step on
                    // press uses the longer one.
                    mVibrator.vibrate(new long[]{30, 30}, -1);
                } else {
                    ToastUtils.show("价格必须在100-10000之间");
                }
                mHandler.postDelayed(this, 300);

            }

        };
    }
}
