// Stand-in for the AMap search SDK (a web service): reverse geocoding over the place list (see Place);
// the address of the nearest place within the query radius, else a null address, answered on the main looper.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.Place;

public class GeocodeSearch {
	public static final String AMAP = "autonavi";
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(RegeocodeQuery query) {
		double lat = query.point.getLatitude(), lon = query.point.getLongitude();
		Place near = Place.byDistance(lat, lon).get(0);
		String address = Place.metres(lat, lon, near.lat, near.lon) <= query.radius ? near.address : null;
		final RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(address));
		final OnGeocodeSearchListener l = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onRegeocodeSearched(result, 0);
			}
		});
	}

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}
}
