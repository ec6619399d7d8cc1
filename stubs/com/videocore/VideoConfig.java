// Stand-in for the RTC SDK's capture and encoder settings, built with a builder; the camera stand-in reads none of them.
package com.videocore;

public class VideoConfig {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public Builder previewWidth(int v) {
            return this;
        }

        public Builder previewHeight(int v) {
            return this;
        }

        public Builder outputWidth(int v) {
            return this;
        }

        public Builder outputHeight(int v) {
            return this;
        }

        public Builder fps(int v) {
            return this;
        }

        public Builder outputBitrate(int v) {
            return this;
        }

        public VideoConfig build() {
            return new VideoConfig();
        }
    }
}
