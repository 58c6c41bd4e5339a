package com.dorviza.webcenter.external.io;

/**
 * Base of the threads that copy one stream of a child process to another stream. A copier runs
 * until its input ends or {@link #stopCopying()} is called.
 */
public abstract class CopyThread extends Thread {

	protected volatile boolean active = true;

	/**
	 * Lets the copy loop end after the read that is under way.
	 */
	public void stopCopying() {
		this.active = false;
	}
}
