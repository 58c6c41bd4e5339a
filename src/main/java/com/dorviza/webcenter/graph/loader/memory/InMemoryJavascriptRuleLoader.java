/*
 * Loads and saves JavaScriptScript objects in the in-memory model under the JAVASCRIPT_RULE type,
 * and fixes how one script's state is copied onto another.
 */
package com.dorviza.webcenter.graph.loader.memory;

import com.dorviza.webcenter.javascript.JavaScriptScript;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.loader.IJavascriptRuleLoader;
import com.dorviza.webcenter.graph.saver.IJavascriptRuleSaver;

/**
 * Loads JavaScriptScript objects from the in-memory model and saves imported ones into it.
 */
public class InMemoryJavascriptRuleLoader extends InMemorySaver<JavaScriptScript> implements IJavascriptRuleLoader, IJavascriptRuleSaver {
    @Override
    protected EntityType getType() {
        // InMemoryLoader passes this type to every model lookup it makes.
        return EntityType.JAVASCRIPT_RULE;
    }

    @Override
    protected void copy(JavaScriptScript source, JavaScriptScript target) {
        // State is copied from source onto target, so the target object keeps its identity.
        target.copy(source);
    }
}
