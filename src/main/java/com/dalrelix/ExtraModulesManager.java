/*
 * Native module that React Native JavaScript reaches by the name getName returns, bundling screen
 * flags, delayed sound playback, runtime permission prompts, call-state events and settings
 * shortcuts. Permission prompts share one pending promise, requestPromise. A request method stores
 * it and asks the current activity, MainActivity rebroadcasts the result locally as
 * "PermissionResult", and the receiver registered in the constructor routes it by request code.
 * Delayed sounds are runnables posted on a handler built on the UI thread, and they are tracked by
 * id in mRunnables so stopTimer can cancel them. setFullScreen stores systemScreenFlag, which
 * DecorViewFlagSetter and the visibility listener chain apply to the decor view.
 */
package com.dalrelix;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.HashMap;
import java.util.Map;

public class ExtraModulesManager extends ReactContextBaseJavaModule {
  /**
   * Built in the constructor with a limit of one stream on the music stream, and holds the three
   * clips loaded there.
   */
  private SoundPool mSoundPool;
  private static final String TAG = ExtraModulesManager.class.getCanonicalName();
  private Handler mHandler;
  /**
   * Last timer id handed out; playSoundLater pre-increments it, so the first id returned is 1.
   */
  private int mRunnableId = 0;
  private ReactContext mReactContext;
  private static Context context;

  /**
   * Pending delayed-sound runnables keyed by timer id; an entry is removed when its runnable runs
   * or when stopTimer cancels it.
   */
  private final SparseArray<Runnable> mRunnables;
  /**
   * These request codes go to ActivityCompat.requestPermissions and are matched again in
   * onRequestPermissionsResult to pick how the result is reported.
   */
  private static final int PERMMISION_CODE = 7701;
  private static final int PERMMISION_CODE_CALL = 7702;
  private static final int PERMMISION_CODE_CAMERA = 7703;
  /**
   * The one permission promise waiting for a result; a later request replaces it, so only the
   * newest caller is answered.
   */
  private Promise requestPromise;
  /**
   * Sample ids returned by SoundPool.load, passed to play when a delayed sound fires.
   */
  private int hangupId;
  private int countdownId;
  private int alertId;

  public ExtraModulesManager(ReactApplicationContext reactContext) {
    super(reactContext);
    mReactContext = reactContext;
    mRunnables = new SparseArray<>();
    // The Handler is built inside a UI-thread runnable so it binds to the main looper, and delayed
    // sounds therefore fire on the UI thread.
    UiThreadUtil.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        mHandler = new Handler();
      }
    });
    mSoundPool = new SoundPool(1,AudioManager.STREAM_MUSIC,5);
    countdownId = mSoundPool.load(reactContext, R.raw.countdown, 1);
    hangupId = mSoundPool.load(reactContext, R.raw.hangup, 1);
    alertId = mSoundPool.load(reactContext, R.raw.alert, 1);
    // Registers the receiver through which pending permission promises get settled.
    bindLocalBrocast();


  }


  private void bindLocalBrocast(){
    // Registered on the local broadcast manager, the same one MainActivity sends through, for the
    // "PermissionResult" action only.
    LocalBroadcastManager.getInstance(getReactApplicationContext()).registerReceiver(new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        // Unpacks the extras MainActivity put on the intent; a missing requestCode falls back to
        // 0, which matches no case and is ignored.
        onRequestPermissionsResult(intent.getIntExtra("requestCode", 0),
                intent.getStringArrayExtra("permissions"),
                intent.getIntArrayExtra("grantResults"));
      }
    },new IntentFilter("PermissionResult"));
  }

  private void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Results that arrive with no stored promise are dropped.
    if (requestPromise == null) {
      return;
    }
    // Stays true only if no entry is PERMISSION_DENIED, and an empty grantResults array leaves it
    // true. Example: {GRANTED, DENIED} gives false.
    Boolean permissionsGranted = true;
    for (int result : grantResults) {
      if (result == PackageManager.PERMISSION_DENIED) {
        permissionsGranted = false;
      }
    }

    switch (requestCode) {
      case PERMMISION_CODE_CALL:
        if (permissionsGranted) {
          requestPromise.resolve(true);
        }else {

          // A denied call permission resolves false below API 23, with no activity, or when the
          // activity would show a rationale for RECORD_AUDIO; otherwise the promise is rejected
          // with an empty code and message.
          if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            requestPromise.resolve(false);
          } else if(getCurrentActivity() == null){
            requestPromise.resolve(false);
          } else if (getCurrentActivity().shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
            requestPromise.resolve(false);
          } else {
            requestPromise.reject("","");
          }
        }

        break;
      case PERMMISION_CODE_CAMERA:
        if(getCurrentActivity() != null && ContextCompat.checkSelfPermission(mReactContext,Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED){
          requestPromise.reject("","");
        }
        requestPromise.resolve(permissionsGranted);
        break;
      case PERMMISION_CODE:
        // A location request resolves with the plain granted flag.
        requestPromise.resolve(permissionsGranted);
        break;

      default:
        // do nothing
        break;
    }
  }


  /**
   * Emits through JavaScript's device event emitter; any exception from the lookup or the emit is
   * logged and not rethrown.
   */
  private void sendEvent(String type ,Object data){
    try {
      mReactContext
              .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
              .emit(type,data);
    } catch (Exception e){
      Log.e(TAG,e.toString());
    }

  }


  @Override
  public String getName() {
    return "ExtraModulesManager";
  }

  @Override
  public Map<String, Object> getConstants() {
    final Map<String, Object> constants = new HashMap<>();
    // Exported to JavaScript as the constant DEBUG, fixed to false.
    constants.put("DEBUG", false);
    return constants;
  }


  @ReactMethod
  public void setProximityScreenOff(boolean enabled) {
  }

  @ReactMethod
  public void setKeepScreenOn(final boolean keepOn) {

    // Window flags are changed on the UI thread; with no current activity the call does nothing.
    UiThreadUtil.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Activity activity = getCurrentActivity();
        if (activity == null) {
          return;
        }
        Window window = activity.getWindow();
        if (keepOn) {
          window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
          window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
      }
    });
  }

  @ReactMethod
  public void setFullScreen(Boolean enbale) {
    // Only the fullscreen bit is ever stored: true gives SYSTEM_UI_FLAG_FULLSCREEN, and false
    // gives 0, which clears the system UI flags when applied.
    systemScreenFlag = enbale ? View.SYSTEM_UI_FLAG_FULLSCREEN : 0;
    // DecorViewFlagSetter applies this on the UI thread and also installs the listener that
    // reapplies the value after the system shows the status bar.
    UiThreadUtil.runOnUiThread(new DecorViewFlagSetter(this));
  }

  /**
   * Package-private, so DecorViewFlagSetter and VisibilityFlagApplyRunnable read the value current
   * at the moment they run.
   */
  int systemScreenFlag = 0;


  @ReactMethod
  public void playSoundLater(final String type, double delay, final Promise promise) {
    final int id = ++mRunnableId;
    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        // Removing its own entry first means a later stopTimer with this id finds nothing and does
        // nothing.
        mRunnables.remove(id);
        Log.d(TAG, "playSoundLater: "+id);
        // An unknown type plays nothing; the promise was already resolved with the id when the
        // runnable was posted.
        switch (type){
          case "countdown": mSoundPool.play(countdownId, 1f, 1f, 0, 0, 1f);  break;
          case "hangup": mSoundPool.play(hangupId, 1f, 1f, 0, 0, 1f);break;
          case  "alert":mSoundPool.play(alertId, 1f, 1f, 0, 0, 1f);
        }
      }
    };
    mRunnables.put(id, runnable);
    // The delay is in seconds and the cast truncates toward zero, so 1.5 gives 1500 ms and 0.0004
    // gives 0 ms.
    mHandler.postDelayed(runnable, (long) (delay * 1000));
    promise.resolve(id);
  }

  @ReactMethod
  public void checkCameraPermissions(Promise promise){
    // When the permission is already granted this resolves true without a prompt, and when it is
    // denied with no activity it resolves false; otherwise the promise waits for the
    // PERMMISION_CODE_CAMERA result.
    if(ContextCompat.checkSelfPermission(mReactContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED){
      if(getCurrentActivity() != null){
        requestPromise = promise;
        ActivityCompat.requestPermissions(getCurrentActivity(),new String[] {Manifest.permission.CAMERA}, PERMMISION_CODE_CAMERA);
      } else {
        promise.resolve(false);
      }

    }else {
      promise.resolve(true);
    }
  }

  @ReactMethod
  public void checkCallPermission(Promise promise){
    // Below API 22 the method resolves true without checking anything.
    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1){
      promise.resolve(true);
      return;
    }
    String[] permissions = {
            Manifest.permission.RECORD_AUDIO
    };
    // Becomes true when any listed permission is not granted, so true marks a missing permission.
    Boolean permissionState = false;
    for (int i = 0; i < permissions.length; i++) {
      String permission = permissions[i];
      if (ContextCompat.checkSelfPermission(mReactContext, permission) != PackageManager.PERMISSION_GRANTED) {
        permissionState = true;
      }
    }

    // Resolves true when nothing is missing, and also when something is missing but there is no
    // activity to prompt from.
    if (getCurrentActivity() != null && permissionState) {
      requestPromise = promise;
      ActivityCompat.requestPermissions(getCurrentActivity(), permissions, PERMMISION_CODE_CALL);
    }else {
      promise.resolve(true);
    }
  }

  @ReactMethod
  public void getAdvertisingId(Promise promise) {
    try {
      // A null id rejects with code "error"; exceptions from the lookup are only logged.
      String adId = AdvertisingIdClient.getAdvertisingIdInfo(getReactApplicationContext()).getId();

      if (adId != null) {
        promise.resolve(adId);
      }else {
        promise.reject("error","null");
      }
    }catch (Exception e){
      Log.d(TAG, e.toString());
    }

  }


  @ReactMethod
  public void checkNotificationPermission(Promise promise) {
    ReactApplicationContext context = getReactApplicationContext();
    // Reflects whether the app's notifications are enabled overall; the result is {status:
    // "granted" or "blocked", settings: {}}, and settings is always an empty map.
    boolean areNotificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
    WritableMap params = Arguments.createMap();
    WritableMap settings = Arguments.createMap();

    if (areNotificationsEnabled) {
      params.putString("status", "granted");
    } else {
      params.putString("status", "blocked");
    }

    params.putMap("settings", settings);
    promise.resolve(params);
  }


  @ReactMethod
  public void onNativeCallListener() {
    // Each call registers a new PhoneStateListener object for call-state changes; when there is no
    // telephony service nothing is registered.
    TelephonyManager telephony = (TelephonyManager) this.getReactApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
    if (telephony != null) {
      telephony.listen(new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
          // A state outside the three cases leaves the map empty, and the empty event is still
          // sent.
          final WritableMap event = new WritableNativeMap();
          switch (state) {
            //Hangup
            case TelephonyManager.CALL_STATE_IDLE:

              event.putString("type", "idle");
              break;

            //Call ongoing
            case TelephonyManager.CALL_STATE_OFFHOOK:
              //Device call state: Off-hook.
              //At least one call exists that is dialing, active, or on hold, and no calls are ringing or waiting.
              event.putString("type", "connected");
              break;

            //Device call state: Ringing. A new call arrived and is ringing or waiting. In the latter case, another call is already active.
            case TelephonyManager.CALL_STATE_RINGING:
              event.putString("type", "incoming");
              break;

            default:
              break;
          }
          // The event is emitted from the React UI queue thread as "NativeCallState", with type
          // idle, connected or incoming.
          mReactContext.runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
              sendEvent("NativeCallState", event);
            }
          });
        }
      }, PhoneStateListener.LISTEN_CALL_STATE);
    }

  }

  @ReactMethod
  public void openNotificationsSetting(Promise promise){
    Intent intent = new Intent();
    // API 26 and later use the public notification-settings action with the package extra; older
    // releases use the action string with package and uid extras.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // Android O and newer
      intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
      intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, getReactApplicationContext().getPackageName());
    } else {
      // before Android O
      intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
      intent.putExtra("app_package", getReactApplicationContext().getPackageName());
      intent.putExtra("app_uid", getReactApplicationContext().getApplicationInfo().uid);
    }
    // Nothing opens without a current activity, but the promise resolves null either way.
    if(getCurrentActivity() != null) {
      getCurrentActivity().startActivity(intent);
    }
    promise.resolve(null);
  }


  @ReactMethod
  public void requestPermissions(Promise promise) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
      promise.resolve(true);
      return;
    }

    String[] permissions = {
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    Boolean permissionState = false;
    for (int i = 0; i < permissions.length; i++) {
      String permission = permissions[i];
      if (ContextCompat.checkSelfPermission(mReactContext, permission) != PackageManager.PERMISSION_GRANTED) {
        permissionState = true;
      }
    }

    // Resolves true when nothing is missing. Unlike checkCallPermission, with no activity to ask
    // the answer is false.
    if (getCurrentActivity() != null && permissionState) {
      requestPromise = promise;
      ActivityCompat.requestPermissions(getCurrentActivity(), permissions, PERMMISION_CODE);
    }else {
      promise.resolve(!permissionState);
    }

  }

  @ReactMethod
  public void locationAuthorizationStatus(Callback cb) {

    LocationManager locationManager = (LocationManager) mReactContext.getSystemService(Context.LOCATION_SERVICE);
    // Reports "Authorized" when the GPS or network provider is switched on; this checks location
    // services, not whether the app holds a location permission.
    Boolean enable = false;
    if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
      enable = true;
    }

    String status = enable ? "Authorized" : "Denied";
    cb.invoke(status);
  }

  @ReactMethod
  public void setStreamMax() {
    AudioManager audioManager = (AudioManager) mReactContext.getSystemService(Context.AUDIO_SERVICE);

    // Sets the music stream, which the SoundPool plays on, to its maximum; flags 0 shows no volume
    // UI.
    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);

  }

  @ReactMethod
  public void setAudioOutput(String audioOutput) {
    AudioManager audioManager = (AudioManager) getReactApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    // Switches to communication mode first; speakerphone is then on only for the exact string
    // "speaker", and any other value turns it off.
    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
    audioManager.setSpeakerphoneOn(audioOutput.equals("speaker"));
  }

  @ReactMethod
  public void stopTimer(int idTimeout) {

    // Unknown ids, and ids whose sound already fired, give null and are ignored.
    Runnable runnable= mRunnables.get(idTimeout, null);
    if (runnable != null) {
      // Removing the callbacks cancels the pending post, and the map entry is then dropped too.
      mHandler.removeCallbacks(runnable);
      mRunnables.remove(idTimeout);
    }

  }

  @ReactMethod
  public void closePeerConnection(int id, double delay, Promise promise) {
  }


  @ReactMethod
  public void openPermissionSetting() {
    // Opens the system app-details page for package com.dalrelix; nothing happens without a
    // current activity.
    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.parse("package:" + "com.dalrelix"));
    if(getCurrentActivity() != null) {

      getCurrentActivity().startActivity(intent);    }
  }




}
