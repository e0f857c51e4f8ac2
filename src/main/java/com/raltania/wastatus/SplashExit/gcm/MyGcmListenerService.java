/*
 * Turns each GCM push message into a custom notification. It reads the app name, link, ticker
 * title, icon address and message from the data bundle, downloads the icon when one is given, and
 * builds a RemoteViews layout whose tap opens the link. The fields carry the current message from
 * onMessageReceived to showNotification, so the two must run in that order. Notification ids
 * rotate from 1 to 20, so up to twenty notifications stay separate and the twenty-first replaces
 * the first.
 */
package com.raltania.wastatus.SplashExit.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.android.gms.gcm.GcmListenerService;
import com.raltania.wastatus.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyGcmListenerService extends GcmListenerService {

    /**
     * These are overwritten by every message; Bundle.getString gives null for a key the message
     * lacks.
     */
    String appName = "", playLink = "", iconUrl = "", iconTitle = "",
            message = "";

    /**
     * Static, so the rotation is shared by all instances in the process and starts again at 1
     * after the process restarts.
     */
    public static int notificationId = 1;
    Bitmap icon = null;

    /**
     * This is a blocking network call on the calling thread. Any failure, such as a bad URL, an
     * HTTP error or data that cannot be decoded, returns null.
     */
    public static Bitmap downloadBitmap(String url) {
        Bitmap bitmap = null;
        try {
            URL imageUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) imageUrl
                    .openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public void onMessageReceived(String from, final Bundle data) {
        super.onMessageReceived(from, data);

        try {
            playLink = data.getString("play_link");
            appName = data.getString("app_name");
            iconTitle = data.getString("icon_title");
            iconUrl = data.getString("icon");
            message = data.getString("message");

            // Downloads only when the message carries a non-empty icon URL. Otherwise the
            // launcher icon is shown, not the icon of an earlier message.
            icon = null;
            if (iconUrl != null && !iconUrl.equals("")) {
                // A null result here falls back to the launcher icon in showNotification.
                icon = downloadBitmap(iconUrl);
            }

            showNotification();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showNotification() {

        try {

            RemoteViews contentView = new RemoteViews(getPackageName(),
                    R.layout.notification_layout);

            if (icon != null) {
                contentView.setImageViewBitmap(R.id.imagenotileft, icon);
            } else {
                contentView.setImageViewResource(R.id.imagenotileft,
                        R.mipmap.ic_launcher);
            }
            // The right-hand image is always the fixed download resource, whatever the message
            // says.
            contentView.setImageViewResource(R.id.imagenotiright,
                    R.mipmap.download);
            contentView.setTextViewText(R.id.title, appName);
            contentView.setTextViewText(R.id.text, message);

            Intent playIntent = new Intent(Intent.ACTION_VIEW);
            playIntent.setData(Uri.parse(playLink));
            playIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // PendingIntents match on the intent's data, so messages with different links keep
            // separate intents; a repeated link reuses and updates the existing one.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                    playIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Uri sound = RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // Tapping the notification removes it; the pattern waits 100 ms, vibrates 250 ms,
            // pauses 100 ms, then vibrates 250 ms.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                    this).setSmallIcon(R.mipmap.notification_icon)
                    .setTicker(iconTitle).setAutoCancel(true).setSound(sound)
                    .setVibrate(new long[]{100, 250, 100, 250})
                    .setContentIntent(contentIntent).setContent(contentView);

            NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            Log.e("random", " " + notificationId);
            // Builds the notification and issues it.
            mNotifyMgr.notify(notificationId, mBuilder.build());
            // For example, id 19 is used and becomes 20; 20 is used and resets to 1, so ids stay
            // within 1 to 20.
            if (notificationId != 20) {
                notificationId++;
            } else {
                notificationId = 1;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
