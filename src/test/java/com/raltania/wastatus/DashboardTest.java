/*
 * Robolectric tests for the Dashboard screen. Each test seeds status files through StatusFolders
 * and starts the activity with start(). It then clicks views, drawer items, menu items and dialog
 * buttons, and checks texts, visibility, toasts, dialogs, started intents and stored settings.
 * setUp resets the status folders and grants storage permission, so tests that need a denial deny
 * it themselves. Settings persist across several start() calls within one test, which the
 * night-mode and rating tests rely on.
 */
package com.raltania.wastatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.raltania.wastatus.SplashExit.activity.ExitActivity;
import com.raltania.wastatus.SplashExit.activity.SplashResponceActivity;
import com.raltania.wastatus.settings.AppSettings;
import com.raltania.wastatus.storage.StatusFiles;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /**
     * The store page that the rate and update paths must open with ACTION_VIEW.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.raltania.wastatus";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StatusFolders.reset();
        // Granted by default for every test; the permission tests call denyPermissions first.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // Restores the default AsyncTask executor after pendingStatusesMoveIntoTheSavedFolder
        // overrides it, so later tests run their tasks normally.
        ShadowPausedAsyncTask.reset();
    }

    private static Dashboard start() {
        // setup drives the activity through create, start, post-create, resume and visible, so its
        // views and any dialog shown on launch exist on return.
        return Robolectric.buildActivity(Dashboard.class).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void click(Dashboard dashboard, int id) {
        dashboard.findViewById(id).performClick();
        // Idling runs any work the click posted to the main looper before the test inspects the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fires the navigation menu item as a tap would, so the activity's item handling runs; the
     * looper is then idled.
     */
    private static void drawer(Dashboard dashboard, int id) {
        ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View dialogView(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog was shown or the latest one is dismissed; tests pair it with
        // assertNull to prove a dialog is absent.
        return dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
    }

    private static Intent started(Dashboard dashboard) {
        // Pops the next started intent, so two calls in a row return two different launches, and
        // null once none remain.
        return shadowOf(dashboard).getNextStartedActivity();
    }

    /** The app's settings as AppSettings stores them, for the values the app never writes. */
    private SharedPreferences.Editor settings() {
        return app.getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit();
    }

    private static void assertStorePageOpened(Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(STORE), intent.getData());
    }

    private static void assertSharesApp(Intent chooser, Context context) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent as EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(context.getString(R.string.share_message), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void startShowsCountsOfRecentAndSavedStatuses() throws Exception {
        // The third argument is the size in bytes and the fourth orders files by modification
        // time. Three 2048-byte recent files total 6144 bytes, shown as 6 KB; the saved file of 2
        // * 1024 * 1024 bytes shows as 2 MB.
        StatusFolders.status(StatusFiles.paths.whatsAppDir, "a.jpg", 2048, 100);
        StatusFolders.status(StatusFiles.paths.whatsAppDir, "b.jpg", 2048, 200);
        StatusFolders.status(StatusFiles.paths.whatsAppDir, "c.mp4", 2048, 300);
        StatusFolders.status(StatusFiles.paths.appDir, "d.jpg", 2 * 1024 * 1024, 100);

        View root = start().getWindow().getDecorView();

        assertEquals("2", text(root, R.id.txt_recent_image_count));
        assertEquals("1", text(root, R.id.txt_recent_video_count));
        assertEquals("1", text(root, R.id.txt_saved_image_count));
        assertEquals("0", text(root, R.id.txt_saved_video_count));
        assertEquals("Recent updates : 6 KB", text(root, R.id.txt_recent_space));
        assertEquals("Saved statuses : 2 MB", text(root, R.id.txt_saved_space));
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_quick).getVisibility());
        // c.mp4 at 300 is the newest recent status, so the video mark on the quick view is
        // visible.
        assertEquals(View.VISIBLE, root.findViewById(R.id.iv_video).getVisibility());
    }

    @Test
    public void emptySavedFolderReadsZeroAndAnImageHidesTheVideoMark() throws Exception {
        StatusFolders.status(StatusFiles.paths.whatsAppDir, "a.mp4", 2048, 100);
        StatusFolders.status(StatusFiles.paths.whatsAppDir, "b.jpg", 2048, 200);

        Dashboard dashboard = start();

        assertEquals("Saved statuses : 0 KB", text(dashboard.getWindow().getDecorView(), R.id.txt_saved_space));
        // Here the newest recent status is b.jpg at 200, so the video mark is hidden.
        assertEquals(View.GONE, dashboard.findViewById(R.id.iv_video).getVisibility());

        StatusFolders.reset();
        // With the WhatsApp folder itself removed, the recent size reads 0 KB and the quick-view
        // row is hidden.
        new File(StatusFiles.paths.whatsAppDir).delete();
        Dashboard empty = start();
        assertEquals("Recent updates : 0 KB", text(empty.getWindow().getDecorView(), R.id.txt_recent_space));
        assertEquals(View.GONE, empty.findViewById(R.id.ll_quick).getVisibility());
    }

    @Test
    public void withoutStoragePermissionTheGrantButtonAsksForIt() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StatusFolders.status(StatusFiles.paths.whatsAppDir, "a.jpg", 2048, 100);
        Dashboard dashboard = start();

        // The permission dialog's grant button requests storage with request code 101.
        dialogView(R.id.grant_access).performClick();
        assertEquals(101, shadowOf(dashboard).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
            shadowOf(dashboard).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Simulates the user granting: the screen reloads its counts and stays open.
        dashboard.onRequestPermissionsResult(101, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
            new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("1", text(dashboard.getWindow().getDecorView(), R.id.txt_recent_image_count));
        assertFalse(dashboard.isFinishing());
    }

    @Test
    public void deniedStoragePermissionClosesTheScreen() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Dashboard dashboard = start();

        dashboard.onRequestPermissionsResult(101, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
            new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals("App cannot run unless read/write permission is granted!", ShadowToast.getTextOfLatestToast());
        assertTrue(dashboard.isFinishing());
        Dashboard interrupted = start();
        // An empty result, as when the request is interrupted, also closes the screen.
        interrupted.onRequestPermissionsResult(101, new String[0], new int[0]);
        assertTrue(interrupted.isFinishing());
    }

    @Test
    public void quickSaveCopiesTheNewestStatusIntoTheSavedFolder() throws Exception {
        StatusFolders.status(StatusFiles.paths.whatsAppDir, "a.jpg", 2048, 100);
        // b.jpg at 200 is newer than a.jpg at 100, so quick save copies only b.jpg; a length of
        // 3000 shows the whole file was copied.
        StatusFolders.status(StatusFiles.paths.whatsAppDir, "b.jpg", 3000, 200);
        Dashboard dashboard = start();

        click(dashboard, R.id.ib_save);

        assertEquals(3000, new File(StatusFiles.paths.appDir, "b.jpg").length());
        assertFalse(new File(StatusFiles.paths.appDir, "a.jpg").exists());
        assertEquals("Status saved", ShadowToast.getTextOfLatestToast());
        // Once the status is saved, the quick-view row is hidden.
        assertEquals(View.GONE, dashboard.findViewById(R.id.ll_quick).getVisibility());
    }

    @Test
    public void quickShareSendsTheFileThroughTheFileProvider() throws Exception {
        StatusFolders.status(StatusFiles.paths.whatsAppDir, "a.mp4", 2048, 100);
        Dashboard dashboard = start();

        click(dashboard, R.id.ib_share);

        Intent chooser = started(dashboard);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share video using", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/mp4", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file goes out as a content URI under the app's FileProvider authority, not as a file
        // path.
        assertEquals("content", uri.getScheme());
        assertEquals("com.raltania.wastatus.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/a.mp4"));
    }

    @Test
    public void quickDeleteRemovesTheFileAndReportsAMissingOne() throws Exception {
        File status = StatusFolders.status(StatusFiles.paths.whatsAppDir, "a.jpg", 2048, 100);
        Dashboard dashboard = start();

        click(dashboard, R.id.ib_delete);
        assertFalse(status.exists());
        assertEquals("Deleted successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, dashboard.findViewById(R.id.ll_quick).getVisibility());

        // A second delete finds the file gone and reports it.
        click(dashboard, R.id.ib_delete);
        assertEquals("File not found", ShadowToast.getTextOfLatestToast());

        StatusFolders.status(StatusFiles.paths.whatsAppDir, "b.jpg", 10, 200);
        // Calling onResume directly refreshes the quick row once a new recent status exists.
        dashboard.onResume();
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.ll_quick).getVisibility());
    }

    @Test
    public void quickPreviewOpensAnImageInTheSlider() throws Exception {
        StatusFolders.status(StatusFiles.paths.whatsAppDir, "a.jpg", 2048, 100);
        Dashboard dashboard = start();

        click(dashboard, R.id.im_quick);

        // An image preview adds a fragment tagged "slideshow" instead of starting an activity.
        assertNotNull(dashboard.getSupportFragmentManager().findFragmentByTag("slideshow"));
    }

    @Test
    public void quickPreviewPlaysAVideoOrSaysThereIsNoPlayer() throws Exception {
        StatusFolders.status(StatusFiles.paths.whatsAppDir, "a.mp4", 2048, 100);
        Dashboard dashboard = start();

        click(dashboard, R.id.im_quick);
        Intent play = started(dashboard);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals("content", play.getData().getScheme());

        // With activity checking on, starting an intent that nothing resolves throws
        // ActivityNotFoundException; the Dashboard answers it with a toast.
        shadowOf(app).checkActivities(true);
        click(dashboard, R.id.im_quick);
        assertEquals("No video player found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openRecentAndOpenSavedStartTheGallery() {
        // The clicks below go to each thumbnail's parent view, which carries the open action.
        Dashboard dashboard = start();

        ((View) dashboard.findViewById(R.id.iv_recent_thumbnail).getParent()).performClick();
        Intent recent = started(dashboard);
        assertEquals(new ComponentName(dashboard, MainActivity.class), recent.getComponent());
        // The default of true here makes a missing extra fail, so only an explicit false passes.
        assertFalse(recent.getBooleanExtra("saved", true));

        ((View) dashboard.findViewById(R.id.iv_saved_thumbnail).getParent()).performClick();
        // The default of false here means only an explicit true passes.
        assertTrue(started(dashboard).getBooleanExtra("saved", false));
    }

    @Test
    public void openWhatsAppLaunchesItOnlyWhenInstalled() {
        Dashboard dashboard = start();

        click(dashboard, R.id.open_whatsapp);
        assertEquals("Please download WhatsApp", ShadowToast.getTextOfLatestToast());
        assertNull(started(dashboard));

        // Registers a launcher activity for com.whatsapp so the package manager reports it
        // installed; before this, the button only shows a toast.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.whatsapp");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.whatsapp";
        info.activityInfo.name = "com.whatsapp.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(main, info);

        click(dashboard, R.id.open_whatsapp);
        assertEquals("com.whatsapp", started(dashboard).getComponent().getPackageName());
    }

    @Test
    public void pendingStatusesMoveIntoTheSavedFolder() throws Exception {
        PausedExecutorService background = new PausedExecutorService();
        // AsyncTask work waits in this executor until runAll, so the progress dialog can be
        // captured before the move runs.
        ShadowPausedAsyncTask.overrideExecutor(background);
        for (int i = 0; i < 3; i++) {
            StatusFolders.status(StatusFiles.paths.pendingDir, i + ".jpg", 2048, 100 + i);
        }

        Dashboard dashboard = start();
        Dialog progress = ShadowDialog.getLatestDialog();
        // runAll performs the background move; idling the main looper then delivers its progress
        // and completion to the UI.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();

        // Three pending files give "3/3". The pending folder is removed once it is emptied, and
        // the saved image count becomes 3.
        assertEquals("3/3", text(progress.getWindow().getDecorView(), R.id.txt_count));
        assertEquals(3, new File(StatusFiles.paths.appDir).listFiles().length);
        assertFalse(new File(StatusFiles.paths.pendingDir).exists());
        assertEquals("3", text(dashboard.getWindow().getDecorView(), R.id.txt_saved_image_count));
        // Completion shows a dialog with an okay button.
        assertNotNull(dialogView(R.id.okay));
    }

    @Test
    public void profileDialogStoresANameAndIgnoresABlankOne() {
        settings().putString("user_name", "Ann").commit();
        Dashboard dashboard = start();
        View header = ((NavigationView) dashboard.findViewById(R.id.nav_view)).getHeaderView(0);

        header.findViewById(R.id.set_profile).performClick();
        EditText name = (EditText) dialogView(R.id.my_name);
        assertEquals("Ann", name.getText().toString());
        // Surrounding spaces are trimmed: "  Bob " is stored and shown as "Bob".
        name.setText("  Bob ");
        dialogView(R.id.btn_set).performClick();
        assertEquals("Bob", text(header, R.id.txt_user_name));
        assertEquals("Bob", new AppSettings(dashboard).getUserName());

        header.findViewById(R.id.set_profile).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialogView(R.id.my_name)).setText("   ");
        // A blank name closes the dialog and keeps the previous name.
        dialogView(R.id.btn_set).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Bob", text(header, R.id.txt_user_name));
    }

    @Test
    public void chatChecksTheNumberThenOpensTheConversation() {
        Dashboard dashboard = start();
        drawer(dashboard, R.id.nav_chat);
        EditText code = (EditText) dialogView(R.id.et_code);
        EditText number = (EditText) dialogView(R.id.et_num);
        View chat = dialogView(R.id.lets_chat);

        // The checks run in order: country code, then number, then length. Each failure shows a
        // toast and starts nothing.
        chat.performClick();
        assertEquals("Please enter country code", ShadowToast.getTextOfLatestToast());
        code.setText("+91");
        chat.performClick();
        assertEquals("Please enter number", ShadowToast.getTextOfLatestToast());
        number.setText("123");
        chat.performClick();
        assertEquals("Number is too short", ShadowToast.getTextOfLatestToast());
        assertNull(started(dashboard));

        number.setText("98765 43210");
        chat.performClick();
        Intent conversation = started(dashboard);
        assertEquals(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"), conversation.getComponent());
        assertEquals("919876543210@s.whatsapp.net", conversation.getStringExtra("jid"));
    }

    @Test
    public void checkForUpdateComparesTheStoredVersion() {
        Dashboard dashboard = start();
        drawer(dashboard, R.id.nav_check_for_update);
        // With nothing stored, latest_version defaults to APP_VERSION "19", which matches.
        assertEquals("Great! You have the latest version.", ShadowToast.getTextOfLatestToast());

        // A stored "20" differs from "19", so the update dialog appears.
        settings().putString("latest_version", "20").commit();
        drawer(dashboard, R.id.nav_check_for_update);
        Dialog later = ShadowDialog.getLatestDialog();
        dialogView(R.id.btn_later).performClick();
        assertFalse(later.isShowing());

        drawer(dashboard, R.id.nav_check_for_update);
        dialogView(R.id.btn_get).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertStorePageOpened(started(dashboard));
        // Getting the update opens the store page and records that the update dialog was shown.
        assertTrue(new AppSettings(dashboard).isUpdateShown());
    }

    @Test
    public void nightModeRestartsTheScreenInTheOtherTheme() {
        Dashboard dashboard = start();
        drawer(dashboard, R.id.nav_night_mode);
        assertEquals("Night mode on🌙", ShadowToast.getTextOfLatestToast());
        // Toggling starts a new Dashboard and finishes the current one.
        assertEquals(new ComponentName(dashboard, Dashboard.class), started(dashboard).getComponent());
        assertTrue(dashboard.isFinishing());

        Dashboard night = start();
        TypedValue primary = new TypedValue();
        night.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        // The next start reads the stored night setting and applies the night theme; the third
        // drawer item then offers "Normal mode".
        assertEquals(0xFF1F2C34, primary.data);
        NavigationView nav = (NavigationView) night.findViewById(R.id.nav_view);
        assertEquals("Normal mode", nav.getMenu().getItem(2).getTitle().toString());

        drawer(night, R.id.nav_night_mode);
        assertEquals("Night mode off🌞", ShadowToast.getTextOfLatestToast());
        // Toggling again stores day mode, so a fresh start shows the "Night mode" title.
        NavigationView normal = (NavigationView) start().findViewById(R.id.nav_view);
        assertEquals("Night mode", normal.getMenu().getItem(2).getTitle().toString());
    }

    @Test
    public void ratingDialogShowsOnTheFifthAndTenthLaunch() {
        AppSettings appSettings = new AppSettings(app);
        // Each start adds one to rate_count: 0 becomes 1 and 3 becomes 4, and neither start shows
        // the rating dialog.
        start();
        assertEquals(1, appSettings.getRateCount());
        assertNull(dialogView(R.id.btn_awesome));

        appSettings.setRateCount(3);
        start();
        assertEquals(4, appSettings.getRateCount());
        assertNull(dialogView(R.id.btn_awesome));

        appSettings.setRateCount(5);
        // Starting from 5, the count becomes 6 and the dialog shows; Later adds one more, giving
        // 7.
        start();
        assertEquals(6, appSettings.getRateCount());
        dialogView(R.id.btn_later).performClick();
        assertEquals(7, appSettings.getRateCount());

        appSettings.setRateCount(10);
        // Starting from 10, the dialog shows again. The awesome button opens the store and sets
        // the count to 31.
        Dashboard dashboard = start();
        dialogView(R.id.btn_awesome).performClick();
        assertStorePageOpened(started(dashboard));
        assertEquals(31, appSettings.getRateCount());

        appSettings.setRateCount(5);
        Dashboard sharing = start();
        // Sharing from the dialog opened at count 5 also leaves the count at 31.
        dialogView(R.id.btn_share).performClick();
        assertSharesApp(started(sharing), sharing);
        assertEquals(31, appSettings.getRateCount());
    }

    @Test
    public void aboutShowsTheVersionAndCloses() {
        Dashboard dashboard = start();
        drawer(dashboard, R.id.nav_about);
        Dialog about = ShadowDialog.getLatestDialog();
        // The about dialog shows the version name "v1.0".
        assertEquals("v1.0", ((TextView) dialogView(R.id.txt_version_name)).getText().toString());

        dialogView(R.id.dismiss).performClick();
        assertFalse(about.isShowing());
    }

    @Test
    public void howToUseOpensFromTheDrawer() {
        Dashboard dashboard = start();
        drawer(dashboard, R.id.nav_how_to_use);

        Intent intent = started(dashboard);
        assertEquals(new ComponentName(dashboard, HowToUse.class), intent.getComponent());
        // Building HowToUse from the started intent checks that the screen can be created from it.
        Robolectric.buildActivity(HowToUse.class, intent).setup();
    }

    @Test
    public void shareAndRateAppFromTheDrawerAndTheOptionsMenu() {
        Dashboard dashboard = start();

        drawer(dashboard, R.id.nav_share);
        assertSharesApp(started(dashboard), dashboard);
        // The options menu's share item gives the same chooser as the drawer's share item.
        shadowOf(dashboard).clickMenuItem(R.id.share);
        assertSharesApp(started(dashboard), dashboard);

        shadowOf(dashboard).clickMenuItem(R.id.rate);
        assertStorePageOpened(started(dashboard));
        drawer(dashboard, R.id.nav_rate);
        assertStorePageOpened(started(dashboard));
        // The rate hint is posted with a delay: no toast exists yet, and it appears once the main
        // looper advances 1200 ms.
        assertNull(ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertEquals("Scroll down to rate  ⭐⭐⭐⭐⭐", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bannerShowsOnlyWhileTheNetworkIsAvailable() {
        Dashboard online = start();
        assertEquals(View.VISIBLE, online.findViewById(R.id.adView).getVisibility());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network counts as offline, so the banner view is hidden.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Dashboard offline = start();
        assertEquals(View.GONE, offline.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void launcherStartShowsTheSplashOnlyOnAFreshStart() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, Dashboard.class);
        ActivityController<Dashboard> controller = Robolectric.buildActivity(Dashboard.class, launcher).setup();
        // A launcher intent on a fresh start opens SplashResponceActivity.
        assertEquals(SplashResponceActivity.class.getName(), started(controller.get()).getComponent().getClassName());

        // A recreated instance, and a start from the night-mode restart intent, do not open the
        // splash again; the last check finds no further launch.
        controller.recreate();
        drawer(controller.get(), R.id.nav_night_mode);
        Intent restart = started(controller.get());
        Robolectric.buildActivity(Dashboard.class, restart).setup();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void backClosesAnOpenDrawerThenLeavesThroughTheExitScreen() {
        Dashboard dashboard = start();
        DrawerLayout drawer = (DrawerLayout) dashboard.findViewById(R.id.drawer_layout);
        // Opened without animation so the drawer is open at once.
        drawer.openDrawer(GravityCompat.START, false);
        dashboard.onBackPressed();
        // The close runs as an animation; advancing one second lets its scheduled steps run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll(); // ends the close animation, as the next frame would
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(dashboard.isFinishing());

        // With the drawer closed, back starts ExitActivity and finishes the Dashboard.
        dashboard.onBackPressed();
        assertEquals(ExitActivity.class.getName(), started(dashboard).getComponent().getClassName());
        assertTrue(dashboard.isFinishing());
    }
}
