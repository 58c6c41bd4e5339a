package com.dorviza.webcenter.smartnames;

import com.dorviza.webcenter.src.util.AppContext;

import java.io.Serializable;

/**
 * Resolves the smart names it knows. The resolver asks its providers in order; the first that
 * answers with a result resolves the smart name.
 */
public interface SmartNameProvider extends Serializable {

	/**
	 * The values of the smart name, or null when this provider does not handle it.
	 */
	SmartNameResult resolveSmartName(AppContext ctx, SmartName smartName, SmartNameResolver resolver);

	/**
	 * Lets the visitor rewrite the smart names nested in the arguments of a smart name this
	 * provider handles. Providers whose smart names have no nested smart names do nothing.
	 */
	default void visitChildSmartNames(AppContext ctx, SmartName smartName, SmartNameResolver resolver,
			RecursiveModificationFunction visitor) {
	}
}
