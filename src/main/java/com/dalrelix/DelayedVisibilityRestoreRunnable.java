/*
 * Runs two seconds after the listener sees the fullscreen bit cleared, and moves the reapply step
 * onto the UI thread through VisibilityFlagApplyRunnable.
 */
package com.dalrelix;

import com.facebook.react.bridge.UiThreadUtil;

public class DelayedVisibilityRestoreRunnable implements Runnable {
  public final SystemUiVisibilityListener listener;
  public DelayedVisibilityRestoreRunnable(SystemUiVisibilityListener listener) {
    this.listener = listener;
  }
  @Override
  public void run(){
    UiThreadUtil.runOnUiThread(new VisibilityFlagApplyRunnable(this));
  }
}
