/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no package registry serves.
 * It declares only what com.dralefen.utils.SimResolve uses.
 */
package com.baidu.location;

/**
 * Receives the fixes of a LocationClient, on the main thread.
 */
public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
