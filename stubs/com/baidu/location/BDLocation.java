// Stand-in for the Baidu location SDK's BDLocation: one position, taken from an android.location.Location (WGS84 as Android gives it).
package com.baidu.location;

import android.location.Location;

public class BDLocation {

	private final Location location;

	public BDLocation(Location location) {
		this.location = location;
	}

	public double getLatitude() {
		return location.getLatitude();
	}

	public double getLongitude() {
		return location.getLongitude();
	}

	public String toString() {
		return "BDLocation[" + location.getLatitude() + "," + location.getLongitude() + "]";
	}
}
