package com.cyvonex.sdk.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * Buffers PCM chunks in an unbounded deque. A Player thread takes each chunk and writes it to an
 * AudioTrack in stream mode. The defaults are 16 kHz, mono, 16-bit PCM, and they must match what
 * the server sends.
 */
public class AudioPlayer {
    /**
     * 打印TAG
     */
    private static final String TAG = "AudioPlayer";
    /**
     * 默认声音数据类型
     */
    private static final int DEFAULT_STREAM_TYPE = AudioManager.STREAM_VOICE_CALL;
    /**
     * 默认的通道
     */
    private static final int DEFAULT_CHANNEL_CONFIG = AudioFormat.CHANNEL_OUT_MONO;
    /**
     * 默认的音频技术
     */
    private static final int DEFAULT_AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * 默认的采样率
     */
    private static final int DEFAULT_SAMPLE_RATE = 16000;
    /**
     * 默认播放音乐的模式
     */
    private static final int DEFAULT_PLAY_MODE = AudioTrack.MODE_STREAM;
    /**
     * 播放主体
     */
    private AudioTrack mAudioTrack;
    /**
     * 所需最小的缓冲区大小 帧为单位
     */
    private int mMinBufferSize = 0;
    /**
     * 是否准备好
     */
    private boolean mReady = false;
    /**
     * 线程操作
     */
    private Player player;
    /**
     * 队列
     */
    private LinkedBlockingDeque<byte[]> list = new LinkedBlockingDeque<>();

    /**
     * 不带参数方法
     *
     * @return
     */
    public synchronized boolean init() {
        return init(DEFAULT_STREAM_TYPE, DEFAULT_SAMPLE_RATE, DEFAULT_CHANNEL_CONFIG, DEFAULT_AUDIO_FORMAT);
    }

    /**
     * 初始化播放器
     * <p>
     * <p>
     * Important The mode of transfer between the application and the audio hardware thru the data buffers, modeflag : <br>
     * MODE_STREAM mode :  when data is written to it in chunks of less than the total buffer size.Write commands may be blocking.<br>
     * MODE_STATIC mode :   when all the data to be played is known ahead of time, before playback begins to get optimal latency.<br>
     * It is not possible to change the buffer size or the sample rate or the channel configuration
     * once a static buffer is written and played.
     * Start/stop/pause/resume won't change the contents of the static buffer, only the play position.
     * The effective format and the size of the internal state are determined when the first buffer is registered
     * and remain fixed until all references are released.
     * <p>
     * 下面初始化参数一定要注意和服务器传输参数一直  否则 会出现音乐噪音
     *
     * @param streamType        通道类型
     * @param simpleRate        采样率
     * @param channelConfig     通道
     * @param audioformat       字节
     * @return                  返回结果
     */
    private synchronized boolean init
    (int streamType, int simpleRate, int channelConfig,
     int audioformat) {

        // Once ready, later calls return true without building a new track. Only release(), or a
        // track that fails to initialize, clears mReady.
        if (mReady) {
            return true;
        }
        Log.d(TAG, "init()");

        // AudioTrack.getMinBufferSize returns a size in bytes, and that size is used as the
        // track's buffer size.
        mMinBufferSize = AudioTrack.getMinBufferSize(simpleRate, channelConfig, audioformat);
        if (mMinBufferSize == AudioTrack.ERROR_BAD_VALUE) {
            return false;
        }
        // mReady is set before the track state is checked. A track left uninitialized is released
        // and clears it again, so a later init() builds a new track and thread.
        mReady = true;
        mAudioTrack = new AudioTrack(streamType, simpleRate, channelConfig, audioformat, mMinBufferSize, DEFAULT_PLAY_MODE);
        if (mAudioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
            mAudioTrack.release();
            mReady = false;
            return false;
        }

        // 启动线程
        if (player == null || player.start) {
            if (player != null)
                player.loop = false;
            player = new Player();
            player.start();

        }
        return true;
    }

    /**
     * 获取最小缓冲长度
     *
     * @return
     */
    public int getMinBufferSize() {
        return mMinBufferSize;
    }

    /**
     * 停止
     */
    public synchronized void stop() {
        if (!mReady) {
            return;
        }
        Log.d(TAG, "stop()");
        if (mAudioTrack == null) {
            return;
        }
        // 如果播放器无效则立刻返回
        if (mAudioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
            return;
        }
        if (mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            try {
                mAudioTrack.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
            try {
                mAudioTrack.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // This only clears the loop flag. A thread blocked in take() leaves after the next chunk
        // arrives.
        player.loop = false;

    }

    /**
     * 释放播放器
     */
    public synchronized void release() {
        if (!mReady) {
            return;
        }
        // Cleared first so the next init() builds a new track and thread.
        mReady = false;

        player.loop = false;
        player.interrupt();
        Log.d(TAG, "release()");
        if (mAudioTrack == null) {
            return;
        }
        // 如果播放器无效则跳过暂停和清空
        if (mAudioTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
            if (mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                try {
                    mAudioTrack.pause();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                try {
                    mAudioTrack.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            // The track is released even when its state was uninitialized.
            mAudioTrack.release();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 增加播放数据
     * @param mode          模式
     * @param data          byte[]数据
     */
    public void post(int mode, byte[] data) {
        // Only mode 0 queues data; any other mode drops it. put() on this unbounded deque does not
        // wait for space.
        switch (mode) {
            case 0:
                try {
                    list.put(data);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 播放
     * @param audioData         音频数据
     * @param offsetInBytes     偏移位置 字节为单位
     * @param sizeInBytes       导入数据大小
     * @return                  返回结果
     */
    public synchronized int play(byte[] audioData, int offsetInBytes, int sizeInBytes) {
        // Returns 2 for empty input, a write exception or a short write. Returns 1 otherwise,
        // including when no usable track exists.
        if (audioData == null || audioData.length == 0) {
            return 2;
        }
        if (!mReady) {
            return 1;
        }
        if (mAudioTrack == null) {
            return 1;
        }
        // 如果播放器无效则立刻返回
        if (mAudioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
            return 1;
        }
        int ret = 0;
        try {
            ret = mAudioTrack.write(audioData, offsetInBytes, sizeInBytes);
        } catch (Exception e) {
            return 2;
        }
        // 如果写入字节数不是请求值并且不是参数错误
        if ((ret != sizeInBytes) && ret != AudioTrack.ERROR_BAD_VALUE) {
            return 2;
        }
        // 如果播放线程没有开启就强制开启播放
        if (mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
            try {
                mAudioTrack.play();
            } catch (IllegalStateException e) {
                return 1;
            } catch (Exception e) {
                return 2;
            }
        }
        return 1;
    }

    /**
     * 是否正在播放状态
     *
     * @return
     */
    public boolean isStop() {
        // True when there is no thread or its loop flag is set.
        return player == null || player.loop;
    }

    /**
     * 刷新重新开一个线程
     */
    public void refresh() {
        // release() clears the loop flag, so init() replaces the thread and the track.
        release();
        init();
    }

    /**
     * 开启线程
     */
    public void start() {
        // This has no effect once the thread's run() has returned.
        if (player != null)
            player.loop = true;
    }

    /**
     * 从队列取数据播放的线程
     */
    class Player extends Thread {
        boolean loop = false;
        boolean start = false;

        @Override
        public void run() {
            while (loop) {
                try {
                    byte[] data = list.take();
                    play(data, 0, data.length);
                    // More than 20 pending chunks are dropped at once, so playback does not fall
                    // further behind the incoming stream.
                    if (list.size() > 20) {
                        list.clear();
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public synchronized void start() {
            // The flags are set before super.start(), so run() sees loop as true on its first
            // check.
            start = true;
            loop = true;
            super.start();
        }
    }

}
