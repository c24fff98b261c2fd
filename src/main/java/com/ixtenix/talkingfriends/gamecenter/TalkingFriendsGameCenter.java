/*
 * Provides the app's game center type, which adds nothing to EngineGameCenter and only hands the
 * EngineHelper to it.
 */
package com.ixtenix.talkingfriends.gamecenter;

import com.ixtenix.engine.EngineGameCenter;
import com.ixtenix.engine.EngineHelper;

public class TalkingFriendsGameCenter extends EngineGameCenter {

    public TalkingFriendsGameCenter(EngineHelper activity) {
        super(activity);
    }
}
