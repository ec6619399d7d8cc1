/*
 * Robolectric tests of RoomDownLoadUtil over the shared download manager. Requests go to the
 * shadowed system DownloadManager. finish mimics the system ending a download by setting the
 * request's status and broadcasting ACTION_DOWNLOAD_COMPLETE. listener records each callback as a
 * string in events, so the order of callbacks can be asserted. The FreshDownloadManager rule
 * starts each test with a new manager, and the tests expect the first request to get id 0 and the
 * second id 1.
 */
package com.cyvonex.room.sdk.web.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Looper;

import com.cyvonex.room.sdk.download.DownLoadException;
import com.cyvonex.room.sdk.download.DownLoadListener;
import com.cyvonex.room.sdk.download.FreshDownloadManager;
import com.cyvonex.room.sdk.download.VKDownLoadService;
import com.cyvonex.room.sdk.download.param.DownLoadParam;
import com.cyvonex.stubserver.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RoomDownLoadUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();

    @Rule
    public final FreshDownloadManager freshDownloadManager = new FreshDownloadManager();

    private DownLoadListener listener(String name) {
        return new DownLoadListener() {
            public void onStart() { events.add(name + " start"); }
            // Progress is recorded as "name progress/total", for example "b 3/10".
            public void onProgress(int progress, int total) { events.add(name + " " + progress + "/" + total); }
            public void onSuccess() { events.add(name + " success"); }
            public void onError(DownLoadException e) { events.add(name + " error"); }
        };
    }

    /** What the system does when the download with this id ends: the status changes and the completion is broadcast. */
    private void finish(long id, int status) {
        DownloadManager.Request request = shadowOf(app.getSystemService(DownloadManager.class)).getRequest(id);
        shadowOf(request).setStatus(status);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // Idling the main looper lets the completion receiver run before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void faceCuteIsFetchedIntoTheFaceCacheWhichClearsAloneAfterwards() throws Exception {
        // This file sits outside faceCute, to show that clearFaceCache removes only that folder.
        File room = new File(app.getExternalCacheDir(), "classRoom");
        File roomFile = new File(room, "a.png");
        assertTrue(room.mkdirs() && roomFile.createNewFile());
        // Port 0 lets the server pick a free port.
        StubServer server = StubServer.start(0);
        try {
            RoomDownLoadUtil.downLoadFaceCute(app, server.url() + "/download", "face.html", listener("face"));
            DownloadManager.Request request = shadowOf(app.getSystemService(DownloadManager.class)).getRequest(0);
            File face = new File(shadowOf(request).getDestination().getPath());
            // The destination is faceCute/<name> under the classRoom folder of the external cache.
            assertEquals(new File(room, "faceCute/face.html"), face);
            // the system's download service fetches the file
            try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
                Files.copy(in, face.toPath());
            }
            finish(0, DownloadManager.STATUS_SUCCESSFUL);
            assertEquals(Arrays.asList("face start", "face success"), events);
            assertTrue(new String(Files.readAllBytes(face.toPath()), "UTF-8").contains("版本更新"));
        } finally {
            server.stop();
        }
        RoomDownLoadUtil.clearFaceCache(app);
        assertFalse(new File(room, "faceCute").exists());
        assertTrue(roomFile.exists());
    }

    @Test
    public void aRemovedDownloadIsNoLongerReportedWhileOthersAre() {
        RoomDownLoadUtil.downLoadFaceCute(app, "http://files.local/a.png", "a.png", listener("a"));
        RoomDownLoadUtil.downLoadFaceCute(app, "http://files.local/b.png", "b.png", listener("b"));
        // Removing by url drops download a from the manager, so its completion below is not
        // reported, while b's failure still reaches b's listener.
        VKDownLoadService.getVKDownLoadManager(app).remove(DownLoadParam.newBuilder().url("http://files.local/a.png").build());
        finish(0, DownloadManager.STATUS_SUCCESSFUL);
        finish(1, DownloadManager.STATUS_FAILED);
        assertEquals(Arrays.asList("a start", "b start", "b error"), events);
    }
}
