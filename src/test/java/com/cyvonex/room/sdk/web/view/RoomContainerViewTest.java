/*
 * Exercises RoomContainerView together with RoomConJsBridge and the media engine under
 * Robolectric. Page calls passed to callNative lay out, reorder and remove GlVideoView children,
 * and frames pushed into RaptorImpl.getInstance() are expected to reach a view's renderer and an
 * AudioTrack. Every bridge call is followed by idling the main looper, so work the bridge posts
 * runs before the next assertion. Each engine test starts with createEngine and initClassroom and
 * ends with exitClassroom and destroyEngine in a finally block, so the engine is stopped even when
 * an assertion fails. A third test drives AudioPlayer's private init by reflection.
 */
package com.cyvonex.room.sdk.web.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Looper;

import com.cyvonex.libs.hyper.webview.HyperWebView;
import com.cyvonex.raptor.RaptorImpl;
import com.cyvonex.room.sdk.web.RoomConJsBridge;
import com.cyvonex.sdk.player.AudioPlayer;
import com.cyvonex.sdk.player.opengl.GLFrameRenderer;
import com.cyvonex.sdk.player.views.GlVideoView;
import com.cyvonex.seminole.ISAudioFrame;
import com.cyvonex.seminole.ISVideoFrame;
import com.cyvonex.vkroom.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RoomContainerViewTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The bridge's callback ignores whatever it receives, so these tests judge only views and
     * media, not replies to the page.
     */
    private final RoomConJsBridge bridge = new RoomConJsBridge(message -> { });

    /**
     * Hands one page call to the bridge, then drains the main looper so anything the call posted
     * is applied before the caller asserts.
     */
    private void call(String type, String content) {
        bridge.callNative(type, content, app);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds one viewPosition entry with a fixed originY of 10 and a fixed size of 160x120. For
     * example, view("1001", "1", 170, 1, 1) places stream 1 of user 1001 at x 170, at index 1,
     * shown. uid and streamId are pasted in unescaped, so they must not contain quotes.
     */
    private static String view(String uid, String streamId, int x, int index, int isShow) {
        return "{\"uid\":\"" + uid + "\",\"streamId\":\"" + streamId + "\",\"originX\":" + x
                + ",\"originY\":10,\"viewWidth\":160,\"viewHeight\":120,\"index\":" + index + ",\"isShow\":" + isShow + "}";
    }

    /** The Y plane of the last frame pushed to the view. */
    public static byte[] yPlaneOf(GlVideoView view) throws Exception {
        // Reaches the renderer's private Y-plane buffer by reflection; array() needs a heap-backed
        // ByteBuffer and throws on a direct one.
        Field renderer = GlVideoView.class.getDeclaredField("mRenderer");
        renderer.setAccessible(true);
        Field plane = GLFrameRenderer.class.getDeclaredField("yPlane");
        plane.setAccessible(true);
        return ((ByteBuffer) plane.get(renderer.get(view))).array();
    }

    @Test
    public void viewsFollowThePageAndTheEngineStreamsReachThem() throws Exception {
        // streamStatus and the audio volume reaching the page are checked in RoomActivityTest's whole lesson.
        RoomContainerView room = new RoomContainerView(app);
        room.setHybridgeWebView(new HyperWebView(app));
        call("createEngine", "{\"apptype\":2,\"roomtype\":1}");
        call("setHostAddress", "sdp.local:9000");
        call("initClassroom", "{\"uid\":\"1001\"}");

        // Three entries: preview at x 0 and index 0, stream 1 at x 170 and index 1, stream 2 at x
        // 340 and index 2. The child at position 1 is therefore the stream 1 view.
        call("viewPosition", "{\"viewPosition\":[" + view("preview", "1", 0, 0, 1) + "," + view("1001", "1", 170, 1, 1)
                + "," + view("1001", "2", 340, 2, 1) + "]}");
        assertEquals(3, room.getChildCount());
        GlVideoView remote = (GlVideoView) room.getChildAt(1);
        assertEquals(170f, remote.getX(), 0f);
        // Moves stream 1 to index 0 and x 20, and marks stream 2 with isShow 0. Two children
        // remain, and the same GlVideoView object is expected to be reused at its new position
        // rather than recreated.
        call("changeViewPosition", "{\"viewPosition\":[" + view("1001", "1", 20, 0, 1) + "," + view("1001", "2", 0, 2, 0) + "]}");
        assertEquals(2, room.getChildCount());
        assertEquals(0, room.indexOfChild(remote));
        assertEquals(20f, remote.getX(), 0f);

        CountDownLatch played = new CountDownLatch(1);
        // 640 bytes of a constant value, so the listener can tell this buffer apart from any other
        // write to an AudioTrack.
        byte[] pcm = new byte[640];
        Arrays.fill(pcm, (byte) 0x40);
        // Counts down only on a write equal to pcm byte for byte; any other audio written during
        // the test is ignored.
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (AudioTrack track, byte[] data, android.media.AudioFormat format) -> {
            if (Arrays.equals(pcm, data)) {
                played.countDown();
            }
        };
        ShadowAudioTrack.addAudioDataListener(listener);
        try {
            call("startClassroom", "{}");
            // 320x240, then a taller frame of the same width: the renderer must take the new size.
            for (int height : new int[]{240, 360}) {
                // 320*height*3/2 bytes: a full-size Y plane followed by two quarter-size chroma
                // planes. At 240 lines that is 115200 bytes, of which the first 76800 are Y. The
                // fill depends on height, so a stale plane from the first frame cannot match the
                // second.
                byte[] yuv = new byte[320 * height * 3 / 2];
                for (int i = 0; i < yuv.length; i++) {
                    yuv[i] = (byte) (i * 7 + height);
                }
                // Addressed to user 1001, stream 1, which is the view held in remote.
                RaptorImpl.getInstance().sendVideoFrame(320, height, 0, new ISVideoFrame("1001", "1", yuv, 320, height));
                RaptorImpl.getInstance().sendAudioFrame(new ISAudioFrame(pcm, 0));
                // Advances the looper's clock by 70 ms, so delayed posts, and not only immediate
                // ones, run before the plane is read.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(70));
                assertArrayEquals(Arrays.copyOf(yuv, 320 * height), yPlaneOf(remote));
            }
            // A real-time wait of up to 3 s, since the AudioTrack write is not driven by the main
            // looper.
            assertTrue(played.await(3, TimeUnit.SECONDS));
        } finally {
            // The listener is registered through a static method, so it is removed here or it
            // would stay registered after this test.
            ShadowAudioTrack.removeAudioDataListener(listener);
            room.destroy();
            call("exitClassroom", "");
            call("destroyEngine", "");
        }
    }

    @Test
    public void volumeWithNoPageYetAndFramesAfterDestroyAreLeftAlone() throws Exception {
        // No web view is set on this room, so the volume report is produced while there is no page
        // to deliver it to.
        RoomContainerView room = new RoomContainerView(app);
        call("createEngine", "{\"apptype\":2,\"roomtype\":1}");
        call("initClassroom", "{\"uid\":\"1001\"}");
        try {
            call("startClassroom", "{}");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(70));
            // the volume report is posted for a page that is not set yet
            AppTestSupport.idleUntil(() -> room.mAudioRunnable.mPreVolume > 0);
            shadowOf(Looper.getMainLooper()).idle();
            // The view is destroyed while the engine still runs. The test passes only if the
            // frames delivered during the following 200 ms raise nothing.
            room.destroy();
            // the engine runs on: its next frames must not reach the destroyed view
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        } finally {
            call("exitClassroom", "");
            call("destroyEngine", "");
        }
    }

    @Test
    public void anAudioTrackThatFailsToOpenIsTriedAgainAndReleased() throws Exception {
        // a format the audio output refuses leaves the track uninitialized
        Method init = AudioPlayer.class.getDeclaredMethod("init", int.class, int.class, int.class, int.class);
        init.setAccessible(true);
        // The stream type, a 16000 Hz sample rate, mono output and AC3 encoding, in the order of
        // the private init's four int parameters.
        Object[] ac3 = {AudioManager.STREAM_VOICE_CALL, 16000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_AC3};
        AudioPlayer player = new AudioPlayer();
        // Two failing calls in a row: a track that cannot be opened makes init answer false each
        // time rather than fail on the retry.
        assertEquals(false, init.invoke(player, ac3));
        assertEquals(false, init.invoke(player, ac3));
        player.release();
        // After release, the public no-argument init must still succeed once the earlier attempts
        // have failed.
        assertTrue(player.init());
        player.release();
    }
}
