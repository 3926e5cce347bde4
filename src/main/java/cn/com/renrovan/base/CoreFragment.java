/*
 * Base fragment that mirrors CoreActivity's event handling. It subscribes to RxBus events through
 * on(), delivers them on the main thread and clears every stored observable and subscription in
 * onDestroy. onCreate takes the host activity and builds a progress dialog from it, so the
 * fragment must be attached by then. The view helpers return fc for chaining.
 */
package cn.com.renrovan.base;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import cn.com.renrovan.base.rxandroid.AndroidSchedulers;
import cn.com.renrovan.base.rxandroid.RxBus;
import cn.com.renrovan.layout.MyProgressDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class CoreFragment extends Fragment {

    private Activity context;
    /**
     * Set to this in onCreate and null before, so the chaining helpers return null if called
     * earlier.
     */
    private CoreFragment fc;
    private RxBus mRxBus = RxBus.$();
    private Map<String, Observable<?>> mObservables = new HashMap<>();
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    public MyProgressDialog mCustomProgressDialog;


    @Override
    public void onDestroy() {
        super.onDestroy();
        mRxBus.clear(mObservables, mCompositeSubscription);//清空所有观察
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        fc = this;
        mCustomProgressDialog = new MyProgressDialog(context);
    }


    public CoreFragment on(String eventName, Action1<Object> action1) {
        Observable<?> mObservable = mRxBus.register(eventName);
        // Keyed by event name, so a second on() for the same name replaces this entry while both
        // subscriptions stay in the composite.
        mObservables.put(eventName, mObservable);
        mCompositeSubscription.add(mObservable.observeOn(AndroidSchedulers.mainThread()).subscribe(action1, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                e.printStackTrace();
            }
        }));
        return fc;
    }

    public void post(@NonNull Object tag, @NonNull Object content) {
        mRxBus.post(tag,content);
    }

    /**************** 常用方法 **********************/

    /**
     * 显示views
     */
    public CoreFragment showViews(View... vs) {
        for (View v : vs) {
            v.setVisibility(View.VISIBLE);
        }
        return fc;
    }

    /**
     * 隐藏views
     */
    public CoreFragment hideViews(View... vs) {
        for (View view : vs) {
            view.setVisibility(View.GONE);
        }
        return fc;
    }

    /**
     * 给views 添加监听
     */
    public static void setClickViews(List<View> vs, View.OnClickListener mOnClickListener) {
        for (View v : vs) {
            v.setOnClickListener(mOnClickListener);
        }
    }

    /**
     * Same as setClickViews, for lists typed as TextView, which cannot be passed as List<View>.
     */
    public static void setClickTViews(List<TextView> vs, View.OnClickListener mOnClickListener) {
        for (View v : vs) {
            v.setOnClickListener(mOnClickListener);
        }
    }
}
