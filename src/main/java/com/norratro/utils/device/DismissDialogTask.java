/*
 * Runnable posted by DeviceTokenFetcher that dismisses its progress dialog and clears the field,
 * so the next fetchToken call can start. Any exception is swallowed.
 */
package com.norratro.utils.device;

    final class DismissDialogTask
      implements Runnable
    {
      final DeviceTokenFetcher owner;

      DismissDialogTask(DeviceTokenFetcher owner)
      {
        this.owner = owner;
      }

      @Override
      public final void run()
      {
        try
        {owner.progressDialog.dismiss();
        owner.progressDialog = null;}

        catch (Exception e)
        {}
      }
    }
