/*
 * Exercises Utils under Robolectric. It covers getDuree's relative-time text in two locales and
 * how it reads an optional zone suffix, and network reachability through a shadowed
 * ConnectivityManager. It also covers saveImage writing a PNG and logging a failed write, and
 * sendWantch making its request without blocking the caller. Tests that change the default locale
 * rely on the @After hook to put it back.
 */
package tellaria.tv.classes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    /**
     * Counts are in seconds; ago multiplies by 1000 to get milliseconds.
     */
    private static final long MINUTE = 60, HOUR = 60 * MINUTE, DAY = 24 * HOUR;

    private final Application context = RuntimeEnvironment.getApplication();
    private final Locale defaultLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        // The default locale is global to the JVM, so without this a later test would inherit US
        // or FRANCE.
        Locale.setDefault(defaultLocale);
    }

    /** The date so many seconds ago, as wall time in the given zone, in getDuree's format. */
    private static String ago(long seconds, String zone) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone(zone));
        // For seconds = 30, this subtracts 30000 ms from the current time before formatting it in
        // the chosen zone.
        return format.format(new Date(System.currentTimeMillis() - seconds * 1000));
    }

    @Test
    public void getDureeTellsTheTimeAgoInEnglishAndInFrench() {
        // There is one age per unit. The expected strings show 400 days reading as 1 year, 45 days
        // as 1 month, and 3 days, 2 hours, 5 minutes and 30 seconds in their own units.
        long[] ages = {400 * DAY, 45 * DAY, 3 * DAY, 2 * HOUR, 5 * MINUTE, 30};
        // Patterns: a second may tick between making the date and reading it.
        String[] english = {"1 year\\(s\\) ago", "1 month\\(s\\) ago", "3 day\\(s\\) ago", "2h ago", "5 min ago", "3[01]sec\\(s\\) ago"};
        String[] french = {"Il y a 1 ans\\(s\\)", "Il y a 1 mois", "Il y a 3 jour\\(s\\)", "Il y a 2h", "Il y a 5 min", "Il y a 3[01]sec\\(s\\)"};
        for (int i = 0; i < ages.length; i++) {
            // The locale is set before each call because getDuree's wording follows the default
            // locale.
            Locale.setDefault(Locale.US);
            String inEnglish = Utils.getDuree(ago(ages[i], "GMT+01"));
            Locale.setDefault(Locale.FRANCE);
            String inFrench = Utils.getDuree(ago(ages[i], "GMT+01"));
            assertTrue(inEnglish, inEnglish.matches(english[i]));
            assertTrue(inFrench, inFrench.matches(french[i]));
        }
    }

    @Test
    public void getDureeReadsItsZoneAndGivesNothingForAnUnreadableDate() {
        Locale.setDefault(Locale.US);
        // Without a zone the string is GMT+01 wall time, so UTC wall time reads one hour older.
        assertEquals("4h ago", Utils.getDuree(ago(3 * HOUR, "UTC")));
        // With " UTC" appended, the same UTC wall time is read in its true zone, so three hours
        // ago reads as 3h.
        assertEquals("3h ago", Utils.getDuree(ago(3 * HOUR, "UTC") + " UTC"));
        // Text that cannot be parsed yields an empty string instead of an exception.
        assertEquals("", Utils.getDuree("yesterday"));
    }

    private void activate(NetworkInfo.State state) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null state removes the active network entirely; any other state installs a Wi-Fi
        // NetworkInfo in that state.
        shadowOf(cm).setActiveNetworkInfo(state == null ? null : ShadowNetworkInfo.newInstance(
                null, ConnectivityManager.TYPE_WIFI, 0, true, state));
    }

    @Test
    public void isNetworkReachableOnlyWhenTheActiveNetworkIsConnected() {
        Utils utils = new Utils(context);
        activate(NetworkInfo.State.CONNECTED);
        assertTrue(utils.isNetworkReachable());
        activate(NetworkInfo.State.CONNECTING);
        assertFalse(utils.isNetworkReachable());
        activate(null);
        assertFalse(utils.isNetworkReachable());
    }

    private static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // With the stride equal to the width, rows are copied one after another, so the array
        // follows the same order as the colors given to createBitmap.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    @Test
    public void saveImageWritesAPngThatASecondSaveReplaces() throws Exception {
        File file = new File(context.getFilesDir(), "cover.png");
        Utils.saveImage(context, Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888), "cover.png");
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.WHITE, Color.BLACK, Color.YELLOW};
        // The second save is 2x3 over an earlier 4x3 file, so reading back 2x3 pixels shows the
        // file was replaced.
        Utils.saveImage(context, Bitmap.createBitmap(colors, 2, 3, Bitmap.Config.ARGB_8888), "cover.png");

        // A PNG file begins with the byte 0x89 followed by "PNG"; ISO-8859-1 maps each byte to
        // exactly one char.
        assertEquals("\u0089PNG", new String(Files.readAllBytes(file.toPath()), 0, 4, StandardCharsets.ISO_8859_1));
        Bitmap read = BitmapFactory.decodeFile(file.getPath());
        assertEquals(2, read.getWidth());
        assertEquals(3, read.getHeight());
        assertArrayEquals(colors, pixels(read));
    }

    @Test
    public void saveImageLogsAFailureInsteadOfThrowing() {
        // The "covers" directory does not exist, so the write fails; the test expects a log entry
        // under "saveImage" and no directory created.
        Utils.saveImage(context, Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), "covers/cover.png");

        assertFalse(ShadowLog.getLogsForTag("saveImage").isEmpty());
        assertFalse(new File(context.getFilesDir(), "covers").exists());
    }

    @Test
    public void sendWantchCallsTheUrlWithoutWaiting() throws Exception {
        AtomicReference<String> request = new AtomicReference<>();
        AtomicBoolean answeredAfterReturn = new AtomicBoolean();
        CountDownLatch returned = new CountDownLatch(1), answered = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, which the test reads back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            request.set(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            try {
                // The handler holds its reply until the test signals that sendWantch has returned.
                // If sendWantch waited for the reply, this would time out after five seconds and
                // record false.
                answeredAfterReturn.set(returned.await(5, TimeUnit.SECONDS));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes());
            exchange.close();
            answered.countDown();
        });
        server.start();
        try {
            new Utils(context).sendWantch("http://127.0.0.1:" + server.getAddress().getPort() + "/watchers?id=42");
            returned.countDown();

            // This gives the background request up to ten seconds to reach the server and be
            // answered.
            assertTrue(answered.await(10, TimeUnit.SECONDS));
            assertEquals("GET /watchers?id=42", request.get());
            assertTrue(answeredAfterReturn.get());
        } finally {
            // The server is stopped even when an assertion fails, so its port and thread are
            // released.
            server.stop(0);
        }
    }
}
