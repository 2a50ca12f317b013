package com.galsanix.vividruntime.launcher;

import android.os.Binder;

/**
 * What DownloadService offers to its (same-process) clients through onBind: start a download by
 * app id, read its status, downloaded size and the last error code, and cancel it.
 */
public abstract class ServiceBinderBase extends Binder
{
	/** Queues the download of the RPK of appId from url and its install. */
	public abstract void download(String url, String appId, String versionCode, String title, String extraArg, int size, String installType);

	/** Progress in percent (100 while installing), or -1 once the download has ended or is unknown. */
	public abstract int getStatus(String appId);

	/** Bytes of appId downloaded so far. */
	public abstract int getDownloadedSize(String appId);

	/** Error code of the download that ended last; 0 when it succeeded or none has ended. */
	public abstract int getLastErrorCode();

	/** Stops the download of appId. */
	public abstract void cancel(String appId);
}
