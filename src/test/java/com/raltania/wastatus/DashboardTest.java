package com.raltania.wastatus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.TextView;

import com.raltania.wastatus.storage.StatusFiles;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Before
    public void setUp() {
        StatusFolders.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static String text(Dashboard dashboard, int id) {
        return ((TextView) dashboard.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsCountsOfRecentAndSavedStatuses() throws Exception {
        StatusFolders.status(StatusFiles.paths.whatsAppDir, "a.jpg", 10, 100);
        StatusFolders.status(StatusFiles.paths.whatsAppDir, "b.jpg", 10, 200);
        StatusFolders.status(StatusFiles.paths.whatsAppDir, "c.mp4", 10, 300);
        StatusFolders.status(StatusFiles.paths.appDir, "d.jpg", 10, 100);

        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();

        assertEquals("2", text(dashboard, R.id.txt_recent_image_count));
        assertEquals("1", text(dashboard, R.id.txt_recent_video_count));
        assertEquals("1", text(dashboard, R.id.txt_saved_image_count));
        assertEquals("0", text(dashboard, R.id.txt_saved_video_count));
    }
}
