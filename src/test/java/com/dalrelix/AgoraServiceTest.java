package com.dalrelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import io.agora.rtc.RtcEngine;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class AgoraServiceTest {
  private final Context context = RuntimeEnvironment.getApplication();
  private final List<String> events = new ArrayList<>();
  private ServiceController<AgoraService> controller;
  private AgoraService service;

  @Before
  public void listenForEvents() {
    LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
      @Override
      public void onReceive(Context c, Intent intent) {
        events.add(intent.getStringExtra("event") + ":" + intent.getStringExtra("data"));
      }
    }, new IntentFilter("AgoraEvent"));
  }

  @After
  public void forgetReceivers() throws Exception {
    // LocalBroadcastManager is a process-wide singleton: drop this test's receivers with it.
    Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
    instance.setAccessible(true);
    instance.set(null, null);
    RtcEngine.destroy();
  }

  private void start(Intent intent) {
    controller = Robolectric.buildService(AgoraService.class, intent).create().startCommand(0, 1);
    service = controller.get();
    idle();
  }

  private void startCall(int userCount) {
    start(new Intent("com.goodnight.call.start").putExtra("channelName", "room").putExtra("userId", 12)
        .putExtra("userCount", userCount));
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private void awaitShutdown() throws InterruptedException {
    for (int i = 0; i < 500 && service.rtcEngine != null; i++) {
      Thread.sleep(10);
    }
    assertNull("ShutdownTask cleared the engine", service.rtcEngine);
  }

  @Test
  public void startCallJoinsOnTheEarpieceInTheForeground() {
    startCall(2);

    RtcEngine engine = service.rtcEngine;
    assertEquals("room", engine.channel);
    assertEquals(12, engine.uid);
    assertNull(engine.token);
    assertFalse(engine.speakerphone);
    assertEquals(1000, engine.volumeIndicationInterval);
    assertEquals(List.of("AgoraJoinChannel:12"), events);

    Notification notification = shadowOf(service).getLastForegroundNotification();
    assertEquals(101, shadowOf(service).getLastForegroundNotificationId());
    assertEquals("SoundOn", notification.getChannelId());
    assertEquals(context.getString(R.string.live), notification.extras.getString(Notification.EXTRA_TEXT));
    assertEquals(MainActivity.class.getName(),
        shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

    // The command receiver is registered.
    LocalBroadcastManager.getInstance(context).sendBroadcast(
        new Intent("AgoraCallService").putExtra("event", "com.goodnight.call.speaker.on"));
    idle();
    assertTrue(engine.speakerphone);
  }

  @Test
  public void stopLeavesDestroysTheEngineAndStopsTheService() throws Exception {
    startCall(2);
    RtcEngine engine = service.rtcEngine;
    events.clear();

    controller.withIntent(new Intent("com.goodnight.call.stop")).startCommand(0, 2);
    idle();

    assertEquals(List.of("AgoraLeaveChannel:null"), events);
    assertFalse(engine.inChannel);
    assertTrue(engine.speakerphone);
    awaitShutdown();
    assertTrue(engine.destroyed);
    assertTrue(shadowOf(service).isForegroundStopped());
    assertTrue(shadowOf(service).isStoppedBySelf());
  }
}
