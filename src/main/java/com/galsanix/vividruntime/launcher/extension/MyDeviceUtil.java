package com.galsanix.vividruntime.launcher.extension;

import android.content.Intent;

import com.galsanix.vividruntime.launcher.DownloadService;
import com.norratro.utils.common.AppLog;

/**
 * 设备辅助模块。Stops the market mode's download service when the runtime stops.
 */
public class MyDeviceUtil extends AbstractMyExtension {

	public MyDeviceUtil(ExtensionManager manager) {
		super(manager);
	}

	/**
	 * DownloadServiceを停止する
	 */
	public void stopDLService() {
		AppLog.debug("stopDLService");
		getContext().stopService(new Intent(getContext(), DownloadService.class));
	}
}
