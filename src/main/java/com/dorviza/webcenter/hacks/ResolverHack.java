package com.dorviza.webcenter.hacks;

import com.dorviza.webcenter.log.LogMgr;

import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Workaround that gives access to the tunnel URL resolver without a compile time dependency.
 *
 * The implementation is looked up reflectively from com.dorviza.wcr.tunnel.tcp.wcrhttp.HttpTunnelBeanGateway.
 */
@Deprecated
public class ResolverHack {

	public static final Logger log = LogMgr.getLogger(ResolverHack.class);

	private static final class Holder {
		static final Resolver proxy;

		static {
			ResolverHack.log.warning("making use of deprecated class");
			try {
				Class<?> cl = ResolverHack.class.getClassLoader().loadClass("com.dorviza.wcr.tunnel.tcp.wcrhttp.HttpTunnelBeanGateway");
				Method m = cl.getMethod("fetch");
				proxy = (Resolver) m.invoke(null);
			} catch (final Exception e) {
				final String m = "Failed to aquire access to HttpTunnelBeanGateway";
				ResolverHack.log.log(Level.SEVERE, m, e);
				throw new RuntimeException(m);
			}
		}
	}

	/**
	 * The URL with its tunnel address replaced by the local end of the tunnel; null when it cannot
	 * be resolved.
	 */
	@Deprecated
	public static String resolve(String in) {
		return Holder.proxy.resolve(in);
	}

	/**
	 * True when the URL names a tunnel, that is when resolving changes it.
	 */
	@Deprecated
	public static boolean resolvesToTunnel(String in) {
		String resolved = resolve(in);
		return null != resolved && !resolved.equals(in);
	}

	public interface Resolver {
		String resolve(String in);
	}
}
