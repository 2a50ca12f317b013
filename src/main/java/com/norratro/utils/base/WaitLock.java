package com.norratro.utils.base;

import com.norratro.utils.common.ResultWaiter;

/**
 * One-shot latch: block() waits until signal() has been called, and returns at once if it already
 * was. The waiters read the outcome from their own fields, so the signalled value is not read.
 */
public final class WaitLock {

	private final ResultWaiter waiter = new ResultWaiter();

	public void signal(boolean value) {
		waiter.notifyResult(value);
	}

	public void block() {
		waiter.waitResult();
	}
}
