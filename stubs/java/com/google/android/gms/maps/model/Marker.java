// Stand-in for Play services' Marker (not served): written from this app's callers; a marker a
// GoogleMap keeps, readable by tests.
package com.google.android.gms.maps.model;

public final class Marker {

	private final LatLng position;
	private final String title;
	private final String snippet;
	private final BitmapDescriptor icon;

	/** Made by GoogleMap.addMarker. */
	public Marker(MarkerOptions options) {
		position = options.position;
		title = options.title;
		snippet = options.snippet;
		icon = options.icon;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	/** The drawable resource of its icon, 0 when it has none. */
	public int getIconResource() {
		return icon == null ? 0 : icon.resourceId;
	}
}
