/*
 * Narrows the generic entity saver to icons without adding members.
 */
package com.dorviza.webcenter.graph.saver;

import com.dorviza.webcenter.src.root.Icon;

public interface IIconSaver extends IEntitySaver<Icon> {
}
