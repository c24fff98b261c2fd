package com.ixtenix.ads.models;

import com.ixtenix.funnetworks.util.NonObfuscatable;

/**
 * The grid flag that switches the app to the legacy ad providers.
 */
public class GridLegacyCheckPayload implements NonObfuscatable {

    /**
     * A new payload starts with an Ad, so reading ad.legacyAdProvidersGridForced gives false, not
     * a null error.
     */
    public Ad ad = new Ad();

    public static class Ad implements NonObfuscatable {
        public boolean legacyAdProvidersGridForced;
    }
}
