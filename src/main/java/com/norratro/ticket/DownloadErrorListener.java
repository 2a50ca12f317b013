package com.norratro.ticket;

/** Receives the download service's last error code when a download run ends (0 when none). */
public interface DownloadErrorListener {
	public void onDownloadError(int errorType);
}
