/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no package registry serves.
 * It declares only what com.dralefen.utils.SimResolve uses.
 */
package com.baidu.location;

/**
 * Request settings. The stand-in acts on openGps, addrType and scanSpan; the other settings are
 * accepted and have no effect here.
 */
public class LocationClientOption {

	public static final int NetWorkFirst = 2;

	boolean openGps;
	String addrType;
	int scanSpan;

	/**
	 * false leaves the GPS provider out.
	 */
	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/**
	 * No effect: coordinates are reported as the host's provider gives them.
	 */
	public void setCoorType(String coorType) {
	}

	/**
	 * No effect: there is no location service to bind to.
	 */
	public void setServiceName(String serviceName) {
	}

	/**
	 * No effect: no points of interest are looked up.
	 */
	public void setPoiExtraInfo(boolean poiExtraInfo) {
	}

	/**
	 * "all" fills the address parts of each fix through the host's Geocoder.
	 */
	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	/**
	 * A span of 1000 ms or more repeats the request at that interval until stop(); a smaller one
	 * asks once.
	 */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	/**
	 * No effect: the newest last known fix of the enabled providers is used.
	 */
	public void setPriority(int priority) {
	}

	/**
	 * No effect: no points of interest are looked up.
	 */
	public void setPoiNumber(int poiNumber) {
	}

	/**
	 * No effect: the stand-in keeps no cache.
	 */
	public void disableCache(boolean disableCache) {
	}
}
