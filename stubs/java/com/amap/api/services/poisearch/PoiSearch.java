// Stand-in for the AMap search SDK (a web service): keyword POI search over the place list (see Place),
// places whose name or address contains the keyword, nearest to the device first, answered on the main looper.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Place;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
	private final Query query;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	/**
	 * Unlike AMap's web query, this runs on the caller's thread; only the answer is posted to the
	 * main looper.
	 */
	public void searchPOIAsyn() {
		double[] here = Place.here();
		List<Place> matches = new ArrayList<Place>();
		for (Place p : Place.byDistance(here[0], here[1])) {
			if (p.name.contains(query.keyword) || p.address.contains(query.keyword)) {
				matches.add(p);
			}
		}
		ArrayList<PoiItem> page = new ArrayList<PoiItem>();
		int from = query.pageNum * query.pageSize;
		for (int i = from; i < matches.size() && i < from + query.pageSize; i++) {
			Place p = matches.get(i);
			page.add(new PoiItem(new LatLonPoint(p.lat, p.lon), p.name, p.address));
		}
		final PoiResult result = new PoiResult(query, page, (matches.size() + query.pageSize - 1) / query.pageSize);
		final OnPoiSearchListener l = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onPoiSearched(result, 0);
			}
		});
	}

	public static class Query {
		private final String keyword;
		private int pageSize = 20;
		private int pageNum;

		/**
		 * Category and city are ignored here; AMap limits the search by them.
		 */
		public Query(String keyword, String category, String city) {
			this.keyword = keyword;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}
	}

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
	}
}
