/*
 * Shares to Facebook when run, through a ShareLauncher built from the launcher's context and app
 * ID, the stored value and an empty fourth argument.
 */
package com.galsanix.vividruntime.launcher.extension;

import com.norratro.utils.device.ShareLauncher;

final class FacebookShareRunnable implements Runnable {
    final MyLaunch launcher;
    final String value;

    FacebookShareRunnable(MyLaunch launcher, String value) {
        this.launcher = launcher;
        this.value = value;
    }

    @Override
    public final void run() {
        new ShareLauncher(launcher.getContext(), launcher.getAppID(), value, "").shareToFacebook();
    }
}
