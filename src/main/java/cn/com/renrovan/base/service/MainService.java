/*
 * Runs in the background to keep the device location current and to speak new-order alerts aloud.
 * onCreate subscribes to two RxBus events, grab orders and fuel orders, and routes each to its own
 * overload of speak. It then starts AMap location updates with this service as listener. Each
 * accepted fix is cached, saved through SpUtil, reposted on the bus as onLocationChanged, and sent
 * to the getCityInfo API to record the current city. speak builds a sentence from the order and
 * hands a SpeakThread to the application's single-thread executor, which configures an iFlytek
 * synthesizer and plays the text. onDestroy unregisters both subscriptions and releases the
 * synthesizer and the location proxy.
 */
package cn.com.renrovan.base.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import cn.com.renrovan.AppCache;
import cn.com.renrovan.DTApplication;
import cn.com.renrovan.DataServer;
import cn.com.renrovan.base.Api;
import cn.com.renrovan.base.ParamBuild;
import cn.com.renrovan.base.rxandroid.RxBus;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.beans.AddOilBean;
import cn.com.renrovan.beans.GrabOrder;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.iflytek.cloud.SpeechSynthesizer;

import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;

/**
 * 定位和讯飞语音播放服务开启和结束
 */
public class MainService extends Service implements AMapLocationListener {
	private String TAG = "MainService";
	private LocationManagerProxy mLocationManagerProxy;
	private RxBus mRxBus;	
	/**
	 * Kept so onDestroy can unregister exactly the observables registered in initService.
	 */
	private Observable<Object> mGrabEL, mOilEL;
    /**
     * Reassigned by every SpeakThread run, so onDestroy stops and destroys only the most recently
     * created synthesizer.
     */
    private SpeechSynthesizer mTts;
    // 默认发音人
    private String voicer = "xiaoyan";    
    /**
     * Chooses the SpeakThread branch: cloud applies voicer as the voice name, and any other value
     * selects the local engine with an empty voice name.
     */
    private String mEngineType = "cloud";
    
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		android.util.Log.e(TAG, "MainService onCreate");
		super.onCreate();
		mRxBus = RxBus.$();		
		initService();
        initLocation();
	}
	

	private void initLocation() {
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		// Requests updates from the lbs provider with an interval argument of 6 * 1000 * 1000 =
		// 6,000,000 and a distance argument of 1000. GPS is switched off right after.
		mLocationManagerProxy.requestLocationData("lbs", 6 * 1000 * 1000, 1000, this);
		mLocationManagerProxy.setGpsEnable(false);//true:想要持续gps定位，可以将这个属性设置为true
	}
	
	private void initService() {
		(mGrabEL = mRxBus.register("onGrabOrderComming")).subscribe(new Action1<Object>() {
			@Override
			public void call(Object event) {
				// Events posted under this name with any other type are ignored. The same applies
				// to the fuel listener below.
				if (event instanceof GrabOrder) {
					speak((GrabOrder) event);
				}
			}

		});
		(mOilEL = mRxBus.register("onOilOrderComming")).subscribe(new Action1<Object>() {
			@Override
			public void call(Object event) {
				if (event instanceof AddOilBean) {
					speak((AddOilBean) event);
				}
			}

		});
	}

	/**
	 * An alert is spoken only when the stored role is 4 and the voice preference is empty. Any
	 * non-empty voice value mutes it.
	 */
	protected void speak(AddOilBean mAddOilBean) {
		android.util.Log.e("onOilOrderComming", mAddOilBean.jy_position);
		if (SpUtil.get("role").equals("4")) {// 加油站
			if (mAddOilBean!=null) {
				if (SpUtil.get("voice").equals("")) {
					// 升数截断保留两位小数
					String info="您好，"+mAddOilBean.jy_position+"有机主需要加零号柴油"+mAddOilBean.payment_amount+"元"+(CommUtil.isDouble(SpUtil.get("linghao"))?"，"+(int)(Double.parseDouble(mAddOilBean.payment_amount)/Double.parseDouble(SpUtil.get("linghao"))*100.0)/100.0+"L":"");
					SpeakThread mSpeakThread = new SpeakThread(info+"，快来看一看吧");							
					DTApplication.getInstance().SingleThreadExecutor.execute(mSpeakThread);
					Log.e("MainService_GET_NEW_ORDER", "服务收到加油广播，播放声音!");						
				}else{
					Log.e("MainService_GET_NEW_ORDER", "服务收到加油广播，声音被关闭!");
				}				
			}			
		}
		
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		android.util.Log.e(TAG, "MainService onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both subscriptions are removed, so bus events no longer reach speak after destruction.
		mRxBus.unregister("onGrabOrderComming", mGrabEL).unregister("onOilOrderComming", mOilEL);
		
		if( mTts != null ){
			mTts.stopSpeaking();
			mTts.destroy();
		}
		
        if (mLocationManagerProxy != null) {
            mLocationManagerProxy.removeUpdates(MainService.this);
            mLocationManagerProxy.destroy();
        }
        mLocationManagerProxy = null;
        
		android.util.Log.e(TAG, "MainService onDestroy");
	}

	/**
	 * These android.location callbacks belong to the listener interface but do nothing; only the
	 * AMapLocation overload below acts on fixes.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}	
	

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (amapLocation != null) {
			// Only fixes whose error code is 0 are used; any other fix is dropped without effect.
			if (amapLocation.getAMapException().getErrorCode() == 0) {
				// 获取位置信息
				AppCache.addCache("AMapLocation", amapLocation);
				// Coordinates are stored as strings by concatenating them with an empty string.
				SpUtil.push("lat", amapLocation.getLatitude() + "");
				SpUtil.push("lon", amapLocation.getLongitude() + "");
				
				android.util.Log.e("MainServiceon LocationChanged", amapLocation.toString());
				RxBus.$().post("onLocationChanged", amapLocation);
				// The detailed address is saved only while the stored value is empty, so later
				// fixes never overwrite it.
				if (CommUtil.isEmpty(SpUtil.get("detaileAdress"))) {
					SpUtil.push("detaileAdress", CommUtil.getDetaileAddress(amapLocation.getAddress()));
				}				
				// This city lookup runs on every accepted fix, and the info field of the reply is
				// stored as NowCity.
				Api.fetchInbg(
						"getCityInfo",
						new ParamBuild().add("lat", amapLocation.getLatitude() + "").add("lon", amapLocation.getLongitude() + "").build()
								).subscribe(new Action1<JSONObject>() {

							@Override
							public void call(JSONObject obj) {
								SpUtil.push("NowCity", obj.optString("info"));
							}
						});
			}
		}
	}	
	
	protected void speak(GrabOrder mGrabOrder){
		android.util.Log.e("MainService_GET_NEW_ORDER", "服务收到广播!");	
		if (SpUtil.get("voice").equals("")) {
			// The device type key is turned into a display name through DataServer's device type
			// table.
			String info="机手哥哥您好，"+mGrabOrder.getDb_position()+"有机主招聘"+DataServer.getNameByKey(mGrabOrder.getDev_type(), DataServer.getDev_Type()) + "代班,";
			// The tip and subsidy clauses are each added only when the amount is non-empty and not
			// exactly the string 0.
			if (!CommUtil.isEmpty(mGrabOrder.getTip_amount_all())&&!mGrabOrder.getTip_amount_all().equals("0")) {
				info = info+ "愿意给小费"
						+ mGrabOrder.getTip_amount_all() + "元,";
			}	
			if (!CommUtil.isEmpty(mGrabOrder.getSubsidy_amount_all())&&!mGrabOrder.getSubsidy_amount_all().equals("0")) {
				info = info+ "官方奖励"
						+ mGrabOrder.getSubsidy_amount_all() + "元,";
			}
			SpeakThread mSpeakThread = new SpeakThread(info+"快来看一看吧");	
			DTApplication.getInstance().SingleThreadExecutor.execute(mSpeakThread);
			Log.e("MainService_GET_NEW_ORDER", "服务收到广播，播放声音!");
		}else{
			Log.e("MainService_GET_NEW_ORDER", "服务收到广播，声音被关闭!");
		}
		
	}
	
    class SpeakThread implements Runnable {
    	private String text;
    	public SpeakThread(String text) {
			this.text=text;
		}
		
		@Override
		public void run() {
			// A new synthesizer is created for every alert and stored in mTts, replacing the
			// reference to the previous one.
			mTts = SpeechSynthesizer.createSynthesizer(DTApplication.getAppContext(), null);
	        // 清空参数
	        mTts.setParameter("params", null);
	        // 根据合成引擎设置相应参数
	        if(mEngineType.equals("cloud")) {
	            mTts.setParameter("engine_type", "cloud");
	            //设置发音人
	            mTts.setParameter("voice_name", voicer);
	        }else {
	            mTts.setParameter("engine_type", "local");
	            //设置发音人
	            mTts.setParameter("voice_name","");
	        }
	        //设置合成语速
	        mTts.setParameter("speed", "50");
	        //设置合成音调
	        mTts.setParameter("pitch", "50");
	        //设置合成音量
	        mTts.setParameter("volume", "50");
	        //设置播放器音频流类型
	        mTts.setParameter("stream_type", "3");
	        //设置播放合成音频打断音乐播放
	        mTts.setParameter("request_audio_focus", "true");
	        // 设置音频保存格式和路径
	        mTts.setParameter("audio_format","wav");
	        // The synthesized audio is also written as msc/tts.wav under external storage.
	        mTts.setParameter("tts_audio_path", Environment.getExternalStorageDirectory()+"/msc/tts.wav");
			mTts.startSpeaking(text, null);
		}
    }
}
