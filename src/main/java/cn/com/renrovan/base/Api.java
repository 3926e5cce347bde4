/*
 * Routes server calls through ApiFetch with a FetchListener. The other fetch overloads adapt that
 * callback to an Action1 that ignores failures, to an Observable, or to an Observable that ends
 * empty on failure. fetch(url) does a raw GET off the main thread. getDbSysParam copies startup
 * parameters into SpUtil, including the upload token that upLoadImage needs, so it must have
 * succeeded before an upload can start.
 */
package cn.com.renrovan.base;

import android.app.Activity;
import android.os.Message;

import cn.com.renrovan.Constant;
import cn.com.renrovan.DTApplication;
import cn.com.renrovan.base.rxandroid.AndroidSchedulers;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.HttpUtils;
import cn.com.renrovan.base.util.MyImageUtil;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ToastUtils;
import cn.com.renrovan.beans.Param;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 服务器接口入口
 */
public class Api {
    public static String[] mNeddCachUrls = {};

    /** 系统参数，每个键存入同名 SpUtil */
    private static final String[] SYS_PARAM_KEYS = {"dev_type", "dev_size", "dev_brand", "tip_amount", "work_content",
            "subsidy_option", "db_app_version", "banner_list", "dr_banner_list", "JyqTag", "mUpToken", "citylist", "bank_list"};

    public static void fetch(String api, List<Param> params, FetchListener listener) {
        new ApiFetch(api, params, listener).runInBackground();
    }

    /** 相同请求不重复提交 */
    public static void fetchOnce(String api, List<Param> params, FetchListener listener) {
        new ApiFetch(api, params, listener).runSingleInBackground();
    }

    /** 只处理成功 */
    public static void fetch(String api, List<Param> params, final Action1<JSONObject> onSuccess) {
        // Failures are dropped silently, so callers of this overload see nothing when a request
        // fails.
        fetch(api, params, new FetchListener() {
            @Override
            public void onSuccess(Message msg) {
                onSuccess.call((JSONObject) msg.obj);
            }

            @Override
            public void onFail(int errorCode, String message) {
            }
        });
    }

    public static Observable<JSONObject> fetch(final String api, final List<Param> params) {
        // The request starts only on subscribe, and again for each new subscriber. Success emits
        // one JSONObject then completes; failure emits an Exception carrying the server message.
        return Observable.create(new Observable.OnSubscribe<JSONObject>() {
            @Override
            public void call(final Subscriber<? super JSONObject> subscriber) {
                fetch(api, params, new FetchListener() {
                    @Override
                    public void onSuccess(Message msg) {
                        subscriber.onNext((JSONObject) msg.obj);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onFail(int errorCode, String message) {
                        subscriber.onError(new Exception(message));
                    }
                });
            }
        });
    }

    /** 后台请求，失败时不报错 */
    public static Observable<JSONObject> fetchInbg(String api, List<Param> params) {
        // Turns any failure into an empty completion, so subscribers get neither a value nor an
        // error.
        return fetch(api, params).onErrorResumeNext(Observable.<JSONObject>empty());
    }

    /** 完整地址 GET，返回原文 */
    public static Observable<String> fetch(final String url) {
        // HttpUtils.doGet runs on the io scheduler and the body is delivered on the main thread;
        // exceptions reach onError.
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return HttpUtils.doGet(url);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** 获取系统参数 */
    public static void getDbSysParam(Activity activity) {
        fetch("getDbSysParam", new ParamBuild().build(), new Action1<JSONObject>() {
            @Override
            public void call(JSONObject data) {
                // Only keys present in the reply overwrite SpUtil, so a missing key keeps its
                // earlier value.
                for (String key : SYS_PARAM_KEYS) {
                    if (data.has(key)) SpUtil.push(key, data.optString(key));
                }
                // address_range is held in memory only, not in SpUtil, and is overwritten on each
                // call.
                Constant.ADDRESS_RANGE = data.optString("address_range");
                // Each ad is downloaded to its fixed local path; an empty URL skips it.
                downloadAd(data.optString("ms_ad"), Constant.mMSAdFilePath);
                downloadAd(data.optString("jy_ad"), Constant.mJYAdFilePath);
            }
        });
    }

    private static void downloadAd(final String url, final String path) {
        if (CommUtil.isEmpty(url)) return;
        // Runs on the application's pool so the network write stays off the main thread; download
        // errors are only logged.
        DTApplication.getInstance().getPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpUtils.download(url, new File(path));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** 七牛上传，设置了 qiniu.upload.host 时使用固定上传地址 */
    public static UploadManager getUploadManager() {
        // Without the system property the default zone setup is used; with it every upload goes to
        // that single host.
        String host = System.getProperty("qiniu.upload.host");
        if (CommUtil.isEmpty(host)) return new UploadManager();
        return new UploadManager(new Configuration.Builder().zone(new FixedZone(new String[]{host})).build());
    }

    /** 压缩并上传一张照片到七牛，key 为 name，成功后执行 onSuccess */
    public static void upLoadImage(final CoreActivity activity, String path, String name, final Action0 onSuccess) {
        // The token comes from getDbSysParam; without it the upload is refused with a timeout
        // message.
        String mUpToken = SpUtil.get("mUpToken");
        if (CommUtil.isEmpty(mUpToken)) {
            ToastUtils.show("操作超时，请重新进入应用");
            return;
        }
        // Prefers the compressed copy from MyImageUtil, falling back to the original path when no
        // compressed file exists.
        File file = new File(MyImageUtil.getUpLoadimage(path));
        if (!file.exists()) file = new File(path);
        // The progress dialog is closed in the completion handler whatever the result.
        activity.showCustomProgressDialog();
        getUploadManager().put(file, name, mUpToken, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                activity.hideCustomProgressDialog();
                // Only HTTP 200 counts as success and runs onSuccess; the uploaded key is the
                // given name.
                if (info.statusCode == 200) {
                    onSuccess.call();
                } else {
                    ToastUtils.show("上传失败，请重新上传！");
                }
            }
        }, null);
    }
}
