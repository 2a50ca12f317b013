package com.galsanix.vividruntime.launcher.extension;

import android.os.Handler;
import android.os.Looper;

import com.norratro.utils.common.ResultWaiter;

/**
 * 外部アプリ連携の拡張。<br>
 * Sharing from the game: the share chooser, Twitter, Facebook and YouTube (ShareLauncher, through
 * ShareChooserRunnable, TwitterShareRunnable, FacebookShareRunnable, OpenYoutubeRunnable) and the error dialog
 * (ShowDialogRunnable), each run on the main thread with this extension's context and app id.
 */
public class MyLaunch extends AbstractMyExtension {

	// handler
	private final Handler handler = new Handler(Looper.getMainLooper());

	public MyLaunch(ExtensionManager manager) {
		super(manager);
	}

	/**
	 * 共有先の選択
	 */
	public void showShareChooser(String text) {
		handler.post(new ShareChooserRunnable(this, text));
	}

	/**
	 * Twitter
	 */
	public void shareToTwitter(String text) {
		handler.post(new TwitterShareRunnable(this, text));
	}

	/**
	 * Facebook
	 */
	public void shareToFacebook(String text) {
		handler.post(new FacebookShareRunnable(this, text));
	}

	/**
	 * YouTube
	 */
	public void openYoutube(String text) {
		handler.post(new OpenYoutubeRunnable(this, text));
	}

	/**
	 * エラーダイアログ表示（エンジンのスレッドから呼ばれ、OKまで待機）
	 * 
	 * @return ダイアログの結果
	 */
	public boolean showErrorDialog() {
		final ResultWaiter callback = new ResultWaiter();
		handler.post(new ShowDialogRunnable(this, callback));

		// 結果が返るまで待機
		return callback.waitResult();
	}
}
