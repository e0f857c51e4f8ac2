package com.raltania.wastatus;

import com.raltania.wastatus.storage.StatusFiles;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Test helper: empties the status folders and makes status files in them. Robolectric keeps
 * StatusFiles.paths from one test to the next while it gives each test a new external storage
 * folder, so reset points external storage back at the folder that StatusFiles.paths lies in.
 */
public final class StatusFolders {
    private StatusFolders() {
    }

    public static void reset() {
        ShadowEnvironment.setExternalStorageDirectory(new File(StatusFiles.paths.appDir).getParentFile().toPath());
        for (String dir : new String[]{StatusFiles.paths.appDir, StatusFiles.paths.pendingDir, StatusFiles.paths.whatsAppDir}) {
            delete(new File(dir));
        }
        new File(StatusFiles.paths.appDir).mkdirs();
        new File(StatusFiles.paths.whatsAppDir).mkdirs();
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) delete(child);
        }
        file.delete();
    }

    /** A file of the given size in dir, last modified at the given second. */
    public static File status(String dir, String name, int size, long second) throws IOException {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
        file.setLastModified(second * 1000);
        return file;
    }
}
