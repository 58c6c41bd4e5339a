/*
 * Narrows the generic entity saver to QA tools, with no members of its own.
 */
package com.dorviza.webcenter.graph.saver;

import com.dorviza.webcenter.src.qatools.QATool;

public interface IQAToolSaver extends IEntitySaver<QATool> {
}
