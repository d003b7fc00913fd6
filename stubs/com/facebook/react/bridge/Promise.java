// Stand-in for React Native's Promise: its bridge is native code that no JVM here can load.
package com.facebook.react.bridge;

public interface Promise {
  void resolve(Object value);

  void reject(String code, String message);
}
