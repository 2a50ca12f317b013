/*
 * Shows a spinner dialog that cannot be cancelled, asks ReferralTokenClient for a device reference
 * token in the device locale, then dismisses the dialog and returns whatever token TokenCallback
 * has written. Showing and dismissing are posted to the given Handler through ShowDialogTask and
 * DismissDialogTask, and both tasks share the progressDialog field.
 */
package com.norratro.utils.device;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import com.external.referral.token.ReferralTokenClient;

public final class DeviceTokenFetcher {

    ProgressDialog progressDialog = null;
    public String token;

    public final String fetchToken(Handler handler, Context context, String message) {
        // A non-null dialog means a fetch is already running, so a second call returns an empty
        // string at once. DismissDialogTask clears the field.
        if (progressDialog != null) {
            return "";
        }
        this.progressDialog = new TokenProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        handler.post(new ShowDialogTask(this));
        try {
            // The mode argument is 1 when ServiceQuery.isProductionApp is true and 0 otherwise.
            ReferralTokenClient.init(context,
					"APP-XXXXXXXXXXXXXXXXX",ServiceQuery.isProductionApp() ? 1:0,new TokenCallback(this));
            String language = context.getResources().getConfiguration().locale
                    .toString();
            ReferralTokenClient.getInstance().setLanguage(language);
            ReferralTokenClient.getInstance().fetchDeviceReferenceToken();
        } catch (Exception e) {
        }
        handler.post(new DismissDialogTask(this));
        return token;
    }
}
