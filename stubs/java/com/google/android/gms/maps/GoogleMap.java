// Stand-in for Play services' GoogleMap (not served): written from this app's callers; it draws
// nothing and keeps its markers and camera target so they can be read.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

	public interface CancelableCallback {
		void onFinish();
		void onCancel();
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private LatLng target;

	GoogleMap() {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public void moveCamera(CameraUpdate update) {
		if (update.target != null)
			target = update.target;
	}

	/** Moves at once, then tells the callback (if any) it finished. */
	public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		moveCamera(update);
		if (callback != null)
			callback.onFinish();
	}

	// For tests: what the map holds.

	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(markers);
	}

	public LatLng getCameraTarget() {
		return target;
	}
}
