package cn.com.renrovan.base.mvp;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A view supplies its layout id, builds its root from it, keeps a presenter and lists which views
 * take clicks.
 */
public interface IView {

    /**
     * 1、规定视图必须有个 rootView
     *
     * @return rootView
     */
    View getRootView();

    /**
     * 2、规定视图创建时需返回 一个具体的View
     *
     * @return View
     */
    View create(LayoutInflater inflater, ViewGroup container);

    /**
     * 3、规定视图通过一个Presenter进行逻辑上的运行
     *
     * @param presenter P
     */
    void bindPresenter(IPresenter presenter);

    /**
     * 4、规定视图中需要响应点击事件的View
     *
     * @return 可点击的View列表
     */
    List<View> getClickViews();

    /**
     * The resource identifier of the layout for this view.
     */
    int getLayoutId();
}
