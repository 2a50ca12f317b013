package com.norratro.utils.base;

/**
 * One-shot latch: block() waits until signal() has been called, and returns at once if it already
 * was. The waiters read the outcome from their own fields, so the signalled value is not kept.
 */
public final class WaitLock {

	private boolean signalled = false;

	public synchronized void signal(boolean value) {
		signalled = true;
		notifyAll();
	}

	public synchronized void block() {
		while (!signalled) {
			try {
				wait();
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
