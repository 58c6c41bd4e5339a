package com.dorviza.webcenter.renderfw.dataplugins.impl.base;

import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.ProjectDocMgrDB;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.Collection;

/**
 * <p>Abstract base class for custom data plugins that use docVersion pkeys for indexing</p>
 * <p>Extend this class if you want to write a custom data plugin</p>
 * <p>The docVersion list depends on these settings of the index crawl configuration:</p>
 * 
 * <ul>
 *   <li>indexCrawlConfig.isIndexNonLatestReferenced</li>
 *   <li>indexCrawlConfig.isIndexRevisions</li>
 * </ul>
 */
public abstract class DPBaseCrawlLoaderByDocVersion extends DPBaseCrawlLoader {

  /**
   * Both overrides must test the same two settings, otherwise a full rebuild and a modified-range
   * rebuild would draw ids from different sources.
   */
  @Override
  public Collection<String> getIdsToReindex(RFDataObjectTypeEnum type, AppContext ctx) throws Exception {
    // Revisions or non-latest referenced versions requested: list all non-deleted docVersions
    if (indexCrawlConfig.isIndexRevisions() || indexCrawlConfig.isIndexNonLatestReferenced()) {
      return new DocVersionDB().listNonDeletedIDs(ctx, false);
    }
    // With neither setting on, ids come from ProjectDocMgrDB; this call passes false with a 0L
    // range, where the modified variant passes true with the caller's range.
    return new ProjectDocMgrDB().listIDsForIndexRebuild(ctx, false, false, 0L, 0L, false, null);
  }

  @Override
  public Collection<String> getIdsToReindexModified(RFDataObjectTypeEnum type, AppContext ctx, long modifiedFrom, long modifiedTo, boolean modifiedIncludeDeleted) throws Exception {
    // Same choice as getIdsToReindex, restricted to items modified (or deleted) in the given range

    if (indexCrawlConfig.isIndexRevisions() || indexCrawlConfig.isIndexNonLatestReferenced()) {
      // modifiedIncludeDeleted is passed through here, while the full rebuild asks only for
      // non-deleted ids.
      return new DocVersionDB().listIDsForIndexRebuild(ctx, false, modifiedFrom, modifiedTo, modifiedIncludeDeleted);
    }
    return new ProjectDocMgrDB().listIDsForIndexRebuild(ctx, false, true, modifiedFrom, modifiedTo, modifiedIncludeDeleted, null);
  }

}
