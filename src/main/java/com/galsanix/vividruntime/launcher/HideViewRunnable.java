/*
 * Sets the given LoadingSplashView to GONE when run; LoadingSplashView.scheduleHide posts it
 * through its Handler.
 */
package com.galsanix.vividruntime.launcher;

import android.view.View;

final class HideViewRunnable implements Runnable {
    final LoadingSplashView hiddenView;
    
    HideViewRunnable(LoadingSplashView view) {hiddenView = view;}
    
    @Override
    public final void run() {
        hiddenView.setVisibility(View.GONE);
    }
}
