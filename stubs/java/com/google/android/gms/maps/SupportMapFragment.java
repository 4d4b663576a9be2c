// Stand-in for Play services' SupportMapFragment (not served; the map renderer is not here): a plain
// support-v4 Fragment written from this app's callers, with a plain view and a GoogleMap that keeps
// what it is given.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new View(getActivity());
		view.setBackgroundColor(Color.rgb(0xDD, 0xE6, 0xD0));
		return view;
	}

	/**
	 * Never null, unlike Play services before the view exists.
	 */
	public GoogleMap getMap() {
		return map;
	}
}
