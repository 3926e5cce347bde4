/*
 * Collects an equipment rental listing into one RentInfo and submits it as "createDbDeviceLease".
 * The device and the address are chosen on other screens, DevListActivity in pick mode and
 * ServerAdressActivity, and are read back from AppCache in onResume. The date comes from a
 * three-column wheel picker, and the price type toggles between two codes. On submit, the text
 * fields and the two checkbox flags are copied in. The request goes out only when
 * ParamsUtil.isAllParamsFull accepts the RentInfo and no earlier request is pending.
 */
package cn.com.renrovan.activity.trade;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.renrovan.AppCache;
import cn.com.renrovan.DataServer;
import cn.com.renrovan.R;
import cn.com.renrovan.activity.master.DevListActivity;
import cn.com.renrovan.activity.master.ServerAdressActivity;
import cn.com.renrovan.base.Api;
import cn.com.renrovan.base.CoreActivity;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.JsonUtil;
import cn.com.renrovan.base.util.ParamsUtil;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ToastUtils;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.beans.DevInfo;
import cn.com.renrovan.beans.MasterInfo;
import cn.com.renrovan.beans.RentInfo;
import cn.com.renrovan.layout.DataBuild;
import cn.com.renrovan.layout.WheelDialog;

import java.util.Arrays;

import org.json.JSONObject;

import rx.functions.Action1;

public class RentDevActivity extends CoreActivity implements View.OnClickListener {

    TextView tv_back, tv_rent, tv_add, tv_dev, tv_time, tv_pricetype;
    EditText et_name, et_phone, et_content, et_price;
    CheckBox cb_wuba, cb_ganji;

    LinearLayout ll_add, ll_dev, ll_time, ll_pricetype;

    Activity activity;
    /**
     * Current price type code. It starts at 4 and is copied into RentInfo as a string in initView,
     * so a default is set before any toggle.
     */
    int rent_priceType = 4;
    RentInfo mRentInfo;
    /**
     * Set before a request is sent and cleared only on failure, so a successful listing is not
     * sent twice before the screen finishes.
     */
    boolean isSend = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rentdev);
        ViewUtil.autoFind(this);
        // initView reads the view fields, so it runs after setContentView and ViewUtil.autoFind.
        initView();
    }

    //初始化页面
    private void initView() {
        activity = this;
        mRentInfo = new RentInfo();
        mRentInfo.setPrice_type(rent_priceType + "");
        // Only these six views get this listener. The checkboxes are read only on submit.
        setClickViews(Arrays.asList(tv_back, tv_rent, ll_time, ll_dev, ll_add, ll_pricetype), this);
        // 初始化用户信息
        MasterInfo mMasterInfo = CommUtil.getObjByJson(SpUtil.get("userinfo"), MasterInfo.class);
        // Without a stored MasterInfo, name and phone stay empty for manual entry.
        if (mMasterInfo != null) {
            et_name.setText(mMasterInfo.getName());
            et_phone.setText(mMasterInfo.getContact_phone());
        }
    }

    @Override
    public void onResume() {
        // The address from ServerAdressActivity arrives through AppCache. local is cleared after
        // use so a later resume does not reapply it.
        if (!CommUtil.isEmpty(AppCache.getAppStore().local)) {
            tv_add.setText(AppCache.getAppStore().local);
            mRentInfo.setAddress(AppCache.getAppStore().local);
            mRentInfo.setLat(AppCache.getAppStore().lat);
            mRentInfo.setLon(AppCache.getAppStore().lon);
            tv_add.setTextColor(Color.parseColor("#333333"));
            AppCache.getAppStore().local = "";
        }
        // Unlike the address, the "mDevInfo" entry is not cleared here, so the same device is
        // reapplied on every resume while it stays cached.
        if (AppCache.getCache("mDevInfo") != null) {
            DevInfo mDevInfo = (DevInfo) AppCache.getCache("mDevInfo");
            Log.e("mDevInfo", JsonUtil.object2Json(mDevInfo));

            // The label is brand name, a space, model, a space, then size name and category name
            // with no separator between them, e.g. "B M" + "S" + "C" gives "B MSC".
            String dev_info = new StringBuilder().append(DataServer.getBrandNameByKey(mDevInfo.getDev_category(), mDevInfo.getDev_brand())
            ).append(" ").append(mDevInfo.getDev_model()).append(" ").append(DataServer.getNameByKey(mDevInfo.getDev_size(), DataServer.getDev_Size()))
                    .append(DataServer.getNameByKey(mDevInfo.getDev_category(), DataServer.getDev_Type())).toString();
            tv_dev.setText(dev_info);
            // Only id, category, model and brand are copied; the size is used for the label alone.
            mRentInfo.setDev_id(mDevInfo.getDev_id());
            mRentInfo.setDev_category(mDevInfo.getDev_category());
            mRentInfo.setDev_model(mDevInfo.getDev_model());
            mRentInfo.setDev_brand(mDevInfo.getDev_brand());
        }


        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.ll_dev:
                // The "isGetDev" cache flag is set together with the "pick" and "jy_dev" extras
                // before DevListActivity starts. Any device left under "mDevInfo" is read in
                // onResume.
                AppCache.addCache("isGetDev", "true");
                Intent it = new Intent(this, DevListActivity.class);
                it.putExtra("type", "pick");
                it.putExtra("jy_dev", "jy_dev");
                startActivity(it);
                break;
            case R.id.ll_add:
                // Reuses the Intent variable declared in the ll_dev case, which is legal because
                // both cases share the switch block's scope.
                it = new Intent(this, ServerAdressActivity.class);
                startActivity(it);
                break;
            case R.id.ll_time:
                new WheelDialog(activity).builder("选择日期#日期", new DataBuild().add(DataServer.getYesrs()).add(DataServer.getMonths()).add(DataServer.getDays()).build())
                        .setonDataPicListener(new WheelDialog.onDataPicListener() {
                            @Override
                            public void onDataPic(String[] arr) {
                                tv_time.setText(arr[0] + arr[1] + arr[2]);
                                // "yyyy年M月d日" -> "yyyy-M-d"
                                mRentInfo.setBuy_date(tv_time.getText().toString().replaceAll("[年月]", "-").replace("日", ""));
                            }
                        }).show();
                break;
            case R.id.ll_pricetype:
                // 在 按月(4) 与 按台班(2) 之间切换计价方式
                if (rent_priceType == 4) {
                    // The field and RentInfo are updated together, so the next toggle and the
                    // submitted code agree.
                    rent_priceType = 2;
                    mRentInfo.setPrice_type("2");
                    tv_pricetype.setText("元/台班");
                } else {
                    rent_priceType = 4;
                    mRentInfo.setPrice_type("4");
                    tv_pricetype.setText("元/月");
                }
                break;
            case R.id.tv_rent:
                // All text fields are copied on every tap, so edits after a failure are sent on
                // the retry.
                mRentInfo.setDescription(et_content.getText().toString().trim());
                mRentInfo.setContact_name(et_name.getText().toString().trim());
                mRentInfo.setContact_phone(et_phone.getText().toString().trim());
                mRentInfo.setPrice(et_price.getText().toString().trim());
                // Checkbox states become the strings "1" and "0"; for example, a checked cb_wuba
                // gives is_wuba "1".
                mRentInfo.setIs_wuba(cb_wuba.isChecked() ? "1" : "0");
                mRentInfo.setIs_ganji(cb_ganji.isChecked() ? "1" : "0");
                // If ParamsUtil.isAllParamsFull rejects the RentInfo, nothing is sent and no
                // message is shown.
                if (ParamsUtil.isAllParamsFull(mRentInfo, "") && !isSend) {
                    isSend = true;
                    // The dialog is dismissed on success, where the screen finishes, and on
                    // failure.
                    mCustomProgressDialog.show();
                    Api.fetch("createDbDeviceLease", ParamsUtil.getParamsFromObj(mRentInfo)).subscribe(new Action1<JSONObject>() {
                        @Override
                        public void call(JSONObject obj) {
                            // isSend is left true because the screen finishes right after.
                            ToastUtils.show("待审核");
                            mCustomProgressDialog.dismiss();
                            finish();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable e) {
                            // Clearing isSend allows another submit after the error message.
                            isSend = false;
                            mCustomProgressDialog.dismiss();
                            ToastUtils.show(e.getMessage());
                            e.printStackTrace();
                        }
                    });
                }
                break;
        }
    }
}
