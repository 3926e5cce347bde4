/*
 * Shows a count of nearby drivers fetched from getDbNearlyDrivers with the stored lat and lon.
 * Taps open order submission with the temp or long type, the device list in edit mode or the
 * nearby driver list; other taps place a call or go back through MainActivity. The count is
 * fetched when the view is created and again on each onLocationChanged event while the fragment is
 * visible. One instance is cached for getInstance and is cleared on a FragmentClear event or in
 * onDestroy.
 */
package cn.com.renrovan.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.renrovan.R;
import cn.com.renrovan.activity.MainActivity;
import cn.com.renrovan.activity.master.DevListActivity;
import cn.com.renrovan.activity.master.NearDriversActivity;
import cn.com.renrovan.activity.master.SubmitOrderActivity;
import cn.com.renrovan.base.Api;
import cn.com.renrovan.base.CoreFragment;
import cn.com.renrovan.base.FetchListener;
import cn.com.renrovan.base.ParamBuild;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ViewUtil;

import java.util.Arrays;

import org.json.JSONObject;

import rx.functions.Action1;

public class DriverTempFragment extends CoreFragment implements View.OnClickListener{
    private static DriverTempFragment mInstance = null;
    public static Fragment getInstance() {
        if (mInstance == null) {
            mInstance = new DriverTempFragment();
        }
        return mInstance;
    }

    private TextView
            tv_back,
            tv_num,
            tv_mydev;

    private RelativeLayout
            rl_long,
            rl_temp,
            rl_near,
            rl_call;

    private Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_drivertemp, container, false);
        ViewUtil.autoFind(this, v);
        init(v);
        getDbNearlyDrivers();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void getDbNearlyDrivers() {
        // Sends the stored coordinates with flag "1"; the reply's infos field is shown as the
        // count.
        Api.fetch("getDbNearlyDrivers", new ParamBuild().add("lat", SpUtil.get("lat")).add("lon", SpUtil.get("lon")).add("flag","1").build(), new FetchListener() {
            @Override
            public void onSuccess(Message msg) {
                mCustomProgressDialog.dismiss();
                String num = ((JSONObject)msg.obj).optString("infos");
                // Anything CommUtil.isInteger rejects, for example an empty infos, is shown as 0.
                if (!CommUtil.isInteger(num)) num = "0";
                tv_num.setText(num);
            }

            // A failed fetch leaves the last shown count unchanged.
            @Override
            public void onFail(int arg0, String arg1) {

            }
        });
    }

    @SuppressLint("InlinedApi") private void init(View v) {
        activity = getActivity();
        setClickViews(Arrays.asList(tv_back, rl_temp, rl_long, rl_near, tv_mydev, rl_call), this);
        // on returns a value that allows chaining, so both event handlers are registered in this
        // one statement.
        on("onLocationChanged", new Action1(){
            @Override
            public void call(Object arg0) {
                // Refetches only while visible, so location updates send no request for a hidden
                // fragment.
                if (isVisible())
                    getDbNearlyDrivers();
            }
        }

        ).on("FragmentClear", new Action1() {
            @Override
            public void call(Object event) {
                mInstance = null;
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mInstance = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        Intent it;
        switch (v.getId()) {
            case R.id.tv_back:
                post(MainActivity.class.getName(), "fragmentBack");
                break;
            case R.id.tv_mydev:
                it = new Intent(activity, DevListActivity.class);
                it.putExtra("dev_category","edit");
                activity.startActivity(it);
                break;
            // Both order entries open SubmitOrderActivity and differ only in the type extra, temp
            // or long.
            case R.id.rl_temp:
                it = new Intent(activity, SubmitOrderActivity.class);
                it.putExtra("type", "temp");
                activity.startActivity(it);
                break;
            case R.id.rl_long:
                it = new Intent(activity, SubmitOrderActivity.class);
                it.putExtra("type", "long");
                activity.startActivity(it);
                break;
            case R.id.rl_near:
                // Opens the nearby driver list with type home, started from the fragment rather
                // than from the activity.
                it = new Intent(activity, NearDriversActivity.class);
                it.putExtra("type", "home");
                startActivity(it);
                break;
            case R.id.rl_call:
                CommUtil.askToCall(activity, "400-0000-000");
                break;
        }
    }
}
