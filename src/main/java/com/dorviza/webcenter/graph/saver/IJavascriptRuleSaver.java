package com.dorviza.webcenter.graph.saver;

import com.dorviza.webcenter.javascript.JavaScriptScript;

/**
 * Interface to create and save JavaScript rules
 */
public interface IJavascriptRuleSaver extends IEntitySaver<JavaScriptScript> {}
