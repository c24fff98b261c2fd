package com.ixtenix.talkingfriends.clips;

/**
 * A rewarded clip provider, named by its backend id.
 */
public class ClipProvider {

    /**
     * ClipManager.setup compares this by equals to decide whether the clip must load again.
     */
    private final String providerID;

    public ClipProvider(String providerID) {
        this.providerID = providerID;
    }

    public String getProviderID() {
        return providerID;
    }
}
