/*
 * Runs a voice call or a live audio channel inside a foreground Android service, and reports what
 * happens on it to the rest of the app through local broadcasts. Start intents choose the work by
 * action. The two start actions create the RTC engine, join a channel, post the ongoing
 * notification and register the inner receiver; other actions stop the service, play a ringing
 * tone or switch the speaker. After a start, further commands arrive as "AgoraCallService"
 * broadcasts and go to the inner receiver, while engine callbacks leave as "AgoraEvent"
 * broadcasts. userCount and hostId, set at start, decide when a departure ends the channel, and
 * leaveChannelAndStop is the common way out.
 */
package com.dalrelix;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.tasks.ShutdownTask;

import io.agora.rtc.IAudioEffectManager;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

/**
 * onBind returns null, so the service cannot be bound and is driven only by start intents and
 * local broadcasts.
 */
public class AgoraService extends Service {
    /**
     * Static, so the value is shared across instances. Each start action sets it from the
     * "userCount" extra, and in a call without a host each qualifying departure decrements it;
     * joins never increment it.
     */
    public static int userCount;
    /**
     * Null until a start action creates it. Methods that use it without a null check catch the
     * resulting exception and only log it.
     */
    public RtcEngine rtcEngine;
    /**
     * Zero means a call without a host. startLive sets it from the "hostId" extra, and
     * onUserOffline then ends the channel only when that uid leaves.
     */
    public int hostId = 0;
    /**
     * Counts consecutive failed renewToken attempts. It goes back to 0 when a renewal returns 0 or
     * when the limit of 3 retries is reached.
     */
    public int renewRetries = 0;
    /**
     * Takes the "AgoraCallService" commands from each start action until the service is destroyed.
     */
    private final AgoraEventReceiver eventReceiver = new AgoraEventReceiver();


    // Event handler for Agora
    public IRtcEngineEventHandler eventHandler = new IRtcEngineEventHandler() {

        // Forwards the uid that joined as a decimal string in "data"; elapsed is not forwarded.
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            sendBroadcastEvent("AgoraJoinChannel", Integer.toString(uid));
        }

        // Reports the uid whose first remote audio frame arrived.
        @Override
        public void onFirstRemoteAudioFrame(int uid, int elapsed) {
            sendBroadcastEvent("AgoraFirstFrame", Integer.toString(uid));
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {

            // One fixed uid is dropped here and in onUserOffline, so its arrival and departure
            // never reach listeners or userCount.
            if(uid == 4060340)
            {
                return;
            }

            sendBroadcastEvent("AgoraUserJoined", Integer.toString(uid));
        }

        @Override
        public void onError(int err) {
            // Notify an error
            sendBroadcastEvent("AgoraError", Integer.toString(err));
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            // Reasons 0 (quit) and 1 (dropped offline) are handled. Any other reason leaves the
            // count and the channel as they are.
            if(reason != 0 && reason != 1)
                return;

            if(uid == 4060340)
            {
                return;
            }
            // Example without a host: userCount starts at 3 and three uids quit one after another,
            // giving 2, 1, then 0. Only the third departure sends AgoraUserOffline and stops the
            // call. The <= test also covers a count started at 0, where the first departure ends
            // the call.
            if(hostId == 0) {
                // Call without a host: stop when everyone has left
                userCount--;
                if (userCount <= 0) {
                    sendBroadcastEvent("AgoraUserOffline", Integer.toString(uid));
                    leaveChannelAndStop();
                }
            }
            else {
                // Live channel: stop when the host leaves
                if(uid == hostId) {
                    sendBroadcastEvent("AgoraUserOffline", Integer.toString(uid));
                    leaveChannelAndStop();
                }
            }
        }

        // Telling mutes/unmutes
        @Override
        public void onUserMuteAudio(final int uid, final boolean muted) {
            // Unlike sendBroadcastEvent, this adds an "extra_data" extra that holds "true" or
            // "false" for the mute state.
            LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(AgoraService.this);
            Intent intent = new Intent("AgoraEvent");
            intent.putExtra("event", "AgoraUserMute");
            intent.putExtra("data", Integer.toString(uid));
            intent.putExtra("extra_data", Boolean.toString(muted));
            broadcaster.sendBroadcast(intent);
        }

        @Override
        public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
            StringBuilder result = new StringBuilder();

            // Builds a uid list with a comma after each entry: speakers 12 and 34 give "12,34,".
            // An empty array sends an empty string.
            for (AudioVolumeInfo speaker : speakers) {
                String message = String.format("%s,", speaker.uid);

                result.append(message);
            }

            String speakersId = result.toString();

            sendBroadcastEvent("AgoraUserSpeaking", speakersId);
        }

        @Override
        public void onTokenPrivilegeWillExpire(String token) {
            // The token is written to the debug log before it is forwarded. The receiver's
            // renewToken command is the way a new token comes back in.
            Log.d("AgoraCallService", token);
            sendBroadcastEvent("AgoraTokenPrivilegeWillExpire", token);
        }

        @Override
        public void onClientRoleChanged(int oldRole, int newRole) {
            // Sends the two roles as decimal strings under "oldRole" and "newRole" instead of
            // "data".
            LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(AgoraService.this);
            Intent intent = new Intent("AgoraEvent");
            intent.putExtra("event", "AgoraUserRoleChanged");
            intent.putExtra("oldRole", Integer.toString(oldRole));
            intent.putExtra("newRole", Integer.toString(newRole));
            broadcaster.sendBroadcast(intent);
        }

    };

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Taken off here because each start action registered it. LocalBroadcastManager ignores a
        // receiver that was never registered, so destroying the service before any start does not
        // throw.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(eventReceiver);
        super.onDestroy();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent or action does nothing and returns START_NOT_STICKY, and so does an action
        // no case matches.
        if(intent != null) {

            if(intent.getAction() !=  null) {

                String action = intent.getAction();

                switch (action) {

                    // Stop and play also work before any start: leaveChannelAndStop only logs its
                    // engine failures, and playRingingTone returns on a null engine.
                    case "com.goodnight.call.stop": {
                        leaveChannelAndStop();
                        return START_NOT_STICKY;
                    }

                    case "com.goodnight.call.play": {
                        playRingingTone();
                        return START_NOT_STICKY;
                    }

                    // Call mode leaves hostId as it was, so a fresh service keeps 0 and ends the
                    // call when userCount reaches 0.
                    case "com.goodnight.call.start": {

                        // Retrieve call data from intent
                        String channelName = intent.getStringExtra("channelName");

                        // Missing extras default to 0, and a userId of 0 is passed to joinChannel
                        // unchanged.
                        int userId = intent.getIntExtra("userId", 0);

                        int userCount = intent.getIntExtra("userCount", 0);

                        try {
                            // Writes the static count. The local variable of the same name shadows
                            // it, which is why the this. qualifier is needed.
                            this.userCount = userCount;

                            // Create agora sdk
                            rtcEngine = RtcEngine.create(getApplicationContext(), "YOUR_AGORA_APP_ID", eventHandler);

                            // Volume reports every 1000 ms drive onAudioVolumeIndication; the
                            // other two arguments are passed as given.
                            rtcEngine.enableAudioVolumeIndication(1000,3,false);

                            // Joins with a null token. The speakerphone is then turned off for the
                            // call, and leaveChannelAndStop turns it back on.
                            int retVal = rtcEngine.joinChannel(null, channelName, "SoundOn", userId);

                            rtcEngine.setEnableSpeakerphone(false);

                            // A negative return value is broadcast as the error code, and then the
                            // call is stopped.
                            if (retVal < 0) {
                                sendBroadcastEvent("AgoraError", Integer.toString(retVal));
                                leaveChannelAndStop();
                            }
                        } catch (Exception e) {
                            // Any exception from creating the engine or joining is broadcast as
                            // its toString text and ends the call.
                            sendBroadcastEvent("AgoraError", e.toString());
                            leaveChannelAndStop();
                        }

                        // Build Notification for a foreground service
                        startForeground(101, buildNotification());

                        // Receive filter for events. A later start registers the same receiver
                        // again, so it is taken off first.
                        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(eventReceiver);
                        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(
                                eventReceiver,
                                new IntentFilter("AgoraCallService"));

                        return START_NOT_STICKY;
                    }

                    case "com.goodnight.call.startLive": {

                        // Retrieve call data from intent
                        String channelName = intent.getStringExtra("channelName");

                        int userId = intent.getIntExtra("userId", 0);

                        int userCount = intent.getIntExtra("userCount", 0);

                        // A hostId of 0 here makes onUserOffline treat a live channel like a call
                        // and count departures.
                        int hostId = intent.getIntExtra("hostId", 0);

                        // Selects the role set below: 1 for the host and 2 for everyone else.
                        Boolean isHost = intent.getBooleanExtra("isHost", false);

                        // In this path the app ID and the token both come from the intent.
                        String appId = intent.getStringExtra("appID");

                        String token = intent.getStringExtra("token");

                        try {
                            this.hostId = hostId;
                            this.userCount = userCount;

                            // Create agora sdk
                            rtcEngine = RtcEngine.create(getApplicationContext(), appId, eventHandler);

                            rtcEngine.enableAudioVolumeIndication(1000,3,false);

                            // The channel profile and the client role are applied before
                            // joinChannel in this path.
                            rtcEngine.setChannelProfile(1);

                            if(isHost){
                                rtcEngine.setClientRole(1);
                            }
                            else {
                                rtcEngine.setClientRole(2);
                            }

                            // The two profile arguments are passed as given.
                            rtcEngine.setAudioProfile(5, 4);

                            // Joins with the supplied token. A negative result is handled the same
                            // way as in the call start.
                            int retVal = rtcEngine.joinChannel(token, channelName, "SoundOn", userId);

                            if (retVal < 0) {
                                sendBroadcastEvent("AgoraError", Integer.toString(retVal));
                                leaveChannelAndStop();
                            }
                        } catch (Exception e) {
                            sendBroadcastEvent("AgoraError", e.toString());
                            leaveChannelAndStop();
                        }

                        // Build Notification for a foreground service
                        startForeground(101, buildNotification());

                        // Receive filter for events. A later start registers the same receiver
                        // again, so it is taken off first.
                        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(eventReceiver);
                        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(
                                eventReceiver,
                                new IntentFilter("AgoraCallService"));

                        return START_NOT_STICKY;
                    }
                    case "com.goodnight.call.switch.speaker": {
                        // If the extra is missing it reads as false, which turns the speaker off.
                        Boolean useSpeaker = intent.getBooleanExtra("useSpeaker", false);
                        setSpeakerOn(useSpeaker);
                        return START_NOT_STICKY;
                    }
                }
            }
        }

        return START_NOT_STICKY;
    }

    /**
     * The service's one instance is registered by each start action and taken off at destroy. A
     * null "event" extra makes the string switch throw, and the outer catch only logs it.
     */
    public class AgoraEventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Retrieve notified event
            try {

                String token;
                String channel;
                int eventValue;

                // The "event" extra picks the command. An unknown value returns quietly through
                // default.
                switch (intent.getStringExtra("event")) {

                    case "com.goodnight.call.enable.inEarMonitoring":
                        setInEarMonitoring(AgoraService.this, true);
                        break;

                    case "com.goodnight.call.disable.inEarMonitoring":
                        setInEarMonitoring(AgoraService.this, false);
                        break;

                    case "com.goodnight.call.inEarMonitoring.volume":
                        // In-ear monitoring volume
                        eventValue = intent.getIntExtra("value", 50);

                        try {
                            rtcEngine.setInEarMonitoringVolume(eventValue);
                        } catch (Exception e) {
                            Log.e("AgoraCallService", Log.getStackTraceString(e));
                        }
                        break;

                    case "com.goodnight.call.switch.broadcasting.role":
                        // Defaults to 2 when "value" is missing. A value of 1 selects role 1; any
                        // other value selects role 2.
                        eventValue = intent.getIntExtra("value", 2);
                        try {
                            try {
                                if (eventValue == 1) {
                                    rtcEngine.setClientRole(1);
                                } else {
                                    rtcEngine.setClientRole(2);
                                }
                            } catch (Exception e) {
                                Log.e("AgoraCallService", Log.getStackTraceString(e));
                            }
                        } catch (Exception e) {
                            sendBroadcastEvent("AgoraError", e.toString());
                        }
                        break;


                    case "com.goodnight.call.speaker.on":
                        // Turn on speaker
                        setSpeakerOn(true);
                        break;

                    case "com.goodnight.call.speaker.off":
                        // Turn off speaker
                        setSpeakerOn(false);
                        break;

                    case "com.goodnight.call.play":
                        // Play the ringing tone
                        playRingingTone();
                        break;

                    case "com.goodnight.call.stop":
                        // Stop call and service
                        leaveChannelAndStop();
                        break;
                    // Sets the same two roles as the switch command, but chooses them by event
                    // name instead of by value.
                    case "com.goodnight.call.broadcaster":
                        try {
                            rtcEngine.setClientRole(1);
                        } catch (Exception e) {
                            Log.e("AgoraCallService", Log.getStackTraceString(e));
                        }
                        break;
                    case "com.goodnight.call.audience":
                        try {
                            rtcEngine.setClientRole(2);
                        } catch (Exception e) {
                            Log.e("AgoraCallService", Log.getStackTraceString(e));
                        }
                        break;
                    case "com.goodnight.call.mute":
                        // Mute microphone
                        muteLocalAudio(AgoraService.this, true);
                        break;
                    case "com.goodnight.call.unmute":
                        // Unmute microphone
                        muteLocalAudio(AgoraService.this, false);
                        break;

                    // Both strings go straight to switchChannel. If it throws, the whole call
                    // ends, not just the switch.
                    case "com.goodnight.call.switch.channel":
                        channel = intent.getStringExtra("value");
                        token = intent.getStringExtra("token");

                        try
                        {
                            rtcEngine.switchChannel(token, channel);
                        }
                        catch (Exception exception)
                        {
                            sendBroadcastEvent("AgoraError", exception.toString());
                            leaveChannelAndStop();
                        }
                        break;

                    // renewToken returns early on null, so a command without "value" is ignored.
                    case "com.goodnight.call.renewToken":
                        token = intent.getStringExtra("value");

                        renewToken(token);
                        break;
                    case "com.goodnight.call.reverb":
                        // Map the requested option to a voice reverb preset
                        int reverbValue = intent.getIntExtra("value", 0);
                        int reverbEffect = 0;

                        switch (reverbValue) {
                            case 0:
                                reverbEffect = 0;
                                break;
                            case 1:
                                reverbEffect = 1048577;
                                break;
                            case 2:
                                reverbEffect = 1048578;
                                break;
                            case 3:
                                reverbEffect = 1048581;
                                break;
                            case 4:
                                reverbEffect = 1048582;
                                break;
                            case 5:
                                reverbEffect = 2097153;
                                break;

                        }

                        try
                        {
                            // A failure here is only broadcast. Unlike the gift-effect commands,
                            // it does not stop the call.
                            rtcEngine.setLocalVoiceReverbPreset(reverbEffect);
                        }
                        catch (Exception e)
                        {
                            sendBroadcastEvent("AgoraError", e.toString());
                        }

                        break;

                    case "com.goodnight.call.playGiftEffect":
                        playSoundEffect(AgoraService.this, intent);
                        break;

                    case "com.goodnight.call.stopGiftEffect":
                        try
                        {
                            // The two null checks make this command a no-op before any start.
                            if(rtcEngine != null) {

                                IAudioEffectManager audioEffectManager = rtcEngine.getAudioEffectManager();

                                if(audioEffectManager != null)
                                    audioEffectManager.stopAllEffects();
                            }
                        }
                        catch (Exception exception)
                        {
                            sendBroadcastEvent("AgoraError", exception.toString());
                            leaveChannelAndStop();
                        }
                        break;
                    default:
                        return;
                }

            }
            catch (Exception e)
            {
                Log.e("AgoraCallService", Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Static and takes the service, so the receiver passes AgoraService.this. Missing extras fall
     * back to these defaults: soundId 0, loopCount 0, pitch, pan and gain 1.0, publish false.
     * filePath can be null. A null engine or effect manager returns without effect, but an
     * exception from playEffect ends the whole call.
     */
    public static void playSoundEffect(AgoraService service, Intent intent) {
        try
        {
            if(service.rtcEngine == null)
                return;

            IAudioEffectManager audioEffectManager = service.rtcEngine.getAudioEffectManager();

            if(audioEffectManager == null)
                return;

            Integer soundId = intent.getIntExtra("soundId", 0);
            String filePath = intent.getStringExtra("filePath");
            Integer loopCount = intent.getIntExtra("loopCount", 0);
            double pitch = intent.getDoubleExtra("pitch", 1.0);
            double pan = intent.getDoubleExtra("pan", 1.0);
            double gain = intent.getDoubleExtra("gain", 1.0);
            boolean publish = intent.getBooleanExtra("publish", false);
            intent.getIntExtra("startPos", 0);

            audioEffectManager.playEffect(soundId, filePath, loopCount, pitch, pan, gain, publish);
        }
        catch (Exception exception)
        {
            service.sendBroadcastEvent("AgoraError", exception.toString());
            service.leaveChannelAndStop();
        }
    }

    /**
     * true mutes the local stream and false unmutes it. The log line says "mute" in both cases.
     */
    public static void muteLocalAudio(AgoraService service, Boolean enabled) {

        Log.d("AgoraCallService", "mute");

        try {
            // Mute microphone
            service.rtcEngine.muteLocalAudioStream(enabled);
        } catch (Exception e) {
            Log.e("AgoraCallService", Log.getStackTraceString(e));
        }
    }

    /**
     * Before any start the engine is null, so the call throws and the only result is a log entry.
     */
    public static void setInEarMonitoring(AgoraService service, Boolean enabled) {
        try {
            service.rtcEngine.enableInEarMonitoring(enabled);
        } catch (Exception e) {
            Log.e("AgoraCallService", Log.getStackTraceString(e));
        }
    }


    // Turn on or off speaker
    public final void setSpeakerOn(Boolean enabled) {

        Log.d("AgoraCallService", "switchSpeaker");

        try {
            // Without an engine this throws, and the exception is logged only.
            rtcEngine.setEnableSpeakerphone(enabled);
        } catch (Exception e) {
            Log.e("AgoraCallService", Log.getStackTraceString(e));
        }
    }

    // Play call ringing tone
    public final void playRingingTone() {

        // Returns quietly when there is no engine or effect manager, for example when a play
        // action arrives before a start.
        if (rtcEngine == null)
            return;

        IAudioEffectManager audioEffectManager = rtcEngine.getAudioEffectManager();

        // If the effect manager is null, return
        if (audioEffectManager == null)
            return;

        String ringingTonePath = this.getPackageResourcePath() + "/raw/call_ringing.mp3";

        Log.d("AgoraCallService", ringingTonePath);

        // Plays with loop count 0, pitch and pan 0.0, gain 100.0 and publish false. It shares
        // effect id 0 with a playSoundEffect request that omits soundId.
        audioEffectManager.playEffect(0, ringingTonePath, 0, 0.0, 0.0, 100.0, false);
    }

    /**
     * Retries a non-zero result by recursion, up to 3 more times. Example with results 1, 1, 1, 1:
     * renewRetries goes to 1, 2 and 3, then the fourth call sees 3, resets it to 0 and stops, so
     * there are four attempts in all. A 0 on the second attempt resets the counter at once.
     */
    public final void renewToken(String token) {
        if (token == null) {
            return;
        }

        try
        {
            Integer result = rtcEngine.renewToken(token);

            Log.d("renew Token", result.toString());

            if (result != 0 && renewRetries < 3) {
                ++renewRetries;

                Log.d("Retry times", String.valueOf(renewRetries));

                renewToken(token);
            } else {
                renewRetries = 0;
            }
        }
        catch (Exception exception)
        {
            // An exception, such as the one a null engine causes, is broadcast and ends the call.
            sendBroadcastEvent("AgoraError", exception.toString());
            leaveChannelAndStop();
        }
    }

    /**
     * Most outgoing events use this shape: action "AgoraEvent", the name in "event" and the
     * payload string in "data". AgoraLeaveChannel sends a null payload.
     */
    public final void sendBroadcastEvent(String eventName, String data) {
        LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(this);
        Intent intent = new Intent("AgoraEvent");
        intent.putExtra("event", eventName);
        intent.putExtra("data", data);
        broadcaster.sendBroadcast(intent);
    }

    // Leave call or stop live
    public final void leaveChannelAndStop() {

        // The two halves have separate try blocks, so a failed leave still lets the second half
        // and stopSelf run. With a null engine both halves only log, no ShutdownTask starts, and
        // the service still stops.
        try {
            rtcEngine.leaveChannel();
            sendBroadcastEvent("AgoraLeaveChannel", null);
        }
        catch (Exception e)
        {
            Log.e("AgoraCallService", Log.getStackTraceString(e));
        }

        try {
            // The speakerphone is switched back on before a thread starts ShutdownTask with this
            // service.
            rtcEngine.setEnableSpeakerphone(true);

            Thread thread = new Thread(new ShutdownTask(this));

            thread.start();
        }
        catch (Exception e)
        {
            Log.e("AgoraCallService", Log.getStackTraceString(e));
        }

        // Removes the notification and stops the service; stopSelf leads to onDestroy, where the
        // receiver is unregistered.
        stopForeground(true);
        stopSelf();
    }

    // Build notification
    public final Notification buildNotification(){

        // Notification channels are required from Android 8.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager notificationManager = (NotificationManager)
                    getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

            String channelDescription = this.getString(R.string.live);

            // The channel is created once; later builds find it by its id and skip creation.
            if (notificationManager != null && notificationManager.getNotificationChannel("SoundOn") == null) {

                NotificationChannel channel =
                        new NotificationChannel("SoundOn", "SoundOn",
                                NotificationManager.IMPORTANCE_LOW);

                channel.setDescription(channelDescription);

                notificationManager.createNotificationChannel(channel);
            }
        }

        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Tapping the notification opens MainActivity through a main, launcher-category intent.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);

        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.mipmap.ic_launcher);

        // Create Notification builder and build it
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "SoundOn");

        // On Android 8.0 and later the LOW channel importance set above applies; PRIORITY_HIGH
        // affects older versions only.
        notificationBuilder
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSmallIcon(R.mipmap.notification)
                .setContentTitle("Sound On")
                .setContentText(this.getString(R.string.live))
                .setLargeIcon(icon)
                .setOngoing(true)
                .setContentIntent(contentIntent);

        return notificationBuilder.build();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
