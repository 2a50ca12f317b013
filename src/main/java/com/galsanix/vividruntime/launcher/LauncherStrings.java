package com.galsanix.vividruntime.launcher;

import com.norratro.vividruntime.gg_1553.R;

/** Runtime string resource ids, pointing at R. */
public final class LauncherStrings {
    public static final int app_name = R.string.app_name;
    public static final int button_no = R.string.button_no;
    public static final int button_yes = R.string.button_yes;
    public static final int cancelConfirm = R.string.cancelConfirm;
    public static final int download_notification = R.string.download_notification;
    public static final int errorMessage = R.string.errorMessage;
    public static final int install_completed = R.string.install_completed;
    public static final int install_failed = R.string.install_failed;
    public static final int install_failed_storage = R.string.install_failed_storage;
    public static final int messageReceivedFormat = R.string.messageReceivedFormat;
    public static final int messageSource = R.string.messageSource;
    public static final int no = R.string.no;
    public static final int notificationTitle = R.string.notificationTitle;
    public static final int okButton = R.string.okButton;
    public static final int payPalRecipientId = R.string.payPalRecipientId;
    public static final int resource_check_title = R.string.resource_check_title;
    public static final int switch_game_confirm = R.string.switch_game_confirm;
    public static final int uninstall_completed = R.string.uninstall_completed;
    public static final int uninstall_failed = R.string.uninstall_failed;
    public static final int updateAvailable = R.string.updateAvailable;
    public static final int yes = R.string.yes;
    public static final String shareChooserTitle = "Share with";
}
