/*
 * Drives HyBooster's DownloadService and ReleaseService as the system would. download or
 * ReleaseService.start queues a service intent, and runStartedService builds that service from the
 * intent and waits until it stops itself. A StubServer serves the packages. One dynamic proxy, set
 * as the track listener and as both monitors, collects every callback into reports; download
 * copies and clears that list, so each call returns only its own callbacks. The MainProcess rule
 * gives each test a fresh main process, and its restart shows which module versions a new start
 * reads from the database.
 */
package cn.com.cyvonex.libs.hybooster.filemanager;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;

import cn.com.cyvonex.libs.hybooster.HyBooster;
import cn.com.cyvonex.libs.hybooster.MainProcess;

import com.cyvonex.stubserver.StubServer;

import io.sigpipe.jbsdiff.Diff;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackageServicesTest {
    private static final String PAGE = "https://h5.example.com/lesson/home/index.html";
    /**
     * Router for module lesson. The home page's online /home maps to home/index.html in the
     * package, so PAGE converts to that local file.
     */
    private static final String ROUTER = "{\"base_url\":\"https://h5.example.com/lesson\","
            + "\"page\":{\"home\":{\"online\":\"/home\",\"local\":\"/home/index.html\"}}}";

    @Rule
    public final MainProcess mainProcess = new MainProcess();

    /**
     * Filled by the proxy and emptied by download after each call.
     */
    private final List<String> reports = new ArrayList<>();
    private Application app;
    private StubServer server;

    /** The app's start; the track listener and the monitors note each call: the code and flag, or the method. */
    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StubServer.start(0);
        HyBooster.init(app, null, null);
        // The one proxy implements all three interfaces. A call with five arguments, such as
        // onDownloadTrack, is noted as its code and flag (arguments 1 and 4), e.g. "0 FULL". Any
        // other method whose name starts with on is noted by its name. Every call returns null.
        Object spy = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{TrackListener.class,
                DownloadAndReleaseMonitor.class, ReleaseInnerMonitor.class}, (proxy, method, args) -> {
                    if (method.getName().startsWith("on")) {
                        reports.add(args.length == 5 ? args[1] + " " + args[4] : method.getName());
                    }
                    return null;
                });
        HyBooster.INSTANCE.setTrackListener((TrackListener) spy);
        HyBooster.INSTANCE.setDownloadAndReleaseMonitor((DownloadAndReleaseMonitor) spy);
        HyBooster.INSTANCE.setReleaseInnerMonitor((ReleaseInnerMonitor) spy);
        // With MD5 checking on, a digest that doesn't match the package gives onMD5CheckError, as
        // the second test shows.
        HyBooster.INSTANCE.setEnableMD5Check(true);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void fullPackageAndPatchAreInstalledAndCleanRemovesAll() throws Exception {
        byte[] v1 = zip("vkcustomrouter.json", ROUTER, "home/index.html", "v1");
        byte[] v2 = zip("vkcustomrouter.json", ROUTER, "home/index.html", "v2");
        ByteArrayOutputStream patch = new ByteArrayOutputStream();
        // v1 and v2 differ only in home/index.html. The bsdiff patch turns v1's bytes into v2's.
        Diff.diff(v1, v2, patch);
        server.putPackage("lesson-1.0.0.zip", v1);
        server.putPackage("lesson-1.0.1.patch", patch.toByteArray());

        assertEquals(asList("0 FULL"), download("lesson-1.0.0.zip", "1.0.0", false, v1));
        // The package is fetched exactly once from the stub server.
        assertEquals(1, server.packageFetches("lesson-1.0.0.zip"));
        assertEquals("1.0.0", HyBooster.INSTANCE.getVersion("lesson"));
        assertEquals("v1", read(HyBooster.convertToLocal(PAGE)));
        // Asking again for the same package and version reports -8005 instead of 0.
        assertEquals(asList("-8005 FULL"), download("lesson-1.0.0.zip", "1.0.0", false, v1));

        // the patch applies to the installed package; the new version is served from the next start
        assertEquals(asList("0 PATCH"), download("lesson-1.0.1.patch", "1.0.1", true, v2));
        // download digests its full argument, so the patch's md5 is that of v2, the patched
        // result. restart then reads lesson 1.0.1 back, and the page serves v2.
        assertEquals("lesson 1.0.1", mainProcess.restart());
        assertEquals("v2", read(HyBooster.convertToLocal(PAGE)));

        // After cleanHyBooster, a new start reads no modules and the whole hybooster folder is
        // removed.
        HyBooster.INSTANCE.cleanHyBooster();
        assertEquals("", mainProcess.restart());
        assertGone(new File(app.getFilesDir(), "hybooster"));
    }

    @Test
    public void downloadErrorsReachMonitorsAndTrackListener() throws Exception {
        // bare holds a page but no vkcustomrouter.json.
        byte[] bare = zip("home/index.html", "v1");
        server.putPackage("bare.zip", bare);

        // Each error pairs a monitor method with a track code. A name absent from the server and
        // an empty body both give onDownloadError with -8001.
        assertEquals(asList("onDownloadError", "-8001 FULL"), download("missing.zip", "1.0.0", false, bare));
        server.putPackage("empty.zip", new byte[0]);
        assertEquals(asList("onDownloadError", "-8001 FULL"), download("empty.zip", "1.0.0", false, new byte[0]));
        // The md5 sent is of other bytes than bare, so the report is -8003 rather than the
        // missing-router error of the next line.
        assertEquals(asList("onMD5CheckError", "-8003 FULL"), download("bare.zip", "1.0.0", false, new byte[1]));
        assertEquals(asList("onRouterConfigFileNoExist", "-8004 FULL"), download("bare.zip", "1.0.0", false, bare));
        // no package is installed for the patch to apply to
        assertEquals(asList("onBsPathError", "-8006 PATCH"), download("bare.zip", "1.0.0", true, bare));
        // None of the failures installs a version; getVersion gives 0, the same value it gives
        // after clearModule.
        assertEquals("0", HyBooster.INSTANCE.getVersion("lesson"));
    }

    @Test
    public void assetPackageIsReleasedAndClearModuleRemovesIt() throws Exception {
        // Releases the package at the asset path hybooster/lesson-1.0.0.zip as module lesson,
        // version 1.0.0. A successful release sends no callback, so reports stays empty.
        ReleaseService.start(app, new ReleaseEntry("lesson", "lesson-1.0.0.zip", "hybooster/lesson-1.0.0.zip", "1.0.0"));
        runStartedService(ReleaseService.class);
        assertEquals(asList(), reports);
        assertEquals("1.0.0", HyBooster.INSTANCE.getVersion("lesson"));
        assertEquals("<html>lesson</html>", read(HyBooster.convertToLocal(PAGE)));

        // clearModule resets the version at once, while the folder's removal is waited for by
        // assertGone.
        HyBooster.INSTANCE.clearModule("lesson");
        assertEquals("0", HyBooster.INSTANCE.getVersion("lesson"));
        assertGone(new File(app.getFilesDir(), "hybooster/lesson"));
        assertEquals("", mainProcess.restart());

        // Only has to run without throwing on a fully built activity.
        HyBooster.INSTANCE.preloadWebView(Robolectric.buildActivity(Activity.class).setup().get());
    }

    /** Asks for a download as a caller does and returns what it reported. */
    private List<String> download(String name, String version, boolean patch, byte[] full) throws Exception {
        // Lower-case hex of the MD5 of full, padded to 32 digits because BigInteger drops leading
        // zero bytes. For example, a digest starting with 0x0a prints as 0a rather than a.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(full)));
        // The package URL is the stub server's /hybooster/<name>. The patch flag is what turns the
        // reported flag from FULL to PATCH.
        DownloadService.start(app, new DownloadEntry("lesson", name, server.url() + "/hybooster/" + name, version, patch, md5));
        runStartedService(DownloadService.class);
        List<String> got = new ArrayList<>(reports);
        reports.clear();
        return got;
    }

    /** Runs the service that start() asked for, as the system does, until it stops itself. */
    private void runStartedService(Class<? extends Service> type) throws InterruptedException {
        // Takes the intent that start queued, then runs onCreate and onStartCommand with flags 0
        // and start ID 1.
        Service service = Robolectric.buildService(type, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        // Waits up to 500 × 20 ms = 10 s for stopSelf and doesn't fail on timeout; the caller's
        // asserts then see whatever was reported.
        for (int i = 0; i < 500 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(20);
        }
    }

    /** Files are removed by an "rm -rf" that runs on its own. */
    private static void assertGone(File file) throws InterruptedException {
        // Polls up to 100 × 20 ms = 2 s, then fails if the file still exists.
        for (int i = 0; i < 100 && file.exists(); i++) {
            Thread.sleep(20);
        }
        assertFalse(file.exists());
    }

    private static String read(String fileUrl) throws Exception {
        return new String(Files.readAllBytes(new File(fileUrl.substring("file://".length())).toPath()), UTF_8);
    }

    private static byte[] zip(String... namesAndTexts) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            // Arguments alternate between name and text. An odd count throws
            // ArrayIndexOutOfBoundsException at the last name.
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
                zip.write(namesAndTexts[i + 1].getBytes(UTF_8));
            }
        }
        return out.toByteArray();
    }
}
