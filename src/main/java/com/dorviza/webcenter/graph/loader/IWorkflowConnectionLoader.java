/*
 * Ties the generic entity loader contract to PushThroughconfig, adding no methods.
 */
package com.dorviza.webcenter.graph.loader;

import com.dorviza.webcenter.src.root.PushThroughconfig;

public interface IWorkflowConnectionLoader extends IEntityLoader<PushThroughconfig> {
}
