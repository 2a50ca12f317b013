/*
 * Copies view ids from the generated R class into one runtime class. Each constant has the same
 * name as its resource.
 */
package com.galsanix.vividruntime.launcher;

import com.norratro.vividruntime.gg_1553.R;

/** Runtime view ids, pointing at R. */
public final class Ids {
    public static final int billingWebView = R.id.billingWebView;
    /**
     * The cpu_graph ids come in four numbered sets, 0 to 3, each with leading, middle, row and
     * trailing entries.
     */
    public static final int cpu_graph_leading_0 = R.id.cpu_graph_leading_0;
    public static final int cpu_graph_leading_1 = R.id.cpu_graph_leading_1;
    public static final int cpu_graph_leading_2 = R.id.cpu_graph_leading_2;
    public static final int cpu_graph_leading_3 = R.id.cpu_graph_leading_3;
    public static final int cpu_graph_middle_0 = R.id.cpu_graph_middle_0;
    public static final int cpu_graph_middle_1 = R.id.cpu_graph_middle_1;
    public static final int cpu_graph_middle_2 = R.id.cpu_graph_middle_2;
    public static final int cpu_graph_middle_3 = R.id.cpu_graph_middle_3;
    public static final int cpu_graph_row_0 = R.id.cpu_graph_row_0;
    public static final int cpu_graph_row_1 = R.id.cpu_graph_row_1;
    public static final int cpu_graph_row_2 = R.id.cpu_graph_row_2;
    public static final int cpu_graph_row_3 = R.id.cpu_graph_row_3;
    public static final int cpu_graph_trailing_0 = R.id.cpu_graph_trailing_0;
    public static final int cpu_graph_trailing_1 = R.id.cpu_graph_trailing_1;
    public static final int cpu_graph_trailing_2 = R.id.cpu_graph_trailing_2;
    public static final int cpu_graph_trailing_3 = R.id.cpu_graph_trailing_3;
    public static final int description = R.id.description;
    /**
     * GameMenu.init looks up this view, makes a click on it start the game and adds the title
     * label to its parent.
     */
    public static final int game_icon = R.id.game_icon;
    public static final int icon = R.id.icon;
    public static final int loadingView = R.id.loadingView;
    public static final int movieOptionIcon = R.id.movieOptionIcon;
    public static final int movieOptionText = R.id.movieOptionText;
    public static final int payout = R.id.payout;
    public static final int pickerCancel = R.id.pickerCancel;
    public static final int pickerConfirm = R.id.pickerConfirm;
    /**
     * These take whatever values the resource build gives R, so a resource renamed in the layouts
     * must be renamed here too.
     */
    public static final int resource_check_cpu_graph = R.id.resource_check_cpu_graph;
    public static final int resource_check_cpu_toggle = R.id.resource_check_cpu_toggle;
    public static final int resource_check_info_toggle = R.id.resource_check_info_toggle;
    public static final int resource_check_log_toggle = R.id.resource_check_log_toggle;
    public static final int resource_check_settings_root = R.id.resource_check_settings_root;
    public static final int resource_check_status = R.id.resource_check_status;
    public static final int shareItemIcon = R.id.shareItemIcon;
    public static final int shareItemLabel = R.id.shareItemLabel;
    public static final int shortcutIcon = R.id.shortcutIcon;
    public static final int shortcutSubtitle = R.id.shortcutSubtitle;
    public static final int shortcutTitle = R.id.shortcutTitle;
    public static final int title = R.id.title;
}
