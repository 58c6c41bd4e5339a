package com.dorviza.webcenter.javascript;

/**
 * The context a script runs in; a {@link Scope} on an API method names the context it is offered in.
 */
public enum APIContext {
	/** A script run from a workflow task. */
	WORKFLOW
}
