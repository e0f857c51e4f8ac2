/*
 * Robolectric tests of the splash and exit screens, which load app lists from the URLs in the
 * "api_splash" and "api_exit" system properties. The raw answers are cached in SharedPrefs under
 * "splash1_json" and "exit_json", and the parsed lists and links are held in AppState static
 * fields. With no network the screens fall back to those fields or to the cache. setUp clears the
 * AppState fields so each test starts from empty lists and null links.
 */
package com.raltania.wastatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.raltania.wastatus.SplashExit.activity.ExitActivity;
import com.raltania.wastatus.SplashExit.activity.SplashResponceActivity;
import com.raltania.wastatus.SplashExit.common.AppState;
import com.raltania.wastatus.SplashExit.util.SharedPrefs;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /**
     * Carries both links and two apps; EXIT carries one.
     */
    private static final String SPLASH = "{\"privacy_link\":\"https://p.example\",\"ac_link\":\"https://a.example\","
        + "\"data\":[" + app("One") + "," + app("Two") + "]}";
    private static final String EXIT = "{\"data\":[" + app("Bye") + "]}";

    private BackendServer backend;

    private static String app(String name) {
        return "{\"application_name\":\"" + name + "\",\"application_link\":\"https://apps.example/" + name
            + "\",\"icon_link\":\"https://apps.example/" + name + ".png\"}";
    }

    @Before
    public void setUp() {
        AppState.splashApps = new ArrayList<>();
        AppState.exitApps = new ArrayList<>();
        AppState.acLink = AppState.privacyLink = null;
    }

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    /**
     * Both properties get the same base URL; the server picks the list by path.
     */
    private void serve(String splash, String exit) throws Exception {
        backend = new BackendServer(splash, exit);
        String url = backend.start(0);
        System.setProperty("api_splash", url);
        System.setProperty("api_exit", url);
    }

    /**
     * A null active network is what the screens treat as offline.
     */
    private static void offline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    /** The cached answer, as JSON text in one form, to compare with what was served. */
    private static String cached(String key) throws JSONException {
        // Both sides go through JSONObject so the comparison is on one text form, not on how the
        // answer was spaced.
        return new JSONObject(SharedPrefs.getInstance(RuntimeEnvironment.getApplication()).getValue(key)).toString();
    }

    private static String json(String text) throws JSONException {
        return new JSONObject(text).toString();
    }

    /** Runs the main looper while the answers come in, until done holds or three seconds pass. */
    private static boolean await(BooleanSupplier done) throws InterruptedException {
        // 120 rounds of 25 ms is the three seconds; the result is checked once more after the
        // loop.
        for (int i = 0; i < 120 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return done.getAsBoolean();
    }

    private static RecyclerView grid(Activity activity, int id) {
        RecyclerView grid = (RecyclerView) activity.findViewById(id);
        // The activities are only set up, not made visible, so the grid is measured and laid out
        // by hand at 900 by 900 to get view holders for its first cells.
        grid.measure(0, 0);
        grid.layout(0, 0, 900, 900);
        return grid;
    }

    private static String title(RecyclerView grid, int position) {
        return ((TextView) grid.findViewHolderForAdapterPosition(position).itemView
            .findViewById(R.id.txt_app_name)).getText().toString();
    }

    @Test
    public void splashOnlineShowsCachesAndKeepsBothLists() throws Exception {
        serve(SPLASH, EXIT);
        SplashResponceActivity splash = Robolectric.buildActivity(SplashResponceActivity.class).setup().get();

        // Starting the splash screen alone fills both lists, so it also fetches the exit list.
        assertTrue(await(() -> AppState.splashApps.size() == 2 && AppState.exitApps.size() == 1));
        RecyclerView grid = grid(splash, R.id.rv_splash_apps);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("Two", title(grid, 1));
        assertEquals(json(SPLASH), cached("splash1_json"));
        assertEquals(json(EXIT), cached("exit_json"));
        assertEquals("https://p.example", AppState.privacyLink);
        assertEquals("https://a.example", AppState.acLink);
        assertEquals("Bye", AppState.exitApps.get(0).getTitle());

        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // A tap opens the item's application_link with ACTION_VIEW.
        assertEquals("https://apps.example/One", open.getDataString());
    }

    @Test
    public void splashOfflineShowsTheCachedListOrNothing() {
        offline();
        SplashResponceActivity empty = Robolectric.buildActivity(SplashResponceActivity.class).setup().get();
        // Offline with no cache, the grid gets no adapter at all.
        assertNull(((RecyclerView) empty.findViewById(R.id.rv_splash_apps)).getAdapter());

        SharedPrefs.getInstance(RuntimeEnvironment.getApplication()).putValue("splash1_json", SPLASH);
        SplashResponceActivity splash = Robolectric.buildActivity(SplashResponceActivity.class).setup().get();
        assertEquals("One", title(grid(splash, R.id.rv_splash_apps), 0));
    }

    /** The links are read before the list, so an item lacking a field comes last: it sets them. */
    @Test
    public void failedOrMalformedAnswersLeaveTheGridAndTheListAsTheyWere() throws Exception {
        // The three answers are a 404 (null list), a missing privacy_link, and every item missing
        // icon_link.
        String[] answers = {null, SPLASH.replace("privacy_link", "other"), SPLASH.replace("\"icon_link\"", "\"x\"")};
        for (String answer : answers) {
            // Each round begins with the link still null, so the failed answer before it did not
            // set it.
            assertNull(AppState.privacyLink);
            serve(answer, EXIT);
            SplashResponceActivity splash = Robolectric.buildActivity(SplashResponceActivity.class).setup().get();

            // Nothing can complete here, so this just waits the full three seconds.
            await(() -> false);
            assertNull(((RecyclerView) splash.findViewById(R.id.rv_splash_apps)).getAdapter());
            assertEquals(0, AppState.splashApps.size());
            // Stopped every round before serve starts a new server; nulled after the loop so
            // tearDown does not stop it again.
            backend.stop();
        }
        backend = null;
    }

    @Test
    public void exitScreenShowsHeldAppsFetchesThemOrReadsTheCache() throws Exception {
        serve(SPLASH, EXIT);
        ExitActivity fetched = Robolectric.buildActivity(ExitActivity.class).setup().get();
        assertTrue(await(() -> AppState.exitApps.size() == 1));
        assertEquals("Bye", title(grid(fetched, R.id.rv_exit_apps), 0));
        assertEquals(json(EXIT), cached("exit_json"));

        backend.stop();
        backend = null;
        // The server is down, yet the list fetched above is still held in AppState and shown.
        ExitActivity held = Robolectric.buildActivity(ExitActivity.class).setup().get();
        assertEquals("Bye", title(grid(held, R.id.rv_exit_apps), 0));
        grid(held, R.id.rv_exit_apps).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("https://apps.example/Bye", shadowOf(held).getNextStartedActivity().getDataString());

        AppState.exitApps = new ArrayList<>();
        offline();
        // With the held list cleared and no network, the screen reads the answer cached by the
        // first fetch.
        ExitActivity cachedOffline = Robolectric.buildActivity(ExitActivity.class).setup().get();
        assertEquals("Bye", title(grid(cachedOffline, R.id.rv_exit_apps), 0));
    }

    @Test
    public void connectivityChangeReloadsTheScreen() {
        offline();
        // Both screens start offline with nothing cached; the cache is filled only afterwards.
        SplashResponceActivity splash = Robolectric.buildActivity(SplashResponceActivity.class).setup().get();
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        SharedPrefs.getInstance(RuntimeEnvironment.getApplication()).putValue("splash1_json", SPLASH);
        SharedPrefs.getInstance(RuntimeEnvironment.getApplication()).putValue("exit_json", EXIT);

        // The connectivity broadcast makes both screens reload; still offline, they now show the
        // cached lists.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("One", title(grid(splash, R.id.rv_splash_apps), 0));
        assertEquals("Bye", title(grid(exit, R.id.rv_exit_apps), 0));
    }
}
