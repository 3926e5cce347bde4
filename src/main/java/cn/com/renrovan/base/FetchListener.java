/*
 * Callbacks that ApiFetch posts to the main thread with each request's outcome.
 */
package cn.com.renrovan.base;

import android.os.Message;

/**
 * 异步监听接口
 */
public interface FetchListener {
    public void onSuccess(Message msg);

    public void onFail(int errorCode, String message);
}
