package com.galsanix.vividruntime.launcher;

/**
 * Owner of a PackageOperationTask: state 1 when the task ended, 2 when it failed (errorCode set).
 */
public class PackageTaskHost {
	public int state = 0;
	public int errorCode = 0;
}
