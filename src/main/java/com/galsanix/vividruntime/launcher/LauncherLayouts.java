/*
 * Layout resource ids of the build's R under runtime-facing names; several drop R's underscores,
 * as imagePicker and shareListItem do.
 */
package com.galsanix.vividruntime.launcher;

import com.norratro.vividruntime.gg_1553.R;

/** Runtime layout resource ids, pointing at R. */
public final class LauncherLayouts {
    public static final int billing = R.layout.billing;
    public static final int game_menu = R.layout.game_menu;
    public static final int imagePicker = R.layout.image_picker;
    public static final int resource_check_overlay = R.layout.resource_check_overlay;
    public static final int resource_check_settings = R.layout.resource_check_settings;
    public static final int shareListItem = R.layout.share_list_item;
    public static final int shortcutItem = R.layout.shortcut_item;
}
