package com.dorviza.webcenter.graph.saver;

import com.dorviza.webcenter.src.root.CustomProjectStatus;

public interface IProjectStatusSaver extends IEntitySaver<CustomProjectStatus> {
}
