/*
 * Connects engine callbacks to VideoActivity. Play parses a JSON request, sends PlaybackStarted
 * with the file name and duration, and launches the activity. While isVideoRunning is set, further
 * Play calls are ignored until the engine calls Hide. checkForVideoPlayerResume relaunches a video
 * that VideoActivity left unfinished, using the flags it saved, and then clears them. Problems go
 * back to the engine as PlaybackStopped messages.
 */
package com.ixtenix.talkingfriends.video;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.ixtenix.engine.EngineCallback;
import com.ixtenix.engine.EngineHelper;
import com.ixtenix.funnetworks.util.Log;
import com.ixtenix.funnetworks.util.Util;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoPlayback
{
    public static final String TAG = VideoPlayback.class.getSimpleName();


    private Activity activity;
    /**
     * Set whenever an activity is started and cleared only by Hide; nothing in VideoActivity
     * resets it.
     */
    private boolean isVideoRunning = false;

    public VideoPlayback(Activity activity)
    {
        this.activity = activity;
    }


/// ENGINE CALLBACKS
    @EngineCallback
    public boolean IsPlaybackSupported()
    {
        Log.d(TAG, "IsPlaybackSupported");
        return true;
    }

    @EngineCallback
    public void Play(String jsonString)
    {
        Log.d(TAG, "Play: " + jsonString);

        // While a video is running, the call is dropped without sending any message.
        if(!isVideoRunning) {
            String url = null;
            try {
                // E.g. {"url":"introVideo"} yields "introVideo"; a missing key leaves url null and
                // leads to the "URL field empty or null" error.
                JSONObject jsonObject = new JSONObject(jsonString);
                if (jsonObject.has("url")) {
                    url = jsonObject.getString("url");
                }
            } catch (JSONException e) {
                sendPlaybackStoppedMessage("error", "Cannot parse json");
                Log.e(TAG, e.getLocalizedMessage());
                return;
            }

            if (!TextUtils.isEmpty(url)) {
                // Started is sent before the activity launches, with the duration read from the
                // asset.
                sendPlaybackStartedMessage(url);
                startVideoPlayer(url, -1);
            } else {
                sendPlaybackStoppedMessage("error", "URL field empty or null");
            }
        }
    }

    @EngineCallback
    public void Hide()
    {
        Log.d(TAG, "Hide");
        isVideoRunning = false;
    }

// public functions

    public void checkForVideoPlayerResume()
    {
        Log.d(TAG, "checkForVideoPlayerResume");

        SharedPreferences prefs = Util.getAppSharedPreferences(activity);
        if(prefs.getBoolean(VideoActivity.VIDEO_RESUME_PREFS, false)) {
            Log.d(TAG, "checkForVideoPlayerResume RESUME true");

            String videoUrl = prefs.getString(VideoActivity.VIDEO_URL_PREFS, null);
            if(!TextUtils.isEmpty(videoUrl)) {
                // -1 is the fallback if no position was stored, meaning play from the start.
                long pausePosition = prefs.getLong(VideoActivity.VIDEO_PAUSE_POSITION_PREFS, -1);
                startVideoPlayer(videoUrl, pausePosition);
            }

            // The keys are cleared even when the URL was empty, so a bad entry is not retried on
            // the next check.
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(VideoActivity.VIDEO_RESUME_PREFS);
            editor.remove(VideoActivity.VIDEO_URL_PREFS);
            editor.remove(VideoActivity.VIDEO_PAUSE_POSITION_PREFS);
            editor.commit();
        }
    }

// private functions

    private void startVideoPlayer(String url, long pausePosition)
    {
        Log.d(TAG, "startVideoPlayer url: " + url + " -  pausePosition: " + pausePosition);

        Intent intent = new Intent(activity, VideoActivity.class);
        intent.putExtra(VideoActivity.VIDEO_URL_EXTRA, url);
        intent.putExtra(VideoActivity.VIDEO_PAUSE_POSITION_EXTRA, pausePosition);
        activity.startActivity(intent);

        // Set only after startActivity returns; the resume path sets it as well, so later Play
        // calls wait for Hide.
        isVideoRunning = true;
    }

    private void sendPlaybackStartedMessage(String url)
    {
        Log.d(TAG, "sendPlaybackStartedMessage url: " + url);

        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("file", url);
            jsonObject.put("duration", getVideoDuration(url));
        } catch (JSONException e) {
            // ignore
        }

        EngineHelper.sendMessage("PlaybackStarted", jsonObject.toString());
    }

    private void sendPlaybackStoppedMessage(String reason, String errorDescription)
    {
        Log.d(TAG, "sendPlaybackStoppedMessage reason: " + reason + " - errorDescritpion: " + errorDescription);

        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("reason", reason);
            jsonObject.put("errorDescription", errorDescription);
        } catch (JSONException e) {
            // ignore
        }

        EngineHelper.sendMessage("PlaybackStopped", jsonObject.toString());
    }

    /**
     * Returns seconds with two decimals in the device locale, for example 12345 ms becomes
     * "12.35"; returns "" if the asset cannot be opened or has no readable duration.
     */
    private String getVideoDuration(String url)
    {
        String duration = "";

        try {
            // The URL is a bare asset name, so ".mp4" is appended, e.g. "introVideo" opens
            // introVideo.mp4.
            AssetFileDescriptor afd = activity.getAssets().openFd(url + ".mp4");
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A null or non-numeric duration is caught below and leaves "" (the IOException case).
            duration = String.format(Locale.getDefault(), "%.2f", Long.parseLong(duration) / 1000.0f);
            retriever.release();
        } catch (IOException | RuntimeException e) {
            duration = "";
            Log.e(TAG, "Cannot get video duration: \n" + e.getLocalizedMessage());
        }
        Log.d(TAG, "getVideoDuration " + duration);
        return duration;
    }
}
