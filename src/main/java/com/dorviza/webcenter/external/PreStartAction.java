package com.dorviza.webcenter.external;

import java.util.logging.Logger;

/**
 * A step run before each start of an external process, e.g. to stop a copy left running.
 */
public interface PreStartAction {

	void execute(Logger logger);
}
