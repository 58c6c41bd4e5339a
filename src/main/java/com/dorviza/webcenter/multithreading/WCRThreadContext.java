/*
 * Runs caller-supplied work with an active request scope, a fixed URID and a configured user
 * identity whenever the current thread has no bound app context, and tears that state down
 * afterwards. All three execute overloads follow the same path: if EjbSetup reports a bound
 * context, the work runs directly on the current thread, or is refused in development mode;
 * otherwise it runs between startContext and stopContext. stopContext sits in a finally block, so
 * the scope and URID are released even when the work or startContext itself throws. The READ lock
 * lets many threads call the singleton at once.
 */
package com.dorviza.webcenter.multithreading;

import com.dorviza.wcr.urid.RequestContext;
import com.dorviza.wcr.urid.URID;
import com.dorviza.wcr.urid.UridUtil;
import com.dorviza.webcenter.functional.exceptions.ThrowingConsumer;
import com.dorviza.webcenter.functional.exceptions.ThrowingRunnable;
import com.dorviza.webcenter.functional.exceptions.ThrowingSupplier;
import com.dorviza.webcenter.profile.defaults.ProfileDefaultFeatureFlags;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.LoginContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Lock;
import jakarta.ejb.LockType;
import jakarta.ejb.Singleton;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.enterprise.context.control.RequestContextController;
import jakarta.inject.Inject;

import java.util.UUID;

/**
 * Singleton bean that initializes a scoped threadContext in a thread and stops
 * it afterwards. This will make sure that operations that require access to the
 * WCR features (ejb calls) can be executed on another thread than the default
 * HTTP thread.
 */
@Singleton
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
@Lock(LockType.READ)
public class WCRThreadContext {
	@Inject
	private RequestContextController requestContextController;

	@Inject
	private AppContext ctx;

	@Inject
	private LoginContext loginCtx;

	/**
	 * Order matters: the request scope is activated first, then the URID is fixed, then the
	 * identity is configured on loginCtx. UUID.fromString throws for a null or non-UUID
	 * userIdentity after activate() has already run, which the caller's finally block then undoes.
	 */
	private void startContext(String userIdentity, String requestContextID) {
		requestContextController.activate();
		LocalUtil.fixate(new URID(UUID.fromString(userIdentity), requestContextID));
		loginCtx.configureUserIdentity(userIdentity);
	}

	/**
	 * Undoes startContext in reverse order: the URID is released before the request scope is
	 * deactivated.
	 */
	private void stopContext() {
		LocalUtil.unfixate();
		requestContextController.deactivate();
	}

	/**
	 * Consumer variant: the work receives the injected AppContext.
	 */
	public void execute(String userIdentity, String requestContextID, ThrowingConsumer<AppContext> runnable) {
		// When a context is already bound, userIdentity and requestContextID are ignored and no
		// scope is started or stopped.
		if (EjbSetup.isWebCenterContextBound()) {
			// execute on current thread
			if (ProfileDefaultFeatureFlags.DEVELOPMENT_MODE.value()) {
				// In development mode, calling from a thread with a bound context is an error
				// rather than being silently run inline.
				throw new WebCenterRemoteException(GeneralErrorTags.DEVELOPMENT_EXCEPTION,
						"This code should only be executed on a separate thread with an unbound app context");
			}
			runnable.accept(ctx);
		} else {
			try {
				startContext(userIdentity, requestContextID);

				runnable.accept(ctx);
			} finally {
				stopContext();
			}
		}
	}

	/**
	 * Same flow as the consumer variant for work that takes no argument and returns nothing.
	 */
	public void execute(String userIdentity, String requestContextID, ThrowingRunnable runnable) {
		if (EjbSetup.isWebCenterContextBound()) {
			// execute on current thread
			if (ProfileDefaultFeatureFlags.DEVELOPMENT_MODE.value()) {
				throw new WebCenterRemoteException(GeneralErrorTags.DEVELOPMENT_EXCEPTION,
						"This code should only be executed on a separate thread with an unbound app context");
			}
			runnable.run();
		} else {
			try {
				startContext(userIdentity, requestContextID);

				runnable.run();
			} finally {
				stopContext();
			}
		}
	}

	/**
	 * Supplier variant: the result is computed before the finally block runs stopContext, so the
	 * value is returned after the context has been torn down.
	 */
	public <R> R execute(String userIdentity, String requestContextID, ThrowingSupplier<R> supplier) {
		if (EjbSetup.isWebCenterContextBound()) {
			// execute on current thread
			if (ProfileDefaultFeatureFlags.DEVELOPMENT_MODE.value()) {
				throw new WebCenterRemoteException(GeneralErrorTags.DEVELOPMENT_EXCEPTION,
						"This code should only be executed on a separate thread with an unbound app context");
			}
			return supplier.get();
		} else {
			try {
				startContext(userIdentity, requestContextID);

				return supplier.get();
			} finally {
				stopContext();
			}
		}
	}

	/**
	 * Nasty workaround to access protected methods
	 */
	private static final class LocalUtil extends UridUtil {
		/**
		 * Subclassing UridUtil gives this nested class access to its protected static fixate and
		 * unfixate; RequestContext is initialized before the URID is fixed on it.
		 */
		protected static void fixate(final URID urid) {
			RequestContext.initContext();
			UridUtil.fixate(urid);
		}

		protected static void unfixate() {
			// Mirror of fixate: the URID is released before RequestContext is destroyed.
			UridUtil.unfixate();
			RequestContext.destroyContext();
		}
	}
}
