/*
 * Maps the build vendor name and the package name to the channel and game keys passed to the
 * statistics SDK. Each lookup refills a static table, then returns the value of the first table
 * key found as a substring of the input, with "nochannel" or "nogame" as fallbacks.
 */
package com.ixtenix.talkingfriends.china;

import android.content.Context;

import com.ixtenix.engine.AppVersion;

import java.util.HashMap;
import java.util.Map;

public class KeyHouse {
	public static final Map<String, String> channels = new HashMap<String, String>();
	public static final Map<String, String> games = new HashMap<String, String>();

	/**
	 * Runs on every getStoreKey call; putting the same pairs again leaves the map unchanged.
	 */
	private static void putChannels() {
		
		channels.put("oppo", "<OPPO_CHANNEL_KEY>");
		channels.put("vivo", "<VIVO_CHANNEL_KEY>");
		channels.put("baidu", "<BAIDU_CHANNEL_KEY>");
		channels.put("xiaomi", "<XIAOMI_CHANNEL_KEY>");
		channels.put("huawei", "<HUAWEI_CHANNEL_KEY>");
		channels.put("yunos", "<YUNOS_CHANNEL_KEY>");
		channels.put("tencent", "<TENCENT_CHANNEL_KEY>");
		channels.put("sdk360", "<360_CHANNEL_KEY>");
		channels.put("360", "<360_CHANNEL_KEY>");
		channels.put("meizu", "<MEIZU_CHANNEL_KEY>");
		channels.put("gionee", "<GIONEE_CHANNEL_KEY>");
		channels.put("sdk4399", "<4399_CHANNEL_KEY>");
		channels.put("4399", "<4399_CHANNEL_KEY>");
		channels.put("uc", "<UC_CHANNEL_KEY>");
		channels.put("letv", "<LETV_CHANNEL_KEY>");
		channels.put("lenovo", "<LENOVO_CHANNEL_KEY>");
		channels.put("cdn", "<CDN_CHANNEL_KEY>");
		channels.put("anzhi", "<ANZHI_CHANNEL_KEY>");
		channels.put("cps", "<CPS_CHANNEL_KEY>");
		channels.put("coolpad", "<COOLPAD_CHANNEL_KEY>");
		channels.put("samsung", "<SAMSUNG_CHANNEL_KEY>");
		channels.put("hangzhou", "<HANGZHOU_CHANNEL_KEY>");
		channels.put("wandoujia", "<UC_CHANNEL_KEY>");
		channels.put("jkwappay", "<JKWAPPAY_CHANNEL_KEY>");
		
	}

	private static void putGames() {
		
		games.put("TalkingTomPool", "<TALKINGTOMPOOL_GAME_KEY>");
		games.put("MyTalkingTomFree", "<MYTALKINGTOM_GAME_KEY>");
		games.put("MyTalkingAngela", "<MYTALKINGANGELA_GAME_KEY>");
		games.put("MyTalkingHank", "<MYTALKINGHANK_GAME_KEY>");
		games.put("com.ixtenix.talkingtompool", "<TALKINGTOMPOOL_GAME_KEY>");
        games.put("com.ixtenix.mytalkingtom", "<MYTALKINGTOM_GAME_KEY>");
        games.put("com.ixtenix.mytalkingangela", "<MYTALKINGANGELA_GAME_KEY>");
        games.put("com.ixtenix.mytalkinghank", "<MYTALKINGHANK_GAME_KEY>");
	}

    public static String getStoreKey() {
        String store = AppVersion.BUILD_VENDOR;
        return getStoreKey(store);
    }

	/**
	 * Matching is by substring in HashMap iteration order; "sdk360" also contains "360", but both
	 * entries hold the same value, so either match gives the same key.
	 */
	public static String getStoreKey(String store) {

		putChannels();

		// A null store or one containing no key yields "nochannel".
		if (store != null) {
			for (String key : channels.keySet()) {
				if (store.contains(key)) {
					return channels.get(key);
				}
			}
		}
		return "nochannel";
	}

	/**
	 * Matches against the full package name, so the lowercase package keys apply; matching is
	 * case-sensitive, so the capitalized short names match only inputs that contain them exactly.
	 */
	public static String getGameKey(Context context) {
		String packageName = context.getPackageName();
		return getGameKey(packageName);
	}

	/**
	 * Package names match on substring. For example, "com.ixtenix.mytalkingtom" contains
	 * "com.ixtenix.mytalkingtom", giving that key, and "nogame" is the fallback.
	 */
	public static String getGameKey(String myShortpackagename) {
		
		// Refilled on each call, like the channel table.
		putGames();

		if (myShortpackagename != null) {
			for (String key : games.keySet()) {
				if (myShortpackagename.contains(key)) {
					return games.get(key);
				}
			}
		}
		return "nogame";
	}

}
