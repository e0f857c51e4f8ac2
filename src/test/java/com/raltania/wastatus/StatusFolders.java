package com.raltania.wastatus;

import com.raltania.wastatus.storage.StatusFiles;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Test helper: empties the status folders (Robolectric keeps StatusFiles.paths from one test to
 * the next) and makes status files in them.
 */
public final class StatusFolders {
    private StatusFolders() {
    }

    public static void reset() {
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
