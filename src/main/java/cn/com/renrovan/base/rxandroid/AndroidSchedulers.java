/*
 * Supplies an RxJava scheduler that runs actions on the Android main looper, optionally after a
 * delay. Each worker owns a Handler and tags every message with itself, so unsubscribing the
 * worker drops all its pending actions, while each returned subscription cancels one action.
 */
package cn.com.renrovan.base.rxandroid;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.TimeUnit;

import rx.Scheduler;
import rx.Subscription;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

/**
 * 主线程调度器（支持延时）
 */
public class AndroidSchedulers {
	/**
	 * Shared by all callers; every createWorker call makes a fresh worker with its own Handler.
	 */
	private static final Scheduler MAIN_THREAD = new Scheduler() {
		@Override
		public Worker createWorker() {
			return new MainWorker();
		}
	};

	public static Scheduler mainThread() {
		return MAIN_THREAD;
	}

	private static class MainWorker extends Scheduler.Worker {
		private final Handler handler = new Handler(Looper.getMainLooper());
		private volatile boolean unsubscribed;

		@Override
		public Subscription schedule(Action0 action) {
			return schedule(action, 0, TimeUnit.MILLISECONDS);
		}

		@Override
		public Subscription schedule(final Action0 action, long delayTime, TimeUnit unit) {
			// After unsubscribe nothing is posted, and an already-unsubscribed subscription comes
			// back.
			if (unsubscribed) return Subscriptions.unsubscribed();
			final Runnable r = new Runnable() {
				@Override
				public void run() {
					action.call();
				}
			};
			Message m = Message.obtain(handler, r);
			m.obj = this;
			handler.sendMessageDelayed(m, unit.toMillis(delayTime));
			return Subscriptions.create(new Action0() {
				@Override
				public void call() {
					handler.removeCallbacks(r);
				}
			});
		}

		@Override
		public void unsubscribe() {
			unsubscribed = true;
			handler.removeCallbacksAndMessages(this);
		}

		@Override
		public boolean isUnsubscribed() {
			return unsubscribed;
		}
	}
}
