package com.dorviza.webcenter.graph.saver;

import com.dorviza.webcenter.src.root.RestrictedSet;

public interface IRestrictedSetSaver extends IEntitySaver<RestrictedSet> {
}
