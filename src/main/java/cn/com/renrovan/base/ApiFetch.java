/*
 * Runs one HTTP request off the main thread and hands the outcome to a FetchListener on the main
 * thread. The constructor without a params list makes a GET; the one with a params list makes a
 * POST. run() calls Httpget or Httppost, which each pack a numeric result code string and a
 * message into a Message Bundle and put the response's data object in obj. run() then parses the
 * code and posts either onSuccess, after caching the raw POST response, or onFail. runInBackground
 * and runSingleInBackground record the url and params in the shared AppCache store before handing
 * the thread to the application pool, and runSingleInBackground refuses a repeat of the last
 * submission.
 */
package cn.com.renrovan.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.com.renrovan.AppCache;
import cn.com.renrovan.Constant;
import cn.com.renrovan.DTApplication;
import cn.com.renrovan.base.rxandroid.RxBus;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.HttpUtils;
import cn.com.renrovan.base.util.L;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ToastUtils;
import cn.com.renrovan.beans.Param;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiFetch extends Thread {
    private String url;
    private List<Param> params;
    private FetchListener mAjaxListener;
    /**
     * Set only by the GET constructor; decides which request method run() uses.
     */
    private boolean isGet = false;
    /**
     * Filled in by Httpget or Httppost when the data object carries a message; otherwise it stays
     * empty. Either way it is copied into the result Bundle.
     */
    private String message = "";
    /**
     * Raw response text from Httppost, used as the cache value on success and in the HOST_ERROR
     * log; Httpget never sets it, so it stays empty for GETs.
     */
    private String strCacheResult = "";
    /**
     * Bound to the main looper, so listener callbacks and cache writes run on the UI thread while
     * the request itself runs on the pool thread.
     */
    private Handler mainThreadHandler;


    public ApiFetch(String url, FetchListener mAjaxListener) {
        this.isGet = true;
        this.url = Constant.getFetchUrl(url);
        this.mAjaxListener = mAjaxListener;
        mainThreadHandler = new Handler(Looper.getMainLooper());
    }

    public ApiFetch(String url, List<Param> params, FetchListener mAjaxListener) {
        this.url = Constant.getFetchUrl(url);
        this.params = params;
        this.mAjaxListener = mAjaxListener;
        mainThreadHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void run() {
        Message msg;
        if (isGet) {
            msg = Httpget(this.url);
        } else {
            msg = Httppost(this.url, this.params);
        }
        final Message mResultmsg = msg;
        Bundle bundle = msg.getData();
        String result = bundle.getString("result");
        final String message = bundle.getString("message");
        // Parses the code set by Httpget or Httppost: the server value, 10 when it was empty or
        // absent, or 500 after any exception; a non-numeric server value throws
        // NumberFormatException here.
        final int resultCode = Integer.valueOf(result);
        switch (resultCode) {
            case Constant.SUCCESS:
                mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        //写入缓存
                        if (params != null && !params.isEmpty()) {
                            // The cache key is the url from index 40 to four characters before its
                            // end, plus the last param's value; Httppost reads the same key
                            // offline. Example: a 50-character url whose last value is 7 keys on
                            // url characters 40 to 45 followed by 7.
                            SpUtil.pushCacheData(url.substring(40, url.length() - 4) + params.get(params.size() - 1).getValue(), strCacheResult);
                        }
                        mAjaxListener.onSuccess(mResultmsg);
                    }
                });
                break;

            default:
                mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A session timeout marks the user as kicked out in preferences and
                        // broadcasts onKnickOut, which CoreActivity turns into a dialog that leads
                        // to the login screen.
                        if (resultCode == Constant.SESSION_TIME_OUT) {
                            SpUtil.push("isKnickOut", "KnickOut");
                            RxBus.$().post("onKnickOut", "登录超时，请重新登录");
                        } else if (resultCode == Constant.HOST_ERROR) {
                            L.d("ERR" + url.substring(40, url.length() - 4), strCacheResult);
                        }
                        // A failed submission may be sent again as it was.
                        if (AppCache.getAppStore().oldParams == params) AppCache.getAppStore().oldUrl = "";
                        mAjaxListener.onFail(resultCode, message);
                    }
                });
                break;
        }


    }


    /**
     * Performs a blocking GET. The response must be a JSON object holding a data object; if data
     * is missing, data.isNull throws NullPointerException, and the general catch turns that into
     * result 500 with the exception text under ERROR.
     */
    private Message Httpget(String url) {
        Message m = new Message();
        Bundle bundle = new Bundle();
        String result = "10";
        try {
            String strResult = HttpUtils.doGet(url);
            JSONObject bd = new JSONObject(strResult);
            JSONObject data = bd.optJSONObject("data");
            if (!data.isNull("result"))
                result = data.optString("result");
            bundle.putString("result", result);
            m.obj = data;
            // An empty server result falls back to 10; the second put overwrites the first, so the
            // Bundle holds the adjusted value.
            result = (result.equals("")) ? "10" : result;
            if (!data.isNull("message")) message = data.optString("message");
            bundle.putString("result", result);
        } catch (JSONException e) {
            bundle.putString("result", "500");
            bundle.putString("ERROR", e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            bundle.putString("ERROR", e.getMessage());
            bundle.putString("result", "500");
            e.printStackTrace();
        }
        bundle.putString("message", message);
        m.setData(bundle);
        return m;
    }


    /**
     * Performs a blocking POST of params. Without a network it first tries the cached response for
     * this url and last param value, and posts only if that cache is empty; offline, params needs
     * at least one entry because of params.get(size - 1).
     */
    public Message Httppost(String url, List<Param> params) {
        String uriAPI = url;
        Message m = new Message();
        Bundle bundle = new Bundle();
        try {
            String result = "10";
            String strResult;
            if (!CommUtil.isNetwork(DTApplication.getAppContext())) {
                strResult = SpUtil.getCacheData(url.substring(40, url.length() - 4) + params.get(params.size() - 1).getValue());
                if (CommUtil.isEmpty(strResult)) {
                    L.d("url", url.substring(40, url.length() - 4));
                    strResult = HttpUtils.doPost(uriAPI, HttpUtils.getParams(params));
                }
            } else {
                L.d("url", url.substring(40, url.length() - 4));
                strResult = HttpUtils.doPost(uriAPI, HttpUtils.getParams(params));
            }
            // Kept for run(), which stores it in the cache after a success, so a response read
            // from the cache offline is written back unchanged.
            strCacheResult = strResult;
            JSONObject jsonData = new JSONObject(strResult);
            L.d(url.substring(40, url.length() - 4), jsonData.toString());
            JSONObject data = jsonData.optJSONObject("data");

            if (!data.isNull("result"))
                result = data.optString("result");
            bundle.putString("result", result);
            m.obj = data;
            // A getUpToken key in data forces result 1 whatever the server sent; because this
            // check comes before the empty check, that 1 survives, and only an empty result
            // becomes 10.
            result = (!data.isNull("getUpToken")) ? "1" : result;
            result = (result.equals("")) ? "10" : result;
            if (!data.isNull("message")) message = data.optString("message");
            bundle.putString("result", result);
        } catch (JSONException e) {
            bundle.putString("result", "500");
            bundle.putString("ERROR", e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            bundle.putString("ERROR", e.getMessage());
            bundle.putString("result", "500");
            e.printStackTrace();
        }
        bundle.putString("message", message);
        m.setData(bundle);
        return m;
    }


    /**
     * 线程池
     */
    public void runInBackground() {
        // Records this request as the last one sent, so a later runSingleInBackground with the
        // same url and params is refused; no duplicate check is made here.
        AppCache.getAppStore().oldUrl = url;
        AppCache.getAppStore().oldParams = params;
        DTApplication.getInstance().getPool().execute(this);
    }
    /**
     * 线程池
     */
    public void runSingleInBackground() {
        // Rejects only when both the url and params.toString() match the last submission from
        // either run method, unless that one failed. params must not be null here.
        if (url.equals(AppCache.getAppStore().oldUrl) && params.toString().equals(AppCache.getAppStore().oldParams.toString())) {
            // In this branch nothing is executed and the listener gets no callback.
            ToastUtils.show("数据不能重复提交!");
        } else {
            AppCache.getAppStore().oldUrl = url;
            AppCache.getAppStore().oldParams = params;
            DTApplication.getInstance().getPool().execute(this);
        }
    }
}
