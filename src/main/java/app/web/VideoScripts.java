/*
 * Builds JavaScript source strings. Each one is a function expression that runs as soon as it is
 * evaluated, picks a video element on the page, then reads or changes it.
 */
package app.web;

import android.content.Context;

import java.util.Locale;

/**
 * Scripts on the page's playing (or first) video: its values "duration,playbackRate,width,height",
 * its position in seconds, seeking and the playback speed.
 */
public class VideoScripts {
    /**
     * Takes the first video that is not paused, else the first video of all; v stays null when the
     * page has none.
     */
    private static final String VIDEO = "var v=null,a=document.getElementsByTagName('video');"
            + "for(var i=0;i<a.length;i++)if(!a[i].paused){v=a[i];break}if(!v)v=a[0];";

    public static String getVideoInfoScript(Context context) {
        // A video that has no size yet reports 16 and 9, so a ratio can still be formed; a page
        // with no video gives an empty string.
        return "(function(){" + VIDEO + "return v?v.duration+','+v.playbackRate+','+(v.videoWidth||16)+','+(v.videoHeight||9):''})()";
    }

    public static String getPositionScript(Context context) {
        return "(function(){" + VIDEO + "return v?String(Math.round(v.currentTime)):'0'})()";
    }

    public static String getSeekScript(Context context, int seconds) {
        return "(function(){" + VIDEO + "if(v)v.currentTime=" + seconds + "})()";
    }

    public static String getSpeedScript(Context context, float speed) {
        // Locale.ROOT keeps a dot as the decimal mark in every device locale, so 1.5 is written as
        // 1.50.
        return "(function(){" + VIDEO + "if(v)v.playbackRate=" + String.format(Locale.ROOT, "%.2f", speed) + "})()";
    }
}
