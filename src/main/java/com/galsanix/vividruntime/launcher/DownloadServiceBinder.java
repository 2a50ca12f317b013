/*
 * Answers the binder calls by putting new requests on the service's lists and reading from them,
 * under the same service lock that DownloadHandler uses. The actual download work is left to
 * DownloadHandler's messages.
 */
package com.galsanix.vividruntime.launcher;

import com.norratro.utils.common.AppLog;

/**
 * DownloadService's binder: queues requests on the service and answers from its pending and
 * finished lists.
 */
final class DownloadServiceBinder extends ServiceBinderBase
{
	final DownloadService service;

	DownloadServiceBinder(DownloadService service)
	{
		this.service = service;
	}

	/** The newest request for appId, pending ones first; null when there is none. */
	private DownloadRequest find(String appId)
	{
		// Pending requests are scanned from the front, which is the order they were queued in.
		// Finished requests are scanned from the end, so the most recently finished request for
		// that id is returned.
		synchronized (service) {
			for (Object o : service.pendingItems) {
				DownloadRequest request = (DownloadRequest) o;
				if (request.appId.equals(appId)) {
					return request;
				}
			}
			for (int i = service.finishedItems.size() - 1; i >= 0; i--) {
				DownloadRequest request = (DownloadRequest) service.finishedItems.get(i);
				if (request.appId.equals(appId)) {
					return request;
				}
			}
		}
		return null;
	}

	@Override
	public void download(String url, String appId, String versionCode, String title, String extraArg, int size, String installType)
	{
		AppLog.debug("download id:" + appId + " versionCode:" + versionCode + " type:" + installType);
		DownloadRequest request = new DownloadRequest(url, appId, versionCode, title, extraArg, size, installType);
		synchronized (service) {
			service.pendingItems.add(request);
		}
		// START only begins a download when none is running, so queuing several requests runs them
		// one after another.
		service.handler.sendMessage(service.handler.obtainMessage(DownloadHandler.START));
	}

	@Override
	public int getStatus(String appId)
	{
		DownloadRequest request = find(appId);
		// An ended request also reports -1, so this status cannot tell "never requested" apart
		// from "finished".
		return request == null ? -1 : request.status;
	}

	@Override
	public int getDownloadedSize(String appId)
	{
		DownloadRequest request = find(appId);
		return request == null ? 0 : request.downloadedSize;
	}

	@Override
	public int getLastErrorCode()
	{
		synchronized (service) {
			if (service.finishedItems.isEmpty()) {
				return 0;
			}
			// This is the error of whichever request finished last, whatever its app id.
			return ((DownloadRequest) service.finishedItems.get(service.finishedItems.size() - 1)).errorCode;
		}
	}

	@Override
	public void cancel(String appId)
	{
		AppLog.debug("cancel id:" + appId);
		DownloadRequest request = find(appId);
		if (request != null) {
			// Only sets a flag. The download thread checks it before making the request and
			// between read chunks, and then ends the request with status -1.
			request.cancelled = true;
		}
	}
}
