package com.dalrelix;

import f.g0.c_2;
import f.g0.g.c0;
import f.o.t1.v;

public class MainApplication extends c_2 {
  /**
   * Created once per application and returned on every a() call.
   */
  public final v reactNativeHost = new c0(this) {

  };


  @Override
  public v a() {
    return reactNativeHost;
  }



  @Override
  public void onCreate() {
    super.onCreate();

    reactNativeHost.b();
  }
}
