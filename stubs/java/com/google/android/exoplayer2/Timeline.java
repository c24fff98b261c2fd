/* Stand-in for ExoPlayer 2's Timeline: the player reports one when the media is known. */
package com.google.android.exoplayer2;

public class Timeline {
}
