/*
 * Dialog button handler that closes the market alert, deletes a leftover APK with a fixed name
 * from the download folder, and opens the manager's market URL. If no activity can open that URL,
 * it tries a fixed fallback install address instead. It then reports finish through the manager's
 * listener and kills its own process, so no code in this app runs after onClick.
 */
package com.galsanix.vividruntime.launcher;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.norratro.utils.common.AppLog;

import java.io.File;

final class DownloadApkInstallListener implements DialogInterface.OnClickListener {
	final LaunchMarketManager market;

	DownloadApkInstallListener(LaunchMarketManager market) {
		this.market = market;
	}

	public void onClick(DialogInterface dialog, int whichButton) {
		this.market.dismissAlert();

		// DownloadディレクトリのAPKを削除する
		AppLog.debug("deleteAPKfromDownloaddir");
		// API level 8 and above expose the public downloads directory; older systems only give the
		// storage root, so "/download" is added by hand.
		String downloadDir = Build.VERSION.SDK_INT >= 8
				? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath()
				: Environment.getExternalStorageDirectory().getAbsolutePath() + "/download";
		File apkFile = new File(downloadDir + "/G-GEE.apk");
		AppLog.debug("file:" + apkFile.getPath());
		// The isFile check leaves a missing path or a directory of that name alone.
		if (apkFile.isFile()) {
			apkFile.delete();
		}

	    try
	    {
	      this.market.getContext().startActivity(
	        new Intent(Intent.ACTION_VIEW, Uri.parse(this.market.marketUrl)));
	    }
	    catch (Exception e)
	    {
	      try {
	        this.market.getContext().startActivity(
	          new Intent(Intent.ACTION_VIEW, Uri.parse("http://install.example/st/install")));
	      }
	      catch (Exception e2) {
	      }
	    }
	    this.market.listener.onFinish();
	    android.os.Process.killProcess(android.os.Process.myPid());
	}
}
