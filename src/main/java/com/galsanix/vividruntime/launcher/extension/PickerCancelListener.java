/*
 * Handles the cancel button of the picker's dialog. It closes the dialog first, then posts message
 * code 2 with a null object to the picker's handler. Unlike the confirm button, it does not call
 * the picker's listener.
 */
package com.galsanix.vividruntime.launcher.extension;

import android.app.AlertDialog;
import android.view.View;

final class PickerCancelListener implements View.OnClickListener {
    final MyImagePicker picker;
    final AlertDialog dialog;

    PickerCancelListener(MyImagePicker picker, AlertDialog dialog) {
        this.picker = picker;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        picker.handler.sendMessage(picker.handler.obtainMessage(2, null));
    }
}
