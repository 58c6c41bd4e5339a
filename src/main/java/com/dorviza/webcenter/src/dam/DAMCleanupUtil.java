/*
 * For each connection in the map, looks up that connection's provider and, only when the provider
 * supports cleanup, passes that connection's link list to its clear method. All of these calls run
 * inside one context supplied by EjbSetup, and providers without cleanup support are skipped
 * silently.
 */
package com.dorviza.webcenter.src.dam;

import com.dorviza.webcenter.hacks.DAMHack;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;

import java.util.List;
import java.util.Map;

/**
 * {@link com.dorviza.webcenter.hacks.DAMHack.DAMCleanupAPI} implementation which invokes {@link CleanableDAMProvider}
 * implementations to cleanup iff the Provider declares the interface.
 */
public class DAMCleanupUtil implements DAMHack.DAMCleanupAPI {

	@Override
	public void cleanup(Map<DAMConnection, List<DocumentDAMLink>> toBeCleared) {
		EjbSetup.withContextNoReturn(ctx -> {
			for(Map.Entry<DAMConnection, List<DocumentDAMLink>> clear : toBeCleared.entrySet()) {
				final DAMConnection damConn = clear.getKey();
				DAMProviderCache.getCleanableProvider(damConn.getProvider())
				        .ifPresent(cleanable -> cleanable.clear(ctx, damConn, clear.getValue()));
			}
		});
	}
}
