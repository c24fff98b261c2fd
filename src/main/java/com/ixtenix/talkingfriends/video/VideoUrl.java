package com.ixtenix.talkingfriends.video;

/**
 * Known videos; the name an engine passes must be the file name of one of these without ".mp4".
 */
public enum VideoUrl
{
    introVideo("asset:///introVideo.mp4");

    private String videoUrl;

    VideoUrl(String videoUrl)
    {
        this.videoUrl = videoUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public static VideoUrl fromString(String videoUrl)
    {
        for(VideoUrl videoUrlEnumValue: VideoUrl.values()) {
            if(videoUrlEnumValue.getVideoUrl().endsWith(videoUrl + ".mp4")) {
                return videoUrlEnumValue;
            }
        }
        return null;
    }
}
