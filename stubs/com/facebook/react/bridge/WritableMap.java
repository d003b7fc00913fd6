// Stand-in for React Native's WritableMap: its maps are native code that no JVM here can load.
package com.facebook.react.bridge;

import java.util.HashMap;

public interface WritableMap {
  void putString(String key, String value);

  void putMap(String key, WritableMap value);

  HashMap<String, Object> toHashMap();
}
