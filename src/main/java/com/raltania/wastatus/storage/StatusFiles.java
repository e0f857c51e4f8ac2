package com.raltania.wastatus.storage;

import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The folders the app reads statuses from and saves them to, and the file helpers they share.
 */
public class StatusFiles {

    public static final Paths paths = new Paths(Environment.getExternalStorageDirectory().getAbsolutePath());

    public static class Paths {
        /** The app's saved statuses, directly under external storage. */
        public final String appDir;
        /** Statuses waiting to be moved into appDir. */
        public final String pendingDir;
        /** The statuses WhatsApp keeps after they are viewed. */
        public final String whatsAppDir;

        Paths(String root) {
            appDir = root + File.separator + "WAStatus";
            pendingDir = root + File.separator + ".WAStatusPending";
            whatsAppDir = root + File.separator + "WhatsApp" + File.separator + "Media" + File.separator + ".Statuses";
        }
    }

    /**
     * The name from the last separator on: "/a/b/c.jpg" gives "/c.jpg".
     */
    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf(File.separator));
    }

    /**
     * The extension from the last dot on: "/a/b/c.jpg" gives ".jpg", and "" when there is none.
     */
    public static String getExtension(String path) {
        int dot = path.lastIndexOf('.');
        return dot < 0 ? "" : path.substring(dot);
    }

    /**
     * The MIME type of the path's extension: "/a/b/c.jpg" gives "image/jpeg".
     */
    public static String getMimeType(String path) {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(path));
    }

    public static void copyFile(File source, File target) throws IOException {
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
