/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no package registry serves.
 * It declares only what com.dralefen.utils.SimResolve uses.
 */
package com.baidu.location;

/**
 * One fix: coordinates as the host's location provider gave them, and address parts from the
 * host's Geocoder (null when unknown).
 */
public class BDLocation {

	double latitude;
	double longitude;
	String addrStr;
	String province;
	String city;
	String district;
	String street;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}
}
