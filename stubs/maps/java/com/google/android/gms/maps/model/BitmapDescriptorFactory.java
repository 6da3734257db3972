// Stand-in for Google Maps (the served versions need androidx and Google Play services; see README): makes marker images.
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int id) {
		return new BitmapDescriptor(id);
	}
}
