/*
 * Stand-in for the Baidu location SDK (com.baidu.location), written for this app from its
 * callers: told each position LocationClient reports.
 */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
