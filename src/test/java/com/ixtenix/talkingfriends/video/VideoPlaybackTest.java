/*
 * Tests VideoPlayback as the engine drives it through the launcher activity. Each Play call should
 * start a VideoActivity by intent; Robolectric does not launch it, so the test builds that
 * activity by hand from the captured intent. Results are read from the engine messages recorded in
 * UnityPlayer.sentMessages through engineGot. waitFor advances the main looper in real time so
 * that playback can make progress.
 */
package com.ixtenix.talkingfriends.video;

import static com.ixtenix.testing.AppTestSupport.engineGot;
import static com.ixtenix.testing.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.ixtenix.talkingfriends.R;
import com.ixtenix.talkingfriends.TalkingFriendsNativeActivity;
import com.ixtenix.testing.AppTestSupport;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VideoPlaybackTest {

	private ActivityController<TalkingFriendsNativeActivity> launcher;
	private VideoPlayback playback;

	@Before
	public void setUp() {
		// Recorded engine messages outlive a test in the sandbox, so without this reset a message
		// from an earlier test could satisfy engineGot here.
		AppTestSupport.resetStatics();
		launcher = AppTestSupport.startLauncher();
		// The playback belongs to the launcher, so the video activities it starts are recorded on
		// the launcher's shadow, which is where nextVideoIntent looks.
		playback = launcher.get().getVideoPlayback();
	}

	private Intent nextVideoIntent() {
		// If nothing was started, the intent is null and the next line fails with a
		// NullPointerException rather than an assertion message.
		Intent intent = shadowOf(launcher.get()).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void playRunsTheVideoToItsEndThenSkipsAndRejectsUnknownNames() {
		assertTrue(playback.IsPlaybackSupported());
		playback.Play("{\"url\":\"introVideo\"}");
		// The start message is already recorded before any VideoActivity exists, so Play itself
		// reports it.
		assertTrue(engineGot("NativeInterface PlaybackStarted {\"file\":\"introVideo\""));
		ActivityController<VideoActivity> video = Robolectric.buildActivity(VideoActivity.class, nextVideoIntent()).setup();
		// The wait has to outlast introVideo; the other test expects a pause position under 2000
		// ms for it.
		waitFor(2500);
		assertTrue(engineGot("NativeInterface PlaybackStopped {\"reason\":\"finished\""));
		assertTrue(video.get().isFinishing());

		// ignored while the video runs, until the engine hides it
		playback.Play("{\"url\":\"introVideo\"}");
		// A second Play before Hide starts no activity at all.
		assertNull(shadowOf(launcher.get()).getNextStartedActivity());
		playback.Hide();
		playback.Play("{\"url\":\"introVideo\"}");
		video = Robolectric.buildActivity(VideoActivity.class, nextVideoIntent()).setup();
		video.get().findViewById(R.id.text_view_skip).performClick();
		// The short wait lets the work posted by the click run before the stop message is checked.
		waitFor(50);
		assertTrue(engineGot("NativeInterface PlaybackStopped {\"reason\":\"skipped\""));

		playback.Hide();
		// Clearing the messages ensures the error check below can only match the unknown name's
		// run.
		UnityPlayer.sentMessages.clear();
		playback.Play("{\"url\":\"noSuchVideo\"}");
		// Only create is run, because the unknown name is reported as an error and the activity
		// finishes without reaching start.
		video = Robolectric.buildActivity(VideoActivity.class, nextVideoIntent()).create();
		waitFor(50);
		assertTrue(engineGot("PlaybackStopped {\"reason\":\"error\",\"errorDescription\":\"Unknown video url.\"}"));
		assertTrue(video.get().isFinishing());
	}

	@Test
	public void videoLeftMidPlayResumesAtItsPositionOnNewIntent() {
		playback.Play("{\"url\":\"introVideo\"}");
		ActivityController<VideoActivity> video = Robolectric.buildActivity(VideoActivity.class, nextVideoIntent()).setup();
		// left as soon as the player is ready (its view shows), before the video ends
		while (video.get().findViewById(R.id.player_view).getVisibility() != View.VISIBLE) {
			waitFor(10);
		}
		// Leaving the activity without finishing it must not report a stop to the engine.
		video.pause().stop().destroy();
		assertFalse(engineGot("PlaybackStopped"));

		// A new intent to the launcher restarts the unfinished video, carrying its name and the
		// position it had reached.
		launcher.newIntent(new Intent());
		Intent resumed = nextVideoIntent();
		assertEquals("introVideo", resumed.getStringExtra(VideoActivity.VIDEO_URL_EXTRA));
		long position = resumed.getLongExtra(VideoActivity.VIDEO_PAUSE_POSITION_EXTRA, -1);
		assertTrue("position " + position, position >= 0 && position < 2000);
		// the saved state is used once
		launcher.newIntent(new Intent());
		assertNull(shadowOf(launcher.get()).getNextStartedActivity());
	}
}
