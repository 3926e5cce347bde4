/*
 * Wraps two private SharedPreferences files, one for user and settings values and one for cached
 * data, behind static getters and setters that share one read-write lock. init must run first, as
 * every other method uses the fields it sets. clear also resets the JPush alias and AppCache, and
 * addHistoryAdress keeps a short address list as JSON.
 */
package cn.com.renrovan.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.renrovan.AppCache;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpUtil {

	private static SharedPreferences sharedPreferences;
	private static SharedPreferences.Editor editor;

	private static SharedPreferences datasharedPreferences;
	private static SharedPreferences.Editor dataeditor;

	public static final String SAVE_NAME="save_drivertemp_date";
	public static final String SAVE_DATA_NAME="drivertemp_data";

	/**
	 * One lock covers both files, so a write to either one blocks reads of both.
	 */
	private static ReentrantReadWriteLock readWriteLock;
	private static Lock readLock;
	private static Lock writeLock;

	/**
	 * 初始化 在application里初始化
	 *
	 * @param context
	 *
	 * 
	 */
	public static void init(Context context) {
		sharedPreferences = context.getSharedPreferences(SAVE_NAME, Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();

		datasharedPreferences = context.getSharedPreferences(SAVE_DATA_NAME, Context.MODE_PRIVATE);
		dataeditor = datasharedPreferences.edit();

		readWriteLock = new ReentrantReadWriteLock();
		readLock = readWriteLock.readLock();
		writeLock = readWriteLock.writeLock();
	}

	/**
	 * 存储一个String到缓存
	 *
	 * @param key
	 * @param vaule
	 */
	public static void push(String key, String vaule) {
		writeLock.lock();
		try {
			editor.putString(key, vaule);
			// apply updates memory at once and writes to disk in the background, so the call
			// returns before the file is saved.
			editor.apply();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			writeLock.unlock();
		}
	}

	/**
	 * 从缓存中取数据
	 *
	 * @param key
	 * @return
	 */
	public static String get(String key) {
		readLock.lock();
		String vaule = "";
		try {
			// Missing keys give "", so callers cannot tell an absent key from an empty value.
			vaule = sharedPreferences.getString(key, "");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			readLock.unlock();
		}

		return vaule;
	}

	/**
	 * 存储一个String到数据缓存
	 *
	 * @param key
	 * @param vaule
	 */
	public static void pushCacheData(String key, String vaule) {
		writeLock.lock();
		try {
			dataeditor.putString(key, vaule);
			dataeditor.apply();
		} catch (Exception e) {
			// A failed cache write wipes the whole data file, not just this key.
			clearCache();
			e.printStackTrace();
		} finally {
			writeLock.unlock();
		}
	}

	/**
	 * 从数据缓存中取数据
	 *
	 * @param key
	 * @return
	 */
	public static String getCacheData(String key) {
		readLock.lock();
		String vaule = "";
		try {
			vaule = datasharedPreferences.getString(key, "");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			readLock.unlock();
		}

		return vaule;
	}

	/**
	 * 清除用户数据
	 *
	 */
	public static void clear() {
		// Blanks six user keys rather than removing them; keys such as HistoryAdress and
		// stationinfo are left as they are.
		push("role","");
		push("session", "");
		push("memberid", "");
		push("phone", "");
		push("userinfo", "");
		push("mHomeDev", "");
		JpushUtil.setAlias("");
		AppCache.cache = new HashMap<>();
	}

	public static String getUserSession() {
		return get("session");
	}

	public static String getStationId() {
		String data = get("stationinfo");
		String id = "";
		try {
			// An empty or malformed stationinfo throws JSONException and leaves id as "", and a
			// missing id also gives "".
			id = new JSONObject(data).optString("id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return id;
	}

	public static void clearCache() {
		dataeditor.clear().apply();
	}

	public static void addHistoryAdress(String mNewHistory) {
		List<String> mNewHistoryList = new ArrayList<String>();
		if (!CommUtil.isEmpty(get("HistoryAdress"))) {
			try {
				JSONArray arr;
				arr = new JSONArray(get("HistoryAdress"));
				List<String> mHistoryAdress = CommUtil.JSONArray2List(arr);
				// An address already in the list is not moved to the front, and the stored list
				// stays unchanged.
				if (!mHistoryAdress.contains(mNewHistory)) {
					mNewHistoryList.add(mNewHistory);
					mNewHistoryList.addAll(mHistoryAdress);
					Gson gson = new Gson();
					// keep at most the 10 newest entries
					if (mNewHistoryList.size() > 10) {
						// With ten saved entries plus the new one, subList keeps the new entry and
						// the first nine, dropping the oldest.
						mNewHistoryList = mNewHistoryList.subList(0, 10);
					}
					push("HistoryAdress", gson.toJson(mNewHistoryList));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			mNewHistoryList.add(mNewHistory);
			Gson gson = new Gson();
			push("HistoryAdress", gson.toJson(mNewHistoryList));
		}
	}
}
