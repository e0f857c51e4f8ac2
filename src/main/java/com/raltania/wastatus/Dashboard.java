/*
 * Runs the app's home screen. On each resume it scans two directories from StatusFiles.paths: the
 * app's saved directory and the recent-status directory (whatsAppDir). For each it counts .jpg and
 * .mp4 files, sums their sizes and shows the newest file as a thumbnail. The newest recent status
 * also fills a quick panel that can share, save, delete or open it. On first start the activity
 * handles the storage permission and moves any pending statuses into the saved directory on a
 * background task. It also drives the drawer actions, the profile name, a launch-count rating
 * prompt and banner and interstitial ads. latestStatus and previousStatus are written by
 * loadDashboard and getMostRecent and read by the panel's click handlers. inForeground is set by
 * onResume and onPause and read by the move task.
 */
package com.raltania.wastatus;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.raltania.wastatus.SplashExit.activity.ExitActivity;
import com.raltania.wastatus.SplashExit.activity.SplashResponceActivity;
import com.raltania.wastatus.SplashExit.common.AppState;
import com.raltania.wastatus.gallery.ImageSliderDialog;
import com.raltania.wastatus.storage.StatusFiles;
import com.raltania.wastatus.settings.AppSettings;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Handles drawer clicks itself through onNavigationItemSelected, which onCreate registers on the
 * NavigationView.
 */
public class Dashboard extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    static final String TAG = Dashboard.class.getSimpleName() + "TAG";

    private AppSettings settings;
    private Controller controller;
    /**
     * True between onResume and onPause. MoveStatusesTask reads it so it opens the "moved" dialog
     * only while this activity is in the foreground.
     */
    private boolean inForeground = false;

    /**
     * latestStatus is the newest file in the recent-status directory, as last found by
     * loadDashboard. previousStatus is written as a side effect of every getMostRecent call,
     * including the call made for the saved directory. The delete handler uses it as the fallback
     * thumbnail.
     */
    private File latestStatus, previousStatus;
    private NavigationView navigationView;
    private ImageButton deleteButton, saveButton, shareButton;
    private LinearLayout quickLayout;
    private ImageView quickImage, videoIcon;
    private TextView recentImageCount, recentSpace, recentVideoCount, savedImageCount, savedSpace, savedVideoCount;
    private CircleImageView recentThumbnail, savedThumbnail;
    private TextView userName;
    private com.facebook.ads.InterstitialAd fbInterstitial;
    /**
     * Written in MoveStatusesTask.doInBackground with the number of files found, and sent with
     * each progress update as the total.
     */
    private int pendingCount;
    private com.google.android.gms.ads.InterstitialAd googleInterstitial;
    private AdView adView;

    /**
     * The order matters here. Settings are read and the night theme is set before super.onCreate
     * and setContentView, so the inflated views use that theme.
     */
    protected void onCreate(Bundle savedInstanceState) {
        controller = Controller.getInstance();
        settings = new AppSettings(this);
        if (settings.isNightMode()) setTheme(R.style.NightMode);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        adView = (AdView) findViewById(R.id.adView);

        // Loading ad
        if (AppState.canShowAds(Dashboard.this)) {
            adView.setVisibility(View.VISIBLE);
            loadBannerAd();
        } else {
            adView.setVisibility(View.GONE);
        }

        // Both interstitials are created and loaded here whether or not AppState.canShowAds
        // allowed the banner. That check only controls the banner's visibility and loading.
        loadFacebookAd();
        // The field must be assigned before loadInterstitialAd, because that method calls loadAd
        // on googleInterstitial.
        googleInterstitial = createInterstitialAd();
        loadInterstitialAd();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextAppearance(this, R.style.ToolbarFont);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
            R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // The open-WhatsApp button is visible only on API 19 and up. On older devices it is GONE.
        findViewById(R.id.open_whatsapp).setVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
            ? View.VISIBLE : View.GONE);

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        quickLayout = (LinearLayout) findViewById(R.id.ll_quick);
        quickImage = (ImageView) findViewById(R.id.im_quick);
        videoIcon = (ImageView) findViewById(R.id.iv_video);
        shareButton = (ImageButton) findViewById(R.id.ib_share);
        saveButton = (ImageButton) findViewById(R.id.ib_save);
        deleteButton = (ImageButton) findViewById(R.id.ib_delete);

        navigationView.setNavigationItemSelectedListener(this);

        //check if this is the first time app is running today
        if (settings.getLastDay() == Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) {
            settings.setLastDay(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
        } else {
            // getLastDay holds a day of the week, 1 to 7. A different weekday than the stored one
            // clears the update-shown flag. Example: opening on a Monday and again on the next
            // Monday matches the stored value, so the flag is kept.
            settings.setUpdateShown(false);
            settings.setLastDay(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
        }

        //set app mode
        if (settings.isNightMode()) {
            // Menu index 2 is treated as the night-mode item. toggleNightMode relies on the same
            // position, so reordering the drawer menu changes which item is relabelled.
            navigationView.getMenu().getItem(2).setTitle("Normal mode");
            navigationView.getMenu().getItem(2).setIcon(R.drawable.ic_wb_sunny_black_24dp);
        }

        // The drawer header shows the stored user name. Tapping its profile row opens
        // showProfileDialog, which updates the name here and in settings.
        View headerView = navigationView.getHeaderView(0);
        userName = (TextView) headerView.findViewById(R.id.txt_user_name);
        userName.setText(settings.getUserName());

        LinearLayout setProfileHeader = (LinearLayout) headerView.findViewById(R.id.set_profile);
        setProfileHeader.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showProfileDialog();
            }
        });



        recentImageCount = (TextView) findViewById(R.id.txt_recent_image_count);
        savedImageCount = (TextView) findViewById(R.id.txt_saved_image_count);

        recentVideoCount = (TextView) findViewById(R.id.txt_recent_video_count);
        savedVideoCount = (TextView) findViewById(R.id.txt_saved_video_count);

        recentSpace = (TextView) findViewById(R.id.txt_recent_space);
        savedSpace = (TextView) findViewById(R.id.txt_saved_space);

        recentThumbnail = (CircleImageView) findViewById(R.id.iv_recent_thumbnail);
        savedThumbnail = (CircleImageView) findViewById(R.id.iv_saved_thumbnail);

        // A fresh start from the launcher shows the promo-app splash over the dashboard.
        if (savedInstanceState == null && Intent.ACTION_MAIN.equals(getIntent().getAction())) {
            // This runs only on a launcher start with no saved state. Rotation recreations have
            // saved state, and the restart in toggleNightMode uses an intent with no action, so
            // neither shows the splash again.
            startActivity(new Intent(this, SplashResponceActivity.class));
        }

        // Storage permission granted ?
        if (isMarshmallowOrAbove()) {
            // Configure app
            if (!hasStoragePermission()) {
                // On API 23 and up without the permission, the move is deferred.
                // onRequestPermissionsResult performs it after a grant.
                requestStoragePermission();
            } else {
                // Without a pending move, no files are touched here. The counts and thumbnails are
                // filled by onResume through loadDashboard.
                if (settings.shouldMoveStatuses()) movePendingStatuses();
            }
        } else {
            // No permission needed: Configure app
            if (settings.shouldMoveStatuses()) movePendingStatuses();
        }

        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The authority string must match the FileProvider declared in the app manifest,
                // or getUriForFile throws IllegalArgumentException.
                Uri uri = FileProvider.getUriForFile(Dashboard.this, "com.raltania.wastatus.provider", latestStatus);

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType(getMimeType(latestStatus.getAbsolutePath()));
                sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                // The chooser title uses the first half of the MIME type. Example: "image/jpeg"
                // splits to "image", giving "Share image using".
                startActivity(Intent.createChooser(sendIntent,
                    "Share " + getMimeType(latestStatus.getAbsolutePath()).split("/")[0] + " using"));
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                /*
                * Check if the file still exists
                * */
                if (!latestStatus.exists()) {
                    Toast.makeText(Dashboard.this, "File not found", Toast.LENGTH_SHORT).show();
                } else {
                    if (!latestStatus.delete()) {
                        //file could not be deleted
                        Toast.makeText(Dashboard.this, "Error deleting", Toast.LENGTH_SHORT).show();
                    } else {
                        //file deleted
                        Toast.makeText(Dashboard.this, "Deleted successfully", Toast.LENGTH_SHORT).show();
                    }
                }
                // The panel hides whether or not the delete worked. The counts and sizes are not
                // recomputed until the next loadDashboard, which runs on resume.
                quickLayout.setVisibility(View.GONE);
                Glide.with(Dashboard.this)
                    .load(previousStatus != null ? Uri.fromFile(previousStatus) : R.drawable.ic_im_ph_light)
                    .thumbnail(0.5f)
                    .into(recentThumbnail);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The saved copy keeps the status's file name inside appDir. Saving the same
                // status twice targets the same path.
                String targetPath = StatusFiles.paths.appDir + File.separator + StatusFiles.getFileName(latestStatus.getAbsolutePath());
                try {
                    StatusFiles.copyFile(latestStatus, new File(targetPath));

                    Glide.with(Dashboard.this)
                        .load(Uri.fromFile(latestStatus))
                        .thumbnail(0.5f)
                        .into(savedThumbnail);

                    // The success toast depends on the target existing after the copy. An
                    // IOException leaves the panel visible and says the save failed.
                    if (new File(targetPath).exists()) {
                        Toast.makeText(Dashboard.this, "Status saved", Toast.LENGTH_SHORT).show();
                    }

                    quickLayout.setVisibility(View.GONE);
                } catch (IOException e1) {
                    e1.printStackTrace();
                    Toast.makeText(Dashboard.this, "Error saving", Toast.LENGTH_SHORT).show();
                }
            }
        });


        quickImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String path = latestStatus.getAbsolutePath();

                // Only ".jpg" goes to the image slider, as a one-item list at position 0 with
                // saved set to false. Every other extension is opened as video.
                if (StatusFiles.getExtension(path).equalsIgnoreCase(".jpg")) {
                    ArrayList<File> images = new ArrayList<>();
                    images.add(latestStatus);
                    Bundle args = new Bundle();
                    args.putSerializable("images", images);
                    args.putInt("position", 0);
                    args.putBoolean("saved", false);
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ImageSliderDialog newFragment = ImageSliderDialog.newInstance();
                    newFragment.setArguments(args);
                    newFragment.show(ft, "slideshow");
                } else {
                    Uri videoUri = FileProvider.getUriForFile(Dashboard.this, "com.raltania.wastatus.provider", latestStatus);

                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setDataAndType(videoUri, "video/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(Dashboard.this, "No video player found", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        View viewButton = findViewById(R.id.open_whatsapp);
        // Asks the button's parent to treat the button as the focused child, so focus lands there
        // when the layout first shows.
        viewButton.getParent().requestChildFocus(viewButton, viewButton);

        // Passing false makes this a counted launch. The prompt appears only when the stored count
        // reaches 5 or 10; see showRatingDialog.
        showRatingDialog(false);
    }

    private void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder()
            .build();

        adView.loadAd(adRequest);
    }

    /**
     * An empty pending directory is removed at once without starting the task. A non-empty one is
     * handed to MoveStatusesTask, which deletes the directory after moving.
     */
    private void movePendingStatuses() {
        File pendingDir = new File(StatusFiles.paths.pendingDir);

        /**
         * Move pending Statuses if they exist
         */
        if (pendingDir.exists()) {
            if (pendingDir.listFiles().length == 0) {
                pendingDir.delete();
            } else {
                new MoveStatusesTask().execute();
            }
        }
    }

    /**
     * Passing show as true bypasses the once-per-day flag. Any dismissal marks the dialog shown
     * for the day, including "later", "get" and a back press, because the flag is set in the
     * dismiss listener.
     */
    private void showUpdateDialog(boolean show) {
        if (show || !settings.isUpdateShown()) {
            View updateLayout = LayoutInflater.from(Dashboard.this).inflate(R.layout.dialog_update, null);
            final AlertDialog updateDialog = new AlertDialog.Builder(Dashboard.this).create();
            updateDialog.setView(updateLayout);
            Button btn_later = (Button) updateLayout.findViewById(R.id.btn_later);
            Button btn_update = (Button) updateLayout.findViewById(R.id.btn_get);

            btn_update.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    updateDialog.dismiss();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                    startActivity(intent);
                }
            });

            btn_later.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    updateDialog.dismiss();
                }
            });

            updateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialogInterface) {
                    settings.setUpdateShown(true);
                }
            });

            updateDialog.show();
        }
    }

    /**
     * loadDashboard runs on every resume, so returning from the gallery, the share sheet or an ad
     * refreshes the counts and the quick panel.
     */
    protected void onResume() {
        super.onResume();
        inForeground = true;
        loadDashboard();
    }

    /**
     * Fills the dashboard in three stages: the saved directory, then the recent directory, then
     * the text views. The directory must exist or be creatable; otherwise it returns early and
     * leaves the views unchanged. Missing directories or a null listing only log, so their counts
     * stay 0.
     */
    private void loadDashboard() {
        Log.d(TAG, "Initializing Dashboard");

        if (!ensureAppDir()) {
            Log.d(TAG, "Could not initialize");
            return;
        }

        File appDir = new File(StatusFiles.paths.appDir);
        File whatsAppDir = new File(StatusFiles.paths.whatsAppDir);

        int recentVideos = 0, recentImages = 0, savedVideos = 0, savedImages = 0;
        long recentTotalSize = 0, savedTotalSize = 0;

        /*
         * App saved dir
         * */
        if (appDir.exists()) {
            // listFiles returns null when the path is not a readable directory. That case logs and
            // leaves the saved counts at zero.
            File[] files = appDir.listFiles();

            if (files != null) {
                if (files.length != 0) {
                    // getMostRecent requires a non-empty array, so the empty case loads the
                    // placeholder instead.
                    Glide.with(Dashboard.this)
                        .load(Uri.fromFile(getMostRecent(files)))
                        .thumbnail(0.5f)
                        .into(savedThumbnail);
                } else {
                    Glide.with(Dashboard.this)
                        .load(R.drawable.ic_im_ph_light)
                        .thumbnail(0.5f)
                        .into(savedThumbnail);
                }

                // Every file adds to the total size. Only the .mp4 and .jpg extensions, matched
                // without regard to case, are counted, so other files count toward space but not
                // toward either count.
                for (File file : files) {
                    savedTotalSize += file.length();

                    if (StatusFiles.getExtension(file.getAbsolutePath()).equalsIgnoreCase(".mp4")) {
                        savedVideos++;
                    } else if (StatusFiles.getExtension(file.getAbsolutePath()).equalsIgnoreCase(".jpg")) {
                        savedImages++;
                    }
                }
            } else {
                Log.e(TAG, "null 1");
            }
        } else {
            Log.e(TAG, "cannot find app dir");
        }

        /**
         * Recent updates
         */
        if (whatsAppDir.exists()) {
            File[] files = whatsAppDir.listFiles();

            if (files != null) {
                if (files.length != 0) {
                    // latestStatus changes only when the directory has files. With an empty
                    // directory it keeps its previous value while the quick panel hides. A status
                    // newer than the one last shown brings the panel back.
                    File newest = getMostRecent(files);
                    if (!newest.equals(latestStatus)) quickLayout.setVisibility(View.VISIBLE);
                    latestStatus = newest;
                    Glide.with(Dashboard.this)
                        .load(Uri.fromFile(latestStatus))
                        .thumbnail(0.5f)
                        .into(recentThumbnail);

                    Glide.with(Dashboard.this)
                        .load(Uri.fromFile(latestStatus))
                        .thumbnail(0.5f)
                        .into(quickImage);

                    // The play overlay is shown only for .mp4. The quick image itself is loaded by
                    // Glide for either type.
                    videoIcon.setVisibility(StatusFiles.getExtension(latestStatus.getAbsolutePath())
                        .equalsIgnoreCase(".mp4") ? View.VISIBLE : View.GONE);

                    Log.d(TAG, StatusFiles.getExtension(latestStatus.getAbsolutePath()));
                } else {
                    quickLayout.setVisibility(View.GONE);
                    Glide.with(Dashboard.this)
                        .load(R.drawable.ic_im_ph_light)
                        .thumbnail(0.5f)
                        .into(recentThumbnail);
                }

                for (File file : files) {
                    recentTotalSize += file.length();

                    if (StatusFiles.getExtension(file.getAbsolutePath()).equalsIgnoreCase(".mp4")) {
                        recentVideos++;
                    } else if (StatusFiles.getExtension(file.getAbsolutePath()).equalsIgnoreCase(".jpg")) {
                        recentImages++;
                    }
                }
            } else {
                Log.e(TAG, "null 2");
            }
        } else {
            Log.e(TAG, "cannot find wtsapp dir");
        }

        recentImageCount.setText(String.valueOf(recentImages));
        recentVideoCount.setText(String.valueOf(recentVideos));
        savedImageCount.setText(String.valueOf(savedImages));
        savedVideoCount.setText(String.valueOf(savedVideos));

        // Sizes use integer division by 1024. Example: 700,000 bytes gives 0 MB, so it shows
        // 700000 / 1024 = 683 KB. 3,500,000 bytes gives 3 MB. A non-zero total under 1024 bytes
        // shows "0 KB".
        if (savedTotalSize == 0) {
            savedSpace.setText("Saved statuses : 0 KB");
        } else {
            int mb = (int) (savedTotalSize / (1024 * 1024));

            if (mb < 1) {
                savedSpace.setText("Saved statuses : " + savedTotalSize / 1024 + " KB");
            } else {
                savedSpace.setText("Saved statuses : " + mb + " MB");
            }
        }

        if (recentTotalSize == 0) {
            recentSpace.setText("Recent updates : 0 KB");
        } else {
            int mb = (int) (recentTotalSize / (1024 * 1024));

            if (mb < 1) {
                recentSpace.setText("Recent updates : " + recentTotalSize / 1024 + " KB");
            } else {
                recentSpace.setText("Recent updates : " + mb + " MB");
            }
        }
    }

    /**
     * Requires at least one file, because files[0] throws on an empty array. Ties keep the earlier
     * entry, since the comparison is strict.
     */
    private File getMostRecent(File[] files) {
        File mostRecent = files[0];
        for (int i = 0; i < files.length; ++i) {
            if (mostRecent.lastModified() < files[i].lastModified()) {
                // Example: modification times [100, 300, 200]. At i = 1, 300 beats 100, so the
                // result becomes files[1] and previousStatus becomes files[0]. At i = 2, 200 does
                // not beat 300, so files[1] is returned. If files[0] is already the newest,
                // previousStatus keeps its old value.
                mostRecent = files[i];

                // keep the file before the newest one, shown after a delete
                if (i > 0) previousStatus = files[i - 1];
            }
        }

        return mostRecent;
    }

    /**
     * Make sure the target directory exists so the app can work normally if it does not, create it
     *
     * @return {@code true} if the target directory exists
     */
    private boolean ensureAppDir() {
        File targetDir = new File(StatusFiles.paths.appDir);
        // mkdir creates only the last path segment, so this returns false when the parent of
        // appDir does not exist.
        return targetDir.exists() || targetDir.mkdir();
    }

    /**
     * This handles only the request made by requestStoragePermission. Other request codes fall
     * through with no action.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 101 must match the request code passed in requestStoragePermission. A denial, or an
        // interrupted request with empty results, closes the activity.
        if (requestCode == 101) {
            // After a grant, the dashboard is reloaded, because the onResume pass may have run
            // before the permission existed. The pending move follows that reload.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && hasStoragePermission()) {
                loadDashboard();
                if (settings.shouldMoveStatuses()) movePendingStatuses();
            } else {
                Toast.makeText(this, "App cannot run unless read/write permission is granted!", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    /**
     * Returns true so the item is treated as handled. The drawer closes after every item,
     * including ones that start another activity.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        if (id == R.id.nav_share) {
            shareApp();
        } else if (id == R.id.nav_rate) {
            rateApp();
        } else if (id == R.id.nav_about) {
            showAbout();
        } else if (id == R.id.nav_how_to_use) {
            startActivity(new Intent(this, HowToUse.class));
            showFacebookAd();
        } else if (id == R.id.nav_chat) {
            showChatDialog();
        } else if (id == R.id.nav_check_for_update) {
            checkForUpdate();
        } else if (id == R.id.nav_night_mode) {
            toggleNightMode();
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * The dialog is shown before its views are looked up. The chat button validates in order: the
     * country code, then an empty number, then a length under 4. Only a passing input dismisses
     * the dialog.
     */
    private void showChatDialog() {
        View dialogView = LayoutInflater.from(Dashboard.this).inflate(R.layout.dialog_lets_chat, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(Dashboard.this);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        dialog.show();

        final EditText numberView = (EditText) dialogView.findViewById(R.id.et_num);
        final EditText codeView = (EditText) dialogView.findViewById(R.id.et_code);
        Button chatBtn = (Button) dialogView.findViewById(R.id.lets_chat);
        chatBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String number = numberView.getText().toString().trim();
                String code = codeView.getText().toString().trim();

                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(Dashboard.this, "Please enter country code",
                        Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(number)) {
                    Toast.makeText(Dashboard.this, "Please enter number", Toast.LENGTH_SHORT).show();
                } else if (number.length() < 4) {
                    Toast.makeText(Dashboard.this, "Number is too short", Toast.LENGTH_SHORT).show();
                } else {
                    dialog.dismiss();
                    openChat(code + number);
                }
            }
        });
    }

    private void openChat(String s) {
        s = s.replace("+", "");
        s = s.replace(" ", "");
        Intent waIntent = new Intent(Intent.ACTION_MAIN);
        waIntent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
        waIntent.putExtra("jid", PhoneNumberUtils.stripSeparators(s) + "@s.whatsapp.net");
        startActivity(waIntent);
    }

    /**
     * Flips the stored mode and relabels menu item 2 first. It then relaunches the activity,
     * because the theme is applied only in onCreate.
     */
    private void toggleNightMode() {
        if (settings.isNightMode()) {
            settings.setNightMode(false);
            navigationView.getMenu().getItem(2).setTitle("Night mode");
            navigationView.getMenu().getItem(2).setIcon(R.drawable.ic_night_mode);
            Toast.makeText(Dashboard.this, "Night mode off🌞", Toast.LENGTH_SHORT).show();
        } else {
            settings.setNightMode(true);
            navigationView.getMenu().getItem(2).setTitle("Normal mode");
            navigationView.getMenu().getItem(2).setIcon(R.drawable.ic_wb_sunny_black_24dp);
            Toast.makeText(Dashboard.this, "Night mode on🌙", Toast.LENGTH_SHORT).show();
        }
        // The new instance runs onCreate again, so the restart also counts toward
        // showRatingDialog(false).
        startActivity(new Intent(Dashboard.this, Dashboard.class));
        finish();
        showInterstitialAd();
    }

    private void checkForUpdate() {
        // The stored version is compared as text with the app's own version. Any other stored
        // value opens the update dialog with show forced.
        if (settings.getLatestVersion().equalsIgnoreCase(AppSettings.APP_VERSION)) {
            Toast.makeText(this, "Great! You have the latest version.", Toast.LENGTH_SHORT).show();
        } else {
            showUpdateDialog(true);
        }
    }

    /**
     * Opens the store page for this package. After 1200 ms a toast, posted on this activity's
     * Handler, asks the user to scroll down and rate.
     */
    private void rateApp() {
        //go to play store
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Toast.makeText(Dashboard.this, "Scroll down to rate  ⭐⭐⭐⭐⭐", Toast.LENGTH_LONG).show();
            }
        }, 1200);
    }

    /**
     * Sends the share_message string as plain text through a chooser. Both the drawer and the
     * rating dialog use it.
     */
    private void shareApp() {
        //share intent
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_message));

        startActivity(Intent.createChooser(sendIntent, "Share"));
    }

    /**
     * Check if we are under Marshmallow and over
     */
    private boolean isMarshmallowOrAbove() {
        // Check Android version
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Check if App has been granted write-to-external-storage permission
     *
     * @return {@code true} if permission has been granted
     */
    private boolean hasStoragePermission() {
        // Only WRITE_EXTERNAL_STORAGE is checked. The same permission is requested with code 101
        // below.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /*
     * Request permission to write external storage if permission has not been granted
     */
    private void requestStoragePermission() {
        // The dialog cannot be dismissed by a back press or an outside touch, so the only way out
        // is the grant button, which starts the system request.
        View permissionLayout = LayoutInflater.from(this).inflate(R.layout.dialog_storage_permission, null);
        AlertDialog.Builder permissionBuilder = new AlertDialog.Builder(this);
        permissionBuilder.setView(permissionLayout);
        final AlertDialog permissionDia = permissionBuilder.create();
        permissionDia.setCanceledOnTouchOutside(false);
        permissionDia.setCancelable(false);
        permissionDia.show();
        Button btnGrant = (Button) permissionLayout.findViewById(R.id.grant_access);
        btnGrant.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                permissionDia.setCancelable(true);
                permissionDia.dismiss();
                // The result arrives in onRequestPermissionsResult. The 101 here must stay equal
                // to the code checked there.
                ActivityCompat.requestPermissions(Dashboard.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
            }
        });
    }

    /**
     * This will set the profile of the user
     */
    private void showProfileDialog() {
        // Prefills the stored name. A blank or whitespace-only entry leaves both the stored and
        // the shown name unchanged, but still closes the dialog.
        View profileView = LayoutInflater.from(this).inflate(R.layout.dialog_make_profile, null);
        AlertDialog.Builder profileBuilder = new AlertDialog.Builder(this);
        profileBuilder.setTitle("Would like to set profile?");
        profileBuilder.setView(profileView);
        final AlertDialog profileDia = profileBuilder.create();
        profileDia.show();
        Button nopeBtn = (Button) profileView.findViewById(R.id.btn_nope);
        Button setBtn = (Button) profileView.findViewById(R.id.btn_set);
        final EditText nameView = (EditText) profileView.findViewById(R.id.my_name);

        // prefill the stored name
        nameView.setText(settings.getUserName());

        setBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String name = nameView.getText().toString().trim();

                if (!TextUtils.isEmpty(name)) {
                    settings.setUserName(name);
                    userName.setText(name);
                }

                profileDia.dismiss();
            }
        });

        nopeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                profileDia.dismiss();
            }
        });
    }

    /**
     * The "saved" extra tells MainActivity which set to list: false here, true in openSaved.
     * Opening recent tries the Facebook interstitial; opening saved tries the Google one.
     */
    public void openRecent(View view) {
        Intent recentIntent = new Intent(this, MainActivity.class);
        recentIntent.putExtra("saved", false);
        startActivity(recentIntent);
        showFacebookAd();
    }

    public void openSaved(View view) {
        Intent savedIntent = new Intent(this, MainActivity.class);
        savedIntent.putExtra("saved", true);
        startActivity(savedIntent);
        showInterstitialAd();
    }

    /**
     * The version label is the fixed text "v1.0", not AppSettings.APP_VERSION, which
     * checkForUpdate uses.
     */
    private void showAbout() {
        View aboutLayout = LayoutInflater.from(this).inflate(R.layout.about_screen, null);
        AlertDialog.Builder aboutBuilder = new AlertDialog.Builder(this);
        aboutBuilder.setView(aboutLayout);
        final AlertDialog aboutDia = aboutBuilder.create();

        ImageView cancelAbout = (ImageView) aboutLayout.findViewById(R.id.dismiss);
        TextView verTxt = (TextView) aboutLayout.findViewById(R.id.txt_version_name);
        verTxt.setText("v1.0");

        cancelAbout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                aboutDia.dismiss();
            }
        });

        aboutDia.show();
    }

    // Rating section
    public void showRatingDialog(boolean shouldShow) {
        // With false, each call advances a stored counter. Trace: count 0 becomes 1 and returns.
        // Counts 1 to 4 are incremented and return. At 5 it increments to 6 and shows the dialog.
        // Counts 6 to 9 increment and return. At 10 it increments to 11 and shows. Above 10 it
        // only increments. With true, the counter is skipped and the dialog always shows.
        if (!shouldShow) {
            if (settings.getRateCount() == 0) {
                settings.setRateCount(1);
                return;
            } else if (settings.getRateCount() == 5) {
                incrementRateCount();
            } else {
                if (settings.getRateCount() != 10) {
                    incrementRateCount();
                    return;
                }

                incrementRateCount();
            }
        }

        View ratingLayout = LayoutInflater.from(Dashboard.this).inflate(R.layout.dialog_rating, null);
        final AlertDialog ratingDialog = new AlertDialog.Builder(Dashboard.this).create();
        ratingDialog.setView(ratingLayout);

        Button btn_later = (Button) ratingLayout.findViewById(R.id.btn_later);
        Button btn_share = (Button) ratingLayout.findViewById(R.id.btn_share);
        Button btn_awesome = (Button) ratingLayout.findViewById(R.id.btn_awesome);

        btn_awesome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                rateApp();
                // Setting 31 puts the count above 10. This method only raises it from there, so
                // the counted prompt stops reappearing.
                settings.setRateCount(31);
                ratingDialog.dismiss();
            }
        });

        btn_later.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // "Later" adds one more step, so a dialog shown at 5 leaves the count at 7 and the
                // next automatic prompt comes at 10.
                incrementRateCount();
                ratingDialog.dismiss();
            }
        });

        btn_share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                shareApp();
                settings.setRateCount(31);
            }
        });

        ratingDialog.show();
    }

    /**
     * Reads the stored count, adds one and writes it back. There is no upper bound.
     */
    private void incrementRateCount() {
        int rateCount = settings.getRateCount();
        settings.setRateCount(rateCount + 1);
    }

    /**
     * inForeground is cleared before super.onPause, so a move that finishes while paused skips the
     * "moved" dialog.
     */
    public void onPause() {
        inForeground = false;
        super.onPause();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Maps a path's extension to a MIME type. Example: ".../a.mp4" gives "mp4", then "video/mp4".
     * getFileExtensionFromUrl works on the text after the last dot.
     */
    private String getMimeType(String url) {
        MimeTypeMap myMime = MimeTypeMap.getSingleton();

        return myMime.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
    }

    /**
     * Moves pending statuses into the app's saved directory.
     */
    protected class MoveStatusesTask extends AsyncTask<String, Integer, Boolean> {
        ProgressBar progressBar;
        TextView countText;
        String source, destination;
        AlertDialog.Builder progressBuilder = new AlertDialog.Builder(Dashboard.this);
        final AlertDialog progressDialog;
        View view;

        /**
         * The builder and the view are made at construction. AsyncTask instances are created and
         * executed on the main thread, so these inflations happen there too.
         */
        protected MoveStatusesTask() {
            view = LayoutInflater.from(Dashboard.this).inflate(R.layout.dialog_moving, null);
            progressDialog = progressBuilder.create();
            progressBar = (ProgressBar) view.findViewById(R.id.progress);
            countText = (TextView) view.findViewById(R.id.txt_count);
            source = StatusFiles.paths.pendingDir;
            destination = StatusFiles.paths.appDir;
        }

        /**
         * The dialog cannot be dismissed by the user, and it stays up until onPostExecute.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d(TAG, "Moving...");
            progressDialog.setView(view);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
            countText.setText("");
        }

        /**
         * Copies each pending file to destination plus its file name, then deletes the source. A
         * failed copy is only logged. status becomes true whenever the loop ran over a non-empty
         * listing, even if single files failed.
         */
        protected Boolean doInBackground(String... params) {
            boolean status = false;

            if (ensureAppDir()) {
                File[] files = new File(source).listFiles();

                if (files != null && files.length != 0) {
                    // setMax runs on the background thread. The progress values themselves are
                    // applied in onProgressUpdate on the main thread.
                    progressBar.setMax(files.length);
                    pendingCount = files.length;

                    for (int i = 0; i < files.length; i++) {
                        try {
                            // The destination path is destination followed directly by the file
                            // name, with no separator added here.
                            StatusFiles.copyFile(files[i],
                                new File(destination + StatusFiles.getFileName(files[i].getAbsolutePath())));

                            if (!files[i].delete()) {
                                Log.e(TAG, "Error moving " + files[i].getAbsolutePath());
                            }
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                        }

                        Log.d(TAG, "Moving " + files[i].getAbsolutePath() +
                            " to " + destination + StatusFiles.getFileName(files[i].getAbsolutePath()));

                        // After file i has been moved, i + 1 files are done.
                        this.publishProgress(i + 1, pendingCount);
                    }

                    // True here means the directory had files and the loop finished, not that
                    // every copy or delete succeeded.
                    status = true;
                }
            }

            return status;
        }

        /**
         * progress[0] is the number done and progress[1] is the total. Example: with 3 files the
         * label reads "1/3", then "2/3", then "3/3".
         */
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            progressBar.setProgress(progress[0]);
            countText.setText(progress[0] + "/" + progress[1]);
        }

        /**
         * The dashboard is reloaded only after a move that reported true. The pending directory is
         * then deleted, which succeeds only if every source file was removed.
         */
        protected void onPostExecute(Boolean status) {
            progressDialog.dismiss();
            Log.d(TAG, status ? "Saved to gallery" : "Error saving");

            if (status) {
                loadDashboard();
                File pendingDir = new File(source);

                if (pendingDir.exists()) {
                    if (!pendingDir.delete()) {
                        Toast.makeText(Dashboard.this, "Error deleting", Toast.LENGTH_SHORT).show();
                    } else {
                        if (inForeground) showMovedDialog();
                    }
                }
            }
            super.onPostExecute(status);
        }
    }

    /**
     * A back press with the drawer open only closes the drawer. Otherwise the exit activity starts
     * and this one finishes, so the back stack does not return here.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // Leaving the dashboard shows the promo-app exit screen in its place.
            startActivity(new Intent(this, ExitActivity.class));
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.dashboard, menu);
        return true;
    }

    /**
     * share and rate are handled here. Any other item goes to the superclass, which returns false
     * for items it does not handle.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.share) {
            shareApp();
            return true;
        } else if (id == R.id.rate) {
            rateApp();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shown only from MoveStatusesTask when the pending directory was deleted and the activity is
     * in the foreground.
     */
    private void showMovedDialog() {
        View movedLayout = LayoutInflater.from(this).inflate(R.layout.dialog_moved, null);
        AlertDialog.Builder movedBuilder = new AlertDialog.Builder(this);
        final AlertDialog movedDialog = movedBuilder.create();
        movedDialog.setView(movedLayout);

        Button dismiss = (Button) movedLayout.findViewById(R.id.okay);

        dismiss.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                movedDialog.dismiss();
            }
        });

        movedDialog.show();
    }

    /**
     * getLaunchIntentForPackage returns null when the package is absent or has no launcher entry.
     * Throwing sends that case to the same toast as a failed start.
     */
    public void openDeletedMessages(View view) {
        try {
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.whatsapp");
            // no launch intent means WhatsApp is not installed
            if (launchIntent == null) throw new ActivityNotFoundException();
            startActivity(launchIntent);
        } catch (ActivityNotFoundException anf) {
            Toast.makeText(this, "Please download WhatsApp", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The dismiss callback reloads the ad. An ad load error is ignored, so showFacebookAd simply
     * does nothing until a later load succeeds.
     */
    private void loadFacebookAd() {
        // Request a facebook ad
        fbInterstitial = new com.facebook.ads.InterstitialAd(this, getResources().getString(R.string.fb_interstitial));
        fbInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
            }

            public void onInterstitialDisplayed(Ad ad) {
            }

            public void onAdLoaded(Ad ad) {
            }

            public void onAdClicked(Ad ad) {
            }

            public void onLoggingImpression(Ad ad) {
            }

            public void onInterstitialDismissed(Ad ad) {
                fbInterstitial.loadAd();
            }
        });
        fbInterstitial.loadAd();
    }

    /**
     * Shows only an ad that has finished loading. Otherwise the call does nothing and the user's
     * navigation goes ahead unchanged.
     */
    private void showFacebookAd() {
        if (fbInterstitial != null) {
            if (fbInterstitial.isAdLoaded()) fbInterstitial.show();
        }
    }

    /**
     * The callback onAdClosed requests a fresh ad through loadInterstitialAd, so a new one is loaded each
     * time it fires.
     */
    private com.google.android.gms.ads.InterstitialAd createInterstitialAd() {
        // The unit id comes from the interstitial_full_screen string resource. The first load is
        // started by onCreate through loadInterstitialAd.
        com.google.android.gms.ads.InterstitialAd interstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadInterstitialAd();
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
        return interstitialAd;
    }

    /**
     * Each call sends a new default request on the shared googleInterstitial. It runs once from
     * onCreate and again each time the ad is closed.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder()
            .build();
        googleInterstitial.loadAd(adRequest);
    }

    /**
     * Used after opening saved statuses and after the night-mode restart. An ad that has not
     * loaded yet is skipped silently.
     */
    private void showInterstitialAd() {
        if (googleInterstitial != null) {
            if (googleInterstitial.isLoaded()) googleInterstitial.show();
        }
    }
}
