// Stand-in for React Native's ReactActivity: its bridge is native code that no JVM here can load.
// On resume it hands itself to the application's React host as the current activity.
package com.facebook.react;

import android.app.Activity;

public abstract class ReactActivity extends Activity {
  @Override
  protected void onResume() {
    super.onResume();
    ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager().onHostResume(this);
  }
}
