/*
 * Applies ExtraModulesManager.systemScreenFlag to the current activity's decor view, after
 * registering a SystemUiVisibilityListener that reapplies it later; does nothing when there is no
 * activity or window.
 */
package com.dalrelix;

import android.view.View;

public class DecorViewFlagSetter implements Runnable {
  public final ExtraModulesManager manager;
  public DecorViewFlagSetter(ExtraModulesManager manager) {
    this.manager = manager;
  }
  @Override
  public void run() {
    if(manager.getCurrentActivity() == null || manager.getCurrentActivity().getWindow() == null) return;
    View decorView = manager.getCurrentActivity().getWindow().getDecorView();
    decorView.setOnSystemUiVisibilityChangeListener(new SystemUiVisibilityListener(this, decorView));
    decorView.setSystemUiVisibility(manager.systemScreenFlag);

  }

}
