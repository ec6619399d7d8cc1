// Stand-in for the Seminole RTC SDK's audio frame: 16 kHz mono 16-bit PCM and its volume (0-100).
package com.cyvonex.seminole;

import java.util.ArrayList;
import java.util.List;

public class ISAudioFrame {
    private final List<Byte> mBuffer;
    private final int mVolum;

    public ISAudioFrame(byte[] pcm, int volume) {
        mBuffer = new ArrayList<>(pcm.length);
        for (byte b : pcm) {
            mBuffer.add(b);
        }
        mVolum = volume;
    }

    public List<Byte> getBuffer() {
        return mBuffer;
    }

    public int getVolum() {
        return mVolum;
    }
}
