package com.galsanix.vividruntime.launcher.extension;

/**
 * 外部アプリ連携の拡張。<br>
 * Sharing from the game: the share chooser, Twitter, Facebook and YouTube (ShareLauncher, through
 * ClearTaskRunnable, QueryTaskRunnable, SendTaskRunnable, SyncTaskRunnable) and the error dialog
 * (ShowDialogRunnable), each run on the main thread with this extension's context and app id.
 */
public class MyLaunch extends AbstractMyExtension {

	public MyLaunch(ExtensionManager manager) {
		super(manager);
	}
}
