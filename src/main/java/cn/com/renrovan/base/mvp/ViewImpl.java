/*
 * Base class for this package's views: create inflates the subclass's layout and keeps it as the
 * root, bindPresenter stores the presenter, and the show/hide helpers return this so that calls
 * chain.
 */
package cn.com.renrovan.base.mvp;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class ViewImpl implements IView {

    protected View mRootView;
    protected IPresenter mPresenter;


    @Override
    public View create(LayoutInflater inflater, ViewGroup container) {
        // The view is not attached to the container, so the caller must add it; until this runs,
        // getRootView returns null.
        mRootView = inflater.inflate(getLayoutId(), container, false);
        return mRootView;
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

    @Override
    public void bindPresenter(IPresenter presenter) {
        mPresenter = presenter;
    }

    /**
     * 显示view
     */
    public ViewImpl showViews(View... views) {
        for (View view : views) {
            view.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * 隐藏view
     */
    public ViewImpl hideViews(View... views) {
        for (View view : views) {
            view.setVisibility(View.GONE);
        }
        return this;
    }
}
