/*
 * A dialog button click that uninstalls the game data through the menu controller reached from the
 * held JavaScript object.
 */
package com.norratro.ticket;

import android.content.DialogInterface;

final class DeleteGameConfirmListener implements DialogInterface.OnClickListener {
  final TicketLoaderWebView.VIVIDRuntimeJsObj jsObj;
  
  DeleteGameConfirmListener(TicketLoaderWebView.VIVIDRuntimeJsObj obj) {
    jsObj = obj;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    jsObj.outer.menuController.uninstall();
  }
}
