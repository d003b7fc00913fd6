// Stand-in for React Native's NativeModule: its bridge is native code that no JVM here can load.
package com.facebook.react.bridge;

public interface NativeModule {
  String getName();
}
