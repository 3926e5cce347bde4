/*
 * Geocodes an address string on a background thread through the AMap REST geocoding service and
 * reports the result on RxBus. On success it posts onGeocode with the first match's location split
 * at the comma. A non-OK reply or an empty match list posts onGeocodeErr with null.
 */
package cn.com.renrovan.base.service;

import android.util.Log;

import cn.com.renrovan.base.rxandroid.RxBus;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.HttpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapThread extends Thread{
	String str;
	public MapThread(String str) {
		this.str=str;
	}
	@Override
	public void run() {
		super.run();
		// An empty address ends the thread without a request or any bus post.
		if(!CommUtil.isEmpty(str)){
			String url="";
			try {
				url="http://restapi.amap.com/v3/geocode/geo?key=YOUR_AMAP_KEY&s=rsv3&city=35&address="+URLEncoder.encode(str,"UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}    
	    	try {		    		
	    		String result =HttpUtils.doGet(url);
	    		Log.e("通过高德APi", str+":"+result);
	    		JSONObject json=new JSONObject(result);
	    		String info=json.optString("info");
	    		if (info.equals("OK")) {
					JSONArray jsonObjs = new JSONObject(result).getJSONArray("geocodes");
					if (jsonObjs.length()>0) {
						String[] arr=jsonObjs.getJSONObject(0).getString("location").split(",");
			            // The reply gives longitude first, so arr[0] is longitude and arr[1]
			            // latitude. The swapped string is only logged, while arr is posted in
			            // reply order.
			            String location = arr[1] + "," + arr[0];// 纬度,经度
			            Log.e("通过高德APi根据地址获得经纬度", location);	
			            RxBus.$().post("onGeocode",arr);
					}else{
						RxBus.$().post("onGeocodeErr",null);	
					} 						
				}else{
					RxBus.$().post("onGeocodeErr",null);	
					Log.e("选择的经纬度--------", "没选啊你没的 ");
				}	    		
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
	}	

}
