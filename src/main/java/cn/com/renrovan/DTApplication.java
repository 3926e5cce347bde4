/*
 * An Application subclass that starts the app's services and exposes process-wide singletons.
 * onCreate records the instance, creates a cached thread pool, and initialises SpUtil and the
 * low-memory listener list. It then runs four startup tasks wrapped as Observables, which cover
 * crash reporting, push, speech, and the image loader with the crash handler and chat; each task
 * emits its name when done. The image-loader step also fills the static DisplayImageOptions
 * fields, which stay null until it has run. Low-memory events clear the image memory cache and
 * reach listeners held through weak references, and getAppStore hands out the single AppCache.
 */
package cn.com.renrovan;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.Log;

import cn.com.renrovan.base.util.DpUtils;
import cn.com.renrovan.base.util.SpUtil;
import cn.jpush.android.api.JPushInterface;

import com.easemob.chat.EMChat;
import com.iflytek.cloud.SpeechUtility;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class DTApplication extends Application {
	
	/**
	 * Set in onCreate. Before that, getInstance builds a plain new object that has not run
	 * onCreate, so its pool and listener list are null.
	 */
	private static DTApplication instance;
	private ExecutorService pool;
	/**
	 * A per-application single-thread executor, distinct from Constant.SingleThreadExecutor.
	 */
	public Executor SingleThreadExecutor = Executors.newSingleThreadExecutor();
	/**
	 * These options are null until InitImageLoader runs inside initOthersTask during onCreate.
	 */
	public static DisplayImageOptions options;
	public static DisplayImageOptions mHeadoptions;
	public static DisplayImageOptions mDriveroptions;
	public static DisplayImageOptions mMasteroptions;
	public static DisplayImageOptions mStationoptions;
	public static DisplayImageOptions mLoacloptions;
	public static DisplayImageOptions mbanneroptions;
	/**
	 * Weak references let registered listeners be garbage-collected; cleared entries are pruned
	 * lazily by unregisterOnLowMemoryListener and onLowMemory.
	 */
	private ArrayList<WeakReference<OnLowMemoryListener>> mLowMemoryListeners;
	/**
	 * Created on the first getAppStore call and reused after that; AppCache.getAppStore delegates
	 * here.
	 */
	private static AppCache mAppStore;
	
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		pool = Executors.newCachedThreadPool();
		SpUtil.init(this);
		mLowMemoryListeners = new ArrayList<WeakReference<OnLowMemoryListener>>();
		// With trampoline scheduling, the subscription runs on the calling thread and each task
		// emits synchronously, so the four tasks run in the listed order before onCreate returns.
		// mergeDelayError holds back an error from one task until the others have run, and then
		// onError logs it.
		Observable.mergeDelayError(initCrashReportTask(),
				initJPushTask(),initSpeechTask(),initOthersTask()).subscribeOn(Schedulers.trampoline()).subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                    	Log.e("DTApplicationInit","初始化失败");
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(String result) {
                    	// The emitted task name is used as the log tag.
                    	Log.e(result,"注册成功");
                    }
                });
		
	}
	public static  AppCache getAppStore(){
		if(mAppStore==null){
			mAppStore = new AppCache();
		}
		return mAppStore;
	}
	@Override
	public void onTerminate() {
		super.onTerminate();
	}
	public static DTApplication getInstance() {
		if (instance == null) {
			instance = new DTApplication();
		}
		return instance;
	}

	public ExecutorService getPool() {
		// The cast holds because newCachedThreadPool returns a ThreadPoolExecutor. More than one
		// active thread is only logged, and the pool is returned either way.
		int threadCount = ((ThreadPoolExecutor)pool).getActiveCount();
		if(threadCount>1){
			Log.e("threadCount-------------------------------",threadCount+"");
		}
		return pool;
	}

	private void InitImageLoader() {
		File cacheDir = StorageUtils.getOwnCacheDirectory(
				getApplicationContext(), Constant.CACHE_URL);

		// The memory cache is capped at 2 * 1024 * 1024 = 2097152 bytes, and loads run on 3
		// threads at priority NORM_PRIORITY - 2 = 3. LIFO order starts the most recently requested
		// image first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).memoryCacheExtraOptions(480, 800)
				// max width, max height，即保存的每个缓存文件的最大长宽
				.threadPoolSize(3)
				// 线程池内加载的数量
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024).diskCacheSize(50 * 1024 * 1024)
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				// 将保存的时候的URI名称用MD5 加密
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.diskCacheFileCount(500)
				// 缓存的文件数量
				.diskCache(new UnlimitedDiscCache(cacheDir))
				// 自定义缓存路径
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.imageDownloader(new BaseImageDownloader(getApplicationContext(), 10 * 1000, 40 * 1000)) // connectTimeout (10 s), readTimeout (40 s)超时时间
				.build();

		ImageLoader.getInstance().init(config);

		// The default options skip the memory cache but keep the disk cache. RGB_565 uses 2 bytes
		// per pixel instead of the 4 used by ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_equipment_map)
				.showImageForEmptyUri(R.drawable.default_equipment_map)
				.showImageOnFail(R.drawable.default_equipment_map)
				.cacheInMemory(false).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheOnDisk(true)
				.considerExifParams(true)
				.build();
		// Caches neither in memory nor on disk, so each display decodes the source again.
		mLoacloptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_equipment_map)
				.showImageForEmptyUri(R.drawable.default_equipment_map)
				.showImageOnFail(R.drawable.default_equipment_map)
				.cacheInMemory(false).cacheOnDisk(false)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.build();
		mDriveroptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.driver)
				.showImageForEmptyUri(R.drawable.driver)
				.showImageOnFail(R.drawable.driver).cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheOnDisk(true)
				.considerExifParams(true)
				.build();
		
		mMasteroptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.switch_owner_icon)
				.showImageForEmptyUri(R.drawable.switch_owner_icon)
				.showImageOnFail(R.drawable.switch_owner_icon).cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheOnDisk(true)
				.considerExifParams(true)
				.build();
		
		mStationoptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_station_head)
				.showImageForEmptyUri(R.drawable.icon_station_head)
				.showImageOnFail(R.drawable.icon_station_head).cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheOnDisk(true)
				.considerExifParams(true)
				.build();
		// There is no cacheOnDisk call here, so the builder's default applies. Corners are rounded
		// by 5 dp, converted to pixels through DpUtils.
		mbanneroptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.home_banner)
		.showImageForEmptyUri(R.drawable.home_banner)
		.showImageOnFail(R.drawable.home_banner).cacheInMemory(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	    .considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(DpUtils.dipToPx(5)))
		.build();
		// The same as mDriveroptions except for a 24 dp corner radius.
		mHeadoptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.driver)
		.showImageForEmptyUri(R.drawable.driver)
		.showImageOnFail(R.drawable.driver).cacheInMemory(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheOnDisk(true)
		.considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(DpUtils.dipToPx(24)))
		.build();
	}
	
	/**
	 * Returns null if called before onCreate has run.
	 */
	public static Context getAppContext() {
		return instance;
	}

	/**
	 * Throws NullPointerException before onCreate, because instance is still null.
	 */
	public static Resources getAppResources() {
		return instance.getResources();
	}
	
	public interface OnLowMemoryListener {
		void onLowMemoryReceived();
	}
	
	public void registerOnLowMemoryListener(OnLowMemoryListener listener) {  
        if (listener != null) {  
        	mLowMemoryListeners.add(new WeakReference<OnLowMemoryListener>(listener));  
        }  
    }  
	
	public  void unregisterOnLowMemoryListener(OnLowMemoryListener listener) {  
        if (listener != null) {  
            // Removes the given listener and any cleared references, and i-- re-checks the same
            // index after each removal. For example, with [A, cleared, B], unregistering A removes
            // index 0, then removes the cleared entry that has moved to index 0, and keeps B.
            for(int i=0;i<mLowMemoryListeners.size();i++) {  
            	OnLowMemoryListener l = mLowMemoryListeners.get(i).get();  
                if (l == null || l == listener) {  
                	mLowMemoryListeners.remove(i);  
                	i--;
                }  
            }  
        }  
    }  
	
	@Override
    public void onLowMemory() {  
        super.onLowMemory();  
        // The image memory cache is cleared before the listeners run, so they see it already
        // empty.
        ImageLoader.getInstance().clearMemoryCache();
        //遍历
        for(int i=0;i<mLowMemoryListeners.size();i++) {  
        	OnLowMemoryListener l = mLowMemoryListeners.get(i).get();  
            if (l == null) {  
            	mLowMemoryListeners.remove(i);  
            	i--;
            } else {  
                l.onLowMemoryReceived();  
            }
        }
    }
	
	public  Observable<String> initJPushTask(){
		return Observable.create(new Observable.OnSubscribe<String>() {
	        @Override
	        public void call(Subscriber<? super String> sbr) {
	        	 // This runs during onCreate after instance has been assigned, so getInstance here
	        	 // returns the live application.
	        	 JPushInterface.setDebugMode(false);
	        	 JPushInterface.init(DTApplication.getInstance());
	        	 sbr.onNext("JPush");
	        	 sbr.onCompleted();
	        }
	    });  	
	}
	  public Observable<String> initSpeechTask(){
		return Observable.create(new Observable.OnSubscribe<String>() {
	        @Override
	        public void call(Subscriber<? super String> sbr) {
                // 设置应用appid
                StringBuilder param = new StringBuilder();
                // The app id is passed as a key=value parameter string.
                param.append("appid=YOUR_IFLYTEK_APP_ID");
                SpeechUtility.createUtility(DTApplication.getInstance(), param.toString());
	        	 sbr.onNext("Speech");
	        	 sbr.onCompleted();
	        }
	    });
	}
 	 
	  public Observable<String> initCrashReportTask(){
			return Observable.create(new Observable.OnSubscribe<String>() {
		        @Override
		        public void call(Subscriber<? super String> sbr) {
		        	// The third argument, false, turns off the library's debug mode.
		        	CrashReport.initCrashReport(DTApplication.getInstance(), "YOUR_BUGLY_APP_ID", false);
		        	sbr.onNext("CrashReport");
		        	sbr.onCompleted();
		        }
		    });
	 }
	 
	  public Observable<String> initOthersTask(){
		return Observable.create(new Observable.OnSubscribe<String>() {
	        @Override
	        public void call(Subscriber<? super String> sbr) {
	        	// This creates the static display options, so images shown with them depend on it
	        	// having run; it is the last of the four tasks.
	        	InitImageLoader();
				// Receives Constant.isInDebug, which is false.
				AppCrashHandler.getInstance().init(Constant.isInDebug);
				EMChat.getInstance().setAppkey("YOUR_ORG#YOUR_APP");
				IMHelper.getInstance().init(instance);
	        	sbr.onNext("Others");
	        	sbr.onCompleted();
	        }
	    });
	 }
  
}
