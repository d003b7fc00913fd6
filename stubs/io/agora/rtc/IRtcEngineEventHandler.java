// Stand-in for the Agora RTC SDK's event handler: the real SDK's engine is native code built for
// Android devices, and its events come from Agora's servers. Every callback does nothing by default.
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {
  public static class AudioVolumeInfo {
    public int uid;
  }

  public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
  }

  public void onFirstRemoteAudioFrame(int uid, int elapsed) {
  }

  public void onUserJoined(int uid, int elapsed) {
  }

  public void onError(int err) {
  }

  public void onUserOffline(int uid, int reason) {
  }

  public void onUserMuteAudio(int uid, boolean muted) {
  }

  public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
  }

  public void onTokenPrivilegeWillExpire(String token) {
  }

  public void onClientRoleChanged(int oldRole, int newRole) {
  }
}
