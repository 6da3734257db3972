// Stand-in for Google Maps (the served versions need androidx and Google Play services; see README): a camera move, holding the position to move to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public class CameraUpdate {
	public final CameraPosition position;

	CameraUpdate(CameraPosition position) {
		this.position = position;
	}
}
