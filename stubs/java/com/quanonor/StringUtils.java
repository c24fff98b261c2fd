/*
 * Stand-in for the Qiji ad SDK's constants class (com.quanonor.StringUtils): the ad style codes the
 * adapters pass to Initialization, plus the SDK-internal names that StorageUtils reads. Those names
 * are kept as opaque placeholders here; their real values are not known or needed.
 */
package com.quanonor;

public class StringUtils {

    public static final int AD_STYLE_BANNER = 1;
    public static final int AD_STYLE_INTERSTITIAL = 2;
    public static final int AD_STYLE_VIDEO = 3;

    // opaque placeholders for the SDK's internal names
    public static final String load = "qs_n1";
    public static final String DexClassLoader = "qs_n2";
    public static final String loadClass = "qs_n3";
    public static final String externalFile = "qs_n4";
    public static final String file_name = "qs_n5";
    public static final String sdk_name = "qs_n6";
    public static final String FristFile = "qs_n7";
}
