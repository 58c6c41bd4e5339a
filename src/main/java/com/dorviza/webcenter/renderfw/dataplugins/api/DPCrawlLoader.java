/*
 * Contract for a data plugin's indexing loader: it is configured through init, reports ids to
 * reindex (all, or those modified between two timestamps), and loads IndexableItem entries per id
 * and object type, with startBatch and endBatch taking a group of ids. The interface enforces no
 * call order.
 */
package com.dorviza.webcenter.renderfw.dataplugins.api;

import com.dorviza.webcenter.renderfw.engine.api.IndexableItem;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.src.search.IndexCrawlConfig;
import com.dorviza.webcenter.src.util.AppContext;

import jakarta.ejb.Remove;

import java.io.IOException;
import java.util.Collection;

public interface DPCrawlLoader {
    void init(IndexCrawlConfig config);

    void clearCaches();

    void startBatch(AppContext loginContext, RFDataObjectTypeEnum type, Collection<String> ids) throws Exception;

    IndexableItem[] loadDocumentData(RFDataObjectTypeEnum type, AppContext loginContext, String id) throws IOException, Exception;

    void endBatch();

    Collection<String> getIdsToReindex(RFDataObjectTypeEnum type, AppContext appContext) throws Exception;

    Collection<String> getIdsToReindexModified(RFDataObjectTypeEnum type, AppContext appContext,
                                               long fromTimestamp, long toTimestamp, boolean namesOnly) throws Exception;

    @Remove
    void release();
}
