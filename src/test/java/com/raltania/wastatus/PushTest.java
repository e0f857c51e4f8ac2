/*
 * Robolectric tests of device-token registration and push notifications. Each test points the
 * system property "api" at a BackendServer on loopback, or at a server that always sends the same
 * bytes, and reads the "isToken" flag in the "skylight" preferences to see whether the token
 * counts as sent. tearDown stops whichever server a test left running.
 */
package com.raltania.wastatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.iid.InstanceID;
import com.raltania.wastatus.SplashExit.gcm.MyGcmListenerService;
import com.raltania.wastatus.SplashExit.gcm.MyInstanceIDListenerService;
import com.raltania.wastatus.SplashExit.gcm.RegistrationIntentService;
import com.sun.net.httpserver.HttpServer;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Application app;
    private BackendServer backend;
    private HttpServer fixed;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Either server may be absent, or already stopped and nulled by the test; stop(0) closes
        // without waiting for open exchanges.
        if (backend != null) backend.stop();
        if (fixed != null) fixed.stop(0);
    }

    private SharedPreferences skylight() {
        return app.getSharedPreferences("skylight", Context.MODE_PRIVATE);
    }

    /** A loopback server that answers every request with the same bytes; gives its URL. */
    private String serveFixed(byte[] body) throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        fixed = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        fixed.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        fixed.start();
        return "http://127.0.0.1:" + fixed.getAddress().getPort() + "/";
    }

    /**
     * Makes the package manager report the Play services package as installed; without it the app
     * posts no token.
     */
    private void installPlayServices() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Registers as Play services would start the service, and waits for the server's answer. */
    private void register() throws Exception {
        // handleIntent runs the service's work on the test thread, but the answer is handled
        // later, so the loop idles the main looper every 25 ms for at most 80 rounds (2 s) until
        // isToken turns true. It does not fail on timeout; the callers assert.
        Robolectric.buildIntentService(RegistrationIntentService.class,
            new Intent(app, RegistrationIntentService.class)).create().handleIntent();
        for (int i = 0; i < 80 && !skylight().getBoolean("isToken", false); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void tokenRefreshMarksTheTokenUnsentAndStartsRegistration() {
        // The flag is set true first, so the test proves that a refresh clears it.
        skylight().edit().putBoolean("isToken", true).commit();
        Robolectric.buildService(MyInstanceIDListenerService.class).create().get().onTokenRefresh();

        assertEquals(new ComponentName(app, RegistrationIntentService.class),
            shadowOf(app).getNextStartedService().getComponent());
        assertFalse(skylight().getBoolean("isToken", true));
    }

    @Test
    public void registrationPostsTheTokenAndMarksItSent() throws Exception {
        installPlayServices();
        // With both lists null every GET gets 404; only the token POST matters here.
        backend = new BackendServer(null, null);
        System.setProperty("api", backend.start(0) + "/token");

        register();

        // Asks for the token the same way, with the same sender id, so it can be compared with
        // what the server received.
        String token = InstanceID.getInstance(app).getToken(app.getString(R.string.gcm_defaultSenderId), "GCM", null);
        assertEquals(Collections.singletonList(token), backend.tokens());
        assertTrue(skylight().getBoolean("isToken", false));
    }

    @Test
    public void registrationStaysUnsentOnARefusalAnUnreachableServerOrNoPlayServices() throws Exception {
        backend = new BackendServer(null, null);
        System.setProperty("api", backend.start(0));
        // No Play services are installed yet, so nothing reaches the server even though it is up.
        register();
        assertTrue(backend.tokens().isEmpty());

        installPlayServices();
        // The server is reachable but refuses with status false, so the flag must stay unsent.
        System.setProperty("api", serveFixed("{\"status\":false}".getBytes("UTF-8")));
        register();
        assertFalse(skylight().getBoolean("isToken", false));

        backend.stop();
        // Nulled so tearDown does not stop the same server twice.
        backend = null;
        // Port 1 on loopback is expected to have no listener, so the post fails to connect.
        System.setProperty("api", "http://127.0.0.1:1/token");
        register();
        assertFalse(skylight().getBoolean("isToken", false));
    }

    private static Bundle message(String icon) {
        Bundle data = new Bundle();
        data.putString("play_link", "https://play.example/app");
        data.putString("app_name", "Some app");
        data.putString("icon_title", "New app");
        data.putString("icon", icon);
        data.putString("message", "Try it");
        return data;
    }

    /**
     * Fetches the notification by id, checks that its content intent opens the play_link URL, and
     * inflates its custom content view to inspect the views.
     */
    private View shown(int id) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(id);
        assertEquals("https://play.example/app",
            shadowOf(notification.contentIntent).getSavedIntent().getDataString());
        return notification.contentView.apply(app, null);
    }

    @Test
    public void pushMessageShowsANotificationWithTheDownloadedIcon() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 7 by 5 PNG; an icon of width 7 in the notification proves the downloaded image was
        // used.
        Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String icon = serveFixed(png.toByteArray());
        // The first notification is expected to use this id, 20.
        MyGcmListenerService.notificationId = 20;

        MyGcmListenerService service = Robolectric.buildService(MyGcmListenerService.class).create().get();
        service.onMessageReceived("gcm", message(icon));
        service.onMessageReceived("gcm", message(""));

        View first = shown(20);
        assertEquals("Some app", ((TextView) first.findViewById(R.id.title)).getText().toString());
        assertEquals("Try it", ((TextView) first.findViewById(R.id.text)).getText().toString());
        assertEquals(7, ((ImageView) first.findViewById(R.id.imagenotileft)).getDrawable().getIntrinsicWidth());
        View second = shown(1);
        // With an empty icon URL the image view gets a drawable 48 wide instead of a download;
        // this second notification is expected at id 1, and the counter ends at 2.
        assertEquals(48, ((ImageView) second.findViewById(R.id.imagenotileft)).getDrawable().getIntrinsicWidth());
        assertEquals(2, MyGcmListenerService.notificationId);
    }
}
