package app.tasks;

import com.dalrelix.AgoraService;

import io.agora.rtc.RtcEngine;

/**
 * Ends the engine of a session that has left its channel. AgoraService runs it on its own thread.
 */
public class ShutdownTask implements Runnable {
  private final AgoraService service;

  public ShutdownTask(AgoraService service) {
    this.service = service;
  }

  @Override
  public void run() {
    RtcEngine.destroy();
    service.rtcEngine = null;
  }
}
