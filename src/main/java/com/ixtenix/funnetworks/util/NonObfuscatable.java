package com.ixtenix.funnetworks.util;

/**
 * Marker for classes whose field names are read by reflection (JSON mapping) and must keep them.
 */
public interface NonObfuscatable {
}
