package com.dorviza.webcenter.cadxserver;

import java.rmi.RMISecurityManager;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A CadX Server security manager.
 */
public class CadXServerSecurityManager extends RMISecurityManager {

	private static final Set<String> localhosts;

	static {
		HashSet<String> helper = new HashSet<String>();
		helper.add("127.0.0.1"); // IPv4 localhost
		helper.add("::1"); // IPv6 localhost
		helper.add("0:0:0:0:0:0:0:1"); // IPv6 localhost
		helper.add("0000:0000:0000:0000:0000:0000:0000:0001"); // IPv6 localhost
		localhosts = Collections.unmodifiableSet(helper);
	}
	
	public static boolean isLocalHost(final String host) {
		return localhosts.contains(host.trim());
	}
	
	private final int port;

	public CadXServerSecurityManager(final int port) {
		this.port = port;
	}

	@Override
	public void checkPropertyAccess(String key) {
		// all property access is allowed
	}

	@Override
	public void checkPropertiesAccess() {
		// all property access is allowed
	}
	
	@Override
	public void checkLink(String lib) throws SecurityException {
		try {
			super.checkLink(lib);
		} catch (final NullPointerException e) {
			throw e;
		} catch (final SecurityException e) {
			// denied library loads are ignored
		}
	}
	
	@Override
	public void checkConnect(String host, int port) {
		// all connections are allowed
	}
	
	@Override
	public void checkConnect(String host, int port, Object context) {
		// all connections are allowed
	}
	
	@Override
	public void checkListen(int port) {
		// listening on our own port is always allowed, other ports go
		// through the default check
		if (this.port != port) {
			super.checkListen(port);
		}
	}
	
	@Override
	public void checkAccept(String host, int port) throws SecurityException {
		try {
			super.checkAccept(host, port);
		} catch (final NullPointerException e) {
			throw e;
		} catch (final SecurityException e) {
			// denied connections are ignored
		}
	}

	@Override
	public void checkDelete(String file) throws SecurityException {
		try {
			super.checkDelete(file);
		} catch (final NullPointerException e) {
			throw e;
		} catch (final SecurityException e) {
			// denied deletes are ignored
		}
	}
	
	@Override
	public void checkRead(String file) throws SecurityException {
		try {
			super.checkRead(file);
		} catch (final NullPointerException e) {
			throw e;
		} catch (final SecurityException e) {
			// denied reads are ignored
		}
	}
	
	@Override
	public void checkWrite(String file) throws SecurityException {
		try {
			super.checkWrite(file);
		} catch (final NullPointerException e) {
			throw e;
		} catch (final SecurityException e) {
			// denied writes are ignored
		}
	}
}
