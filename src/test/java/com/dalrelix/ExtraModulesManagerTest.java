/*
 * Exercises ExtraModulesManager as the app reaches it: MainActivity is set up, and the module is
 * fetched from the React context of the application's React host. Promises are replaced by Answer,
 * which records each resolve value, or a REJECTED marker, in order, so a test can read what
 * settled a promise. Permission tests feed results back through
 * MainActivity.onRequestPermissionsResult with request codes 7701, 7702 and 7703. Other tests
 * drive Robolectric shadows for sound, window, telephony, notifications, location and audio,
 * idling the main looper wherever the module posts work.
 */
package com.dalrelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class ExtraModulesManagerTest {
  /**
   * Recorded for any rejection; the code and message are dropped, so tests can tell only rejected
   * from resolved.
   */
  private static final String REJECTED = "rejected";
  private final Application app = RuntimeEnvironment.getApplication();
  private MainActivity activity;
  private ReactContext reactContext;
  private ExtraModulesManager module;

  /** JavaScript's side of a promise: what settled it, in order. */
  private static class Answer implements Promise {
    /**
     * Each settlement is appended, so a promise settled twice would show two entries.
     */
    final List<Object> values = new ArrayList<>();

    @Override
    public void resolve(Object value) {
      values.add(value);
    }

    @Override
    public void reject(String code, String message) {
      values.add(REJECTED);
    }
  }

  @Before
  public void startApp() {
    openActivity();
    // The cast holds because the test application is MainApplication; its host's context is where
    // the module was registered.
    reactContext = ((MainApplication) app).getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
    module = reactContext.getNativeModule(ExtraModulesManager.class);
    idle();
  }

  @After
  public void forgetReceivers() throws Exception {
    // LocalBroadcastManager is a process-wide singleton: drop this test's receivers with it.
    Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
    instance.setAccessible(true);
    instance.set(null, null);
  }

  /** The system answers one permission request at a time: each request here gets its own screen. */
  private void openActivity() {
    // setup() takes the activity through create, start and resume, after which it is the module's
    // current activity.
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Answers for a permission named "p" with the given code and results, and returns the first
   * value the promise received, or null if it was never settled.
   */
  private Object answer(Answer answer, int requestCode, int... grantResults) {
    activity.onRequestPermissionsResult(requestCode, new String[] {"p"}, grantResults);
    idle();
    return answer.values.isEmpty() ? null : answer.values.get(0);
  }

  @Test
  public void appStartMakesTheModuleThroughTheHost() {
    assertEquals("ExtraModulesManager", module.getName());
    // The module is registered under "ExtraModulesManager", and its only constant is DEBUG, which
    // is false here.
    assertEquals(Map.of("DEBUG", false), module.getConstants());
  }

  @Test
  public void launchScreenIsShownAndTheActivityHandedToTheHost() {
    View root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    // The first child of the content view is the launch screen, with a solid 0xFF1E88E5
    // background.
    assertEquals(0xFF1E88E5, ((ColorDrawable) root.getBackground()).getColor());
    assertSame(activity, module.getCurrentActivity());
  }

  @Test
  public void timedSoundsPlayWhenDueUnlessStopped() throws Exception {
    // mSoundPool is private, so it is read by reflection to reach the shadow that records which
    // resources played.
    Field field = ExtraModulesManager.class.getDeclaredField("mSoundPool");
    field.setAccessible(true);
    ShadowSoundPool sounds = shadowOf((SoundPool) field.get(module));
    Answer countdown = new Answer();
    Answer hangup = new Answer();
    // Delays are in seconds: countdown at 1.5 s, hangup at 1 s and alert at 2 s. Each call
    // resolves its promise at once with a timer id, and countdown's is 1.
    module.playSoundLater("countdown", 1.5, countdown);
    module.playSoundLater("hangup", 1, hangup);
    module.playSoundLater("alert", 2, new Answer());
    assertEquals(List.of(1), countdown.values);

    // Cancels hangup by its id; id 99 was never handed out and is ignored without error.
    module.stopTimer((Integer) hangup.values.get(0));
    module.stopTimer(99);
    // At 1499 ms nothing has played: hangup was cancelled before its 1000 ms, and countdown is due
    // at 1500.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1499));
    assertFalse(sounds.wasResourcePlayed(R.raw.countdown));
    assertFalse(sounds.wasResourcePlayed(R.raw.hangup));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
    assertTrue(sounds.wasResourcePlayed(R.raw.countdown));
    // At 2500 ms, alert (due at 2000) has played and the cancelled hangup still has not.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertTrue(sounds.wasResourcePlayed(R.raw.alert));
    assertFalse(sounds.wasResourcePlayed(R.raw.hangup));
  }

  @Test
  public void permissionPromptsAreAnsweredThroughMainActivity() {
    Answer call = new Answer();
    // The request is for RECORD_AUDIO under code 7702, and a grant resolves true.
    module.checkCallPermission(call);
    assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    assertEquals(true, answer(call, 7702, PackageManager.PERMISSION_GRANTED));

    openActivity();
    Answer camera = new Answer();
    module.checkCameraPermissions(camera);
    assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    // The grant is also recorded with the application before the result arrives.
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    assertEquals(true, answer(camera, 7703, PackageManager.PERMISSION_GRANTED));

    openActivity();
    Answer location = new Answer();
    // Fine location is requested under code 7701, and a denial resolves false rather than
    // rejecting.
    module.requestPermissions(location);
    assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
        shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    assertEquals(false, answer(location, 7701, PackageManager.PERMISSION_DENIED));

    // Once the permission is held, the promise resolves true at once, with no activity result
    // needed.
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    Answer granted = new Answer();
    module.requestPermissions(granted);
    assertEquals(List.of(true), granted.values);
  }

  @Test
  public void permissionDenialsAndOddResults() {
    // No pending promise: the result is dropped.
    answer(new Answer(), 7702, PackageManager.PERMISSION_DENIED);

    Answer call = new Answer();
    module.checkCallPermission(call);
    // When the system would show a rationale, a denial resolves false.
    shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
    assertEquals(false, answer(call, 7702, PackageManager.PERMISSION_DENIED));
    openActivity();
    call = new Answer();
    module.checkCallPermission(call);
    // Without a rationale, the same denial rejects.
    shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, false);
    assertEquals(REJECTED, answer(call, 7702, PackageManager.PERMISSION_DENIED));

    openActivity();
    Answer camera = new Answer();
    module.checkCameraPermissions(camera);
    // A camera denial always rejects; no rationale is set for it here.
    assertEquals(REJECTED, answer(camera, 7703, PackageManager.PERMISSION_DENIED));

    openActivity();
    Answer other = new Answer();
    module.checkCallPermission(other);
    // An unrelated code, 1234, leaves the promise unsettled; a later 7702 result with no grant
    // results resolves it true.
    assertEquals(null, answer(other, 1234, PackageManager.PERMISSION_GRANTED));
    assertEquals(true, answer(other, 7702));
  }

  @Test
  public void keepScreenOnSetsTheWindowFlag() {
    module.setKeepScreenOn(true);
    // The flag change is posted to the main thread, so the looper is idled before the window is
    // checked.
    idle();
    assertTrue(shadowOf(activity.getWindow()).getFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
    module.setKeepScreenOn(false);
    idle();
    assertFalse(shadowOf(activity.getWindow()).getFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));

    // With the app in the background there is no activity: nothing to set, and no crash.
    reactContext.setCurrentActivity(null);
    module.setKeepScreenOn(true);
    idle();
  }

  @Test
  public void fullScreenIsReappliedTwoSecondsAfterItClears() {
    View decorView = activity.getWindow().getDecorView();
    module.setFullScreen(true);
    idle();
    // Full screen sets SYSTEM_UI_FLAG_FULLSCREEN on the decor view.
    assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, decorView.getSystemUiVisibility());
    // The system reports the bars still hidden: nothing is scheduled.
    decorView.dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_FULLSCREEN);
    // A zero next scheduled time means nothing is queued.
    assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

    // The system shows its bars again.
    decorView.setSystemUiVisibility(0);
    decorView.dispatchSystemUiVisibilityChanged(0);
    // The flag is reapplied 2000 ms after the bars reappear: still clear at 1999 ms, set at 2000
    // ms.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
    assertEquals(0, decorView.getSystemUiVisibility());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
    assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, decorView.getSystemUiVisibility());

    module.setFullScreen(false);
    idle();
    // Turning full screen off clears the visibility flags to 0.
    assertEquals(0, decorView.getSystemUiVisibility());
  }

  @Test
  public void advertisingIdIsResolved() {
    Answer answer = new Answer();
    module.getAdvertisingId(answer);
    // Only the length is checked; 36 is the length of a hyphenated UUID string.
    assertEquals(36, ((String) answer.values.get(0)).length());
  }

  @Test
  public void notificationPermissionIsGrantedOrBlocked() {
    Answer granted = new Answer();
    module.checkNotificationPermission(granted);
    // With notifications enabled, the module resolves status "granted" with an empty settings map.
    assertEquals(Map.of("status", "granted", "settings", Map.of()), ((WritableMap) granted.values.get(0)).toHashMap());

    shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
    Answer blocked = new Answer();
    module.checkNotificationPermission(blocked);
    assertEquals("blocked", ((WritableMap) blocked.values.get(0)).toHashMap().get("status"));
  }

  @Test
  public void phoneCallStatesAreSentToJavaScript() {
    List<Object> sent = new ArrayList<>();
    // JavaScript's event emitter is replaced by a lambda that records each event name with the
    // "type" field of its payload.
    reactContext.setJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class,
        (name, data) -> sent.add(name + ":" + ((WritableMap) data).toHashMap().get("type")));
    module.onNativeCallListener();
    TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
    shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
    shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
    shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
    idle();
    // Only the last three events are compared, so whatever is sent on registration does not
    // matter: ringing maps to incoming, off-hook to connected, and idle to idle.
    assertEquals(List.of("NativeCallState:incoming", "NativeCallState:connected", "NativeCallState:idle"),
        sent.subList(sent.size() - 3, sent.size()));
  }

  @Test
  public void settingsScreensOpenFromTheActivity() {
    module.openNotificationsSetting(new Answer());
    Intent notifications = shadowOf(activity).getNextStartedActivity();
    assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, notifications.getAction());
    // The notification settings screen gets the package as an extra, while the app details screen
    // below gets it as a "package:" URI.
    assertEquals("com.dalrelix", notifications.getStringExtra(Settings.EXTRA_APP_PACKAGE));

    module.openPermissionSetting();
    Intent permissions = shadowOf(activity).getNextStartedActivity();
    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, permissions.getAction());
    assertEquals("package:com.dalrelix", permissions.getDataString());
  }

  @Test
  public void locationStatusFollowsTheProviders() {
    LocationManager locations = app.getSystemService(LocationManager.class);
    List<Object> statuses = new ArrayList<>();
    shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
    shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    module.locationAuthorizationStatus(args -> statuses.add(args[0]));
    shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
    module.locationAuthorizationStatus(args -> statuses.add(args[0]));
    // With only the network provider on, the status is "Authorized"; with both providers off, it
    // is "Denied".
    assertEquals(List.of("Authorized", "Denied"), statuses);
  }

  @Test
  public void audioOutputAndVolume() {
    AudioManager audio = app.getSystemService(AudioManager.class);
    module.setStreamMax();
    // setStreamMax raises the music stream to its maximum.
    assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

    module.setAudioOutput("speaker");
    assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
    assertTrue(audio.isSpeakerphoneOn());
    module.setAudioOutput("Speaker");
    // "speaker" turns on communication mode and the speakerphone, while "Speaker" turns the
    // speakerphone off, so the match is case-sensitive.
    assertFalse(audio.isSpeakerphoneOn());
  }
}
