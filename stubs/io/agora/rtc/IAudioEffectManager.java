// Stand-in for the Agora RTC SDK's audio effect manager: the real one plays through the SDK's
// native engine. This one keeps the effects that are playing, by sound id.
package io.agora.rtc;

import java.util.HashMap;
import java.util.Map;

public class IAudioEffectManager {
  public final Map<Integer, String> playing = new HashMap<>();

  public int playEffect(int soundId, String filePath, int loopCount, double pitch, double pan, double gain, boolean publish) {
    playing.put(soundId, filePath);
    return 0;
  }

  public int stopAllEffects() {
    playing.clear();
    return 0;
  }
}
