/*
 * Drives the loader bridge against a local HTTP server that serves an in-memory zip, then checks
 * the scripts the bridge evaluates and the files it writes under the app's files dir. Downloads
 * run in the background and post their scripts to the main thread, so scriptsUntilDone pumps the
 * paused main looper until a completion or error script appears. Other tests cover settings
 * surviving recreation, both redirects, and connectivity and screen size as Robolectric reports
 * them.
 */
package com.tormevia.toc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;
import com.tormevia.toc.activities.LoaderWebViewActivity;
import com.tormevia.toc.jsAdapters.HarnessAndroidJsAdapter;
import com.tormevia.toc.jsAdapters.WebAppLoaderAndroidJsAdapter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class WebAppLoaderAndroidJsAdapterTest {

    private HttpServer server;
    private byte[] servedZip;
    private ActivityController<LoaderWebViewActivity> controller;
    private LoaderWebViewActivity activity;
    private WebAppLoaderAndroidJsAdapter loader;

    @Before
    public void setUp() throws IOException {
        // Port 0 takes a free port chosen by the system, and host() reads it back, so runs never
        // clash on a fixed port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // This is the only path served. Since tests pass just the host, the bridge must request
        // this path under it, and any other path gets HttpServer's 404.
        server.createContext("/apps/www_files.zip", exchange -> {
            exchange.sendResponseHeaders(200, servedZip.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(servedZip);
            }
        });
        server.start();
        controller = Launch.controller(null);
        activity = controller.get();
        loader = Launch.bridge(activity, WebAppLoaderAndroidJsAdapter.class);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String host() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Runs the main thread's tasks as the download's background work posts them, until it ends. */
    private List<String> scriptsUntilDone() throws InterruptedException {
        ShadowWebView web = Launch.web(activity);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        List<String> scripts = new ArrayList<>();
        String last = web.getLastEvaluatedJavascript();
        // Gives the background work up to 20 s. fail below always throws; the return after it
        // exists only because the method must return on every path.
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            // An idle looper means the background thread has posted nothing yet, so the loop waits
            // briefly instead of spinning.
            if (looper.isIdle()) {
                Thread.sleep(10);
                continue;
            }
            // Running one task at a time means each evaluated script is seen before the next one
            // replaces it.
            looper.runOneTask();
            String script = web.getLastEvaluatedJavascript();
            // This is a reference comparison: a script counts as new when the web view holds a
            // different String object.
            if (script != last) {
                scripts.add(script);
                last = script;
                // These two prefixes mark the terminal scripts: completion with the version, or an
                // error shown by the page.
                if (script.startsWith("NativePlatformAdapter.onDownloadAndExtractComplete") || script.startsWith("UI.showError")) {
                    return scripts;
                }
            }
        }
        fail("download did not end; scripts: " + scripts);
        return scripts;
    }

    private static byte[] zip(String... namesAndContents) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < namesAndContents.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndContents[i]));
                // A null content writes an entry with no data, as for the folder entry css/.
                if (namesAndContents[i + 1] != null) {
                    zip.write(namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
                }
            }
        }
        return bytes.toByteArray();
    }

    private String read(String path) throws IOException {
        return new String(Files.readAllBytes(new File(activity.getFilesDir(), path).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void downloadUnpacksWebAppIntoWwwAndReportsProgressAndVersion() throws Exception {
        // Covers a folder entry, a file whose folder has no entry (js/app.js), and ../x, which
        // would resolve outside www/ if written.
        servedZip = zip("index.html", "<h1>Lesson</h1>", "css/", null, "css/app.css", "h1 {}", "js/app.js", "go();", "../x", "outside");

        loader.downLoadAndExtractZipFile(host(), "2.1");
        List<String> scripts = scriptsUntilDone();

        // Progress reaches the page as scripts; 100 must appear, and the final script echoes the
        // version given to the call.
        assertTrue(scripts.toString(), scripts.contains("NativePlatformAdapter.showProgress(100);"));
        assertEquals("NativePlatformAdapter.onDownloadAndExtractComplete('2.1');", scripts.get(scripts.size() - 1));
        assertEquals("<h1>Lesson</h1>", read("www/index.html"));
        assertEquals("h1 {}", read("www/css/app.css"));
        assertEquals("a file whose folder has no entry", "go();", read("www/js/app.js"));
        assertFalse("an entry outside www/ is not written", new File(activity.getFilesDir(), "x").exists());
    }

    @Test
    public void downloadErrorsReachThePage() throws Exception {
        // The request path now starts with /missing, which no context matches. The second attempt
        // finds the server stopped and the connection refused. Both attempts give the same error.
        loader.downLoadAndExtractZipFile(host() + "/missing", "2.1");
        assertEquals(Arrays.asList("UI.showError('Unable to Download File')"), scriptsUntilDone());

        server.stop(0);
        loader.downLoadAndExtractZipFile(host(), "2.1");
        assertEquals(Arrays.asList("UI.showError('Unable to Download File')"), scriptsUntilDone());
    }

    @Test
    public void brokenZipReportsUnzipError() throws Exception {
        // Cut after the first entry's header: its data ends early.
        servedZip = Arrays.copyOf(zip("index.html", "<h1>Lesson</h1>"), 40);

        loader.downLoadAndExtractZipFile(host(), "2.1");
        List<String> scripts = scriptsUntilDone();

        assertEquals("UI.showError('Unable to Unzip File')", scripts.get(scripts.size() - 1));
    }

    @Test
    public void settingsOutliveTheActivity() {
        loader.setUserSetHostName("http://school.example");
        loader.setCurrentInstalledVersion("3.4");
        loader.userWantsToChangeSettings("true");

        // recreate destroys the activity and builds a new one with new bridges, so the values must
        // be kept outside the activity instance.
        controller.recreate();
        WebAppLoaderAndroidJsAdapter recreated = Launch.bridge(controller.get(), WebAppLoaderAndroidJsAdapter.class);

        assertEquals("http://school.example", recreated.getUserSetHostName());
        assertEquals("3.4", recreated.getCurrentInstalledVersion());
        assertEquals("true", recreated.doesUserWantToChangeSetting());
    }

    @Test
    public void redirectsStoreTheFlagAndLoadTheLoaderPage() {
        WebView view = activity.findViewById(R.id.xwalk_web_view);
        ShadowWebView web = shadowOf(view);
        String webApp = "file://" + loader.getFilesDir() + "/www/index.html";

        // Loading another URL first means the last loaded URL changes only if the redirect really
        // reloads the loader page.
        view.loadUrl(webApp);
        loader.redirectToLoaderPage();
        assertEquals("true", loader.doesUserWantToChangeSetting());
        assertEquals(LoaderWebViewActivity.LOADER_PAGE_URL, web.getLastLoadedUrl());

        view.loadUrl(webApp);
        loader.redirectAndUpdateWebLayer();
        // Unlike redirectToLoaderPage, this redirect stores "false"; the flag is always one of the
        // strings "true" or "false".
        assertEquals("false", loader.doesUserWantToChangeSetting());
        assertEquals(LoaderWebViewActivity.LOADER_PAGE_URL, web.getLastLoadedUrl());
    }

    @Test
    public void deviceFactsComeFromTheDevice() throws Exception {
        assertEquals(activity.getFilesDir().getAbsolutePath(), loader.getFilesDir());

        // The default Robolectric device is expected to have an active network; clearing it makes
        // the bridge report no connection.
        assertTrue(loader.isInternetAvailable());
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(loader.isInternetAvailable());

        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        String coords = loader.getScreenCoords();
        JSONObject parsed = new JSONObject(coords);
        assertEquals(String.valueOf(size.x), parsed.getString("maxX"));
        assertEquals(String.valueOf(size.y), parsed.getString("maxY"));
        // Both bridges return the same JSON string, with maxX and maxY equal to the display size.
        assertEquals(coords, Launch.bridge(activity, HarnessAndroidJsAdapter.class).getScreenCoords());
    }
}
