/*
 * Gives access to CHILIBean's removeEditCloneDocumentOnCHILIServer by loading that class by name
 * through this class's own loader and calling its static doNotUseThisMethod, whose result is cast
 * to CHILIAPI. Holder's static initializer does this once, on the first call that touches Holder,
 * and the JVM makes that initialization thread safe.
 */
package com.dorviza.webcenter.hacks;

import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.util.AppContext;

import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Workaround that gives access to the CHILI bean without a compile time dependency.
 *
 * The implementation is looked up reflectively from com.dorviza.webcenter.chili.CHILIBean.
 */
@Deprecated
public class CHILIHack {

	public static final Logger log = LogMgr.getLogger(CHILIHack.class);

	private static final class Holder {
		static final CHILIAPI proxy;

		static {
			CHILIHack.log.warning("making use of deprecated class");
			try {
				Class<?> cl = CHILIHack.class.getClassLoader().loadClass("com.dorviza.webcenter.chili.CHILIBean");
				Method m = cl.getMethod("doNotUseThisMethod");
				// Passing null as the target works only for a static method. A result that is not
				// a CHILIAPI fails the cast and is handled by the catch below.
				proxy = (CHILIAPI) m.invoke(null);
			} catch (final Exception e) {
				final String m = "Failed to aquire access to CHILIBean";
				CHILIHack.log.log(Level.SEVERE, m, e);
				// Thrown from a static initializer, this reaches the first caller as
				// ExceptionInInitializerError, and every later use of Holder gets
				// NoClassDefFoundError without another attempt.
				throw new RuntimeException(m);
			}
		}
	}

	@Deprecated
	public static boolean removeEditCloneDocumentOnCHILIServer(DocVersion docVersion) throws WebCenterRemoteException {
		return Holder.proxy.removeEditCloneDocumentOnCHILIServer(docVersion);
	}

	public interface CHILIAPI {
		boolean removeEditCloneDocumentOnCHILIServer(DocVersion docVersion) throws WebCenterRemoteException;

		boolean migrateSaveVersionRefToNewDocVersion(AppContext ctx, DocVersion sourceDocVersion, DocVersion targetDocVersion) throws WebCenterRemoteException;

		boolean hasDocVersionSaveClone(AppContext ctx, String docVersionId) throws WebCenterRemoteException;
	}
}
