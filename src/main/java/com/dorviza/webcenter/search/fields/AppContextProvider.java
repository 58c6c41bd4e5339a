package com.dorviza.webcenter.search.fields;

import com.dorviza.webcenter.src.util.AppContext;

/**
 * Every requestAppContext call must be paired with releaseAppContext, usually in a finally block,
 * on every path.
 */
public interface AppContextProvider {
	/**
	 * Get TM Connection, allocates resources.
	 * Must be released via calling {@link #releaseAppContext()}.
	 * @return the application context
	 */
	AppContext requestAppContext();
	
	/**
	 * Releases TM Connection. Must be called after finishing the use of appcontext retrieved
	 * with call to {@link #requestAppContext()}
	 */
	void releaseAppContext();
}
