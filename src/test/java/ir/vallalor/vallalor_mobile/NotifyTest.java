/*
 * End-to-end tests of background notifications against a local NotificationServer. enable
 * schedules job 7301 and stores base, key and "after". NotifyJob and pollNow both run the poll on
 * a PollThread. Each shown notification carries a tap intent that routes back into MainActivity.
 * Because polls run off the main thread, every test joins them before asserting.
 */
package ir.vallalor.vallalor_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import unnamed.NotificationServer;
import unnamed.PollThread;

public class NotifyTest extends AppTestBase {
    NotificationServer server;

    @Before
    public void startServer() throws Exception {
        // A new server for each test, stopped in @After, so items added in one test never reach
        // another.
        server = new NotificationServer(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void jobShowsNewNotificationsAndTheirTapOpensTheRoute() throws Exception {
        server.add("k", "Class", "Starts at 10", "/class/1");
        server.add("k", "Homework", "Due tomorrow", "/homework/2");
        // The base is given with a trailing slash here and without one in the next test, and both
        // reach the server.
        assertEquals(true, call("vallalor/notify", "enable", "base", server.base() + "/", "key", "k", "latestId", 0).value);
        JobInfo job = activity.getSystemService(JobScheduler.class).getPendingJob(7301);
        // 900000 ms is a 15-minute period. The job runs on any network and persists across
        // reboots.
        assertEquals(900000L, job.getIntervalMillis());
        assertEquals(JobInfo.NETWORK_TYPE_ANY, job.getNetworkType());
        assertTrue(job.isPersisted());

        NotifyJob service = Robolectric.buildService(NotifyJob.class).create().get();
        // onStartJob returns true because the work continues on a PollThread. Once that thread is
        // joined, the service has finished the job.
        assertTrue(service.onStartJob(null));
        awaitPolls();
        assertTrue(shadowOf(service).getIsJobFinished());
        // Items appear in the server's order, as notifications 1 and 2.
        assertEquals(List.of("Class: Starts at 10", "Homework: Due tomorrow"), shown());
        // The second run asks for items after 2 and gets none, so there are still two
        // notifications.
        service.onStartJob(null);
        awaitPolls();
        assertEquals(2, shown().size());

        server.add("k", "Exam", "Room 4", "/exam/3");
        // pollNow replies true at once, while the fetch itself runs on a PollThread.
        assertEquals(true, call("vallalor/notify", "pollNow").value);
        awaitPolls();
        assertEquals("Exam: Room 4", shown().get(2));

        // The third item's id, 3, is also its notification id. Sending its content intent starts
        // MainActivity.
        notifications().getNotification(3).contentIntent.send();
        Intent tap = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // Delivering the tap through the controller reaches onNewIntent, which makes the route
        // available for one take.
        controller.newIntent(tap);
        assertEquals("/exam/3", call("vallalor/notify", "takeLaunchRoute").value);

        call("vallalor/notify", "disable");
        assertNull(activity.getSystemService(JobScheduler.class).getPendingJob(7301));
        call("vallalor/notify", "clear");
        assertEquals(0, shown().size());
        // Once battery optimisation is ignored for the package, backgroundStatus reports allowed,
        // and its other flag is false on the test device.
        shadowOf(activity.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(activity.getPackageName(), true);
        assertEquals(Map.of("allowed", true, "xiaomi", false), call("vallalor/notify", "backgroundStatus").value);
    }

    @Test
    public void afterResetsOnlyForANewKeyAndARefusedPollKeepsIt() throws Exception {
        SharedPreferences prefs = activity.getSharedPreferences("vallalor_notify", 0);
        server.add("k", "Class", "Starts at 10", "/class/1");
        call("vallalor/notify", "enable", "base", server.base(), "key", "k", "latestId", 0);
        call("vallalor/notify", "pollNow");
        awaitPolls();
        // One item was shown, so "after" is 1. Enabling again with the same key and latestId 0
        // keeps it at 1.
        assertEquals(1L, prefs.getLong("after", -1));
        call("vallalor/notify", "enable", "base", server.base(), "key", "k", "latestId", 0);
        assertEquals(1L, prefs.getLong("after", -1));

        // A different key resets "after" to latestId, which is 5 here.
        call("vallalor/notify", "enable", "base", server.base(), "key", "wrong", "latestId", 5);
        assertEquals(5L, prefs.getLong("after", -1));
        // The server refuses the key "wrong", so the poll returns early: "after" stays 5 and no
        // notification is added.
        call("vallalor/notify", "pollNow");
        awaitPolls();
        assertEquals(5L, prefs.getLong("after", -1));
        assertEquals(1, shown().size());
    }

    /**
     * Joins every PollThread alive at the time of the call, for up to 10 s each.
     */
    static void awaitPolls() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof PollThread) {
                thread.join(10000);
            }
        }
    }

    org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf(activity.getSystemService(NotificationManager.class));
    }

    /**
     * The title and text of every notification the shadow manager holds, each as "title: text".
     */
    List<String> shown() {
        List<String> texts = new ArrayList<>();
        for (Notification n : notifications().getAllNotifications()) {
            texts.add(n.extras.getString(Notification.EXTRA_TITLE) + ": " + n.extras.getString(Notification.EXTRA_TEXT));
        }
        return texts;
    }
}
