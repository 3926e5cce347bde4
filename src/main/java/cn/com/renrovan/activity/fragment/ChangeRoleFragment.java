/*
 * Lets the user switch between the stored roles "2", chosen from the master entry, and "4", chosen
 * from the driver entry, and highlights whichever role is current. onResume reads the saved role
 * into oldRole and passes it to setRole, which only repaints because the value is unchanged. A
 * master click passes "2", and a differing value starts the db_swich_master request. The driver
 * entry first asks switchGasstation for the station's review status and writes role "4" only on
 * status "2". Both successful switches save to SpUtil, clear the cached instance and post
 * showMainPage to MainActivity.
 */
package cn.com.renrovan.activity.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.renrovan.AppCache;
import cn.com.renrovan.R;
import cn.com.renrovan.activity.MainActivity;
import cn.com.renrovan.activity.oil.ApplyInfoActivity;
import cn.com.renrovan.base.Api;
import cn.com.renrovan.base.CoreFragment;
import cn.com.renrovan.base.FetchListener;
import cn.com.renrovan.base.ParamBuild;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ToastUtils;
import cn.com.renrovan.base.util.ViewUtil;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeRoleFragment extends CoreFragment implements View.OnClickListener{
    /**
     * Cached instance handed out by getInstance. It is reset to null when a master switch starts,
     * when either switch succeeds and in onDestroy, so the next getInstance call builds a new
     * fragment.
     */
    private static ChangeRoleFragment mInstance = null;
    public static Fragment getInstance() {
        if (mInstance == null) {
            mInstance = new ChangeRoleFragment();
        }
        return mInstance;
    }

    /**
     * None of these view fields is assigned directly in this class; ViewUtil.autoFind(this, v)
     * runs before init and setRole use them.
     */
    private LinearLayout
            ll_master,
            ll_driver,
            ll_down_newapp;

    private ImageView
            im_master,
            im_driver;

    private TextView
            tv_back,
            tv_master,
            tv_driver;

    /**
     * oldRole is the role saved when the fragment last resumed. newRole is the target of the
     * pending db_swich_master request, and it is what getUserInfo sends and saves.
     */
    private String oldRole = "", newRole = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_change, container, false);
        // autoFind must run before init, because init registers click listeners on these view
        // fields.
        ViewUtil.autoFind(this, v);
        init(v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume so the highlight matches the saved role; passing that same value
        // makes setRole only repaint.
        oldRole = SpUtil.get("role");
        setRole(oldRole);
    }

    private void init(View v) {
        getActivity();
        setClickViews(Arrays.asList(ll_master, ll_driver, tv_back, ll_down_newapp), this);
    }

    /**
     * Starts a switch when r differs from oldRole, then highlights r's entry. Example: with
     * oldRole "4", a master click passes "2", which shows the dialog, sets newRole to "2", sends
     * the request and paints the master entry orange. With oldRole "2" the same click only
     * repaints. Values other than "2" and "4" change no colours.
     */
    private void setRole(String r) {
        if (!oldRole.equals(r)) {
            mCustomProgressDialog.show();
            newRole = r;
            getUserInfo();
            // Cleared as soon as the request is sent, so getInstance builds a new fragment even if
            // the request later fails.
            mInstance = null;
        }
        if (r.equals("2")) {
            tv_master.setTextColor(Color.parseColor("#ff7200"));
            tv_driver.setTextColor(Color.parseColor("#333333"));
            im_master.setBackgroundResource(R.drawable.ball);
            im_driver.setBackgroundResource(R.color.transparent);
        } else if (r.equals("4")) {
            tv_driver.setTextColor(Color.parseColor("#ff7200"));
            tv_master.setTextColor(Color.parseColor("#333333"));
            im_driver.setBackgroundResource(R.drawable.ball);
            im_master.setBackgroundResource(R.color.transparent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                // Sends "fragmentBack" to the receiver keyed by MainActivity's class name.
                post(MainActivity.class.getName(), "fragmentBack");
                break;
            case R.id.ll_master:
                setRole("2");
                break;
            case R.id.ll_driver:
                // The driver role is not set here; it depends on the station review status that
                // getGasstationInfo checks.
                getGasstationInfo();
                break;
            case R.id.ll_down_newapp:
                // Launch the companion app; if that fails, offer to download it
                try{
                    // getLaunchIntentForPackage returns null when the package has no launchable
                    // activity, and any exception from starting it falls through to the catch.
                    startActivity(getActivity().getPackageManager().getLaunchIntentForPackage("cn.com.drivertemp"));
                }catch (Exception e) {
                    Log.e("db_app_version", SpUtil.get("db_app_version"));
                    try {
                        // The stored db_app_version must be JSON. Its url field is cached as
                        // newAppUrl before the dialog is shown, and malformed JSON skips the
                        // dialog.
                        AppCache.addCache("newAppUrl", (new JSONObject(SpUtil.get("db_app_version"))).optString("url"));
                        CommUtil.ShowNewAppDialog(getActivity());
                    }catch (JSONException err) {
                        err.printStackTrace();
                    }
                }
                break;
        }
    }

    private void getGasstationInfo() {
        Api.fetchOnce("switchGasstation", new ParamBuild().build(), new FetchListener() {
            @Override
            public void onSuccess(Message msg) {
                // examine_status picks the outcome. "2" loads the station and switches the role.
                // "1" and "0" only show a pending toast. "-1" opens ApplyInfoActivity with the
                // status and the station id. An empty status opens a blank application.
                JSONObject infos = ((JSONObject)msg.obj).optJSONObject("infos");
                if("2".equals(infos.optString("examine_status"))){
                    Api.fetchOnce("getGasstationInfo", new ParamBuild().add("id", infos.optString("id")).build(), new FetchListener() {
                        @Override
                        public void onSuccess(Message msg) {
                            JSONObject infos = ((JSONObject)msg.obj).optJSONObject("infos");
                            // Role "4", the station JSON and the user info derived from it by
                            // CommUtil.getUserInfoFromStation are all saved before MainActivity is
                            // told to show the main page.
                            SpUtil.push("role", "4");
                            SpUtil.push("stationinfo", infos.toString());
                            SpUtil.push("userinfo", CommUtil.getUserInfoFromStation(infos));
                            ToastUtils.show("切换成功");
                            mInstance = null;
                            post(MainActivity.class.getName(), "showMainPage");
                        }

                        @Override
                        public void onFail(int b, String m) {
                            ToastUtils.show(m);
                        }
                    });

                }else if("1".equals(infos.optString("examine_status"))){
                    ToastUtils.show("您的加油站信息正在审核中！");
                }else if("0".equals(infos.optString("examine_status"))){
                    ToastUtils.show("您的申请信息正在等待审核！");
                }else if("-1".equals(infos.optString("examine_status"))){
                    ToastUtils.show("您的申请信息审核未通过！");
                    Intent it=new Intent(getActivity(), ApplyInfoActivity.class);
                    it.putExtra("examine_status","-1");
                    it.putExtra("id",infos.optString("id"));
                    startActivity(it);
                }else if(CommUtil.isEmpty(infos.optString("examine_status"))) {
                    startActivity(new Intent(getActivity(), ApplyInfoActivity.class));
                }

            }

            @Override
            public void onFail(int b, String m) {
               // Only a failure message containing the checked text opens a new application; other
               // failures show nothing.
               if(m.contains("不存在")){
                   startActivity(new Intent(getActivity(), ApplyInfoActivity.class));
               }
            }
        });
    }

    /**
     * Sends memberid and newRole to db_swich_master. On success it saves newRole as role and the
     * returned infos as userinfo. Either outcome dismisses the dialog that setRole opened.
     */
    protected void getUserInfo() {
        Api.fetch("db_swich_master", new ParamBuild().add("memberid", SpUtil.get("memberid")).add("role", newRole).build(), new FetchListener() {
            @Override
            public void onSuccess(Message msg) {
                mCustomProgressDialog.dismiss();
                String infos = ((JSONObject)msg.obj).optString("infos");
                SpUtil.push("role", newRole);
                SpUtil.push("userinfo", infos);
                ToastUtils.show("切换成功");
                mInstance = null;
                post(MainActivity.class.getName(), "showMainPage");
            }

            @Override
            public void onFail(int b, String m) {
                mCustomProgressDialog.dismiss();
                ToastUtils.show(m);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Dropping the cache makes getInstance create a new fragment instead of returning this
        // destroyed one.
        mInstance = null;
        super.onDestroy();
    }
}
