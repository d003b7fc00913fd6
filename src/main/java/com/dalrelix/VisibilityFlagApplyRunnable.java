/*
 * Last step of the restore chain: sets the decor view's visibility to the manager's
 * systemScreenFlag as read at this moment, so a flag changed in the meantime wins.
 */
package com.dalrelix;

public class VisibilityFlagApplyRunnable implements Runnable {
  public final DelayedVisibilityRestoreRunnable restoreRunnable;
  public VisibilityFlagApplyRunnable(DelayedVisibilityRestoreRunnable restoreRunnable) {
    this.restoreRunnable = restoreRunnable;
  }

  @Override
  public void run() {
    restoreRunnable.listener.decorView.setSystemUiVisibility(restoreRunnable.listener.flagSetter.manager.systemScreenFlag);
  }
}
