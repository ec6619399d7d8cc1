/*
 * Exercises RtcEngine under Robolectric with a bare Application. create acts as a singleton: a
 * second create returns the same instance even with a different key and line type, until destroy,
 * after which create builds a new one. The first test walks a channel from profile and role
 * through join, media controls, preview, remote views, audio mixing and effects to leave,
 * expecting 0 from each status it checks. The second expects -1 from switchCamera whenever no
 * preview is running.
 */
package com.vellaLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.util.VideoCanvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RtcEngineTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private VideoCanvas canvas() {
        // Each canvas wraps a fresh renderer view made by RtcEngine for this application.
        return new VideoCanvas(RtcEngine.createRendererView(app));
    }

    @Test
    public void aChannelRunsThroughTheNativeEngine() {
        RtcEngine engine = RtcEngine.create(app, "app-key", null, RtcEngineEnum.SRV_LINE_TYPE.VK_KB_NEW, 0);
        // Same instance although the key, line type and last argument differ, so only the first
        // create's settings apply.
        assertSame(engine, RtcEngine.create(app, "other", null, RtcEngineEnum.SRV_LINE_TYPE.VK_ALI, 1));
        engine.setChannelProfile(RtcEngineEnum.CHANNEL_PROFILE_TYPE.CHANNEL_PROFILE_COMMUNICATION);
        engine.setClientRole(RtcEngineEnum.CLIENT_ROLE_TYPE.CLIENTROLE_SLAVEBROADCASTER, "");
        engine.setVideoProfile(1, false);
        engine.joinChannel("app-key", "room-1", "token", "1001");
        assertEquals(0, engine.enableVideo());
        assertEquals(0, engine.muteLocalAudioStream(true));
        assertEquals(0, engine.muteLocalAudioStream(false));
        assertEquals(0, engine.muteRemoteVideoStream("1002", true));
        assertEquals(0, engine.setRemoteVideoStreamType("1002", RtcEngineEnum.REMOTE_VIDEO_STREAM_TYPE.REMOTE_VIDEO_STREAM_LOW));
        engine.setupLocalVideo(canvas());
        engine.startPreview(0);
        // setupRemoteVideo is given six separate canvases.
        engine.setupRemoteVideo(canvas(), canvas(), canvas(), canvas(), canvas(), canvas());
        assertEquals(0, engine.switchCamera());
        assertEquals(0, engine.startAudioMixing("/sdcard/bgm.mp3", false, false, 1));
        // Mixing duration is expected to be 0 here even right after mixing starts.
        assertEquals(0, engine.getAudioMixingDuration());
        assertEquals(0, engine.stopAudioMixing());
        assertEquals(0, engine.playEffect(1, "/sdcard/ding.mp3", 0, 1.0, 0.0, 100.0, true));
        assertEquals(0, engine.stopAllEffects());
        // The noise-suppression mode is expected to be an empty string.
        assertEquals("", engine.getNSProcessMode());
        engine.stopPreview();
        engine.leaveChannel();
        RtcEngine.destroy();
        // After destroy, create builds a new engine; the final destroy keeps it from carrying into
        // the next test.
        RtcEngine next = RtcEngine.create(app, "app-key", null, RtcEngineEnum.SRV_LINE_TYPE.VK_KB_NEW, 0);
        assertNotSame(engine, next);
        RtcEngine.destroy();
    }

    @Test
    public void switchingTheCameraWithNoPreviewIsAnError() {
        RtcEngine engine = RtcEngine.create(app, "app-key", null, RtcEngineEnum.SRV_LINE_TYPE.VK_KB_NEW, 0);
        // Before any preview has started, switching the camera fails with -1.
        assertEquals(-1, engine.switchCamera());
        engine.enableVideo();
        engine.setupLocalVideo(canvas());
        engine.startPreview(0);
        engine.stopPreview();
        // After stopPreview it fails again, so switching needs a preview that is running now, not
        // one started once.
        assertEquals(-1, engine.switchCamera());
        RtcEngine.destroy();
    }
}
