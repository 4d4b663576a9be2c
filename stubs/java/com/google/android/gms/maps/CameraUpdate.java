// Stand-in for Play services' CameraUpdate (not served): written from this app's callers; a camera
// change; its target is null when it leaves the target as it is (the zoom is not kept).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

	final LatLng target;

	CameraUpdate(LatLng target) {
		this.target = target;
	}
}
