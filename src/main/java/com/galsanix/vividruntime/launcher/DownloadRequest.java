package com.galsanix.vividruntime.launcher;

import android.net.Uri;

/**
 * One queued download of DownloadService and the host of its install task: state 0 while running,
 * 1 when the install has ended, 2 when it failed; errorCode holds the failure.
 */
public class DownloadRequest extends PackageTaskHost
{
	/** Error code: the download request could not be made (the engine refused it). */
	static final int ERROR_REQUEST = 1048576;
	/** Error code: the server did not send the package. */
	static final int ERROR_DOWNLOAD = 2097152;

	final String url;
	final String appId;
	final String versionCode;
	final String title;
	final String extraArg;
	final String installType;
	/** Expected size in bytes; the server's length is used when it is not positive. */
	int size;
	/** Progress in percent, 100 while installing, -1 once ended. */
	volatile int status = 0;
	volatile int downloadedSize = 0;
	volatile boolean cancelled = false;

	DownloadRequest(String url, String appId, String versionCode, String title, String extraArg, int size, String installType)
	{
		this.url = url;
		this.appId = appId;
		this.versionCode = versionCode;
		this.title = title;
		this.extraArg = extraArg;
		this.size = size;
		this.installType = installType;
		this.state = 0;
		this.errorCode = 0;
	}

	public String getAppId()
	{
		return appId;
	}

	/** The request's parameters, handed to the engine to make the download request. */
	public String getRequestData()
	{
		return "applicationId=" + Uri.encode(appId) + "&versionCode=" + Uri.encode(versionCode);
	}
}
