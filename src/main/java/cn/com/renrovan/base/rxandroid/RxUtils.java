/*
 * Wraps blocking work as Observables that run it only on subscription, once per subscriber, on
 * whichever thread subscribes; one such task reads the contact list.
 */
package cn.com.renrovan.base.rxandroid;

import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.beans.ContactBean;

import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;

public class RxUtils {

	/** 订阅时才执行 */
	public static <T> Observable<T> getObservable(Callable<T> callable) {
		return Observable.fromCallable(callable);
	}

	/** 通讯录中的手机号 */
	public static Callable<List<ContactBean>> getAllContactBeans() {
		return new Callable<List<ContactBean>>() {
			@Override
			public List<ContactBean> call() {
				return CommUtil.getAllPhoneNumber();
			}
		};
	}
}
