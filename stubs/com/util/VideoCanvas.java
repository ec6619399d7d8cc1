// Stand-in for the RTC SDK's video canvas: the view a user's video is drawn into.
package com.util;

import android.view.View;

public class VideoCanvas {
    public View view;

    public VideoCanvas(View view) {
        this.view = view;
    }
}
