package com.dorviza.webcenter.cadx.guice;

import com.dorviza.webcenter.cadxserver.CadXInitializationException;
import com.dorviza.webcenter.cadxserver.CadxFactory;
import com.dorviza.webcenter.src.cadx.CadXServerTMBean;
import com.google.inject.AbstractModule;

/**
 * The NATIVE implementation: CadX calls go over RMI to the CadX server configured for the
 * application. A server that cannot be reached fails the load with CadXInitializationException.
 */
public class NativeCadXGuiceModule extends AbstractModule {

	@Override
	protected void configure() {
		bind(CadxFactory.class).toInstance(authSupplier -> {
			try {
				return CadXServerTMBean.getCadXInterface();
			} catch (Exception e) {
				throw new CadXInitializationException(e);
			}
		});
	}
}
