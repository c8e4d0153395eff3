/*
 * Handles background notification fetching and cancelling the periodic job. poll reads base, key
 * and "after" from the "vallalor_notify" preferences, which the enable call fills, as NotifyTest
 * shows. It then sends one GET with a bearer key and posts one notification per item of the JSON
 * array. Last, it stores the highest item id as the new "after", so the next run asks only for
 * newer items. cancel removes job 7301, after which no periodic poll runs.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import ir.vallalor.vallalor_mobile.MainActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The background notifications' work: one poll of the server that enable stored, and cancelling
 * the periodic job (7301) that runs it.
 */
public final class JobSchedulerHelper {
   /**
    * The id of the channel the polled notifications are posted in. It is separate from the screen
    * share channel.
    */
   public static final String CHANNEL_ID = "vallalor_notify";

   /**
    * Fetches the notifications numbered above "after" and shows each; "after" becomes the largest
    * number shown. Without a base or key nothing is fetched; an answer other than 200, or any
    * failure, shows nothing and keeps "after".
    */
   public static void poll(Context context) {
      SharedPreferences prefs = context.getSharedPreferences("vallalor_notify", Context.MODE_PRIVATE);
      String base = prefs.getString("base", "");
      String key = prefs.getString("key", "");
      if (base.isEmpty() || key.isEmpty()) {
         return;
      }
      // A missing value reads as 0, so the first request is "after=0".
      long after = prefs.getLong("after", 0L);
      try {
         HttpURLConnection connection = (HttpURLConnection) new URL(base + "/notifications?after=" + after).openConnection();
         connection.setRequestProperty("Authorization", "Bearer " + key);
         // getResponseCode is what sends the request. A refused key returns here before "after" is
         // touched, as NotifyTest checks with the key "wrong".
         if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            return;
         }
         // The "\\A" delimiter makes next() return the whole body as one token. An empty body
         // makes next() throw, and the catch takes that, leaving "after" as it was.
         JSONArray items = new JSONArray(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
         connection.disconnect();
         NotificationManager manager = context.getSystemService(NotificationManager.class);
         // Channels exist from API 26 on. Creating a channel whose id already exists does not add
         // a second one, so repeating this on every poll still leaves one channel.
         if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "اعلان‌ها", NotificationManager.IMPORTANCE_DEFAULT));
         }
         // Starts from the stored value, so an empty array leaves "after" unchanged. Math.max lets
         // the items come in any order. Example: items 1 and 2 after 0 leave largest at 2.
         long largest = after;
         for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            long number = item.getLong("id");
            // The int cast keeps the low 32 bits. That value serves as both the notification id
            // and the PendingIntent request code, while "after" keeps the full long.
            int id = (int) number;
            // Tapping opens MainActivity with the route, which takeLaunchRoute replies.
            Intent open = new Intent(context, MainActivity.class).putExtra("vallalor_route", item.optString("route")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A distinct request code per item keeps FLAG_UPDATE_CURRENT from overwriting another
            // notification's route extra. FLAG_IMMUTABLE is required from API 31 on.
            PendingIntent tap = PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Notification.Builder builder = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
            // optString gives "" for a missing title or body. Auto-cancel removes the notification
            // when it is tapped.
            manager.notify(id, builder.setSmallIcon(2131165298).setContentTitle(item.optString("title")).setContentText(item.optString("body")).setContentIntent(tap).setAutoCancel(true).build());
            largest = Math.max(largest, number);
         }
         // apply updates the in-memory preferences at once and writes them to disk later.
         prefs.edit().putLong("after", largest).apply();
      } catch (Exception e) {
         // The next run asks again from the same "after".
      }
   }

   public static void cancel(Context context) {
      // Cancels only the scheduled job. Notifications already posted stay.
      context.getSystemService(JobScheduler.class).cancel(7301);
   }
}
