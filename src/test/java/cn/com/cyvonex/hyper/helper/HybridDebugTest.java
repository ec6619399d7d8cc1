/*
 * Exercises the hybrid debug helper in a debug setup. setUp starts HyperEngine with its debug
 * flag, lets the guard accept every URL and loads a page into a HyperWebView; each test then
 * drives the web view client, the chrome client or a debug screen. open builds the debug menu,
 * clicks one of its buttons and builds the activity that click started. assertRow then binds every
 * row of that screen's list and searches the text. Robolectric shadows record added windows,
 * toasts and started intents, which is how the tests find the button and screens.
 */
package cn.com.cyvonex.hyper.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.cyvonex.libs.hybooster.HyBooster;

import com.cyvonex.libs.hyper.HyperEngine;
import com.cyvonex.libs.hyper.webview.HyperWebView;
import com.cyvonex.libs.hyper.webview.HyperWebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.List;

/**
 * The debug helper as a debug build joins it: HyperEngine.initialize(app, true) and a HyperWebView
 * whose calls and page events are recorded and shown on the helper's screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HybridDebugTest {
    private Application app;
    private HyperWebView webView;
    private HyperWebViewClient client;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granting the overlay permission lets initialize add the floating button that the first
        // test reads back from the window manager.
        ShadowSettings.setCanDrawOverlays(true);
        HyperEngine.initialize(app, true);
        HyperEngine.setGuard(url -> true);
        webView = new HyperWebView(app);
        client = new HyperWebViewClient();
        webView.setWebViewClient(client);
        webView.loadUrl("https://h5.test/page/index.html");
    }

    @Test
    public void initDebugShowsTheFloatingButtonThatOpensTheDebugMenu() {
        List<View> views = ((ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        // The last view added to the window manager is taken as the floating button.
        View button = views.get(views.size() - 1);
        button.performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(HybridDebugActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void debugScreensShowWhatWasRecorded() throws Exception {
        // Registered bridge modules are listed as JSON; the toast module appears after setUp
        // alone.
        assertRow(open(R.id.look_register_bridges), "\"桥模块名\": \"toast\"");

        // A bridge URL passed through the client is recorded as an invocation, and the part after
        // # becomes its callBackId.
        client.shouldOverrideUrlLoading(webView, "vkappbridge://app/env#cb_debug");
        assertRow(open(R.id.look_bridges_invoke_message), "\"callBackId\": \"cb_debug\"");

        // The cookie screen reads the WebView SQLite store at app_webview/Cookies beside the files
        // dir. The test creates that file with a cookies table and one row.
        File webViewDir = new File(app.getFilesDir().getParent(), "app_webview");
        webViewDir.mkdirs();
        SQLiteDatabase cookies = SQLiteDatabase.openOrCreateDatabase(new File(webViewDir, "Cookies"), null);
        cookies.execSQL("CREATE TABLE IF NOT EXISTS cookies (host_key TEXT, path TEXT, name TEXT, value TEXT)");
        ContentValues cookie = new ContentValues();
        cookie.put("host_key", ".h5.test");
        cookie.put("path", "/");
        cookie.put("name", "sid");
        cookie.put("value", "s-42");
        cookies.insert("cookies", null, cookie);
        cookies.close();
        assertRow(open(R.id.look_cookie), "\"value\": \"s-42\"");

        // HyBooster is reset, then initialized with a mapper that gives a local file only for
        // offline.test URLs. The page started and finished next is therefore recorded as an
        // offline resource.
        HyBooster.INSTANCE = null;
        HyBooster.init(app, url -> url.startsWith("https://offline.test/") ? "file:///offline/index.html" : "", null);
        client.onPageStarted(webView, "https://offline.test/app/index.html", null);
        client.onPageFinished(webView, "https://offline.test/app/index.html");
        // The recorded URL appears with its slashes escaped as \/ in the JSON row.
        assertRow(open(R.id.look_up_offline_resource), "\"url\": \"https:\\/\\/offline.test\\/app\\/index.html\"");

        // A console message passed to the web view's chrome client shows on the console log
        // screen.
        shadowOf(webView).getWebChromeClient().onConsoleMessage(
                new ConsoleMessage("hello console", "https://h5.test/page/index.html", 12, ConsoleMessage.MessageLevel.LOG));
        assertRow(open(R.id.look_up_console_logg), "hello console");
    }

    @Test
    public void cookieScreenBeforeAnyCookieFileShowsTheFailureToast() throws Exception {
        // No Cookies file exists here, so opening the screen shows the failure toast instead of a
        // list.
        open(R.id.look_cookie);
        assertEquals("打开Cookie数据库失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void testBridgeScreenRunsATypedCommand() throws Exception {
        Activity testBridge = open(R.id.test_bridge);
        ((EditText) testBridge.findViewById(R.id.input_bridge)).setText("vkappbridge://toast/show?text=typed&duration=1");
        // Clicking runs the typed bridge URL; the toast module shows its text parameter.
        testBridge.findViewById(R.id.test).performClick();
        assertEquals("typed", ShadowToast.getTextOfLatestToast());
    }

    /** Clicks a button of the debug menu and starts the screen it asks for. */
    private Activity open(int id) throws Exception {
        // A new menu activity is built on each call. The intent its click started is then used to
        // build the target activity class, so the screen receives the same intent.
        Activity menu = Robolectric.buildActivity(HybridDebugActivity.class).setup().get();
        menu.findViewById(id).performClick();
        Intent started = shadowOf(menu).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
    }

    /** Asserts that one row of the screen's list shows text. */
    private static void assertRow(Activity screen, String text) {
        // The screen's list must have the id content.
        RecyclerView list = screen.findViewById(R.id.content);
        RecyclerView.Adapter adapter = list.getAdapter();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each row gets a new holder of view type 0, and its itemView must be a TextView. Rows
            // are joined with newlines, and that text is the failure message, so a failed search
            // prints every row.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            rows.append(((TextView) holder.itemView).getText()).append('\n');
        }
        assertTrue(rows.toString(), rows.toString().contains(text));
    }
}
