/*
 * Shows a confirmation dialog when an update becomes available. Confirming hands control to
 * UpdateConfirmListener, which starts the web view's update.
 */
package com.norratro.ticket;

import com.norratro.utils.common.AppLog;
import com.norratro.utils.common.ConfirmDialog;
import com.norratro.vividruntime.gg_1553.R;

final class RpkUpdatePrompt implements UpdateCallback {
  /**
   * Kept so the confirm listener can reach the web view's menu controller.
   */
  final TicketLoaderWebView webView;
  
  RpkUpdatePrompt(TicketLoaderWebView webview) {
    webView = webview;
  }
  
  @Override
  public final void onUpdateAvailable() {
    new ConfirmDialog(webView.getContext(), R.string.ggee_ticket_rpk_update_confirm, new UpdateConfirmListener(this), null).show();
    AppLog.debug("isAutoUpdate SharedPreferences confirm");
  }
}
