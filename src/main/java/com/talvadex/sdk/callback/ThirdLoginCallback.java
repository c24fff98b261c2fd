package com.talvadex.sdk.callback;

/**
 * Result callback of a third-party platform login (ISdk.thirdPlatformLogin).
 */
public interface ThirdLoginCallback {
}
