/*
 * Starts the web view's update when the dialog button wired to this listener is clicked. The web
 * view is reached through the owning prompt, and any failure is ignored.
 */
package com.norratro.ticket;

import android.content.DialogInterface;

final class UpdateConfirmListener implements DialogInterface.OnClickListener {
  final RpkUpdatePrompt owner;
  
  UpdateConfirmListener(RpkUpdatePrompt updateprompt) {
    owner = updateprompt;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    try {
      owner.webView.menuController.update();
    } catch (Exception e) {
    }
  }
}
