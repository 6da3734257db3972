// Stand-in for Google Maps (the served versions need androidx and Google Play services; see README): an image for a marker, kept as a resource id.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
	public final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
