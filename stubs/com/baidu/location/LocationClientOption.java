// Stand-in for the Baidu location SDK's LocationClientOption: the settings the stand-in LocationClient uses (GPS on/off, interval).
package com.baidu.location;

public class LocationClientOption {

	boolean openGps = false;
	int scanSpan = 0;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** Ignored: positions are reported as Android gives them. */
	public void setCoorType(String coorType) {
	}

	/** Interval in ms between fixes; under 1000 means locate once. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	/** Ignored: no address lookup. */
	public void setAddrType(String addrType) {
	}
}
