/*
 * Follows a HyBooster offline module from its unzipped files to the web view. A router JSON and
 * its pages are written under files/hybooster/course/hybooster_offline/1.0.0, and UrlMapping
 * parses them into a table. assertServed then checks that HyBoosterWebView rewrites the page URL
 * and HyBoosterWebViewClient serves the local files. The MainProcess rule makes each test a fresh
 * main process. Its restart re-initializes HyBooster and returns the modules read back from
 * SQLite, which shows that the table survives a start and that a database of an older version
 * starts empty. Listeners set on HyBooster.INSTANCE collect misses and per-page hit counts.
 */
package cn.com.cyvonex.libs.hybooster;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;

import cn.com.cyvonex.libs.hybooster.filemanager.DownloadEntry;
import cn.com.cyvonex.libs.hybooster.filemanager.TrackListener;
import cn.com.cyvonex.libs.hybooster.mapping.UrlMapping;
import cn.com.cyvonex.libs.hybooster.webview.HyBoosterWebView;
import cn.com.cyvonex.libs.hybooster.webview.HyBoosterWebViewClient;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OfflineModuleTest {
    /**
     * Online root of the module. The router's base_url is this value with a trailing slash, and
     * every URL assertServed expects to be served starts with it.
     */
    private static final String BASE = "https://h5.example.com/course";

    @Rule
    public final MainProcess mainProcess = new MainProcess();

    @Test
    public void moduleIsParsedStoredAndServedFromLocalFiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // MainProcess.before has already cleared HyBooster.INSTANCE, so this init starts from
        // nothing.
        HyBooster.init(app, null, null);
        final List<String> misses = new ArrayList<>();
        HyBooster.INSTANCE.setHitMonitor(new HitMonitor() {
            @Override
            public void onHit(String url, String localFilePath) {
            }

            @Override
            public void onMiss(String url) {
                misses.add(url);
            }
        });

        // The folder is built from the module name, a hybooster_offline folder and the version.
        // The router's local paths resolve inside it, e.g. /course/home/index.html to
        // dir/course/home/index.html.
        File dir = new File(app.getFilesDir(), "hybooster/course/hybooster_offline/1.0.0");
        // The asset key is a path on the online host: a request for BASE/static/app.js has the
        // path /course/static/app.js, so it matches.
        write(new File(dir, "vkcustomrouter.json"), "{\"base_url\":\"" + BASE + "/\","
                + "\"cdn_base\":\"https://cdn.example.com\",\"local_folder_name\":\"course\","
                + "\"page\":{\"home\":{\"online\":\"/home\",\"local\":\"/course/home/index.html\"}},"
                + "\"assets\":{\"/course/static/app.js\":\"/v1/app.js\"}}");
        write(new File(dir, "course/home/index.html"), "<html>home</html>");
        write(new File(dir, "course/static/app.js"), "var a=1;");
        // Parsing registers the module's version at once, before any restart.
        UrlMapping.parseRouterTable("course", "1.0.0", new File(dir, "vkcustomrouter.json").getPath());
        assertEquals("1.0.0", HyBooster.INSTANCE.getVersion("course"));

        assertServed(app);
        // Of assertServed's intercepts, only the one outside base_url returns null, and it is the
        // single miss.
        assertEquals(1, misses.size());

        // a fresh start reads the table back from SQLite
        assertEquals("course 1.0.0", mainProcess.restart());
        assertServed(app);

        // a page with local hits is counted; a later page with none is not, nor one with no timing
        final List<String> tracked = new ArrayList<>();
        HyBooster.INSTANCE.setTrackListener(new TrackListener() {
            @Override
            public void onDownloadTrack(DownloadEntry entry, int code, String message, long time, String flag) {
            }

            @Override
            public void onResourceCountTrack(String url, int missCount, int hitCount) {
                tracked.add(url + " " + hitCount);
            }
        });
        HyBoosterWebViewClient client = new HyBoosterWebViewClient();
        HyBoosterWebView view = new HyBoosterWebView(app);
        // Each page goes through start, intercept and finish. The second page lies outside
        // base_url, so its intercept finds no local file.
        for (String page : asList(BASE + "/home", "https://h5.example.com/other")) {
            client.onPageStarted(view, page, null);
            client.shouldInterceptRequest(view, page);
            client.onPageFinished(view, page);
            // Finishing a page evaluates a script on the view; the test answers that script with
            // the string null.
            shadowOf(view).getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        }
        // Only the home page is tracked, with its one hit.
        assertEquals(asList(BASE + "/home 1"), tracked);
    }

    @Test
    public void databaseOfAnOlderVersionIsMadeAnew() throws Exception {
        // an install whose database has an older version starts with empty tables
        SQLiteDatabase old = RuntimeEnvironment.getApplication().openOrCreateDatabase("hybooster_router_table", 0, null);
        // An older database: version 2 with a router_entry table of one column.
        old.execSQL("create table router_entry (module_name text)");
        old.setVersion(2);
        old.close();
        // restart waits up to 10 s for the loaded callback; an empty result means the callback
        // came with no modules. The database name must match the one HyBooster opens.
        assertEquals("", mainProcess.restart());
    }

    private void assertServed(Application app) throws Exception {
        HyBoosterWebViewClient client = new HyBoosterWebViewClient();
        HyBoosterWebView view = new HyBoosterWebView(app);
        // built in code, it runs the pages' scripts; a file page reads no other file or origin
        WebSettings settings = view.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertFalse(settings.getAllowFileAccessFromFileURLs() || settings.getAllowUniversalAccessFromFileURLs());

        // the folder URL is loaded as its page and served from the unzipped files
        view.loadUrl(BASE + "/home?x=1");
        // The folder URL gains index.html and keeps its query.
        assertEquals(BASE + "/home/index.html?x=1", shadowOf(view).getLastLoadedUrl());
        WebResourceResponse page = client.shouldInterceptRequest(view, BASE + "/home");
        assertEquals("text/html", page.getMimeType());
        assertEquals("<html>home</html>", read(page));

        // The query ?v=2 doesn't prevent the match, and the response carries the JavaScript MIME
        // type.
        WebResourceResponse asset = client.shouldInterceptRequest(view, BASE + "/static/app.js?v=2");
        assertEquals("application/javascript", asset.getMimeType());
        assertEquals("var a=1;", read(asset));

        assertNull(client.shouldInterceptRequest(view, "https://h5.example.com/other/app.js"));
    }

    private static void write(File file, String text) throws Exception {
        // Parent folders are created first, since the module folders don't exist yet.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(WebResourceResponse response) {
        try (Scanner scanner = new Scanner(response.getData(), "UTF-8")) {
            // The \A delimiter makes the whole stream one token. An empty body would make next
            // throw NoSuchElementException.
            return scanner.useDelimiter("\\A").next();
        }
    }
}
