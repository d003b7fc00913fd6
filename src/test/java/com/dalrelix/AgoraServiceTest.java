/*
 * Drives AgoraService under Robolectric by starting it with call or live intents, sending it
 * command broadcasts and calling its engine event handler directly. It then checks the engine's
 * recorded state, the foreground notification and the AgoraEvent broadcasts the service sends
 * back. A receiver registered before each test collects every AgoraEvent intent, and events()
 * flattens them to "event:data" strings for comparison. Starts and broadcasts are delivered
 * through the main looper, so the helpers idle it before asserting. Shutdown runs on another
 * thread, so awaitShutdown polls until the service's engine field is cleared.
 */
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

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.IRtcEngineEventHandler.AudioVolumeInfo;
import io.agora.rtc.RtcEngine;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AgoraServiceTest {
  /**
   * Shared by the service, the event receiver and the command broadcasts, so all of them reach the
   * same LocalBroadcastManager instance.
   */
  private final Context context = RuntimeEnvironment.getApplication();
  /**
   * Filled in broadcast order by the receiver from listenForEvents; tests clear it to compare only
   * the events that follow a given step.
   */
  private final List<Intent> received = new ArrayList<>();
  /**
   * Kept so later intents reach the same running service through withIntent and startCommand, and
   * so a test can destroy it.
   */
  private ServiceController<AgoraService> controller;
  private AgoraService service;

  /**
   * Registered before any service starts, so the join event sent during the first startCommand is
   * already caught.
   */
  @Before
  public void listenForEvents() {
    LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
      @Override
      public void onReceive(Context c, Intent intent) {
        received.add(intent);
      }
    }, new IntentFilter("AgoraEvent"));
  }

  @After
  public void forgetReceivers() throws Exception {
    // LocalBroadcastManager is a process-wide singleton: drop this test's receivers with it.
    Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
    // The field is private; nulling it makes the next getInstance call build a fresh manager.
    instance.setAccessible(true);
    instance.set(null, null);
    // Destroys any engine a test left running, so the next test starts without one.
    RtcEngine.destroy();
  }

  private void start(Intent intent) {
    // create() runs the service's onCreate, then startCommand(0, 1) delivers the intent as its
    // first start with no flags.
    controller = Robolectric.buildService(AgoraService.class, intent).create().startCommand(0, 1);
    service = controller.get();
    idle();
  }

  /**
   * Joins channel "room" as user 12; the tests pass 2 or 0 as userCount to set how many departures
   * end the call.
   */
  private void startCall(int userCount) {
    start(new Intent("com.goodnight.call.start").putExtra("channelName", "room").putExtra("userId", 12)
        .putExtra("userCount", userCount));
  }

  /**
   * Runs every task queued on the main looper, so the effects of a start or broadcast are in place
   * before the next assertion.
   */
  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Each AgoraEvent received, as "event:data". */
  private List<String> events() {
    // A missing extra reads as null, so an event without data shows as "AgoraLeaveChannel:null".
    return received.stream().map(intent -> intent.getStringExtra("event") + ":" + intent.getStringExtra("data"))
        .collect(Collectors.toList());
  }

  private void awaitShutdown() throws InterruptedException {
    // At most 500 polls of 10 ms, about five seconds, because the field is cleared by ShutdownTask
    // on its own thread rather than on the main looper.
    for (int i = 0; i < 500 && service.rtcEngine != null; i++) {
      Thread.sleep(10);
    }
    assertNull("ShutdownTask cleared the engine", service.rtcEngine);
  }

  private static Intent command(String name) {
    // The command name travels in the "event" extra with a prefix: command("mute") carries event
    // "com.goodnight.call.mute".
    return new Intent("AgoraCallService").putExtra("event", "com.goodnight.call." + name);
  }

  private void send(Intent intent) {
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    // Local broadcasts are delivered through the main looper, so idling makes the service handle
    // the command before the test asserts.
    idle();
  }

  @Test
  public void startCallJoinsOnTheEarpieceInTheForeground() {
    startCall(2);

    RtcEngine engine = service.rtcEngine;
    assertEquals("room", engine.channel);
    assertEquals(12, engine.uid);
    assertNull(engine.token);
    // The call is expected to join on the earpiece, with speakerphone off and a volume indication
    // interval of 1000.
    assertFalse(engine.speakerphone);
    assertEquals(1000, engine.volumeIndicationInterval);
    assertEquals(List.of("AgoraJoinChannel:12"), events());

    Notification notification = shadowOf(service).getLastForegroundNotification();
    // The foreground notification is expected to use id 101 and channel "SoundOn", to show the
    // R.string.live text and to open MainActivity when tapped.
    assertEquals(101, shadowOf(service).getLastForegroundNotificationId());
    assertEquals("SoundOn", notification.getChannelId());
    assertEquals(context.getString(R.string.live), notification.extras.getString(Notification.EXTRA_TEXT));
    assertEquals(MainActivity.class.getName(),
        shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

    // The command receiver is registered.
    send(command("speaker.on"));
    assertTrue(engine.speakerphone);
  }

  @Test
  public void stopLeavesDestroysTheEngineAndStopsTheService() throws Exception {
    startCall(2);
    RtcEngine engine = service.rtcEngine;
    // Drops the join event so that only events caused by the stop are compared.
    received.clear();

    // Delivers the stop action to the already running service as its second start.
    controller.withIntent(new Intent("com.goodnight.call.stop")).startCommand(0, 2);
    idle();

    assertEquals(List.of("AgoraLeaveChannel:null"), events());
    assertFalse(engine.inChannel);
    assertTrue(engine.speakerphone);
    // The engine is destroyed on the shutdown thread, so the test waits for the field to clear
    // before checking that the engine was destroyed.
    awaitShutdown();
    assertTrue(engine.destroyed);
    assertTrue(shadowOf(service).isForegroundStopped());
    assertTrue(shadowOf(service).isStoppedBySelf());

    // The destroyed service no longer takes commands.
    controller.destroy();
    received.clear();
    send(command("renewToken").putExtra("value", "t"));
    assertEquals(List.of(), events());
  }

  @Test
  public void startLiveSetsProfileRoleAndJoinsWithToken() {
    // With isHost set, and userId equal to hostId, the expected role is 1 (broadcaster), along
    // with profile values 1, 5 and 4 and the given token.
    start(new Intent("com.goodnight.call.startLive").putExtra("appID", "app").putExtra("token", "tok")
        .putExtra("channelName", "live").putExtra("userId", 7).putExtra("hostId", 7).putExtra("isHost", true));
    RtcEngine engine = service.rtcEngine;
    assertEquals(1, engine.channelProfile);
    assertEquals(1, engine.clientRole);
    assertEquals(5, engine.audioProfile);
    assertEquals(4, engine.audioScenario);
    assertEquals("tok", engine.token);
    assertEquals("live", engine.channel);
    assertEquals(7, service.hostId);
    assertEquals(List.of("AgoraJoinChannel:7"), events());
    assertEquals(101, shadowOf(service).getLastForegroundNotificationId());

    // A separate, new service started without isHost or userId is expected to join with role 2
    // (audience).
    start(new Intent("com.goodnight.call.startLive").putExtra("appID", "app").putExtra("token", "tok")
        .putExtra("channelName", "live").putExtra("hostId", 7));
    assertEquals(2, service.rtcEngine.clientRole);
  }

  @Test
  public void engineEventsBecomeAgoraEvents() {
    startCall(2);
    // The handler is called directly, as the engine would call it, so each callback runs
    // synchronously inside the test.
    IRtcEngineEventHandler handler = service.eventHandler;
    received.clear();
    handler.onFirstRemoteAudioFrame(34, 0);
    handler.onUserJoined(34, 0);
    // Only user 34 is expected to produce AgoraUserJoined; user 4060340 joining sends nothing.
    handler.onUserJoined(4060340, 0);
    handler.onError(17);
    handler.onTokenPrivilegeWillExpire("old");
    // Each uid is followed by a comma: uids 12 and 34 give "12,34,", and an empty array gives an
    // empty string.
    handler.onAudioVolumeIndication(new AudioVolumeInfo[] {speaker(12), speaker(34)}, 9);
    handler.onAudioVolumeIndication(new AudioVolumeInfo[0], 0);
    idle();
    assertEquals(List.of("AgoraFirstFrame:34", "AgoraUserJoined:34", "AgoraError:17",
        "AgoraTokenPrivilegeWillExpire:old", "AgoraUserSpeaking:12,34,", "AgoraUserSpeaking:"), events());

    received.clear();
    handler.onUserMuteAudio(34, true);
    handler.onClientRoleChanged(2, 1);
    idle();
    // Mute and role-change events carry extras beyond "data", so they are checked intent by intent
    // instead of through events().
    assertEquals("AgoraUserMute", received.get(0).getStringExtra("event"));
    assertEquals("34", received.get(0).getStringExtra("data"));
    assertEquals("true", received.get(0).getStringExtra("extra_data"));
    assertEquals("AgoraUserRoleChanged", received.get(1).getStringExtra("event"));
    assertEquals("2", received.get(1).getStringExtra("oldRole"));
    assertEquals("1", received.get(1).getStringExtra("newRole"));
  }

  private static AudioVolumeInfo speaker(int uid) {
    // Only uid is set; the other fields keep their defaults because the service reads only the uid
    // here.
    AudioVolumeInfo info = new AudioVolumeInfo();
    info.uid = uid;
    return info;
  }

  @Test
  public void callEndsWhenEveryoneHasLeft() throws Exception {
    startCall(2);
    received.clear();
    // With userCount 2, these three departures send no event and leave the service running: uid
    // 4060340 and reason 2 are not counted, and user 34 leaving with reason 0 does not end the
    // call on its own.
    service.eventHandler.onUserOffline(4060340, 0);
    service.eventHandler.onUserOffline(34, 2);
    service.eventHandler.onUserOffline(34, 0);
    idle();
    assertEquals(List.of(), events());
    assertFalse(shadowOf(service).isStoppedBySelf());

    // A user who dropped offline has left too.
    service.eventHandler.onUserOffline(56, 1);
    // The call ends here: only the ending departure is reported as AgoraUserOffline, followed by
    // the leave event, and the service stops itself.
    idle();
    assertEquals(List.of("AgoraUserOffline:56", "AgoraLeaveChannel:null"), events());
    assertTrue(shadowOf(service).isStoppedBySelf());
    awaitShutdown();

    // With userCount 0, the first departure ends the call. The check runs without idling, so the
    // stop happens inside the handler call itself.
    startCall(0);
    service.eventHandler.onUserOffline(34, 0);
    assertTrue(shadowOf(service).isStoppedBySelf());
    awaitShutdown();
  }

  @Test
  public void liveEndsOnlyWhenTheHostLeaves() throws Exception {
    start(new Intent("com.goodnight.call.startLive").putExtra("appID", "app").putExtra("token", "tok")
        .putExtra("channelName", "live").putExtra("hostId", 7));
    received.clear();
    // Neither a non-host leaving nor host 7 going offline with reason 2 ends the live session.
    service.eventHandler.onUserOffline(34, 0);
    service.eventHandler.onUserOffline(7, 2);
    assertFalse(shadowOf(service).isStoppedBySelf());

    // Host 7 leaving with reason 0 ends the session, with the same offline and leave events as a
    // finished call.
    service.eventHandler.onUserOffline(7, 0);
    idle();
    assertEquals(List.of("AgoraUserOffline:7", "AgoraLeaveChannel:null"), events());
    assertTrue(shadowOf(service).isStoppedBySelf());
    awaitShutdown();
  }

  @Test
  public void speakerFollowsActionAndCommands() {
    startCall(2);
    // Speaker routing can be set by a start intent with a useSpeaker extra, and after that by the
    // speaker.on and speaker.off broadcasts.
    controller.withIntent(new Intent("com.goodnight.call.switch.speaker").putExtra("useSpeaker", true)).startCommand(0, 2);
    assertTrue(service.rtcEngine.speakerphone);
    send(command("speaker.off"));
    assertFalse(service.rtcEngine.speakerphone);
    send(command("speaker.on"));
    assertTrue(service.rtcEngine.speakerphone);
  }

  @Test
  public void microphoneMutesAndUnmutes() {
    startCall(2);
    send(command("mute"));
    assertTrue(service.rtcEngine.localAudioMuted);
    send(command("unmute"));
    assertFalse(service.rtcEngine.localAudioMuted);
  }

  @Test
  public void inEarMonitoringSwitchesAndSetsVolume() {
    startCall(2);
    send(command("enable.inEarMonitoring"));
    assertTrue(service.rtcEngine.inEarMonitoring);
    send(command("inEarMonitoring.volume").putExtra("value", 80));
    assertEquals(80, service.rtcEngine.inEarMonitoringVolume);
    // With no value extra, the volume falls back to 50.
    send(command("inEarMonitoring.volume"));
    assertEquals(50, service.rtcEngine.inEarMonitoringVolume);
    send(command("disable.inEarMonitoring"));
    assertFalse(service.rtcEngine.inEarMonitoring);
  }

  @Test
  public void roleCommands() {
    startCall(2);
    send(command("broadcaster"));
    assertEquals(1, service.rtcEngine.clientRole);
    send(command("audience"));
    assertEquals(2, service.rtcEngine.clientRole);
    send(command("switch.broadcasting.role").putExtra("value", 1));
    assertEquals(1, service.rtcEngine.clientRole);
    // Value 1 selects role 1, while value 3, like any value other than 1 tested here, gives role
    // 2.
    send(command("switch.broadcasting.role").putExtra("value", 3));
    assertEquals(2, service.rtcEngine.clientRole);
  }

  @Test
  public void switchChannelAndRenewToken() {
    startCall(2);
    // The new channel comes from the "value" extra and the token from the "token" extra.
    send(command("switch.channel").putExtra("value", "other").putExtra("token", "t1"));
    assertEquals("other", service.rtcEngine.channel);
    assertEquals("t1", service.rtcEngine.token);
    send(command("renewToken").putExtra("value", "t2"));
    assertEquals("t2", service.rtcEngine.token);
  }

  @Test
  public void refusedTokenIsRetriedThreeMoreTimes() {
    startCall(2);
    // A second start on the running service still handles each command once.
    controller.startCommand(0, 2);
    ShadowLog.clear();
    // An empty token gives four "renew Token" logs, one attempt and three retries logged as "1",
    // "2" and "3", and then renewRetries is reset to 0.
    send(command("renewToken").putExtra("value", ""));
    assertEquals(4, ShadowLog.getLogsForTag("renew Token").size());
    assertEquals(List.of("1", "2", "3"),
        ShadowLog.getLogsForTag("Retry times").stream().map(log -> log.msg).collect(Collectors.toList()));
    assertEquals(0, service.renewRetries);

    ShadowLog.clear();
    // With no value extra at all, no renewal is attempted.
    send(command("renewToken"));
    assertEquals(List.of(), ShadowLog.getLogsForTag("renew Token"));
  }

  @Test
  public void reverbMapsToPresets() {
    startCall(2);
    // Index i holds the preset expected for reverb value i.
    int[] presets = {0, 1048577, 1048578, 1048581, 1048582, 2097153};
    for (int value = 0; value < presets.length; value++) {
      send(command("reverb").putExtra("value", value));
      assertEquals(presets[value], service.rtcEngine.reverbPreset);
    }
    // An out-of-range value, such as 9, falls back to preset 0.
    send(command("reverb").putExtra("value", 9));
    assertEquals(0, service.rtcEngine.reverbPreset);
  }

  @Test
  public void soundEffectsPlayAndStop() {
    startCall(2);
    // The effect manager's map of sound id to path, kept by reference so the later assertions see
    // each change.
    Map<Integer, String> playing = service.rtcEngine.getAudioEffectManager().playing;
    controller.withIntent(new Intent("com.goodnight.call.play")).startCommand(0, 2);
    // The play action plays call_ringing.mp3 from the package resource path under sound id 0.
    assertEquals(service.getPackageResourcePath() + "/raw/call_ringing.mp3", playing.get(0));
    send(command("stopGiftEffect"));
    // stopGiftEffect empties the map of playing effects.
    assertEquals(Map.of(), playing);

    send(command("play"));
    send(command("playGiftEffect").putExtra("soundId", 3).putExtra("filePath", "/gift.mp3").putExtra("loopCount", 1));
    // The ringing sound under id 0 and the gift under soundId 3 play side by side.
    assertEquals(2, playing.size());
    assertEquals("/gift.mp3", playing.get(3));
  }

  @Test
  public void badStartsReportAnErrorAndStop() throws Exception {
    start(new Intent("com.goodnight.call.start").putExtra("channelName", ""));
    // An empty channel name reports AgoraError:-2, then leaves and stops.
    assertEquals(List.of("AgoraError:-2", "AgoraLeaveChannel:null"), events());
    assertTrue(shadowOf(service).isStoppedBySelf());
    awaitShutdown();

    received.clear();
    start(new Intent("com.goodnight.call.startLive").putExtra("channelName", "live").putExtra("token", "tok"));
    // A live start without appID sends exactly one error event, no leave event, and never keeps an
    // engine.
    assertEquals(1, events().size());
    assertTrue(events().get(0).startsWith("AgoraError:"));
    assertTrue(shadowOf(service).isStoppedBySelf());
    assertNull(service.rtcEngine);

    // Effect commands before any engine exists do nothing.
    send(command("playGiftEffect").putExtra("filePath", "/gift.mp3"));
    send(command("stopGiftEffect"));
    // Still only the one error event: effect commands without an engine neither send events nor
    // fail.
    assertEquals(1, events().size());
  }

  @Test
  public void commandWithoutEventChangesNothing() {
    startCall(2);
    received.clear();
    // With no "event" extra, the command sends nothing, leaves the role at 0 and does not stop the
    // service.
    send(new Intent("AgoraCallService").putExtra("value", 1));
    assertEquals(List.of(), events());
    assertEquals(0, service.rtcEngine.clientRole);
    assertFalse(shadowOf(service).isStoppedBySelf());
  }
}
