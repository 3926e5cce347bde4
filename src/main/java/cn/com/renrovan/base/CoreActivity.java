/*
 * Base activity for shared lifecycle work. It registers itself with AppMgr on create and removes
 * itself on destroy, sets a tinted translucent status bar, reports resume and pause to the
 * analytics agent and owns a progress dialog. Events are subscribed through on(), delivered on the
 * main thread, and the observables and subscriptions are kept so onDestroy can clear them. Each
 * instance listens for onKnickOut, which ApiFetch posts after a session timeout, and answers by
 * clearing preferences and showing a dialog. Static fields track the latest created or resumed
 * activity and its window for the static helpers.
 */
package cn.com.renrovan.base;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.com.renrovan.AppMgr;
import cn.com.renrovan.R;
import cn.com.renrovan.activity.LoginActivity;
import cn.com.renrovan.base.rxandroid.AndroidSchedulers;
import cn.com.renrovan.base.rxandroid.RxBus;
import cn.com.renrovan.base.util.BarManager;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.layout.ConfigDialog;
import cn.com.renrovan.layout.MyProgressDialog;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class CoreActivity extends FragmentActivity {
    /**
     * ac and mWindow are static and hold the most recently created or resumed activity. Methods
     * that return ac return that activity.
     */
    private static CoreActivity ac;
    private static Window mWindow;
    public RxBus mRxBus = RxBus.$();
    /**
     * Keyed by event name for RxBus.clear in onDestroy; a second on() with the same name replaces
     * the entry, while both subscriptions stay in the composite.
     */
    private Map<String, Observable<?>> mObservables = new HashMap<>();
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    protected MyProgressDialog mCustomProgressDialog;
    /**
     * Static, so each new activity's onCreate replaces it and it refers to the latest activity's
     * bar manager.
     */
    protected static BarManager mTintManager;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppMgr.getInstance().finishApp(this);
        mRxBus.clear(mObservables, mCompositeSubscription);//清空所有观察
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppMgr.getInstance().addApp(this);
        // The translucent status flag needs API 19 (KITKAT), so the @TargetApi method is only reached
        // past this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        // Set before on() below, which returns ac. The knock-out handler reads ac only when the
        // event arrives, so it builds its dialog on whichever activity was created or resumed
        // last.
        ac = this;
        mTintManager = new BarManager(this);//沉浸状态栏
        mTintManager.setStatusBarTintEnabled(true);
        mTintManager.setStatusBarTintResource(R.color.statusbar);
        mWindow = getWindow();

        mCustomProgressDialog = new MyProgressDialog(this);

        on("onKnickOut", new Action1<Object>() {
            @Override
            public void call(Object s) {
                SpUtil.clear();
                // The event content must be a String; ApiFetch posts the timeout text.
                final ConfigDialog mConfigDialog = new ConfigDialog(ac,"下线通知", (String)s);
                mConfigDialog.show();
                // Both buttons lead to the same result: the dialog closes, LoginActivity opens and
                // every activity AppMgr tracks is finished.
                mConfigDialog.setYesListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mConfigDialog.dismiss();
                        startActivity(new Intent(ac, LoginActivity.class));
                        AppMgr.getInstance().finishAll();
                    }
                });
                mConfigDialog.setNoListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mConfigDialog.dismiss();
                        startActivity(new Intent(ac, LoginActivity.class));
                        AppMgr.getInstance().finishAll();
                    }
                });
            }
        });
    }

    public void post(@NonNull Object tag, @NonNull Object content) {
        mRxBus.post(tag,content);
    }

    /**
     * Registers with RxBus for eventName and subscribes action1 on the main thread; an error is
     * printed and, as with any RxJava subscriber, ends that subscription.
     */
    public CoreActivity on(String eventName, Action1<Object> action1) {
        Observable<?> mObservable = mRxBus.register(eventName);
        mObservables.put(eventName, mObservable);
        mCompositeSubscription.add(mObservable.observeOn(AndroidSchedulers.mainThread()).subscribe(action1, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                e.printStackTrace();
            }
        }));
        return ac;
    }


    /**
     * 显示自定义进度条
     */
    public void showCustomProgressDialog() {
        mCustomProgressDialog.show();
    }

    /**
     * 隐藏自定义进度条
     */
    public void hideCustomProgressDialog() {
        mCustomProgressDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Kept in step with the foreground activity, so the static helpers and the knock-out
        // dialog use the screen the user sees.
        ac = this;
        mWindow = getWindow();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * 全屏沉浸
     */
    public static void fullWindow(boolean enable) {
        // Acts on the window of the latest created or resumed CoreActivity, so one must have run
        // onCreate first.
        if (enable) {
            // FLAG_FULLSCREEN hides the status bar and FLAG_LAYOUT_NO_LIMITS lets the layout
            // extend past the screen edges; disabling clears both.
            WindowManager.LayoutParams lp = mWindow.getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            mWindow.setAttributes(lp);
            mWindow.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams attr = mWindow.getAttributes();
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mWindow.setAttributes(attr);
            mWindow.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }


    /**************** 常用方法 **********************/

    /**
     * 显示views
     */
    public CoreActivity showViews(View... vs) {
        for (View v : vs) {
            v.setVisibility(View.VISIBLE);
        }
        return ac;
    }

    /**
     * 隐藏views
     */
    public CoreActivity hideViews(View... vs) {
        for (View view : vs) {
            view.setVisibility(View.GONE);
        }
        return ac;
    }

    /**
     * 给views 添加监听
     */
    public static void setClickViews(List<View> vs, View.OnClickListener mOnClickListener) {
        // Static, so it needs no activity instance; every view in the list gets the same listener.
        for (View v : vs) {
            v.setOnClickListener(mOnClickListener);
        }
    }
}
