package com.baidu.location;

/**
 * Replacement for Baidu's location SDK (no registry serves it): the listener LocationClient calls.
 */
public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
