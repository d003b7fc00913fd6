// Stand-in for React Native's ReactApplication: its bridge is native code that no JVM here can load.
package com.facebook.react;

public interface ReactApplication {
  ReactNativeHost getReactNativeHost();
}
