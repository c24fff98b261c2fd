package com.ixtenix.ads.configuration;

import com.ixtenix.funnetworks.util.NonObfuscatable;

import java.util.List;

/**
 * Grid settings common to every ad type, mapped from the stored grid JSON.
 */
public abstract class BaseConfig implements NonObfuscatable {

    /**
     * The device's address as the backend saw it.
     */
    public String ip;

    /**
     * @return the grid names of this ad type's providers in waterfall order, or null when the grid
     *         names none
     */
    public abstract List<String> getProviderNames();
}
