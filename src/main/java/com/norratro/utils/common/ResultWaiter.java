package com.norratro.utils.common;

/**
 * Lets one thread wait for a boolean result that another thread delivers.
 */
public final class ResultWaiter {

	private boolean notified = false;
	private boolean result = false;

	public synchronized void notifyResult(boolean value) {
		result = value;
		notified = true;
		notifyAll();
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
