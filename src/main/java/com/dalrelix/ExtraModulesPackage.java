/*
 * Supplies the React host with exactly one native module, an ExtraModulesManager bound to the
 * React context that the host passes in when it builds its modules.
 */
package com.dalrelix;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

/**
 * Registers ExtraModulesManager with the React Native host.
 */
public class ExtraModulesPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return Collections.singletonList(new ExtraModulesManager(reactContext));
  }
}
