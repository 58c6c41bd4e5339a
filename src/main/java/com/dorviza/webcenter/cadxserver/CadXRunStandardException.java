package com.dorviza.webcenter.cadxserver;

/**
 * A standard that could not be run; unchecked, so it passes through the engine calls.
 */
public class CadXRunStandardException extends RuntimeException {

	private static final long serialVersionUID = 1L;
}
