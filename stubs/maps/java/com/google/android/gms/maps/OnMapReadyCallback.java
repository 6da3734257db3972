// Stand-in for Google Maps (the served versions need androidx and Google Play services; see README): called with the map once it is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}
