package app.home;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.gallatec.qualera.AppController;
import com.gallatec.qualera.NotificationActivity;
import com.gallatec.qualera.R;
import com.google.gson.Gson;
import com.qualera.db.Notice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Turns messages and the app's own events into notices (notify_table), which the notification
 * screen lists and the home screen's bell counts; messages from the server also show a system
 * notification that opens that screen.
 */
public class AnalyticsLogger {

    private static final String CHANNEL_ID = "notices";

    private final Map data;

    /**
     * data: a pushed message's data with the notice's keys (hash, title, body, category, and
     * optionally action, deadline_date, entry_date).
     */
    public AnalyticsLogger(Map data) {
        this.data = data;
    }

    /**
     * Stores the message as a notice and shows it as a system notification. A message without the
     * notice's keys is dropped.
     */
    public void log() {
        Map values = new HashMap(data);
        if (values.get("hash") == null || values.get("title") == null || values.get("body") == null
                || values.get("category") == null) return;
        // Pushed data arrives as text; the notice reads its dates as numbers.
        for (String key : new String[]{"deadline_date", "entry_date"}) {
            if (values.get(key) != null) values.put(key, Double.valueOf(values.get(key).toString()));
        }
        Notice notice = Notice.fromMap(values);
        Notice.saveOne(notice, null);
        showNotification(notice);
    }

    /**
     * Stores a notice made by the app itself. actions maps a screen name to the label of the button
     * that opens it; showNotification also posts it as a system notification.
     */
    public static void addNotice(String title, String body, String category, Map<String, String> actions,
                                 boolean showNotification) {
        Notice notice = new Notice();
        notice.hash = UUID.randomUUID().toString();
        notice.title = title;
        notice.body = body;
        notice.category = category;
        if (actions != null && actions.size() > 0) {
            List list = new ArrayList();
            for (Map.Entry<String, String> entry : actions.entrySet()) {
                list.add(ActionItem.intentAction(entry.getKey(), entry.getValue()));
            }
            notice.actionJson = new Gson().toJson(list);
        }
        Notice.saveOne(notice, null);
        if (showNotification) showNotification(notice);
    }

    /**
     * An event of the app worth telling the user about (a new high score, a verified account) is
     * kept as a notice.
     */
    public static void logEvent(String title, String message, String category, Map actions) {
        addNotice(title, message, category, actions, false);
    }

    private static void showNotification(Notice notice) {
        Context context = AppController.getInstance();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.title_bar_notification), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(context, NotificationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent open = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_feedback)
                .setContentTitle(notice.title)
                .setContentText(notice.body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notice.body))
                .setContentIntent(open)
                .setAutoCancel(true);
        manager.notify(notice.hash.hashCode(), builder.build());
    }
}
