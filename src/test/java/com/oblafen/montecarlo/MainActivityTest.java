package com.oblafen.montecarlo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.oblafen.montecarlo.objects.ResultListItem;

import io.apptik.widget.MultiSlider;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends AppTest {

    @Test
    public void startShowsTheMainScreenAndStoresCookieAndCrumb() throws Exception {
        start();
        // start gave the window focus. The list's first row is the simulation heading, and the
        // thread button asks for simulation data.
        assertTrue(activity.getWindow().getDecorView().hasWindowFocus());
        ListView results = activity.findViewById(R.id.resultLv);
        assertTrue(((ResultListItem) results.getAdapter().getItem(0)).txt.startsWith("MonteCarlo simulation"));
        assertEquals("set simulation data", ((Button) activity.findViewById(R.id.threadBtn)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dataBtn).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.helpBtn).getVisibility());
        // A width above zero shows that the image was measured and laid out.
        assertTrue(((ImageView) activity.findViewById(R.id.montecarlo_iv)).getWidth() > 0);
        MultiSlider slider = activity.findViewById(R.id.mSb);
        assertTrue(slider.getThumb(1) != null);
        assertTrue(MainActivity.sp_settings.getString("cookie", "").startsWith("B="));
        // the crumb's slash comes escaped in the page
        assertTrue(MainActivity.sp_settings.getString("crumb", "").matches("\\w{5}/\\w{5}"));
    }

    @Test
    public void aLookupPageWithoutACrumbGivesNone() throws Exception {
        // A second HTTP server on a free loopback port answers every path with a cookie header and
        // a page that holds no crumb.
        HttpServer page = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        page.createContext("/", exchange -> {
            byte[] body = "<html lang=\"en\"><body>Before you continue, accept the cookies</body></html>".getBytes();
            exchange.getResponseHeaders().add("Set-Cookie", "B=consent; path=/");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        page.start();
        pointSettings("http://127.0.0.1:" + page.getAddress().getPort());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The wait is on the cookie, not the crumb, because the crumb stays empty here.
        idleUntil(() -> !MainActivity.sp_settings.getString("cookie", "").isEmpty());
        page.stop(0);
        assertEquals("B=consent", MainActivity.sp_settings.getString("cookie", ""));
        // The cookie keeps only its name and value, without the path attribute, and no crumb is
        // stored.
        assertEquals("", MainActivity.sp_settings.getString("crumb", ""));
    }

    @Test
    public void helpOpensTheCopiedPdfInAViewer() throws Exception {
        start();
        activity.findViewById(R.id.helpBtn).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/pdf", intent.getType());
        assertEquals("content://com.oblafen.montecarlo.provider/data/help.pdf", intent.getData().toString());
        // The viewer gets read permission on the content URI of the copied file.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The copy must equal exactly the bytes of one read of the help.pdf asset, up to 4096,
        // compared with the whole file in the external cache's data folder.
        byte[] asset = new byte[4096];
        int length = activity.getAssets().open("help.pdf").read(asset);
        byte[] copy = Files.readAllBytes(new File(activity.getExternalCacheDir(), "data/help.pdf").toPath());
        assertArrayEquals(Arrays.copyOf(asset, length), copy);
    }

    @Test
    public void backAsksBeforeClosingAndNoKeepsTheApp() throws Exception {
        start();
        // Back shows a confirmation instead of closing; the negative button dismisses it, and the
        // activity does not finish.
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("close application?", shadowOf(dialog).getTitle().toString());
        assertEquals("yes", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }
}
