/*
 * Loads JavaScriptScript entities by id or key through the IEntityLoader contract.
 */
package com.dorviza.webcenter.graph.loader;

import com.dorviza.webcenter.javascript.JavaScriptScript;

public interface IJavascriptRuleLoader extends IEntityLoader<JavaScriptScript> {
}
