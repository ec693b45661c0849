/*
 * Stand-in for the options of the Pix image picker (com.fxn.pix), which no registry here serves.
 * The picker stand-in has no camera and lists no videos, so their options are taken and unused.
 */
package com.fxn.pix;

import android.content.pm.ActivityInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class Options implements Serializable {
    int requestCode;
    int count = 1;
    int spanCount = 4;
    int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    ArrayList<String> preSelectedUrls = new ArrayList<>();

    public static Options init() {
        return new Options();
    }

    public Options setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public Options setCount(int count) {
        this.count = count;
        return this;
    }

    public Options setPreSelectedUrls(ArrayList<String> preSelectedUrls) {
        this.preSelectedUrls = preSelectedUrls;
        return this;
    }

    public Options setSpanCount(int spanCount) {
        this.spanCount = spanCount;
        return this;
    }

    public Options setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
        return this;
    }

    public Options setFrontfacing(boolean frontfacing) {
        return this;
    }

    public Options setExcludeVideos(boolean excludeVideos) {
        return this;
    }

    public Options setVideoDurationLimitinSeconds(int seconds) {
        return this;
    }

    public Options setPath(String path) {
        return this;
    }
}
