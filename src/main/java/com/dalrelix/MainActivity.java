package com.dalrelix;

import android.os.Bundle;

import com.facebook.react.ReactActivity;

public class MainActivity extends ReactActivity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The launch screen layout is set after the base class's onCreate.
    setContentView(R.layout.launchscreen);
  }
}
