package com.norratro.utils.common;

/**
 * Lets one thread wait for a boolean result that another thread delivers (as a ResultListener too).
 */
public final class ResultWaiter implements ResultListener {

	private boolean notified = false;
	private boolean result = false;

	public synchronized void notifyResult(boolean value) {
		result = value;
		notified = true;
		notifyAll();
	}

	@Override
	public void onResult(boolean value) {
		notifyResult(value);
	}

	/** Waits until notifyResult has been called (returns at once if it already was). */
	public synchronized boolean waitResult() {
		while (!notified) {
			try {
				wait();
			} catch (InterruptedException e) {
				return false;
			}
		}
		return result;
	}
}
