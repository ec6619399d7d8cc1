/*
 * Checks that log files reach the upload endpoints of a StubServer, whose getLogs returns each
 * upload it took as JSON. ApmReport, acting as a LogStore listener, gathers files reported full,
 * uploads them under one trace ID and deletes them unless told not to. The test points it at the
 * server through the nymph.apm.host system property. The business report goes through a Retrofit
 * service built here against the same server, with NymphSubscriber handling the answer.
 * awaitAnswers waits on that subscriber's log tag.
 */
package cn.com.cyvonex.nymph;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import cn.com.cyvonex.log.LogStore;

import com.cyvonex.stubserver.StubServer;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {
    private Application app;
    private StubServer server;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StubServer.start(0);
        // Set before any ApmReport is made. The trailing slash makes the value a base URL ending
        // in /, like the Retrofit base URL below.
        System.setProperty("nymph.apm.host", server.url() + "/");
    }

    @After
    public void stop() {
        // Cleared so later tests don't inherit this server's address.
        System.clearProperty("nymph.apm.host");
        server.stop();
    }

    @Test
    public void apmReportUploadsLogFilesUnderOneTraceId() throws Exception {
        ApmReport.Config config = new ApmReport.Config(app);
        config.setServiceId("vkroom");
        config.setUserId("u1");
        ApmReport report = new ApmReport(config);
        LogStore.LogStoreListener listener = report;
        File a = write("a.log", "line a\n");
        File b = write("b.log", "line b\n");

        // files full within a second go out together, and are deleted once the server took them
        listener.onFull(a.getPath(), true);
        listener.onFull(b.getPath(), false);
        // Advancing the main looper two seconds lets the one-second window close so the upload
        // starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        awaitAnswers(1);
        assertFalse(a.exists() || b.exists());
        JsonObject upload = server.getLogs().get(0);
        // The single upload holds both files' contents in the order they were reported, plus the
        // user and service IDs from the config.
        assertEquals("api/app/put log line a\nline b\n u1 vkroom", upload.get("path").getAsString() + " "
                + upload.get("name").getAsString() + " " + upload.get("content").getAsString() + " "
                + upload.get("userId").getAsString() + " " + upload.getAsJsonObject("device").get("serviceId").getAsString());

        // From here on, files stay after a successful upload.
        report.setDeleteWhenUploadSuccess(false);
        File c = write("c.log", "line c\n");
        listener.onFull(c.getPath(), true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        awaitAnswers(2);
        assertTrue(c.exists());
        List<JsonObject> logs = server.getLogs();
        assertEquals("line c\n", logs.get(1).get("content").getAsString());
        // The second upload, from the same ApmReport, keeps the first one's traceId.
        assertEquals(logs.get(0).get("traceId"), logs.get(1).get("traceId"));
    }

    @Test
    public void businessFileIsReportedToTopicsNa() throws Exception {
        BusinessReportService service = new Retrofit.Builder().baseUrl(server.url() + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build().create(BusinessReportService.class);
        File file = write("biz.log", "order 1\n");

        // RxJavaCallAdapterFactory.create() gives calls that run on the subscribing thread. The
        // upload and NymphSubscriber's deletion have therefore both happened by the time subscribe
        // returns.
        service.reportBizFile(MultipartBody.Part.createFormData("file", file.getName(),
                RequestBody.create(MediaType.parse("text/plain"), file))).subscribe(new NymphSubscriber(file, true));
        assertFalse(file.exists());
        // The server records the route topics/na together with the multipart file name and its
        // content.
        JsonObject upload = server.getLogs().get(0);
        assertEquals("topics/na biz.log order 1\n", upload.get("path").getAsString() + " "
                + upload.get("fileName").getAsString() + " " + upload.get("content").getAsString());
    }

    /** NymphSubscriber logs each answer after it dealt with the files. */
    private static void awaitAnswers(int count) throws InterruptedException {
        // Polls up to 500 × 20 ms = 10 s, then demands exactly count answers, so an extra upload
        // also fails.
        for (int i = 0; i < 500 && ShadowLog.getLogsForTag("NymphSubscriber").size() < count; i++) {
            Thread.sleep(20);
        }
        assertEquals(count, ShadowLog.getLogsForTag("NymphSubscriber").size());
    }

    private File write(String name, String text) throws Exception {
        File file = new File(app.getFilesDir(), name);
        Files.write(file.toPath(), text.getBytes(UTF_8));
        return file;
    }
}
