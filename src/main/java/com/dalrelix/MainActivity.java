/*
 * Hosts the React Native UI and shows the launchscreen layout as content at creation. It passes
 * each runtime permission result to ExtraModulesManager by sending a local "PermissionResult"
 * broadcast that carries the request code, permissions and grant results as extras.
 */
package com.dalrelix;

import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.ReactActivity;

public class MainActivity extends ReactActivity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.launchscreen);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // ExtraModulesManager settles its pending permission promise from this broadcast.
    Intent intent = new Intent("PermissionResult");
    intent.putExtra("requestCode", requestCode);
    intent.putExtra("permissions", permissions);
    intent.putExtra("grantResults", grantResults);
    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
  }
}
