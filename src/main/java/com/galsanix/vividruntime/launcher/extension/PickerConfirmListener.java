/*
 * Handles the confirm button of the picker's dialog. It closes the dialog and reports false to the
 * picker's listener, but only when one is set. Nothing goes through the picker's handler.
 */
package com.galsanix.vividruntime.launcher.extension;

import android.app.AlertDialog;
import android.view.View;

final class PickerConfirmListener implements View.OnClickListener {
    final MyImagePicker picker;
    final AlertDialog dialog;

    PickerConfirmListener(MyImagePicker picker, AlertDialog dialog) {
        this.picker = picker;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        if (picker.listener != null)
            picker.listener.onResult(false);
    }
}
