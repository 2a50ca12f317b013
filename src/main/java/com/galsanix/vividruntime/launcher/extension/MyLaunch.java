package com.galsanix.vividruntime.launcher.extension;

import android.os.Handler;
import android.os.Looper;

import com.norratro.utils.common.AppLog;
import com.norratro.utils.common.ResultListener;

/**
 * 外部アプリ連携の拡張。<br>
 * Sharing from the game: the share chooser, Twitter, Facebook and YouTube through ShareLauncher,
 * and the error dialog. Each call is posted to the main thread and returns 0.
 */
public class MyLaunch extends AbstractMyExtension {

	private final Handler handler = new Handler(Looper.getMainLooper());

	public MyLaunch(ExtensionManager manager) {
		super(manager);
	}

	/**
	 * text/plainを受け取るアプリを一覧し、選んだアプリへテキストを送る
	 */
	public int shareChooser(String text) {
		AppLog.debug("shareChooser:" + text);
		handler.post(new ClearTaskRunnable(this, text));
		return 0;
	}

	/**
	 * Twitter: a chooser of the apps, the one app, or the web form
	 */
	public int shareTwitter(String text) {
		AppLog.debug("shareTwitter:" + text);
		handler.post(new QueryTaskRunnable(this, text));
		return 0;
	}

	/**
	 * Facebook: the app with the text's first http: word, or the site
	 */
	public int shareFacebook(String text) {
		AppLog.debug("shareFacebook:" + text);
		handler.post(new SendTaskRunnable(this, text));
		return 0;
	}

	/**
	 * YouTube: opens the text's first http: word
	 */
	public int openYoutube(String text) {
		AppLog.debug("openYoutube:" + text);
		handler.post(new SyncTaskRunnable(this, text));
		return 0;
	}

	/**
	 * エラーダイアログ表示. Its OK button reports to listener.
	 */
	public int showErrorDialog(ResultListener listener) {
		AppLog.debug("showErrorDialog");
		handler.post(new ShowDialogRunnable(this, listener));
		return 0;
	}
}
