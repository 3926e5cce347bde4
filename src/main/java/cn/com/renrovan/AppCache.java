/*
 * Holds app-wide state in two forms: a static string-keyed map that any code can put to, read from
 * and remove from, and one shared AppCache instance whose public fields carry location strings,
 * the last URL and params, two flags and an UpImageHelper. That instance is obtained through
 * DTApplication.getAppStore.
 */
package cn.com.renrovan;

import cn.com.renrovan.base.util.UpImageHelper;
import cn.com.renrovan.beans.Param;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppCache {
	
	public static AppCache getAppStore(){
		return DTApplication.getAppStore();
	}
	public static Map<String,Object> cache = new HashMap<String,Object>();
	public  static void addCache(String key,Object val){
		cache.put(key, val);
	}
	public static void removeCache(String key){
		if(cache.containsKey(key)){
			cache.remove(key);
		}
	}
	/**
	 * Returns null both for an absent key and for a key stored with a null value.
	 */
	public static Object getCache(String key){
		if(!cache.containsKey(key)){
			return null;
		}
		return cache.get(key);
	}
	public String local = "";
	public String lon="";
	public String lat = "";
	public String oldUrl = "";
	public List<Param> oldParams = new ArrayList<Param>();
	public boolean isGetFristDriver = false;
	//是否获取过抵用券
	public boolean isGetmVoucher = false;
	public UpImageHelper mUpImageHelper = new UpImageHelper();
}
