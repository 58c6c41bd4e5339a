/*
 * Declares one release hook that UI parts implement to stop animations and timers.
 */
package com.dorviza.webcenter.hotfixui.ui;

public interface IDisposable {

	void dispose();
	
}
