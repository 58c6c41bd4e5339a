/*
 * Builds a map from each supported info type to a RebuildIdsProvider, in four modes: ids modified
 * within a time window, a fixed list of ids, a full crawl, or entries read from the index
 * transaction log. A type gets a provider only if its crawling is enabled under the config held
 * when the builder method runs. Each builder call returns a fresh HashMap and only creates
 * providers; no ids are loaded until a caller invokes loadIds with an AppContext. The
 * modified-window and full providers read the indexCrawlConfig field when loadIds runs, so a later
 * setIndexCrawlConfig also changes the config their loaders are created with.
 */
package com.dorviza.webcenter.search12.rebuildidlambdas;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.renderfw.dataplugins.entrypoint.CrawlLoaderAPI;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.transactionlog.IndexTransactionLogDB;
import com.dorviza.webcenter.src.search.IndexCrawlConfig;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class InfoTypeToRebuildIdsBuilder {

    /**
     * Every builder method walks this list in order, and a type missing from it never gets a
     * provider.
     */
    final List<RFDataObjectTypeEnum> supportedInfoTypes;
    private IndexCrawlConfig indexCrawlConfig;

    public InfoTypeToRebuildIdsBuilder(List<RFDataObjectTypeEnum> supportedInfoTypes, IndexCrawlConfig indexCrawlConfig) {
        this.supportedInfoTypes = supportedInfoTypes;
        this.indexCrawlConfig = indexCrawlConfig;
    }

    /**
     * Replacing the config changes which types later builder calls include. Providers already
     * built in the modified-window and full modes will also pass the new config to
     * CrawlLoaderAPI.create.
     */
    public void setIndexCrawlConfig(IndexCrawlConfig indexCrawlConfig) {
        this.indexCrawlConfig = indexCrawlConfig;
    }

    /**
     * The window bounds and the deleted flag are forwarded unchanged to getIdsToReindexModified on
     * every loadIds call.
     */
    public Map<RFDataObjectTypeEnum, RebuildIdsProvider> buildInfoTypeToModifiedRebuildIdsMap(long modifiedStart, long modifiedEnd, boolean modifiedIncludeDeleted) {
        Map<RFDataObjectTypeEnum, RebuildIdsProvider> infoTypeToRebuildIdsMap = new HashMap<>();
        for (final RFDataObjectTypeEnum infoType : supportedInfoTypes) {
            if (infoType.isCrawlingEnabled(indexCrawlConfig)) {
                infoTypeToRebuildIdsMap.put(infoType, new RebuildIdsProvider() {
                    @Override
                    public Collection<String> loadIds(AppContext ctx) throws Exception {
                        // A new loader is created on each loadIds call and closed by
                        // try-with-resources once the ids are returned, including when loading
                        // throws.
                        try (CrawlLoaderAPI crawlLoaderAPI = CrawlLoaderAPI.create(infoType, indexCrawlConfig)) {
                            Collection<String> ids = crawlLoaderAPI.getIdsToReindexModified(ctx, modifiedStart, modifiedEnd, modifiedIncludeDeleted);
                            // The loader's own collection is returned untouched unless it holds a
                            // null; otherwise a new list replaces it, so [a, null, b] becomes [a,
                            // b].
                            if (ids.contains(null)) { // drop null ids
                                ids = ids.stream().filter(id -> id != null).collect(Collectors.toList());
                            }
                            return ids;
                        }
                    }
                });
            }
        }
        return infoTypeToRebuildIdsMap;
    }

    /**
     * Each enabled type's provider returns the same ids collection instance, with no null
     * filtering and no per-type selection.
     */
    public Map<RFDataObjectTypeEnum, RebuildIdsProvider> buildInfoTypeToSelectiveRebuildsIdsMap(Collection<String> ids) {
        Map<RFDataObjectTypeEnum, RebuildIdsProvider> infoTypeToRebuildIdsMap = new HashMap<>();
        for (RFDataObjectTypeEnum type : supportedInfoTypes) {
            if (type.isCrawlingEnabled(indexCrawlConfig)) {
                infoTypeToRebuildIdsMap.put(type, new RebuildIdsProvider() {
                    @Override
                    public Collection<String> loadIds(AppContext ctx) throws Exception {
                        return ids;
                    }
                });
            }
        }
        return infoTypeToRebuildIdsMap;
    }

    /**
     * Every provider built here reports the given isFullRebuild value and asks its loader for all
     * ids to reindex, not a time-bounded set.
     */
    public Map<RFDataObjectTypeEnum, RebuildIdsProvider> buildInfoTypeToFullRebuildIdsMap(boolean isFullRebuild) {
        Map<RFDataObjectTypeEnum, RebuildIdsProvider> infoTypeToRebuildIdsMap = new HashMap<>();
        for (RFDataObjectTypeEnum type : supportedInfoTypes) {
            if (type.isCrawlingEnabled(indexCrawlConfig)) {
                infoTypeToRebuildIdsMap.put(type, new RebuildIdsProvider() {
                    @Override
                    public Collection<String> loadIds(AppContext ctx) throws Exception {
                        try (CrawlLoaderAPI crawlLoaderAPI = CrawlLoaderAPI.create(type, indexCrawlConfig)) {
                            Collection<String> ids = crawlLoaderAPI.getIdsToReindex(ctx);
                            if (ids.contains(null)) { // drop null ids
                                ids = ids.stream().filter(id -> id != null).collect(Collectors.toList());
                            }
                            return ids;
                        }
                    }

                    @Override
                    public boolean isFullRebuild() {
                        return isFullRebuild;
                    }
                });
            }
        }
        return infoTypeToRebuildIdsMap;
    }

    public Map<RFDataObjectTypeEnum, RebuildIdsProvider> buildInfoTypeToTransactionLogIdsMap(long fromTime) {
        Map<RFDataObjectTypeEnum, RebuildIdsProvider> infoTypeToRebuildIdsMap = new HashMap<>();
        for (RFDataObjectTypeEnum type : supportedInfoTypes) {
            // A type is included only when checkForValue accepts its index name and its crawling
            // is enabled. loadIds creates a new IndexTransactionLogDB on each call and passes
            // fromTime through unchanged.
            if (StringUtils.checkForValue(type.getIndexName())) {
                if (type.isCrawlingEnabled(indexCrawlConfig)) {
                    infoTypeToRebuildIdsMap.put(type, new RebuildIdsProvider() {
                        @Override
                        public Collection<String> loadIds(AppContext ctx) throws Exception {
                            return new IndexTransactionLogDB().loadItemsToRecrawl(ctx, type, fromTime);
                        }
                    });
                }
            }
        }
        return infoTypeToRebuildIdsMap;
    }
}
