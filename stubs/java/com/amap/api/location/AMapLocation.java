// Stand-in for the AMap location SDK (v1): a fix with its address and city.
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location {
	String address, city;

	public AMapLocation(String provider) {
		super(provider);
	}

	public AMapLocException getAMapException() {
		return new AMapLocException(0);
	}

	public String getAddress() {
		return address;
	}

	public String getCity() {
		return city;
	}
}
