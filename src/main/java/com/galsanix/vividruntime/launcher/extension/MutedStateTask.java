package com.galsanix.vividruntime.launcher.extension;

/**
 * Posted by MyDevice.getMutedState when the ringer reads as muted: reruns the device's mute check
 * on the handler's thread, which reports a change to the engine when notification is enabled.
 */
final class MutedStateTask implements Runnable {
	final MyDevice device;

	MutedStateTask(MyDevice device) {
		this.device = device;
	}

	@Override
	public final void run() {
		device.resume();
	}
}
