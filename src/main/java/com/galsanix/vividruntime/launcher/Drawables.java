/*
 * Copies drawable ids from the generated R class into one runtime class.
 */
package com.galsanix.vividruntime.launcher;

import com.norratro.vividruntime.gg_1553.R;

/** Runtime drawable ids, pointing at R. */
public final class Drawables {
    public static final int movieMenuIcon = R.drawable.movie_menu_icon;
    public static final int notificationIcon = R.drawable.notification_icon;
    /**
     * Has the same value as notificationIcon; both names refer to the one resource.
     */
    public static final int notification_icon = R.drawable.notification_icon;
    public static final int splash = R.drawable.splash;
    public static final int icon = R.drawable.icon;
}
