/*
 * Runnable posted by DeviceTokenFetcher to show its progress dialog on the handler's thread.
 * Errors are swallowed, including the case where the dialog has already been cleared.
 */
package com.norratro.utils.device;

    final class ShowDialogTask
      implements Runnable
    {
      final DeviceTokenFetcher owner;

      ShowDialogTask(DeviceTokenFetcher owner)
      {
        this.owner = owner;
      }

      @Override
      public final void run()
      {
        try
        {owner.progressDialog.show();}
        catch (Exception e)
        {}
      }
    }
