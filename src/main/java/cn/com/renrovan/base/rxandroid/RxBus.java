/*
 * Routes events by tag through one lazily created instance whose map links each tag to a list of
 * subjects. Each register call adds a new PublishSubject under the tag, and post pushes a value
 * into every subject listed for that tag on the caller's thread. OnEvent subscribes an action that
 * receives values on the main thread, and unregister and clear take subjects out, dropping a tag
 * once its list is empty.
 */
package cn.com.renrovan.base.rxandroid;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Observable;
import rx.functions.Action1;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;
import rx.subscriptions.CompositeSubscription;

/**
 * 按标签分发事件的总线
 */
public class RxBus {
	private static RxBus instance;
	private ConcurrentHashMap<Object, List<Subject>> mSubjects = new ConcurrentHashMap<>();

	public static synchronized RxBus $() {
		if (instance == null) {
			instance = new RxBus();
		}
		return instance;
	}

	/**
	 * Registering the same tag twice yields two independent subjects, and each one receives every
	 * later post.
	 */
	public <T> Observable<T> register(Object tag) {
		List<Subject> subjects = mSubjects.get(tag);
		if (subjects == null) {
			subjects = new CopyOnWriteArrayList<>();
			mSubjects.put(tag, subjects);
		}
		Subject<T, T> subject = PublishSubject.create();
		subjects.add(subject);
		return subject;
	}

	public RxBus unregister(Object tag, Observable<?> observable) {
		List<Subject> subjects = mSubjects.get(tag);
		if (subjects != null && observable != null) {
			subjects.remove(observable);
			if (subjects.isEmpty()) mSubjects.remove(tag);
		}
		return this;
	}

	public RxBus OnEvent(Observable<?> observable, Action1<Object> action1) {
		observable.observeOn(AndroidSchedulers.mainThread()).subscribe(action1, new Action1<Throwable>() {
			@Override
			public void call(Throwable e) {
				e.printStackTrace();
			}
		});
		return this;
	}

	@SuppressWarnings("unchecked")
	public void post(Object tag, Object content) {
		List<Subject> subjects = mSubjects.get(tag);
		if (subjects != null) {
			for (Subject subject : subjects) {
				subject.onNext(content);
			}
		}
	}

	public void clear(Map<String, Observable<?>> observables, CompositeSubscription subscription) {
		for (Map.Entry<String, Observable<?>> entry : observables.entrySet()) {
			unregister(entry.getKey(), entry.getValue());
		}
		subscription.unsubscribe();
	}
}
