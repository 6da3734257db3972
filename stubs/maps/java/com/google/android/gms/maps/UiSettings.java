// Stand-in for Google Maps (the served versions need androidx and Google Play services; see README): the map's UI switches, kept in public fields.
package com.google.android.gms.maps;

public class UiSettings {
	public boolean allGesturesEnabled = true;
	public boolean compassEnabled = true;
	public boolean myLocationButtonEnabled = true;
	public boolean zoomControlsEnabled = true;

	public void setAllGesturesEnabled(boolean enabled) {
		allGesturesEnabled = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}
}
