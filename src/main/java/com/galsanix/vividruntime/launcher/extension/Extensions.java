package com.galsanix.vividruntime.launcher.extension;

/**
 * 扩展一览。ExtensionManager creates one instance of the class of each constant's name in this
 * package through its (ExtensionManager) constructor. MyHttp is not listed: the engine creates it
 * per request with new MyHttp(ptr).
 */
public enum Extensions {
	MyDevice,
	MyDeviceUtil,
	MyFont,
	MyGgee,
	MyAvatar,
	MyBilling,
	MyLaunch,
	MyImagePicker,
}
