/*
 * Spinner dialog subclass that DeviceTokenFetcher creates for each token fetch. Returning false
 * from onSearchRequested reports that no search was started.
 */
package com.norratro.utils.device;

import android.app.ProgressDialog;
import android.content.Context;

    // その画面が表示されているときのプログレスダイアログで
    // 『検索 / SEARCH』ボタンが押されても何もしない

    final class TokenProgressDialog extends ProgressDialog
    {
      TokenProgressDialog(Context context)
      {
        super(context);
      }

      @Override
      public final boolean onSearchRequested() {
        return false;
      }
    }
