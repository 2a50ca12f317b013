/*
 * Runnable that, when run, calls onAdUpdated on the provider's current listener, and does nothing
 * when none is set.
 */
package com.norratro.adview.adwall;

/**
 * AppCircleのオファー更新をリスナーに通知する。
 */
final class AppCircleUpdateTask implements Runnable {
	private final AppCircleProvider provider;

	AppCircleUpdateTask(AppCircleProvider provider) {
		this.provider = provider;
	}

	@Override
	public final void run() {
		if (provider.listener != null) {
			provider.listener.onAdUpdated();
		}
	}
}
