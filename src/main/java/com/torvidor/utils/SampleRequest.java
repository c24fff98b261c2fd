package com.torvidor.utils;

import com.google.gson.Gson;

/**
 * The SDK's shared JSON mapper for the entities it passes around as strings.
 */
public class SampleRequest {

    /**
     * Shared by every caller; a Gson instance is thread-safe.
     */
    public static final Gson gson = new Gson();
}
