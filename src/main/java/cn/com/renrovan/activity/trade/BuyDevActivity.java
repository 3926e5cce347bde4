/*
 * Collects a request to buy equipment into one BuyInfo and submits it as "createDbDeviceBuy".
 * Contact name and phone are prefilled from the stored "userinfo" JSON. Type, brand and production
 * date come from wheel pickers, and the address is read back from the shared AppCache store when
 * the screen resumes after ServerAdressActivity. The brand picker depends on the type picker:
 * choosing a type sets dev_type and clears the brand, and the brand list is looked up by dev_type.
 * The isSend flag and tv_next's clickable state stop a second request from going out while one is
 * pending.
 */
package cn.com.renrovan.activity.trade;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.renrovan.AppCache;
import cn.com.renrovan.DataServer;
import cn.com.renrovan.R;
import cn.com.renrovan.activity.master.ServerAdressActivity;
import cn.com.renrovan.base.Api;
import cn.com.renrovan.base.CoreActivity;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.ParamsUtil;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ToastUtils;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.beans.BuyInfo;
import cn.com.renrovan.beans.MasterInfo;
import cn.com.renrovan.layout.DataBuild;
import cn.com.renrovan.layout.WheelDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import rx.functions.Action1;

public class BuyDevActivity extends CoreActivity implements View.OnClickListener {

    TextView tv_back, tv_next, tv_add, tv_type, tv_brand, tv_time;
    EditText et_name, et_phone, et_devmodel, et_weight, et_time, et_price;

    LinearLayout ll_add, ll_type, ll_brand, ll_time;
    Activity activity;
    /**
     * Category key set by the type picker. It is null until a type is chosen, and the brand row
     * refuses to open until then.
     */
    String dev_type;
    /**
     * Holds every value the form gathers: picker results as they are chosen, and the text fields
     * only when tv_next is tapped.
     */
    BuyInfo mBuyInfo;
    /**
     * Set before a request is sent and cleared only on failure, so after a success no further
     * request can go out before the screen finishes.
     */
    boolean isSend = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finddev);
        // initView reads the view fields, so it comes after setContentView and ViewUtil.autoFind.
        ViewUtil.autoFind(this);
        initView();
    }

    @Override
    public void onResume() {
        // ll_add starts ServerAdressActivity without waiting for a result, so any address left in
        // AppCache is picked up here. Clearing local afterwards keeps the same address from being
        // applied again on a later resume.
        if (!CommUtil.isEmpty(AppCache.getAppStore().local)) {
            tv_add.setText(AppCache.getAppStore().local);
            mBuyInfo.setAddress(AppCache.getAppStore().local);
            mBuyInfo.setLat(AppCache.getAppStore().lat);
            mBuyInfo.setLon(AppCache.getAppStore().lon);
            tv_add.setTextColor(Color.parseColor("#333333"));
            AppCache.getAppStore().local = "";
        }
        super.onResume();
    }

    //初始化页面
    private void initView() {
        activity = this;
        mBuyInfo = new BuyInfo();
        // Only these six views get this listener; the switch in onClick handles exactly these ids.
        setClickViews(Arrays.asList(tv_back, ll_type, ll_add, ll_brand, tv_next, ll_time), this);
        // 初始化用户信息
        MasterInfo mMasterInfo = CommUtil.getObjByJson(SpUtil.get("userinfo"), MasterInfo.class);
        // When no MasterInfo can be built from the stored JSON, name and phone stay empty for the
        // user to type.
        if (mMasterInfo != null) {
            et_name.setText(mMasterInfo.getName());
            et_phone.setText(mMasterInfo.getContact_phone());
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_next:
                // All six text fields are copied in on every tap, so edits made after a failed
                // submit are sent on the next try.
                mBuyInfo.setContact_name(et_name.getText().toString().trim());
                mBuyInfo.setContact_phone(et_phone.getText().toString().trim());
                mBuyInfo.setDev_model(et_devmodel.getText().toString().trim());
                mBuyInfo.setTonnage(et_weight.getText().toString().trim());
                mBuyInfo.setWork_hour(et_time.getText().toString().trim());
                mBuyInfo.setPrice(et_price.getText().toString().trim());
                // When ParamsUtil.isAllParamsFull rejects the BuyInfo, this branch does nothing,
                // so the tap gives no feedback and the button stays enabled.
                if (ParamsUtil.isAllParamsFull(mBuyInfo, "") && !isSend) {
                    isSend = true;
                    tv_next.setClickable(false);
                    Api.fetch("createDbDeviceBuy", ParamsUtil.getParamsFromObj(mBuyInfo)).subscribe(new Action1<JSONObject>() {
                        @Override
                        public void call(JSONObject obj) {
                            ToastUtils.show("提交成功");
                            // isSend stays true after success, and the screen finishes right
                            // after.
                            tv_next.setClickable(true);
                            finish();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable e) {
                            // Clearing isSend and re-enabling the button lets the user retry with
                            // the same or edited data.
                            isSend = false;
                            ToastUtils.show(e.getMessage());
                            tv_next.setClickable(true);
                            e.printStackTrace();
                        }
                    });
                }
                break;
            case R.id.ll_add:
                Intent it = new Intent(this, ServerAdressActivity.class);
                startActivity(it);
                break;
            case R.id.ll_time:
                // Builds a three-column picker from the year, month and day lists in that order,
                // which is the order the listener joins them.
                new WheelDialog(activity).builder("选择日期#日期", new DataBuild().add(DataServer.getYesrs()).add(DataServer.getMonths()).add(DataServer.getDays()).build())
                        .setonDataPicListener(new WheelDialog.onDataPicListener() {
                            @Override
                            public void onDataPic(String[] arr) {
                                // Picker values are joined as shown, e.g. "2020年" + "5月" + "1日"
                                // gives "2020年5月1日", stored as "2020-5-1".
                                tv_time.setText(arr[0] + arr[1] + arr[2]);
                                // "yyyy年M月d日" -> "yyyy-M-d"
                                mBuyInfo.setProduce_date(tv_time.getText().toString().replaceAll("[年月]", "-").replace("日", ""));
                            }
                        }).show();
                break;
            case R.id.ll_type:
                // The type picker has a single column: the dev_type names.
                List<List<String>> mdata = new ArrayList<>();
                mdata.add(DataServer.getValueListByName("dev_type", "devtypename"));
                new WheelDialog(activity).builder("选择品种", mdata)
                        .setonDataPicListener(new WheelDialog.onDataPicListener() {
                            @Override
                            public void onDataPic(String[] arr) {
                                tv_type.setText(arr[0]);
                                // The chosen name is mapped back to its key, and the same key
                                // becomes both dev_type and the BuyInfo category.
                                dev_type = DataServer.getKeyByname(arr[0], DataServer.getDev_Type());
                                mBuyInfo.setDev_category(DataServer.getKeyByname(arr[0], DataServer.getDev_Type()));
                                // Clearing the brand on every type pick keeps a brand from an
                                // earlier category from being submitted with the new one.
                                tv_brand.setText("");
                                mBuyInfo.setDev_brand("");
                            }
                        }).show();
                break;
            case R.id.ll_brand:
                // The brand list is keyed by category, so nothing can be offered before a type is
                // picked.
                if (CommUtil.isEmpty(dev_type)) {
                    ToastUtils.show("请先选择品种");
                    break;
                }
                List<List<String>> mdata2 = new ArrayList<>();
                mdata2.add(DataServer.getBrandListByKey(dev_type));
                new WheelDialog(activity).builder("选择品牌", mdata2)
                        .setonDataPicListener(new WheelDialog.onDataPicListener() {
                            @Override
                            public void onDataPic(String[] arr) {
                                tv_brand.setText(arr[0]);
                                // The brand key is resolved from the category stored in BuyInfo
                                // plus the picked name, not from dev_type. Both hold the same
                                // value after a type pick.
                                mBuyInfo.setDev_brand(DataServer.getBrandKeyByName(mBuyInfo.getDev_category(), arr[0]));
                            }
                        }).show();
                break;


        }
    }
}
