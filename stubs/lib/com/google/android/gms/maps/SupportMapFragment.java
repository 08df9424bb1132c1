// Stand-in for com.google.android.gms.maps.SupportMapFragment (Google Play services maps, not served
// here): a support Fragment that shows a plain view and hands out one GoogleMap that records what the
// app puts on it.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	public SupportMapFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new View(inflater.getContext());
		view.setBackgroundColor(0xFFE8E4D8);
		return view;
	}

	public GoogleMap getMap() {
		return map;
	}
}
