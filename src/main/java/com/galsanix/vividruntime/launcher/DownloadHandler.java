package com.galsanix.vividruntime.launcher;

import android.os.Handler;
import android.os.Message;

import com.norratro.utils.common.AppLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * DownloadService's handler. Downloads run one at a time, each on its own thread: the engine makes
 * the request (DownloadService.requestRuntime), the package is fetched from the server into a file
 * under the root directory, and PackageOperationTask installs it through the engine. Notification
 * and install steps run here, on the service's thread.
 */
final class DownloadHandler extends Handler
{
	/** Start the next pending download when none runs. */
	static final int START = 0;
	/** Show the progress of msg.obj (a DownloadRequest) in the notification. */
	static final int PROGRESS = 1;
	/** Install the downloaded package: msg.obj is {DownloadRequest, String path}. */
	static final int INSTALL = 2;
	/** A download has ended. */
	static final int END = 3;

	final DownloadService service;

	DownloadHandler(DownloadService service)
	{
		super();
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what) {
		case START:
			startNext();
			break;
		case PROGRESS:
			DownloadRequest current = (DownloadRequest) msg.obj;
			DownloadService.updateNotification(service, android.R.drawable.stat_sys_download, service.progress + "%", current.title);
			break;
		case INSTALL:
			Object[] args = (Object[]) msg.obj;
			install((DownloadRequest) args[0], (String) args[1]);
			break;
		case END:
			DownloadService.cancelNotification(service);
			service.releaseWakeLock();
			startNext();
			break;
		default:
			break;
		}
	}

	private void startNext()
	{
		final DownloadRequest request;
		synchronized (service) {
			if (service.downloading || service.pendingItems.isEmpty()) {
				return;
			}
			request = (DownloadRequest) service.pendingItems.get(0);
			service.downloading = true;
			service.progress = 0;
		}
		DownloadService.acquireWakeLock(service);
		DownloadService.initNotification(service, service.getString(LauncherStrings.download_notification), "0%", request.appId, request.title);
		new Thread(new Runnable() {
			public void run() {
				download(request);
			}
		}).start();
	}

	/** Lifecycle events go to the directory of the download URL (".../application.installed"). */
	private void install(DownloadRequest request, String path)
	{
		String serverUrl = request.url.substring(0, request.url.lastIndexOf('/') + 1);
		new PackageOperationTask(request, service.getApplicationContext(), 0, request.title, "",
				service.runtimePath, service.apkPath, service.rootDirectory, request.appId, request.versionCode,
				path, request.extraArg, request.installType, serverUrl).execute();
	}

	/** Runs on the download thread; the request ends with status -1 in every case. */
	final void download(DownloadRequest request)
	{
		File file = null;
		try {
			if (!request.cancelled && !service.stopRequested) {
				String query = service.requestRuntime(request);
				if (query.length() == 0 || query.equals("signature error")) {
					AppLog.error("download request error:" + query);
					request.errorCode = DownloadRequest.ERROR_REQUEST;
				} else {
					file = new File(service.rootDirectory, request.appId + ".rpk");
					file.getParentFile().mkdirs();
					if (fetch(request, request.url + "?" + query, file)) {
						request.status = 100;
						sendMessage(obtainMessage(INSTALL, new Object[] { request, file.getPath() }));
						// PackageOperationTask deletes the file and sets the state when it is done.
						file = null;
						while (request.state == 0) {
							Thread.sleep(100);
						}
					}
				}
			}
		} catch (Exception e) {
			AppLog.error("download error:" + e.toString());
			request.errorCode = DownloadRequest.ERROR_DOWNLOAD;
		}
		if (file != null) {
			file.delete();
		}
		synchronized (service) {
			service.pendingItems.remove(request);
			service.finishedItems.add(request);
			service.downloading = false;
			request.status = -1;
		}
		AppLog.debug("download end id:" + request.appId + " errorCode:" + request.errorCode);
		sendMessage(obtainMessage(END, request));
	}

	/** HTTP GET of the package into file; false when it failed or was cancelled. */
	private boolean fetch(DownloadRequest request, String url, File file) throws Exception
	{
		AppLog.debug("download url:" + url);
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			int responseCode = connection.getResponseCode();
			if (responseCode / 100 != 2) {
				AppLog.error("download HTTP error:" + responseCode);
				request.errorCode = DownloadRequest.ERROR_DOWNLOAD;
				return false;
			}
			if (request.size <= 0) {
				request.size = connection.getContentLength();
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					if (request.cancelled || service.stopRequested) {
						AppLog.debug("download cancelled id:" + request.appId);
						return false;
					}
					out.write(buffer, 0, n);
					request.downloadedSize += n;
					// 100 is kept for the install step.
					int percent = request.size > 0 ? (int) Math.min(99L, request.downloadedSize * 100L / request.size) : 0;
					if (percent != request.status) {
						request.status = percent;
						service.progress = percent;
						sendMessage(obtainMessage(PROGRESS, request));
					}
				}
			} finally {
				out.close();
				in.close();
			}
			return true;
		} finally {
			connection.disconnect();
		}
	}
}
