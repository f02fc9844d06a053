package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's BDAbstractLocationListener (the SDK is served by no
 * registry). Receives the fixes that the stand-in LocationClient gets from Android's location
 * service.
 */
public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}
