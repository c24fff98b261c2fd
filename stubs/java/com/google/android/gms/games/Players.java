/* Stand-in for Google Play Games' Players API: the id of the local player. */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public interface Players {
	String getCurrentPlayerId(GoogleApiClient client);
}
