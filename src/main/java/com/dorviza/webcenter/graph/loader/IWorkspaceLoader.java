/*
 * Ties the generic entity loader contract to Workspace, adding no methods.
 */
package com.dorviza.webcenter.graph.loader;

import com.dorviza.webcenter.viewer.Workspace;

public interface IWorkspaceLoader extends IEntityLoader<Workspace> {
}
