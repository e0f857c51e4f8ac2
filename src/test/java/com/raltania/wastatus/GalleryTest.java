/*
 * Robolectric tests of the gallery in MainActivity. setUp seeds files through StatusFolders, and
 * open starts the activity in recent or saved mode. Each test then drives the image and video
 * grids, the cell popup menu and the slider dialog, and checks files on disk, toasts and started
 * intents. Helpers find a fragment's RecyclerView, a cell by adapter position, the ListView of the
 * latest popup, and the dialog of the "slideshow" fragment. The main looper is idled after any
 * step whose effect is posted rather than run at once.
 */
package com.raltania.wastatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.raltania.wastatus.fragments.ImagesFragment;
import com.raltania.wastatus.fragments.VideosFragment;
import com.raltania.wastatus.gallery.ImageSliderDialog;
import com.raltania.wastatus.storage.StatusFiles;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    private MainActivity gallery;

    @Before
    public void setUp() throws Exception {
        // Runs first so every test starts with empty folders and with external storage pointed at
        // the folder that holds StatusFiles.paths.
        StatusFolders.reset();
        // The tests expect images newest first, so new.jpg (second 200) sits at position 0 and
        // old.jpg (second 100) at position 1; the sizes 3000 and 2048 tell which of the two a save
        // copied.
        StatusFolders.status(StatusFiles.paths.whatsAppDir, "old.jpg", 2048, 100);
        StatusFolders.status(StatusFiles.paths.whatsAppDir, "new.jpg", 3000, 200);
        StatusFolders.status(StatusFiles.paths.whatsAppDir, "clip.mp4", 2048, 300);
        // kept.jpg in appDir is the only item the saved gallery shows: one image and no video.
        StatusFolders.status(StatusFiles.paths.appDir, "kept.jpg", 2048, 100);
    }

    private MainActivity open(boolean saved) {
        // The "saved" extra selects the folder: false lists whatsAppDir and true lists appDir.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("saved", saved);
        // visible() attaches the window, so the grids get laid out and cell() finds view holders.
        gallery = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        idle();
        return gallery;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Matches the exact fragment class, so a subclass is not found; the fragment's root view is
     * taken to be its RecyclerView, and a missing fragment fails the test with its name.
     */
    private RecyclerView grid(Class<? extends Fragment> type) {
        for (Fragment fragment : gallery.getSupportFragmentManager().getFragments()) {
            if (fragment.getClass() == type) return (RecyclerView) fragment.getView();
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * findViewHolderForAdapterPosition gives null for a cell that is not laid out, so asking for
     * such a position throws.
     */
    private static View cell(RecyclerView grid, int position) {
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The items of the cell menu that is showing, and clicks one of them by its id. */
    private static List<MenuItem> menu(int clickId) {
        // Both the long click and the three-dot button open this popup; only the latest popup is
        // read.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = findList(popup.getContentView());
        List<MenuItem> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add((MenuItem) list.getAdapter().getItem(i));
            // Every item is collected and only the matching one is clicked; the tests pass 0 to
            // read the items without clicking any.
            if (items.get(i).getItemId() == clickId) list.performItemClick(null, i, 0);
        }
        idle();
        return items;
    }

    /**
     * Depth-first search that returns the first ListView, or null if the tree has none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) return list;
        }
        return null;
    }

    private Dialog slider() {
        return ((ImageSliderDialog) gallery.getSupportFragmentManager().findFragmentByTag("slideshow")).getDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void recentGalleryShowsImagesAndVideosOfTheStatusFolder() {
        open(false);

        RecyclerView images = grid(ImagesFragment.class);
        // Two of the three files in the folder are images; clip.mp4 goes to the video grid.
        assertEquals(2, images.getAdapter().getItemCount());
        View first = cell(images, 0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.three_dot).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.video_ic).getVisibility());

        RecyclerView videos = grid(VideosFragment.class);
        assertEquals(1, videos.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, cell(videos, 0).findViewById(R.id.video_ic).getVisibility());
    }

    @Test
    public void savedGalleryShowsTheSavedFolderWithNoSaveInItsMenu() {
        open(true);

        RecyclerView images = grid(ImagesFragment.class);
        assertEquals(1, images.getAdapter().getItemCount());
        assertEquals(0, grid(VideosFragment.class).getAdapter().getItemCount());

        // menu(0) only lists the items, so this checks that the saved mode drops the save action
        // and keeps share then delete.
        cell(images, 0).findViewById(R.id.three_dot).performClick();
        List<MenuItem> items = menu(0);
        assertEquals(2, items.size());
        assertEquals(R.id.action_share, items.get(0).getItemId());
        assertEquals(R.id.action_delete, items.get(1).getItemId());
    }

    @Test
    public void tappingAnImageOpensTheSliderAtItAndAVideoPlaysIt() {
        open(false);

        cell(grid(ImagesFragment.class), 1).performClick();
        idle();
        // Tapping position 1 opens the slider at that image; the counter shows position plus one
        // over the count.
        assertEquals("2/2", text(slider(), R.id.lbl_count));

        cell(grid(VideosFragment.class), 0).performClick();
        Intent play = shadowOf(gallery).getNextStartedActivity();
        assertEquals("video/*", play.getType());
        assertEquals("content", play.getData().getScheme());
        assertTrue(play.getData().getPath().endsWith("/clip.mp4"));

        // With this set, startActivity fails when no activity can handle the intent, so the tap
        // takes the app's no-player path.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        cell(grid(VideosFragment.class), 0).performClick();
        assertEquals("No video player found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cellMenuSavesSharesAndDeletes() {
        open(false);
        RecyclerView images = grid(ImagesFragment.class);

        cell(images, 0).performLongClick();
        // Position 0 is new.jpg, so the copy in appDir must have its 3000 bytes.
        menu(R.id.action_save);
        assertEquals(3000, new File(StatusFiles.paths.appDir, "new.jpg").length());
        assertEquals("Status saved", ShadowToast.getTextOfLatestToast());

        cell(images, 0).findViewById(R.id.three_dot).performClick();
        menu(R.id.action_share);
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals("Share image using", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The share goes through a chooser; the real send intent is carried in its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.raltania.wastatus.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/new.jpg"));

        cell(images, 0).performLongClick();
        menu(R.id.action_delete);
        assertFalse(new File(StatusFiles.paths.whatsAppDir, "new.jpg").exists());
        assertEquals("Deleted successfully", ShadowToast.getTextOfLatestToast());
        // After a successful delete the grid drops to the single image left.
        assertEquals(1, images.getAdapter().getItemCount());

        // The file is removed behind the app's back, so the delete finds nothing; the item stays
        // in the grid, which keeps one entry.
        new File(StatusFiles.paths.whatsAppDir, "old.jpg").delete();
        cell(images, 0).performLongClick();
        menu(R.id.action_delete);
        assertEquals("File not found", ShadowToast.getTextOfLatestToast());
        assertEquals(1, images.getAdapter().getItemCount());
    }

    @Test
    public void sliderPagesSavesSharesTogglesAndCloses() {
        open(false);
        cell(grid(ImagesFragment.class), 0).performClick();
        idle();
        Dialog slider = slider();
        // Opened at position 0 of two images.
        assertEquals("1/2", text(slider, R.id.lbl_count));

        ((ViewPager) slider.findViewById(R.id.viewpager)).setCurrentItem(1);
        idle();
        assertEquals("2/2", text(slider, R.id.lbl_count));

        slider.findViewById(R.id.ib_save).performClick();
        // After paging to 1, save and share act on the current page, old.jpg with 2048 bytes.
        assertEquals(2048, new File(StatusFiles.paths.appDir, "old.jpg").length());
        assertEquals("Status saved", ShadowToast.getTextOfLatestToast());

        slider.findViewById(R.id.ib_share).performClick();
        Uri uri = shadowOf(gallery).getNextStartedActivity()
            .<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(uri.getPath().endsWith("/old.jpg"));

        // Finds the first preview inside the pager; each tap toggles the counter and the option
        // row together.
        View preview = slider.findViewById(R.id.viewpager).findViewById(R.id.image_preview);
        preview.performClick();
        assertEquals(View.GONE, slider.findViewById(R.id.lbl_count).getVisibility());
        assertEquals(View.GONE, slider.findViewById(R.id.ll_option).getVisibility());
        preview.performClick();
        assertEquals(View.VISIBLE, slider.findViewById(R.id.lbl_count).getVisibility());
        assertEquals(View.VISIBLE, slider.findViewById(R.id.ll_option).getVisibility());

        slider.findViewById(R.id.ib_back).performClick();
        idle();
        // The back button dismisses the dialog once its posted work has run.
        assertFalse(slider.isShowing());
    }

    @Test
    public void savedSliderHidesSaveAndASingleImageHasNoCounter() {
        open(true);
        cell(grid(ImagesFragment.class), 0).performClick();
        idle();

        // Saved mode hides the save button; with kept.jpg the only image, the counter is hidden as
        // well.
        assertEquals(View.GONE, slider().findViewById(R.id.ib_save).getVisibility());
        assertEquals(View.GONE, slider().findViewById(R.id.lbl_count).getVisibility());
    }
}
