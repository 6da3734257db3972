// Stand-in for Google Maps (the served versions need androidx and Google Play services; see README): a fragment showing a plain "MAP" placeholder.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {
	public GoogleMap map;

	public void getMapAsync(OnMapReadyCallback cb) {
		map = new GoogleMap();
		cb.onMapReady(map);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView view = new TextView(inflater.getContext());
		view.setText("MAP");
		view.setGravity(Gravity.CENTER);
		view.setBackgroundColor(0xFFB8E0B0);
		view.setTextColor(Color.rgb(0x20, 0x40, 0x20));
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return view;
	}
}
