/*
 * Ties the generic entity loader contract to CustomProjectStatus, adding no methods.
 */
package com.dorviza.webcenter.graph.loader;

import com.dorviza.webcenter.src.root.CustomProjectStatus;

public interface IProjectStatusLoader extends IEntityLoader<CustomProjectStatus> {
}
