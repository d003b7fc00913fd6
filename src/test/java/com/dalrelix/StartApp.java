/*
 * Boots the app under Robolectric the way Android does and prints what comes up instead of
 * asserting: the Application class, the activity's first content view, the React module's name and
 * constants, and the notification permission result. It then registers a receiver that prints each
 * AgoraEvent broadcast, starts AgoraService on a call in the chosen channel, and sends it the stop
 * action. The main looper is idled after the start and after the stop, so each phase's events
 * print under its own heading.
 */
package com.dalrelix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Starts the app in Robolectric as Android does and prints what comes up. Run it with the
 * README's start command; -Dchannel=NAME names the call's channel.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
  @Test
  public void start() {
    Application app = RuntimeEnvironment.getApplication();
    Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    System.out.println("Application: " + app.getClass().getName());
    System.out.println("MainActivity content view: "
        + ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).getClass().getName());

    ExtraModulesManager module = ((MainApplication) app).getReactNativeHost().getReactInstanceManager()
        .getCurrentReactContext().getNativeModule(ExtraModulesManager.class);
    System.out.println("React module: " + module.getName() + ", constants " + module.getConstants());
    // Prints the result whichever way the promise settles; a resolved value is read as a
    // WritableMap.
    module.checkNotificationPermission(new Promise() {
      @Override
      public void resolve(Object value) {
        System.out.println("checkNotificationPermission resolved " + ((WritableMap) value).toHashMap());
      }

      @Override
      public void reject(String code, String message) {
        System.out.println("checkNotificationPermission rejected " + code + " " + message);
      }
    });

    LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        System.out.println("  AgoraEvent " + intent.getStringExtra("event") + " data=" + intent.getStringExtra("data"));
      }
    }, new IntentFilter("AgoraEvent"));
    // Falls back to channel "lobby" when no -Dchannel is given.
    String channel = System.getProperty("channel", "lobby");
    System.out.println("AgoraService start, channel " + channel + ":");
    ServiceController<AgoraService> service = Robolectric.buildService(AgoraService.class,
        new Intent("com.goodnight.call.start").putExtra("channelName", channel).putExtra("userId", 1))
        .create().startCommand(0, 1);
    shadowOf(Looper.getMainLooper()).idle();
    System.out.println("AgoraService stop:");
    service.withIntent(new Intent("com.goodnight.call.stop")).startCommand(0, 2);
    shadowOf(Looper.getMainLooper()).idle();
  }
}
