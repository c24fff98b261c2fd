/*
 * A full-screen activity that plays one bundled video with ExoPlayer and tells the engine how it
 * ended. onCreate reads the video name and an optional start position from the intent. Each
 * onResume builds a new player that seeks to pausePosition, and each onPause records the position
 * and releases the player. Finishing, skipping, the back key and player errors all end in
 * sendPlaybackStoppedMessage, which marks isStopped, sends PlaybackStopped and closes. If the
 * activity is destroyed without that flag, onDestroy saves the name and position so VideoPlayback
 * can relaunch it.
 */
package com.ixtenix.talkingfriends.video;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.ixtenix.engine.EngineHelper;
import com.ixtenix.funnetworks.util.Log;
import com.ixtenix.funnetworks.util.Util;
import com.ixtenix.talkingfriends.R;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoActivity extends Activity implements Player.EventListener {

    public static final String VIDEO_URL_EXTRA = "VideoActivity.VIDEO_URL_EXTRA";
    public static final String VIDEO_PAUSE_POSITION_EXTRA = "VideoActivity.VIDEO_PAUSE_POSITION_EXTRA";
    public static final String VIDEO_RESUME_PREFS = "VideoActivity.VIDEO_RESUME_PREFS";
    public static final String VIDEO_URL_PREFS = "VideoActivity.VIDEO_URL_PREFS";
    public static final String VIDEO_PAUSE_POSITION_PREFS = "VideoActivity.VIDEO_PAUSE_POSITION_PREFS";

    private SimpleExoPlayerView exoPlayerView;
    private SimpleExoPlayer exoPlayer;
    private ImageView imageViewSkip;

    /**
     * Name as received, e.g. "introVideo"; it is saved for resume as-is, while VideoUrl maps it to
     * videoPath.
     */
    private String videoName;
    private String videoPath;
    /**
     * Milliseconds from the player's current position; -1 means start from the beginning.
     */
    private long pausePosition = -1;
    /**
     * True once a stop message has been sent; onDestroy uses it to tell an intended close from one
     * that should resume later.
     */
    private boolean isStopped = false;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        Log.d(VideoPlayback.TAG, "onCreate");
        // Intent data is read before the views exist, so an error here reaches
        // sendPlaybackStoppedMessage with imageViewSkip still null.
        getDataFromIntent();
        initializeViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d(VideoPlayback.TAG, "onResume");
        enableImmersiveMode();
        // A new player on every resume, since onPause always releases the previous one.
        initializeExoPlayer();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The position is read before the release; with no player it becomes -1, so the next
        // resume starts from the beginning.
        pausePosition = exoPlayer != null ? exoPlayer.getCurrentPosition(): -1;
        Log.d(VideoPlayback.TAG, "onPause pausePosition: " + pausePosition);
        stopAndReleaseExoPlayer();
    }

    @Override
    public void onBackPressed() {
        Log.d(VideoPlayback.TAG, "onBackPressed");

        // super.onBackPressed is not called; the stop path finishes the activity itself.
        sendPlaybackStoppedMessage("skipped", "");
    }

    @Override
    protected void onDestroy() {
        Log.d(VideoPlayback.TAG, "onDestroy");

        // Only when no stop message was sent. The saved flag, name and position are read by
        // VideoPlayback.checkForVideoPlayerResume, which restarts the same video at pausePosition.
        if(!isStopped) {
            Log.d(VideoPlayback.TAG, "onDestroy - not properly stopped");

            SharedPreferences.Editor editor = Util.getAppSharedPreferences(this).edit();
            editor.putBoolean(VIDEO_RESUME_PREFS, true);
            editor.putString(VIDEO_URL_PREFS, videoName);
            editor.putLong(VIDEO_PAUSE_POSITION_PREFS, pausePosition);
            editor.commit();
        }
        super.onDestroy();
    }

    protected void enableImmersiveMode()
    {
        // Immersive mode and translucent bars are applied only on API 19 and above; older devices
        // keep the default window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Util.enableImmersiveMode(this);

            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    private void getDataFromIntent()
    {
        Intent intent = getIntent();
        // A missing extra or an unknown name sends an error stop and finishes, leaving videoPath
        // null.
        if(intent != null && intent.hasExtra(VIDEO_URL_EXTRA)) {

            videoName = intent.getStringExtra(VIDEO_URL_EXTRA);
            VideoUrl videoUrl = VideoUrl.fromString(videoName);
            if(videoUrl != null) {
                videoPath = videoUrl.getVideoUrl();
            } else {
                sendPlaybackStoppedMessage("error", "Unknown video url.");
            }
            if(intent.hasExtra(VIDEO_PAUSE_POSITION_EXTRA)) {
                // Play passes -1 here, while a resume passes the position saved in onDestroy.
                pausePosition = intent.getLongExtra(VIDEO_PAUSE_POSITION_EXTRA, -1);
            }
        } else {
            sendPlaybackStoppedMessage("error", "Missing video url.");
        }
    }

    private void initializeViews()
    {
        exoPlayerView = (SimpleExoPlayerView) findViewById(R.id.player_view);

        imageViewSkip = (ImageView) findViewById(R.id.text_view_skip);
        imageViewSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPlaybackStoppedMessage("skipped", "");
            }
        });
    }

    private void initializeExoPlayer()
    {
        Log.d(VideoPlayback.TAG, "initializeExoPlayer");

        // Adaptive track selection driven by a bandwidth meter.
        TrackSelector trackSelector = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(new DefaultBandwidthMeter()));
        String userAgent = com.google.android.exoplayer2.util.Util.getUserAgent(this, getString(R.string.app_name));
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this, userAgent, null);

        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

        MediaSource videoSource = new ExtractorMediaSource(Uri.parse(videoPath), dataSourceFactory, extractorsFactory, null, null);

        exoPlayer = ExoPlayerFactory.newSimpleInstance(this, trackSelector);

        // Zoom mode fills the view and crops whatever does not fit the aspect ratio.
        exoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
        exoPlayerView.setPlayer(exoPlayer);

        // The seek comes before prepare, so playback begins at the saved position rather than at
        // zero.
        if(pausePosition != -1) {
            exoPlayer.seekTo(pausePosition);
            Log.d(VideoPlayback.TAG, "initializeExoPlayer seekTo: " + pausePosition);
        }

        // The listener is attached before prepare, so READY, ENDED and errors all reach this
        // activity.
        exoPlayer.addListener(this);
        exoPlayer.setPlayWhenReady(true);
        exoPlayer.prepare(videoSource);
    }

    private void stopAndReleaseExoPlayer()
    {
        Log.d(VideoPlayback.TAG, "stopAndReleaseExoPlayer");

        // The null check lets onPause and stopVideoAndClose both call this without releasing the
        // same player twice.
        if(exoPlayer != null) {
            exoPlayer.stop();
            exoPlayer.release();
            exoPlayer = null;
        }
    }

    private void stopVideoAndClose()
    {
        Log.d(VideoPlayback.TAG, "stopVideoAndClose");

        stopAndReleaseExoPlayer();
        finish();
        overridePendingTransition(0, R.anim.animation_fade_out);
    }

    private void sendPlaybackStoppedMessage(String reason, String errorDescription)
    {
        Log.d(VideoPlayback.TAG, "sendPlaybackStoppedMessage reason: " + reason + " - errorDescription: " + errorDescription);

        // Set first so that onDestroy, which follows the finish below, does not store resume data
        // for a video that was deliberately ended.
        isStopped = true;
        // may be called from getDataFromIntent before the views exist
        if (imageViewSkip != null) {
            imageViewSkip.setEnabled(false);
        }

        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("reason", reason);
            jsonObject.put("errorDescription", errorDescription);
        } catch (JSONException e) {
            // ignore
        }

        // runOnUiThread runs the send at once when already on the UI thread and queues it
        // otherwise.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EngineHelper.sendMessage("PlaybackStopped", jsonObject.toString());
            }
        });

        stopVideoAndClose();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState)
    {
        if (playbackState == Player.STATE_READY) {
            Log.d(VideoPlayback.TAG, "onPlayerStateChanged: Play back started");
            // The player view is made visible once the player reaches READY.
            exoPlayerView.setVisibility(View.VISIBLE);

        } else if(playbackState == Player.STATE_ENDED) {
            Log.d(VideoPlayback.TAG, "onPlayerStateChanged: Play back ended");

            // Reaching the end reports "finished" and closes the activity.
            sendPlaybackStoppedMessage("finished", "");
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error)
    {
        Log.e(VideoPlayback.TAG, "onPlayerError:\n" + error.getLocalizedMessage());

        // Any playback error is passed on with its localized message as the description.
        sendPlaybackStoppedMessage("error", error.getLocalizedMessage());
    }




// unimplemented functions
    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {}
    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {}
    @Override
    public void onLoadingChanged(boolean isLoading) {}
    @Override
    public void onPositionDiscontinuity() {}
    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {}
    @Override
    public void onRepeatModeChanged(int repeatMode) {}
}
