// Stand-in for Play services' BitmapDescriptor (not served): written from this app's callers; it
// names the drawable resource of a marker's icon.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
