/*
 * Makes a new O7AdsLogger on every call. The logger is named after a string, a class, or an
 * object's class.
 */
package com.ixtenix.ads.utils.logging;

public final class O7AdsLoggerFactory {

    private O7AdsLoggerFactory() {
    }

    /**
     * @param owner a class, or an object whose class names the logger
     */
    public static O7AdsLogger getO7AdsLogger(Object owner) {
        if (owner instanceof String) {
            return getO7AdsLogger((String) owner);
        }
        // Anonymous classes have an empty simple name, so the full binary name is used for them
        // instead.
        Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        String name = c.getSimpleName();
        return new O7AdsLogger(name.isEmpty() ? c.getName() : name);
    }

    public static O7AdsLogger getO7AdsLogger(String tag) {
        return new O7AdsLogger(tag);
    }
}
