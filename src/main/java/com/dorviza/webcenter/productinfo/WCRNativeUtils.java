package com.dorviza.webcenter.productinfo;

import java.io.File;

/**
 * Where the server's native libraries are unpacked at run time.
 */
public final class WCRNativeUtils {

	/** The folder the native libraries are copied into before they are loaded. */
	public static final File RUNTIME_NATIVE_DIR = new File(System.getProperty("java.io.tmpdir"), "wcr-native");

	private WCRNativeUtils() {
	}
}
