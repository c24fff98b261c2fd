package com.ixtenix.engine;

/**
 * Publicly available Engine methods annotation/marker.
 * This annotation is informative only.
 * Method which can be used as accessible C methods should have this annotation so it is clear that this is not an "usual" java method.
 */
public @interface EngineCallback {

}
