/*
 * Saver for imported workflow connections, held as PushThroughconfig, that inherits everything
 * from NoPersistDBSaver.
 */
package com.dorviza.webcenter.graph.saver.db;

import com.dorviza.webcenter.graph.saver.IWorkflowConnectionSaver;
import com.dorviza.webcenter.src.root.PushThroughconfig;

public class WorkflowConnectionDBSaver extends NoPersistDBSaver<PushThroughconfig> implements IWorkflowConnectionSaver {
}
