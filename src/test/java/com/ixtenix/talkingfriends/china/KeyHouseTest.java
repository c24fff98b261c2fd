/*
 * Checks KeyHouse lookups with the build vendor set to "cps": the store key for that vendor and
 * for a named store, and the game key by package name. Unmatched or null input falls back to
 * "nochannel" or "nogame".
 */
package com.ixtenix.talkingfriends.china;

import static org.junit.Assert.assertEquals;

import com.ixtenix.engine.AppVersion;

import org.junit.Test;

/** Store and game keys by substring of the vendor and package name. */
public class KeyHouseTest {

	@Test
	public void keysForVendorAndGameWithFallbacks() {
		AppVersion.BUILD_VENDOR = "cps";
		assertEquals("<CPS_CHANNEL_KEY>", KeyHouse.getStoreKey());
		assertEquals("<XIAOMI_CHANNEL_KEY>", KeyHouse.getStoreKey("xiaomiRelease"));
		assertEquals("nochannel", KeyHouse.getStoreKey("unknownstore"));
		assertEquals("nochannel", KeyHouse.getStoreKey(null));

		assertEquals("<MYTALKINGANGELA_GAME_KEY>", KeyHouse.getGameKey("com.ixtenix.mytalkingangela.jinke"));
		assertEquals("nogame", KeyHouse.getGameKey("com.ixtenix.talkingfriends"));
	}
}
