// Stand-in for the Seminole RTC SDK's video frame: one planar YUV 4:2:0 (I420) picture of a user's stream.
package com.cyvonex.seminole;

public class ISVideoFrame {
    private final String mUid;
    private final String mStreamid;
    private final byte[] mBuffer;
    private final int mWidth;
    private final int mHeight;

    public ISVideoFrame(String uid, String streamId, byte[] buffer, int width, int height) {
        mUid = uid;
        mStreamid = streamId;
        mBuffer = buffer;
        mWidth = width;
        mHeight = height;
    }

    public String getMUid() {
        return mUid;
    }

    public String getMStreamid() {
        return mStreamid;
    }

    public byte[] getMBuffer() {
        return mBuffer;
    }

    public int getMWidth() {
        return mWidth;
    }

    public int getMHeight() {
        return mHeight;
    }
}
