/*
 * Base activity for the MVP screens: onCreate builds the view, inflates and binds it, then links
 * it back to this presenter.
 */
package cn.com.renrovan.base.mvp;

import android.os.Bundle;
import android.view.View;

import cn.com.renrovan.base.CoreActivity;
import cn.com.renrovan.base.util.ViewUtil;

import java.lang.reflect.ParameterizedType;

/**
 * MVP 界面基类：按泛型参数创建视图，绑定控件和点击监听
 */
public abstract class ActivityPresenterImpl<V extends IView> extends CoreActivity implements IPresenter<V> {
    protected V mView;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Reads the first type argument of the direct superclass, so a subclass must extend
            // this class directly with a concrete view class that has a no-argument constructor;
            // otherwise onCreate throws RuntimeException.
            mView = ((Class<V>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0]).newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        mView.create(getLayoutInflater(), null);
        setContentView(mView.getRootView());
        ViewUtil.autoFind(mView, mView.getRootView());
        mView.bindPresenter(this);
        // Click views are wired only when the subclass also implements OnClickListener.
        if (this instanceof View.OnClickListener) {
            setClickViews(mView.getClickViews(), (View.OnClickListener) this);
        }
    }

    @Override
    public void created(Bundle savedInstanceState) {
    }
}
