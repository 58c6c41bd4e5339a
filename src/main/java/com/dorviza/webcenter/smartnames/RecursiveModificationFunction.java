package com.dorviza.webcenter.smartnames;

/**
 * A modification of a text with smart names that also reaches the smart names nested in the
 * arguments of other smart names. Before and after the children of a smart name are visited, the
 * function is told which smart name (and argument) they belong to.
 */
public interface RecursiveModificationFunction extends SmartNameEncoding.ModificationFunction {

	void beforeSmartNameChildren(SmartName smartName, String argument);

	void afterSmartNameChildren(SmartName smartName, String argument);
}
