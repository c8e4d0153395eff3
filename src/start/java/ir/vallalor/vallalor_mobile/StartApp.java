/*
 * Scripted driver for MainActivity. Call lines go through callFromDart, server lines feed the
 * local HTTP server, and job lines start NotifyJob. After every line it waits for poll threads and
 * drains the main looper, then prints the reply, any new Dart messages and any new notifications.
 * When the file ends, it stops the server.
 */
package ir.vallalor.vallalor_mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.DartReply;
import unnamed.NotificationServer;
import unnamed.PollThread;

/**
 * Starts the app: MainActivity as Android starts it (here under Robolectric), with this runner
 * playing the Dart side. Each line of the calls file (-Dcalls, default calls.txt) is
 * "channel method {JSON arguments}", or "server KEY {title, body, route}" to add a notification
 * to the stand-in notification server, or "job" to run NotifyJob as the job scheduler would;
 * "$SERVER" in arguments is that server's address. Prints each reply, each message the app sends
 * to Dart, and each notification it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Integer.getInteger reads the "port" system property, falling back to 0 when it is absent
        // or not a number.
        NotificationServer server = new NotificationServer(Integer.getInteger("port", 0));
        // setup drives the activity through create, start and resume, as a launch would.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        // Notification ids already printed, so each notification is printed only the first time it
        // appears.
        Set<Integer> shown = new HashSet<>();
        // Index in sentToDart of the first message not yet printed. It only grows, so each message
        // is printed once across all lines.
        int sent = 0;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "calls.txt")))) {
            // The limit of 3 keeps the JSON, which may hold spaces, whole in parts[2]. Example:
            // "vallalor/audio play {"url": "x y"}" splits into the channel, the method and the
            // full JSON.
            String[] parts = line.trim().split(" ", 3);
            // A blank line splits to [""] and is skipped along with comment lines.
            if (parts[0].isEmpty() || parts[0].startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            // A line without a third part gets empty arguments. "$SERVER" is replaced before
            // parsing, so it can sit inside JSON strings.
            JSONObject json = new JSONObject(parts.length > 2 ? parts[2].replace("$SERVER", server.base()) : "{}");
            DartReply reply = null;
            if (parts[0].equals("server")) {
                server.add(parts[1], json.optString("title"), json.optString("body"), json.optString("route"));
            } else if (parts[0].equals("job")) {
                // onStartJob gets null parameters, the same way NotifyTest calls it.
                Robolectric.buildService(NotifyJob.class).create().get().onStartJob(null);
            } else {
                // toMap turns the JSON into Java maps and lists before the call.
                reply = activity.callFromDart(parts[0], parts[1], toMap(json));
            }
            // Joins every live PollThread for at most 10 s each, so a poll started by this line
            // finishes before anything is printed.
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread instanceof PollThread) {
                    thread.join(10000);
                }
            }
            // Runs all main-looper work queued so far, so replies posted back to the main thread
            // are filled in before printing.
            shadowOf(Looper.getMainLooper()).idle();
            if (reply != null) {
                // A pending status means the method answers later. That is printed as a note
                // rather than as an empty value.
                System.out.println("  reply: " + (reply.status.equals("pending") ? "(no reply yet)" : reply));
            }
            for (; sent < activity.sentToDart.size(); sent++) {
                System.out.println("  to Dart: " + activity.sentToDart.get(sent));
            }
            // Only active notifications are listed, so one removed before this point is never
            // printed.
            for (StatusBarNotification n : notifications.getActiveNotifications()) {
                if (shown.add(n.getId())) {
                    Notification shownNotification = n.getNotification();
                    System.out.println("  notification " + n.getId() + ": " + shownNotification.extras.getString(Notification.EXTRA_TITLE)
                            + " - " + shownNotification.extras.getString(Notification.EXTRA_TEXT));
                }
            }
        }
        server.stop();
    }

    /**
     * Recursively converts JSON values: objects become LinkedHashMap, arrays ArrayList, and
     * JSONObject.NULL becomes null. Everything else passes through unchanged. Example: [1, {"a":
     * null}] becomes a list of 1 and a map with "a" mapped to null.
     */
    static Object toJava(Object json) throws Exception {
        if (json instanceof JSONObject) {
            return toMap((JSONObject) json);
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(toJava(((JSONArray) json).get(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }

    static Map<String, Object> toMap(JSONObject json) throws Exception {
        Map<String, Object> map = new LinkedHashMap<>();
        // keys() returns an Iterator, and the method reference turns it into an Iterable for the
        // for-each. LinkedHashMap keeps the keys in that iteration order.
        for (String key : (Iterable<String>) json::keys) {
            map.put(key, toJava(json.get(key)));
        }
        return map;
    }
}
