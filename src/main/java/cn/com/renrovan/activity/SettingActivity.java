/*
 * Runs the settings screen: it shows the size of the files under Constant.SAVE_PATH, clears them
 * on a background thread, opens the about and version-notes pages, fetches app version info,
 * replays the welcome screen and logs out after confirmation. onCreate sets the layout, binds the
 * views and calls init, which registers the clickable views and fills in the cache size. onResume
 * refreshes that size each time the screen returns. Every registered click goes to the single
 * onClick switch, keyed by view id.
 */
package cn.com.renrovan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.renrovan.AppCache;
import cn.com.renrovan.AppMgr;
import cn.com.renrovan.Constant;
import cn.com.renrovan.R;
import cn.com.renrovan.base.Api;
import cn.com.renrovan.base.CoreActivity;
import cn.com.renrovan.base.ParamBuild;
import cn.com.renrovan.base.rxandroid.AndroidSchedulers;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.GetFileSizeUtil;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ToastUtils;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.layout.ConfigDialog;

import java.util.Arrays;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 设置
 *
 */
public class SettingActivity extends CoreActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_setting);
        // The view fields below are assigned nowhere else in this class, so this must run after
        // setContentView and before init, which reads them.
        ViewUtil.autoFind(this);
        init();
    }

    @Override
    public void onResume() {
        // Recomputed on every resume so the shown size matches whatever is on disk when the user
        // returns.
        getCacheSize();
        super.onResume();
    }

    private void getCacheSize() {
        try {
            // Any exception from the size lookup is caught and printed, so tv_size keeps its
            // previous text.
            String size = GetFileSizeUtil.getAutoFileOrFilesSize(Constant.SAVE_PATH);
            Log.e("tv_size", size + "");
            tv_size.setText(size);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Set in init to this activity and used as the Context for intents and dialogs, including
     * inside the anonymous listeners.
     */
    private Activity activity;

    private LinearLayout ll_about, ll_tips, ll_new,ll_free ,ll_welcome;
    private TextView tv_close, tv_logout , tv_size ,tv_new;

    private void init() {
        activity = SettingActivity.this;
        // Only these seven views are routed to onClick; tv_size and tv_new are only displayed.
        setClickViews(Arrays.asList(ll_about, ll_tips, tv_close, tv_logout, ll_new,ll_free , ll_welcome), this);
        getCacheSize();

        ViewUtil.setMessage(tv_new, "new");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_close:
                finish();
                break;
            case R.id.ll_free:
                // The "isHasTip" preference is emptied before the cached files are deleted.
                SpUtil.push("isHasTip", "");
                mCustomProgressDialog.show();
                // The delete runs on the io scheduler and its result comes back on the main
                // thread, so getCacheSize can update tv_size and the progress dialog can be
                // dismissed.
                Observable.create(new Observable.OnSubscribe<Boolean>() {
                    @Override
                    public void call(Subscriber<? super Boolean> subscriber) {
                        subscriber.onNext(CommUtil.deleteDirectory(Constant.SAVE_PATH));
                        subscriber.onCompleted();
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean s) {
                                // The Boolean result is ignored, and the size is re-read whether
                                // or not the delete reported success.
                                getCacheSize();
                                mCustomProgressDialog.dismiss();
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // On error the dialog closes but the size is not refreshed.
                                mCustomProgressDialog.dismiss();
                            }
                        });
                break;
            case R.id.ll_about:
                startActivity(new Intent(activity, AboutUsActivity.class));
                break;
            case R.id.ll_tips:
                // The version notes page opens in WebViewActivity, with its address passed under
                // the "type" key and the other extras used as its title and share data.
                startActivity(new Intent(v.getContext(), WebViewActivity.class)
                        .putExtra("shareTitle", "机械管家版本说明")
                        .putExtra("shareDes", "机械管家版本说明")
                        .putExtra("shareImg", "http://wx.app-host.example/Public/Home/images/applogo.png")
                        .putExtra("title", "版本说明")
                        .putExtra("type", "http://wx.app-host.example/Download/version.html")
                );
                break;
            case R.id.ll_new:

                Api.fetch("getJyAppVersion", new ParamBuild().build())
                        .subscribe(new Action1<JSONObject>() {
                            @Override
                            public void call(JSONObject obj) {
                                JSONObject db_app_version = obj.optJSONObject("infos");
                                // The download url is cached under "newAppUrl" so it is available
                                // later, because CheckNewVersion receives only the version string.
                                AppCache.addCache("newAppUrl",db_app_version.optString("url")) ;
                                Log.e("version" , db_app_version.optString("version"));

                                // The same toast appears on both the success and error paths, and
                                // on success it is shown before CheckNewVersion is called.
                                ToastUtils.show("已经是最新版本！");
                                CommUtil.CheckNewVersion(activity, db_app_version.optString("version"));
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable e) {
                                e.printStackTrace();
                                ToastUtils.show("已经是最新版本！");
                            }
                        });
                break;
            case R.id.ll_welcome:
                //欢迎界面
                AppCache.addCache("isShowWelcome","true");
                activity.startActivity(new Intent(activity, FlashActivity.class));

                break;
            case R.id.tv_logout:
                // Declared final so the yes and no listeners can dismiss the same dialog.
                final ConfigDialog mConfigDialog = new ConfigDialog(activity, "是否确认退出");
                mConfigDialog.show();
                mConfigDialog.setYesListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // All stored preferences are cleared first. The login screen is then
                        // requested before AppMgr finishes the tracked activities.
                        SpUtil.clear();
                        mConfigDialog.dismiss();

                        activity.startActivity(new Intent(activity, LoginActivity.class));
                        AppMgr.getInstance().finishAll();
                    }
                });
                mConfigDialog.setNoListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mConfigDialog.dismiss();
                    }
                });

                break;

        }
    }
}
