package com.dalrelix;

import android.os.Bundle;

import f.g0.b_2;

public class MainActivity extends b_2 {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The launch screen layout is set after the base class's onCreate.
    setContentView(R.layout.launchscreen);
  }
}
