/*
 * Narrows the generic entity saver to push-through configurations without adding members.
 */
package com.dorviza.webcenter.graph.saver;

import com.dorviza.webcenter.src.root.PushThroughconfig;

public interface IWorkflowConnectionSaver extends IEntitySaver<PushThroughconfig> {
}
