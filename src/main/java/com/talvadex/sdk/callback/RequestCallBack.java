package com.talvadex.sdk.callback;

/**
 * Result callback of a form post to the platform server (ISdk.postFormData).
 */
public interface RequestCallBack {
}
