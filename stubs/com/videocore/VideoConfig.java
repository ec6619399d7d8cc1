// Stand-in for the RTC SDK's capture and encoder settings, built with a builder.
package com.videocore;

public class VideoConfig {
    public int previewWidth;
    public int previewHeight;
    public int outputWidth;
    public int outputHeight;
    public int fps;
    public int outputBitrate;

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final VideoConfig mConfig = new VideoConfig();

        public Builder previewWidth(int v) {
            mConfig.previewWidth = v;
            return this;
        }

        public Builder previewHeight(int v) {
            mConfig.previewHeight = v;
            return this;
        }

        public Builder outputWidth(int v) {
            mConfig.outputWidth = v;
            return this;
        }

        public Builder outputHeight(int v) {
            mConfig.outputHeight = v;
            return this;
        }

        public Builder fps(int v) {
            mConfig.fps = v;
            return this;
        }

        public Builder outputBitrate(int v) {
            mConfig.outputBitrate = v;
            return this;
        }

        public VideoConfig build() {
            return mConfig;
        }
    }
}
