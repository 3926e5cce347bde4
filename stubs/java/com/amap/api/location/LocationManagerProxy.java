// Stand-in for the AMap location SDK (v1; a device): each request posts one fix to the main looper, at the
// position of JVM property amap.location "lat,lon" (default: the first place of the list, see Place), with the
// nearest place's address and city, and its name as extra "desc".
package com.amap.api.location;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.Place;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<AMapLocationListener, Runnable> pending = new HashMap<AMapLocationListener, Runnable>();

	private LocationManagerProxy() {
	}

	public static LocationManagerProxy getInstance(Context context) {
		// A new proxy per call, unlike the SDK's shared one; removeUpdates affects only this
		// proxy's requests.
		return new LocationManagerProxy();
	}

	public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
		requestLocationUpdates(provider, minTime, minDistance, listener);
	}

	/**
	 * Ignores minTime: one fix only.
	 */
	public void requestLocationUpdates(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		double[] here = Place.here();
		Place near = Place.byDistance(here[0], here[1]).get(0);
		final AMapLocation fix = new AMapLocation(provider);
		fix.setLatitude(here[0]);
		fix.setLongitude(here[1]);
		fix.setTime(System.currentTimeMillis());
		fix.address = near.address;
		fix.city = near.city;
		Bundle extras = new Bundle();
		extras.putString("desc", near.name);
		fix.setExtras(extras);
		removeUpdates(listener);
		Runnable r = new Runnable() {
			@Override
			public void run() {
				pending.remove(listener);
				listener.onLocationChanged(fix);
			}
		};
		pending.put(listener, r);
		handler.post(r);
	}

	public void setGpsEnable(boolean enable) {
	}

	public void removeUpdates(AMapLocationListener listener) {
		Runnable r = pending.remove(listener);
		if (r != null) {
			handler.removeCallbacks(r);
		}
	}

	public void destroy() {
		for (Runnable r : pending.values()) {
			handler.removeCallbacks(r);
		}
		pending.clear();
	}

	/** The SDK's misspelt, deprecated name of destroy(). */
	public void destory() {
		destroy();
	}
}
