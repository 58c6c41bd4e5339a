package com.dorviza.webcenter.hacks;

import com.dorviza.webcenter.cadxserver.CadXAuthorisationSupplier;
import com.dorviza.webcenter.log.LogMgr;

import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Workaround that gives access to the CadX authorisation bean without a compile time dependency.
 *
 * The implementation is looked up reflectively from com.dorviza.webcenter.src.cadx.CadXAuthorisationBean.
 */
@Deprecated
public class CadXHack {

	public static final Logger log = LogMgr.getLogger(CadXHack.class);

	@Deprecated
	public static CadXAuthorisationSupplier get() {
		try {
			Class<?> cl = CadXHack.class.getClassLoader().loadClass("com.dorviza.webcenter.src.cadx.CadXAuthorisationBean");
			Method m = cl.getMethod("doNotUseThisMethod");
			return (CadXAuthorisationSupplier) m.invoke(null);
		} catch (final Exception e) {
			final String m = "Failed to aquire access to CadXAuthorisationBean";
			CadXHack.log.log(Level.SEVERE, m, e);
			throw new RuntimeException(m);
		}
	}
}
