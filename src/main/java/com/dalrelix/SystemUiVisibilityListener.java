/*
 * Watches decor-view visibility; whenever the fullscreen bit is clear, it schedules
 * DelayedVisibilityRestoreRunnable 2000 ms later on the calling thread's looper, which leads to
 * the manager's flag being reapplied.
 */
package com.dalrelix;

import android.os.Handler;
import android.view.View;

public class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
  public final View decorView;
  public final DecorViewFlagSetter flagSetter;
  public SystemUiVisibilityListener(DecorViewFlagSetter setter, View decorView) {
    this.flagSetter = setter;
    this.decorView = decorView;
  }

  @Override
  public void onSystemUiVisibilityChange(int visibility) {
    if((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0){
      new Handler().postDelayed(new DelayedVisibilityRestoreRunnable(this), 2000);
    }
  }

}
