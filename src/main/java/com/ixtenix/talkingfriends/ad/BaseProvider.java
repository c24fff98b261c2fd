/*
 * Base for ad providers: setAdType records which formats (banner, interstitial, rewarded video) a
 * subclass's register reads, and exit is an empty hook.
 */
package com.ixtenix.talkingfriends.ad;

import android.content.Context;

import com.ixtenix.ads.adapters.BaseAdapter;

import java.util.Set;

public class BaseProvider {
    protected boolean hasBanner;
    protected boolean hasInterstitial;
    protected boolean hasVideo;

    public void setAdType(boolean banner, boolean inter, boolean video){
        this.hasBanner = banner;
        this.hasInterstitial = inter;
        this.hasVideo = video;
    }

    /**
     * The base returns null; JinkeAdProvider overrides it and returns the set it registered.
     */
    public Set<BaseAdapter> register(Context context){
        return null;
    }


    public void exit(Context context){
    }
}
