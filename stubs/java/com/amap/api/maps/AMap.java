// Stand-in for the AMap 3D map SDK (a native renderer): draws nothing, keeps the camera centre and zoom,
// and reports onCameraChangeFinish when a move changes the centre.
package com.amap.api.maps;

import android.location.Location;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class AMap {
	private final UiSettings uiSettings = new UiSettings();
	private LocationSource source;
	private OnCameraChangeListener cameraListener;
	private LatLng target;
	private float zoom = 10;

	AMap() {
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setLocationSource(LocationSource source) {
		this.source = source;
	}

	public void setMyLocationEnabled(boolean enabled) {
		if (enabled && source != null) {
			source.activate(new LocationSource.OnLocationChangedListener() {
				@Override
				public void onLocationChanged(Location location) {
				}
			});
		}
	}

	/**
	 * Unlike AMap, which reports each finished move, zoom included, this stub reports at once and
	 * only when the centre changes.
	 */
	public void moveCamera(CameraUpdate update) {
		if (!Float.isNaN(update.zoom)) {
			zoom = update.zoom;
		}
		LatLng t = update.target;
		if (t != null && (target == null || t.latitude != target.latitude || t.longitude != target.longitude)) {
			target = t;
			if (cameraListener != null) {
				cameraListener.onCameraChangeFinish(new CameraPosition(target, zoom));
			}
		}
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraListener = listener;
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}
}
