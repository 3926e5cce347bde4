/*
 * Downloads an APK in the background, shows progress in a notification, and then launches the
 * package installer. onStart builds the notification and its custom RemoteViews, then submits a
 * DownLoadThread to the application pool with the URL stored in AppCache under newAppUrl. The
 * handler it receives treats DOWN_UPDATE as a progress value in msg.obj and DOWN_OVER as
 * completion. Completion cancels notification 0 and, if a file exists at apkFile, opens the
 * installer and stops the service. The notification fields are static and are filled in onStart,
 * so onStart must run before any message is handled.
 */
package cn.com.renrovan.base.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import cn.com.renrovan.AppCache;
import cn.com.renrovan.Constant;
import cn.com.renrovan.DTApplication;
import cn.com.renrovan.R;

import java.io.File;

public class DownService extends Service {
	/**
	 * Path checked both by the DOWN_OVER branch and by installApk before the installer is opened.
	 */
	public static String apkFile = Constant.SAVE_PATH+"jishoudaiban.apk";

	private static final String TAG = "DownService";

	public static final int DOWN_UPDATE = 0;

	public static final int DOWN_OVER = 1;

	public static final String ACTION = "cn.com.renrovan.base.service.MainService";// //Service的Action

	private static NotificationManager nm = null;
	private static Notification nn = null;
	private static RemoteViews nmview = null;
	public static Context mContext;

	@Override
	public void onCreate() {
		Log.v(TAG, "DownService onCreate");
		super.onCreate();
		// Stored statically because onStart reaches system services and the package name through
		// this context.
		mContext=this;  
	}	

	@Override
	public IBinder onBind(Intent intent) {
		Log.v(TAG, "DownService onBind");
		return null;
	}

	
	@Override
	public void onDestroy() {		
		// Removes pending progress and completion messages so none of them touch the notification
		// after the service is gone.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * 已过时但运行可用，实现启动下载线程
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		Log.v(TAG, "DownService onStart");
		super.onStart(intent, startId);
		
		nn = new Notification();
		nn.icon = R.drawable.flash_icon;// 设置通知图标
		nm = (NotificationManager) mContext.getSystemService(NOTIFICATION_SERVICE);
		nmview = new RemoteViews(mContext.getPackageName(),R.layout.download_progress_state_view);
		// 刚开始下载时的图标跟文字
		nmview.setImageViewResource(R.id.download_progress_img,
				R.drawable.flash_icon);
		// The URL must already be in AppCache under newAppUrl when the service starts. If it is
		// absent, the cast passes null to the thread.
		DownLoadThread mdownApkRunnable = new DownLoadThread(mHandler, (String) AppCache.getCache("newAppUrl"));
		DTApplication.getInstance()
				.getPool().execute(mdownApkRunnable);
		
	}	

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.v(TAG, "DownService onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				nmview.setTextViewText(R.id.download_text, "机手代班正在下载中");
				// msg.obj is shown with a percent sign appended, so a value of 42 displays as 42%.
				nmview.setTextViewText(R.id.download_progress_text, msg.obj + "%");
				// Notifying again with id 0 replaces the previous progress notification instead of
				// adding a new one.
				nn.contentView = nmview;
				nm.notify(0, nn);
				super.handleMessage(msg);
				break;
			case DOWN_OVER:
				// 删除通知栏
				nm.cancel(0);	
				File apkfile = new File(apkFile);
				// With no file at apkFile, the notification is still removed, but nothing is
				// installed and the service keeps running.
				if (apkfile.exists()) {
					installApk();
				}
				break;
			}
		}
	};

	/**
	 * 安装APK
	 */
	private void installApk() {
		File apkfile = new File(apkFile);
		if (apkfile.exists()) {
			Intent intent = new Intent();
			// NEW_TASK is required because the activity is started from a Service context rather
			// than an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse("file://" + apkfile.toString()),
					"application/vnd.android.package-archive");
			startActivity(intent);
			// The service stops itself only after the install intent has been sent.
			this.stopSelf();			
		}
	}

	
	
}
