package com.dorviza.webcenter.graph.saver;

import com.dorviza.webcenter.src.root.WcStatus;

public interface ITaskStatusSaver extends IEntitySaver<WcStatus> {
}
