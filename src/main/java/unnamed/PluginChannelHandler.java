/*
 * Routes Flutter-style method-channel calls to one of seven groups of device features, picked by
 * the id given at construction: app version and runtime permissions, background notification
 * polling, screen protection, SMS retrieval, audio playback and recording, biometric prompts, and
 * a screen-share service. Each branch reads its arguments from the MethodCall, works on the single
 * MainActivity it was built with, and answers through the ReplyResult. Some replies are deferred:
 * permission requests park the result on the activity, and biometric prompts answer from
 * callbacks. Several branches keep state in MainActivity fields that other calls later read or
 * reset, such as the pending permission result, launch route, screen-off flag, player and
 * recorder.
 */
package unnamed;

import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.PowerManager;

import ir.vallalor.vallalor_mobile.MainActivity;
import ir.vallalor.vallalor_mobile.NotifyJob;
import ir.vallalor.vallalor_mobile.ScreenShareService;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

public final class PluginChannelHandler implements MethodCallHandler {
   /**
    * Selects the method group: 0 app/permissions, 1 background notifications, 2 screen protection,
    * 3 SMS, 4 audio, 5 biometrics, any other value screen share.
    */
   public final int handlerId;
   /**
    * Every branch acts through this activity, so an instance is only useful while that activity is
    * alive.
    */
   public final MainActivity activity;

   public PluginChannelHandler(MainActivity mainActivity, int i) {
      this.handlerId = i;
      this.activity = mainActivity;
   }

   /**
    * Unknown method names in any group reply notImplemented. A missing package in appVersion
    * surfaces as the declared NameNotFoundException rather than as a reply.
    */
   @Override
   public final void onMethodCall(MethodCall call, ReplyResult result) throws PackageManager.NameNotFoundException {
      PackageInfo packageInfo;
      switch (this.handlerId) {
         case 0:
            switch (call.method) {
               case "appVersion":
                  MainActivity versionActivity = this.activity;
                  packageInfo = versionActivity.getPackageManager().getPackageInfo(versionActivity.getPackageName(), 0);
                  // getLongVersionCode exists from API 28; older devices fall back to the int
                  // versionCode widened to long.
                  long versionCode = Build.VERSION.SDK_INT >= 28 ? packageInfo.getLongVersionCode() : (long) packageInfo.versionCode;
                  String versionName = packageInfo.versionName;
                  // A null versionName is sent as an empty string so the caller always receives
                  // two non-null entries.
                  result.success(MapsKt.mapOf(new Pair("code", versionCode), new Pair("name", versionName != null ? versionName : "")));
                  return;
               case "request":
                  // A missing "permissions" argument is treated as an empty list, which ends in an
                  // empty map reply below.
                  Iterable permissions = (List) call.argument("permissions");
                  if (permissions == null) {
                     permissions = EmptyList.INSTANCE;
                  }
                  ArrayList requested = new ArrayList();
                  for (Object obj : permissions) {
                     String permission = (String) obj;
                     // Notification permission only exists from Android 13 on
                     if (!Intrinsics.areEqual(permission, "android.permission.POST_NOTIFICATIONS") || Build.VERSION.SDK_INT >= 33) {
                        requested.add(obj);
                     }
                  }
                  ArrayList missing = new ArrayList();
                  Iterator iterator = requested.iterator();
                  while (iterator.hasNext()) {
                     Object next = iterator.next();
                     // Only permissions not yet granted are collected; if every one is granted no
                     // system dialog is shown.
                     if (this.activity.checkSelfPermission((String) next) != PackageManager.PERMISSION_GRANTED) {
                        missing.add(next);
                     }
                  }
                  // Nothing missing: reply at once with every originally requested name mapped to
                  // true. This includes a notification permission that was filtered out on older
                  // systems, e.g. [CAMERA, POST_NOTIFICATIONS] on API 30 with CAMERA granted gives
                  // {CAMERA: true, POST_NOTIFICATIONS: true}.
                  if (missing.isEmpty()) {
                     Iterable iterable = (List) call.argument("permissions");
                     if (iterable == null) {
                        iterable = EmptyList.INSTANCE;
                     }
                     // Sizes the map from the list length with a floor of 16 buckets, the same
                     // sizing Kotlin's associate uses.
                     int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(iterable, 10));
                     LinkedHashMap linkedHashMap = new LinkedHashMap(capacity < 16 ? 16 : capacity);
                     Iterator grantedIterator = iterable.iterator();
                     while (grantedIterator.hasNext()) {
                        Object granted = grantedIterator.next();
                        linkedHashMap.put(granted, Boolean.TRUE);
                     }
                     result.success(linkedHashMap);
                     return;
                  }
                  MainActivity permissionActivity = this.activity;
                  // Only one request can be pending. An earlier unanswered result is completed
                  // with null before being replaced, so that caller is not left waiting forever.
                  ReplyResult replyResult = permissionActivity.pendingPermissionResult;
                  if (replyResult != null) {
                     replyResult.success(null);
                  }
                  permissionActivity.pendingPermissionResult = result;
                  // The reply is deferred: the result stays stored on the activity under request
                  // code 4107 until the permission outcome arrives there.
                  permissionActivity.requestPermissions((String[]) missing.toArray(new String[0]), 4107);
                  return;
               default:
                  result.notImplemented();
                  return;
            }
         case 1:
            MainActivity backgroundActivity = this.activity;
            switch (call.method) {
               case "backgroundStatus":
                  Context statusContext = backgroundActivity.getApplicationContext();
                  // "allowed" reports whether the app is exempt from battery optimisation. The
                  // second entry is true only when the device manufacturer string matches that
                  // vendor name ignoring case, and false when it is null.
                  boolean isIgnoringBatteryOptimizations = statusContext.getSystemService(PowerManager.class).isIgnoringBatteryOptimizations(statusContext.getPackageName());
                  String manufacturer = Build.MANUFACTURER;
                  result.success(MapsKt.mapOf(new Pair("allowed", Boolean.valueOf(isIgnoringBatteryOptimizations)), new Pair("xiaomi", Boolean.valueOf(manufacturer != null ? manufacturer.equalsIgnoreCase("xiaomi") : false))));
                  return;
               case "clear":
                  backgroundActivity.getSystemService(NotificationManager.class).cancelAll();
                  result.success(Boolean.TRUE);
                  return;
               case "disable":
                  Context disableContext = backgroundActivity.getApplicationContext();
                  // Stops the background polling job that "enable" schedules.
                  JobSchedulerHelper.cancel(disableContext);
                  result.success(Boolean.TRUE);
                  return;
               case "enable":
                  Context enableContext = backgroundActivity.getApplicationContext();
                  String base = (String) call.argument("base");
                  if (base == null) {
                     base = "";
                  }
                  String key = (String) call.argument("key");
                  if (key == null) {
                     key = "";
                  }
                  Number number = (Number) call.argument("latestId");
                  // A missing or null latestId becomes 0; any Number type is accepted and narrowed
                  // with longValue.
                  long longValue = (number != null ? number : 0).longValue();
                  SharedPreferences sharedPreferences = enableContext.getSharedPreferences("vallalor_notify", 0);
                  SharedPreferences.Editor editor = sharedPreferences.edit();
                  // Strip trailing slashes from the base address
                  String trimmedBase = "";
                  // Scans from the end for the last non-slash character and keeps everything up to
                  // it, e.g. "abc//" becomes "abc". A base made only of slashes, or an empty one,
                  // leaves trimmedBase as "".
                  for (int index = base.length() - 1; index >= 0; index--) {
                     if (base.charAt(index) != '/') {
                        trimmedBase = base.substring(0, index + 1);
                        break;
                     }
                  }
                  editor.putString("base", trimmedBase);
                  editor.putString("key", key);
                  // Reads the stored key before apply runs, so it compares against the previous
                  // key. The "after" marker is reset to latestId only when the key changes,
                  // including the first enable when no key is stored yet; re-enabling with the
                  // same key keeps the old marker.
                  if (!Intrinsics.areEqual(sharedPreferences.getString("key", null), key)) {
                     editor.putLong("after", longValue);
                  }
                  editor.apply();
                  // Job id 7301 is fixed, so scheduling again replaces the existing job rather
                  // than adding one. 900000 ms is 15 minutes, the shortest period JobScheduler
                  // allows. Persisted jobs survive reboot, which requires the boot-completed
                  // permission.
                  JobInfo build = new JobInfo.Builder(7301, new ComponentName(enableContext, NotifyJob.class)).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).setPeriodic(900000L).setPersisted(true).build();
                  enableContext.getSystemService(JobScheduler.class).schedule(build);
                  result.success(Boolean.TRUE);
                  return;
               case "openAutostart":
                  // If the vendor autostart screen cannot be launched, the activity's own settings
                  // fallback decides the reply.
                  boolean autostartOpened = true;
                  try {
                     backgroundActivity.startActivity(new Intent().setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity")));
                  } catch (Exception e) {
                     autostartOpened = backgroundActivity.openAppSettings();
                  }
                  result.success(Boolean.valueOf(autostartOpened));
                  return;
               case "openNotificationSettings":
                  boolean settingsOpened = true;
                  try {
                     // Opens the system notification settings for this package; on failure the
                     // reply comes from openAppSettings instead of an error.
                     backgroundActivity.startActivity(new Intent("android.settings.APP_NOTIFICATION_SETTINGS").putExtra("android.provider.extra.APP_PACKAGE", backgroundActivity.getPackageName()));
                  } catch (Exception e) {
                     settingsOpened = backgroundActivity.openAppSettings();
                  }
                  result.success(Boolean.valueOf(settingsOpened));
                  return;
               case "pollNow":
                  // The poll runs on its own thread and the reply is sent immediately, so true
                  // means the poll was started, not that it finished.
                  new PollThread(new PollTask(1, backgroundActivity)).start();
                  result.success(Boolean.TRUE);
                  return;
               case "requestBackground":
                  boolean backgroundOpened = true;
                  try {
                     // Asks the user directly for a battery-optimisation exemption via a package:
                     // URI; failure falls back to app settings.
                     backgroundActivity.startActivity(new Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS").setData(Uri.parse("package:" + backgroundActivity.getPackageName())));
                  } catch (Exception e) {
                     backgroundOpened = backgroundActivity.openAppSettings();
                  }
                  result.success(Boolean.valueOf(backgroundOpened));
                  return;
               case "takeLaunchRoute":
                  // Reply first, then clear, so the launch route is handed out once and later
                  // calls receive null.
                  result.success(backgroundActivity.initialRoute);
                  backgroundActivity.initialRoute = null;
                  return;
               default:
                  result.notImplemented();
                  return;
            }
         case 2:
            MainActivity screenActivity = this.activity;
            String method = call.method;
            // Switches on String.hashCode and then checks equals, because different strings can
            // share a hash. A hash match with a different name breaks out to notImplemented.
            switch (method.hashCode()) {
               case 109757538:
                  if (!method.equals("start")) {
                     break;
                  } else {
                     screenActivity.setScreenProtection(true);
                     // The reply is not a success flag: it tells the caller whether the activity
                     // is currently in multi-window mode.
                     result.success(Boolean.valueOf(screenActivity.isInMultiWindowMode()));
                     return;
                  }
               case 757427399:
                  if (!method.equals("consumeScreenOff")) {
                     break;
                  } else {
                     // Read-and-reset: the flag is reported once and cleared, so a second call
                     // returns false until it is set again elsewhere.
                     boolean screenOff = screenActivity.secureToggling;
                     screenActivity.secureToggling = false;
                     result.success(Boolean.valueOf(screenOff));
                     return;
                  }
               case 3540994:
                  if (!method.equals("stop")) {
                     break;
                  } else {
                     screenActivity.setScreenProtection(false);
                     result.success(Boolean.TRUE);
                     return;
                  }
            }
            result.notImplemented();
            return;
         case 3:
            MainActivity smsActivity = this.activity;
            String smsMethod = call.method;
            if (smsMethod.equals("listen")) {
               // Called before setup so a fresh listen starts from no stored receiver; the new one
               // is stored only once setup completes.
               smsActivity.unregisterSmsReceiver();
               boolean listening = false;
               try {
                  // Starts the Play services SMS Retriever task through the task API builder with
                  // method key 1568; the matching broadcast is caught by the receiver registered
                  // next.
                  SmsRetrieverClient client = new SmsRetrieverClient(smsActivity, smsActivity, SmsRetrieverClient.API, SmsRetrieverConstants.CLIENT_KEY, SmsRetrieverOptions.DEFAULT);
                  TaskApiCallBuilder callBuilder = new TaskApiCallBuilder();
                  callBuilder.autoResolveMissingFeatures = true;
                  callBuilder.remoteCall = new SmsRetrieverRemoteCall();
                  callBuilder.features = new ApiFeature[]{SmsFeatures.SMS_RETRIEVER};
                  callBuilder.methodKey = 1568;
                  client.execute(1, callBuilder.build());
                  SmsReceiver smsReceiver = new SmsReceiver(smsActivity, 0);
                  IntentFilter intentFilter = new IntentFilter("com.google.android.gms.auth.api.phone.SMS_RETRIEVED");
                  // From API 33 registration goes through a helper. Older systems pass the send
                  // permission so only a sender holding it can deliver the broadcast.
                  if (Build.VERSION.SDK_INT >= 33) {
                     ContextHelper.registerReceiver(smsActivity, smsReceiver, intentFilter);
                  } else {
                     smsActivity.registerReceiver(smsReceiver, intentFilter, "com.google.android.gms.auth.api.phone.permission.SEND", null);
                  }
                  smsActivity.smsReceiver = smsReceiver;
                  // Any exception in setup leaves the reply false. A receiver registered before
                  // the failure is then not stored in smsReceiver.
                  listening = true;
               } catch (Exception e) {
               }
               result.success(Boolean.valueOf(listening));
               return;
            }
            if (smsMethod.equals("stop")) {
               // Stop always replies true, whether or not a receiver was registered.
               smsActivity.unregisterSmsReceiver();
               result.success(Boolean.TRUE);
               return;
            } else {
               result.notImplemented();
               return;
            }
         case 4:
            MainActivity audioActivity = this.activity;
            switch (call.method) {
               case "cancelRecording":
                  // Cancelling passes false, and its return value is ignored; the reply is always
                  // true.
                  audioActivity.stopRecording(false);
                  result.success(Boolean.TRUE);
                  return;
               case "play":
                  String url = (String) call.argument("url");
                  if (url == null) {
                     url = "";
                  }
                  // Any current player is stopped first, even when the new url is empty and
                  // nothing will play.
                  audioActivity.stopPlayer();
                  boolean playing = false;
                  // An empty or missing url replies false without creating a player.
                  if (url.length() != 0) {
                     MediaPlayer mediaPlayer = null;
                     try {
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).setUsage(AudioAttributes.USAGE_MEDIA).build());
                        mediaPlayer.setDataSource(url);
                        mediaPlayer.setOnPreparedListener(new PreparedListener());
                        mediaPlayer.setOnCompletionListener(new CompletionListener(audioActivity, url));
                        mediaPlayer.setOnErrorListener(new ErrorListener(audioActivity, url));
                        // prepareAsync returns at once, so true means playback was set up. Start,
                        // completion and errors are handled later by the listeners.
                        mediaPlayer.prepareAsync();
                        audioActivity.player = mediaPlayer;
                        playing = true;
                     } catch (Exception e) {
                        // A player that failed part-way through setup is released and never stored
                        // on the activity.
                        if (mediaPlayer != null) {
                           mediaPlayer.release();
                        }
                     }
                  }
                  result.success(Boolean.valueOf(playing));
                  return;
               case "startRecording":
                  // Any running recording is stopped first so only one recorder is stored at a
                  // time.
                  audioActivity.stopRecording(false);
                  boolean recording = false;
                  MediaRecorder mediaRecorder = null;
                  try {
                     // Each recording gets a unique cache file named from the current time, e.g.
                     // voice-1700000000000.m4a.
                     File file = new File(audioActivity.getCacheDir(), "voice-" + System.currentTimeMillis() + ".m4a");
                     mediaRecorder = Build.VERSION.SDK_INT >= 31 ? RecorderFactory.create(audioActivity) : new MediaRecorder();
                     mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                     mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                     mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                     // AAC in an MPEG-4 container at 64 kbps and 44.1 kHz. On MediaRecorder,
                     // source, format, encoder and output file must be set before prepare, and
                     // prepare must come before start.
                     mediaRecorder.setAudioEncodingBitRate(64000);
                     mediaRecorder.setAudioSamplingRate(44100);
                     mediaRecorder.setOutputFile(file.getAbsolutePath());
                     mediaRecorder.prepare();
                     mediaRecorder.start();
                     audioActivity.recorder = mediaRecorder;
                     audioActivity.recordingPath = file.getAbsolutePath();
                     // The start time is taken after start succeeds.
                     audioActivity.recordingStartTime = System.currentTimeMillis();
                     recording = true;
                  } catch (Exception e) {
                     // On failure the partly set up recorder is released and the recording fields
                     // are cleared, so stopRecording sees no recording.
                     if (mediaRecorder != null) {
                        mediaRecorder.release();
                     }
                     audioActivity.recorder = null;
                     audioActivity.recordingPath = null;
                  }
                  result.success(Boolean.valueOf(recording));
                  return;
               case "stopRecording":
                  // The reply is whatever stopRecording(true) returns.
                  result.success(audioActivity.stopRecording(true));
                  return;
               case "stopPlaying":
                  audioActivity.stopPlayer();
                  result.success(Boolean.TRUE);
                  return;
               default:
                  result.notImplemented();
                  return;
            }
         case 5:
            MainActivity biometricActivity = this.activity;
            String biometricMethod = call.method;
            if (!biometricMethod.equals("available")) {
               if (biometricMethod.equals("authenticate")) {
                  String title = (String) call.argument("title");
                  if (title == null) {
                     title = "";
                  }
                  String subtitleArgument = (String) call.argument("subtitle");
                  String subtitle = subtitleArgument == null ? "" : subtitleArgument;
                  String cancel = (String) call.argument("cancel");
                  if (cancel == null) {
                     cancel = "";
                  }
                  // BiometricPrompt needs API 28, so older systems get "failed" without showing
                  // anything.
                  if (Build.VERSION.SDK_INT < 28) {
                     result.success("failed");
                     return;
                  }
                  // One holder is shared by the cancel listener, the auth callback and the catch
                  // below, so all three paths report through the same holder.
                  AuthResultHolder authResultHolder = new AuthResultHolder();
                  try {
                     BiometricHelper.prepare();
                     BiometricPrompt.Builder negativeButton = BiometricHelper.builder(biometricActivity).setTitle(title).setSubtitle(subtitle).setNegativeButton(cancel, biometricActivity.getMainExecutor(), new CancelListener(authResultHolder, result));
                     if (Build.VERSION.SDK_INT >= 30) {
                        BiometricCompat.configure(negativeButton);
                     }
                     // No reply is sent here; the result is completed later by the cancel listener
                     // or the auth callback on the main executor.
                     negativeButton.build().authenticate(new CancellationSignal(), biometricActivity.getMainExecutor(), new AuthCallback(authResultHolder, result));
                     return;
                  } catch (Exception e) {
                     // A failure while building or showing the prompt is reported as "failed"
                     // through the shared holder.
                     MainActivity.replyOnce(authResultHolder, result, "failed");
                     return;
                  }
               }
               result.notImplemented();
               return;
            }
            // Stays false below API 28 and whenever a check throws.
            boolean available = false;
            if (Build.VERSION.SDK_INT >= 28) {
               try {
                  if (Build.VERSION.SDK_INT >= 30) {
                     // A result of 0 equals BiometricManager.BIOMETRIC_SUCCESS. API 30+ uses the
                     // helper, 29 uses the plain canAuthenticate, and 28 only checks for
                     // fingerprint hardware.
                     available = BiometricCompat.canAuthenticate(biometricActivity.getSystemService(BiometricManager.class)) == 0;
                  } else if (Build.VERSION.SDK_INT >= 29) {
                     available = biometricActivity.getSystemService(BiometricManager.class).canAuthenticate() == 0;
                  } else {
                     PackageManager packageManager = biometricActivity.getPackageManager();
                     available = packageManager.hasSystemFeature("android.hardware.fingerprint");
                  }
               } catch (Exception e) {
               }
            }
            result.success(Boolean.valueOf(available));
            return;
         default:
            MainActivity shareActivity = this.activity;
            String shareMethod = call.method;
            if (shareMethod.equals("start")) {
               try {
                  Context startContext = shareActivity.getApplicationContext();
                  Intent intent = new Intent(startContext, ScreenShareService.class);
                  if (Build.VERSION.SDK_INT >= 26) {
                     // From API 26, starting a service from the background needs
                     // startForegroundService.
                     ContextHelper.startForegroundService(startContext, intent);
                  } else {
                     startContext.startService(intent);
                  }
                  result.success(Boolean.TRUE);
                  return;
               } catch (Exception e) {
                  // Unlike the other groups, a start failure is returned as a channel error with
                  // code "start_failed" and the exception message.
                  result.error("start_failed", e.getMessage(), null);
                  return;
               }
            }
            if (!shareMethod.equals("stop")) {
               result.notImplemented();
               return;
            }
            Context stopContext = shareActivity.getApplicationContext();
            // Stop always replies true, even if the service was not running.
            stopContext.stopService(new Intent(stopContext, ScreenShareService.class));
            result.success(Boolean.TRUE);
            return;
      }
   }
}
