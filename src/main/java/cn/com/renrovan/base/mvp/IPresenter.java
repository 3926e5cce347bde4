package cn.com.renrovan.base.mvp;

import android.os.Bundle;

/**
 * Contract a presenter offers to the view layer; the type parameter is not used by the single
 * method declared here.
 */
public interface IPresenter<T> {

    /**
     * Android Activity or Fragment Lifecycle
     */
    void created(Bundle savedInstanceState);
}
