/*
 * Declares one lookup: a block name in, a collection of strings out.
 */
package com.dorviza.webcenter.javascript.api.impl;

import java.util.Collection;

public interface WebCenterJSWorkflowProvider {

    Collection<String> getMarkedDocuments(String blockName);

}
