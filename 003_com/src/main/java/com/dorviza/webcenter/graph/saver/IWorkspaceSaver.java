package com.dorviza.webcenter.graph.saver;

import com.dorviza.webcenter.viewer.Workspace;

public interface IWorkspaceSaver extends IEntitySaver<Workspace> {
}
