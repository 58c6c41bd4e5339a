package com.dorviza.webcenter.hacks;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.dam.DAMConnection;
import com.dorviza.webcenter.src.dam.DocumentDAMLink;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Workaround that gives access to the DAM provider clean-up without a compile time dependency.
 *
 * The implementation is created reflectively from com.dorviza.webcenter.src.dam.DAMCleanupUtil.
 */
@Deprecated
public class DAMHack {

	public static final Logger log = LogMgr.getLogger(DAMHack.class);

	private static final class Holder {
		static final DAMCleanupAPI proxy;

		static {
			DAMHack.log.warning("making use of deprecated class");
			try {
				Class<?> cl = DAMHack.class.getClassLoader().loadClass("com.dorviza.webcenter.src.dam.DAMCleanupUtil");
				proxy = (DAMCleanupAPI) cl.getDeclaredConstructor().newInstance();
			} catch (final Exception e) {
				final String m = "Failed to aquire access to DAMCleanupUtil";
				DAMHack.log.log(Level.SEVERE, m, e);
				throw new RuntimeException(m);
			}
		}
	}

	/**
	 * Lets the provider of each connection clean up the external documents of the given links.
	 */
	@Deprecated
	public static void cleanup(Map<DAMConnection, List<DocumentDAMLink>> toBeCleared) {
		Holder.proxy.cleanup(toBeCleared);
	}

	public interface DAMCleanupAPI {
		void cleanup(Map<DAMConnection, List<DocumentDAMLink>> toBeCleared);
	}
}
