// Stand-in helper for the AMap stand-ins (no SDK class): the place list read from the file named by the
// JVM property amap.places (key "places"), and the device position from amap.location "lat,lon" (default: the first place).
package com.amap.api.services.core;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class Place {
	public final String name, address, city;
	public final double lat, lon;

	private Place(JSONObject o) {
		name = o.optString("name");
		address = o.optString("address");
		city = o.optString("city");
		lat = o.optDouble("lat");
		lon = o.optDouble("lon");
	}

	public static List<Place> all() {
		try {
			String file = System.getProperty("amap.places", "stubs/backend/data.json");
			JSONArray a = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).getJSONArray("places");
			List<Place> list = new ArrayList<Place>();
			for (int i = 0; i < a.length(); i++) {
				list.add(new Place(a.getJSONObject(i)));
			}
			return list;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The device position: {lat, lon}. */
	public static double[] here() {
		String s = System.getProperty("amap.location");
		if (s == null) {
			Place p = all().get(0);
			return new double[] { p.lat, p.lon };
		}
		String[] v = s.split(",");
		return new double[] { Double.parseDouble(v[0].trim()), Double.parseDouble(v[1].trim()) };
	}

	public static double metres(double lat1, double lon1, double lat2, double lon2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
				+ Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	/** All places, nearest to (lat, lon) first. */
	public static List<Place> byDistance(final double lat, final double lon) {
		List<Place> list = all();
		Collections.sort(list, new Comparator<Place>() {
			@Override
			public int compare(Place a, Place b) {
				return Double.compare(metres(lat, lon, a.lat, a.lon), metres(lat, lon, b.lat, b.lon));
			}
		});
		return list;
	}
}
