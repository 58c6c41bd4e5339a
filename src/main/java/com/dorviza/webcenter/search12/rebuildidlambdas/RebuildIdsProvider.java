/*
 * Supplies the ids to rebuild for one info type, plus a full-rebuild flag that defaults to false.
 */
package com.dorviza.webcenter.search12.rebuildidlambdas;

import com.dorviza.webcenter.src.util.AppContext;

import java.util.Collection;

public interface RebuildIdsProvider {
    Collection<String> loadIds(AppContext ctx) throws Exception;

    default boolean isFullRebuild() {
        return false;
    }
}
