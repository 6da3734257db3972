// Stand-in for Google Maps (the served versions need androidx and Google Play services; see README): makes camera moves.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public class CameraUpdateFactory {
	public static CameraUpdate newCameraPosition(CameraPosition p) {
		return new CameraUpdate(p);
	}
}
