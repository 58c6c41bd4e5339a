package com.dorviza.webcenter.external;

/**
 * A process that can be asked to end itself instead of being destroyed.
 */
public interface ManagedProcess {

	/**
	 * @return true once the process was asked to end
	 */
	boolean exit();
}
