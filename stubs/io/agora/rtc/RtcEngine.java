// Stand-in for the Agora RTC SDK's engine: the real RtcEngine.create loads native libraries built
// for Android devices, and its calls go to Agora's servers. This one runs one engine at a time and
// keeps what it is told; it reports its own join to the handler. As the real API does, it refuses
// an empty app id at create, and an empty channel name or token with -2 (invalid argument).
package io.agora.rtc;

import android.content.Context;

public class RtcEngine {
  private static final int ERR_INVALID_ARGUMENT = -2;
  private static RtcEngine instance;

  private final IRtcEngineEventHandler handler;
  public final IAudioEffectManager audioEffectManager = new IAudioEffectManager();
  public boolean destroyed;
  public boolean inChannel;
  public String channel;
  public String token;
  public int uid;
  public int channelProfile;
  public int clientRole;
  public int audioProfile;
  public int audioScenario;
  public int volumeIndicationInterval;
  public boolean speakerphone;
  public boolean localAudioMuted;
  public boolean inEarMonitoring;
  public int inEarMonitoringVolume;
  public int reverbPreset;

  private RtcEngine(IRtcEngineEventHandler handler) {
    this.handler = handler;
  }

  public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
    if (appId == null || appId.isEmpty()) {
      throw new IllegalArgumentException("RtcEngine.create: empty app id");
    }
    destroy();
    instance = new RtcEngine(handler);
    return instance;
  }

  public static synchronized void destroy() {
    if (instance != null) {
      instance.destroyed = true;
      instance.inChannel = false;
      instance = null;
    }
  }

  private static boolean isEmpty(String value) {
    return value == null || value.isEmpty();
  }

  public int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) {
    volumeIndicationInterval = interval;
    return 0;
  }

  public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
    if (isEmpty(channelName)) {
      return ERR_INVALID_ARGUMENT;
    }
    this.token = token;
    channel = channelName;
    uid = optionalUid;
    inChannel = true;
    handler.onJoinChannelSuccess(channelName, optionalUid, 0);
    return 0;
  }

  public int switchChannel(String token, String channelName) {
    if (isEmpty(channelName)) {
      return ERR_INVALID_ARGUMENT;
    }
    this.token = token;
    channel = channelName;
    return 0;
  }

  public int renewToken(String token) {
    if (isEmpty(token)) {
      return ERR_INVALID_ARGUMENT;
    }
    this.token = token;
    return 0;
  }

  public int leaveChannel() {
    inChannel = false;
    return 0;
  }

  public int setChannelProfile(int profile) {
    channelProfile = profile;
    return 0;
  }

  public int setClientRole(int role) {
    clientRole = role;
    return 0;
  }

  public int setAudioProfile(int profile, int scenario) {
    audioProfile = profile;
    audioScenario = scenario;
    return 0;
  }

  public int setEnableSpeakerphone(boolean enabled) {
    speakerphone = enabled;
    return 0;
  }

  public int muteLocalAudioStream(boolean muted) {
    localAudioMuted = muted;
    return 0;
  }

  public int enableInEarMonitoring(boolean enabled) {
    inEarMonitoring = enabled;
    return 0;
  }

  public int setInEarMonitoringVolume(int volume) {
    inEarMonitoringVolume = volume;
    return 0;
  }

  public int setLocalVoiceReverbPreset(int preset) {
    reverbPreset = preset;
    return 0;
  }

  public IAudioEffectManager getAudioEffectManager() {
    return audioEffectManager;
  }
}
