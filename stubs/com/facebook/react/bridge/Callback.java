// Stand-in for React Native's Callback: its bridge is native code that no JVM here can load.
package com.facebook.react.bridge;

public interface Callback {
  void invoke(Object... args);
}
