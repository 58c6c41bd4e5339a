/*
 * Builds new object IDs from the site ID and the next free index under a given index name, both
 * taken from the injected AppContext.
 */
package com.dorviza.webcenter.core;

import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.google.common.annotations.VisibleForTesting;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.inject.Inject;

import java.sql.SQLException;

@VisibleForTesting
public class IDGeneratorService {

    @Inject
    private AppContext ctx;
    
    String generateID(String indexName) {
        try {
            return IdGenerator.buildId(ctx.getSiteID(), ctx.getIdGenerator().getNextAvailableIndex(ctx.getSiteID(), indexName));
        } catch (SQLException e) {
            throw WebCenterRemoteException.from(e);
        }
    }
}
