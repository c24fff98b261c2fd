package com.ixtenix.ads.s2s.utils;

/**
 * Gives server-to-server adapters the device's screen size; no such adapter is built in this app.
 */
public interface DeviceSizeProvider {
}
