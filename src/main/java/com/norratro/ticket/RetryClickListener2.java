package com.norratro.ticket;

import android.content.DialogInterface;

final class RetryClickListener2 implements DialogInterface.OnClickListener {
  final TicketLoaderWebView.VIVIDRuntimeJsObj jsObj;
  
  RetryClickListener2(TicketLoaderWebView.VIVIDRuntimeJsObj obj) {
    jsObj = obj;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    jsObj.outer.menuController.uninstall();
  }
}
