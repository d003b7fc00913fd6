// Stand-in for React Native's ReactContext: its bridge is native code that no JVM here can load.
// JavaScript modules are the objects that the JavaScript side sets; native modules are those
// that the host's packages made.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.util.HashMap;
import java.util.Map;

public class ReactContext extends ContextWrapper {
  private final Map<Class<?>, Object> jsModules = new HashMap<>();
  private final Map<Class<?>, NativeModule> nativeModules = new HashMap<>();
  private Activity currentActivity;

  public ReactContext(Context base) {
    super(base);
  }

  public <T> void setJSModule(Class<T> moduleInterface, T module) {
    jsModules.put(moduleInterface, module);
  }

  public <T> T getJSModule(Class<T> moduleInterface) {
    Object module = jsModules.get(moduleInterface);
    if (module == null) {
      throw new IllegalStateException("JavaScript module " + moduleInterface.getSimpleName() + " is not set up");
    }
    return moduleInterface.cast(module);
  }

  public void addNativeModule(NativeModule module) {
    nativeModules.put(module.getClass(), module);
  }

  public <T extends NativeModule> T getNativeModule(Class<T> moduleInterface) {
    return moduleInterface.cast(nativeModules.get(moduleInterface));
  }

  public Activity getCurrentActivity() {
    return currentActivity;
  }

  public void setCurrentActivity(Activity activity) {
    currentActivity = activity;
  }

  public void runOnUiQueueThread(Runnable runnable) {
    UiThreadUtil.runOnUiThread(runnable);
  }
}
