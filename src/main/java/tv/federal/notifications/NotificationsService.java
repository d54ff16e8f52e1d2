package tv.federal.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import tv.federal.channels.R;
import tv.federal.ui.splash.activities.SplashActivity;

/**
 * Shows incoming push messages as system notifications. Tapping one opens SplashActivity with the
 * message's "id" data value.
 */
public class NotificationsService extends FirebaseMessagingService {

    /**
     * Starts from the clock, because the service is created anew for each message: notifications
     * of separate messages get separate ids.
     */
    private int counter = (int) System.currentTimeMillis();

    /**
     * title becomes the title and body both the short and the expanded text. id is null when the
     * message carries no "id" data entry.
     */
    private void showNotification(String title, String body, String id) {
        Intent notificationIntent = SplashActivity.getPushIntent(this, id);
        // Clears the existing task so that opening the notification starts the app again from the
        // splash screen.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationIntent.setPackage("tv.federal.channels");

        // The notification's own id is the request code, so each notification keeps its own
        // PendingIntent and opens with its own id. FLAG_IMMUTABLE exists only from API 23.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, counter, notificationIntent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

        //Init Sound
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        //Init Vibrate
        long[] vibrate = new long[]{0, 500, 0};

        int notificationColor = getResources().getColor(R.color.colorPrimary);

        // Build Notification with Notification Manager
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "chas_notification_channel_id")
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(notificationColor)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setContentTitle(title)
                .setSound(soundUri)
                .setVibrate(vibrate)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setPriority(5);

        // Обеспечение издания уведомления
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }

        // Channels exist only from API 26. The id must match the one given to the builder.
        // Creating an existing channel again leaves its user settings in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("chas_notification_channel_id", "Chas notification channel", NotificationManager.IMPORTANCE_HIGH);
            // Configure the notification channel.
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{0, 500, 0});
            notificationManager.createNotificationChannel(notificationChannel);
        }

        notificationManager.notify(counter, builder.build());
        counter++;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // Data-only messages without a notification payload show nothing.
        if (notification != null) {
            showNotification(notification.getTitle(), notification.getBody(), remoteMessage.getData().get("id"));
        }
    }

}
