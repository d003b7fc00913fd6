// Stand-in for React Native's DeviceEventManagerModule: the emitter is a JavaScript module that
// the JavaScript side sets on the React context.
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {
  public interface RCTDeviceEventEmitter {
    void emit(String eventName, Object data);
  }
}
