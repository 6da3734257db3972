// Stand-in for Google Maps (not served by the package registries): makes marker images.
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int id) {
		return new BitmapDescriptor(id);
	}
}
