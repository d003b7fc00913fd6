/*
 * Application entry that owns the single ReactNativeHost, which registers only
 * ExtraModulesPackage. onCreate asks the host for its instance manager, so React Native setup
 * starts with the process rather than waiting for the first screen.
 */
package com.dalrelix;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {
  /**
   * Created once per application and returned on every getReactNativeHost() call.
   */
  public final ReactNativeHost reactNativeHost = new ReactNativeHost(this) {
    @Override
    protected List<ReactPackage> getPackages() {
      return Arrays.asList(new ExtraModulesPackage());
    }
  };


  @Override
  public ReactNativeHost getReactNativeHost() {
    return reactNativeHost;
  }



  @Override
  public void onCreate() {
    super.onCreate();

    reactNativeHost.getReactInstanceManager();
  }
}
