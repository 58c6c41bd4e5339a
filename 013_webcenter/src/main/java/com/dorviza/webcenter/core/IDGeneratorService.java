package com.dorviza.webcenter.core;

import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.google.common.annotations.VisibleForTesting;

import jakarta.inject.Inject;

@VisibleForTesting
public class IDGeneratorService {

    @Inject
    private AppContext ctx;
    
    String generateID(String indexName) {
        // The ID is built from the current site ID and the next available index for indexName in
        // that site.
        return IdGenerator.buildId(ctx.getSiteID(), ctx.getIdGenerator().getNextAvailableIndex(ctx.getSiteID(), indexName));
    }
}
