/*
 * Ties the generic entity loader contract to WcStatus, adding no methods.
 */
package com.dorviza.webcenter.graph.loader;

import com.dorviza.webcenter.src.root.WcStatus;

public interface ITaskStatusLoader extends IEntityLoader<WcStatus> {
}
