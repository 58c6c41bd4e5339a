/*
 * Writes the search crawl settings changes into the shared history builder `hsb` that
 * `HistoryComparison` provides. The `IndexCrawlConfigComparator` side chooses which handler to
 * call for a differing setting, and each handler appends one dash line. The on/off handlers read
 * only the new config and add "not " when its flag is false. The prioritize-mode handler instead
 * checks each numeric setting itself and lists only the ones that changed.
 */
package com.dorviza.webcenter.history.compare;

import com.dorviza.webcenter.comparator.IndexCrawlConfigComparator;
import com.dorviza.webcenter.src.search.IndexCrawlConfig;

import java.util.Optional;

public class IndexCrawlConfigHistoryComparison extends HistoryComparison<IndexCrawlConfig> implements IndexCrawlConfigComparator {

    public IndexCrawlConfigHistoryComparison(IndexCrawlConfig oldValue, IndexCrawlConfig newValue, boolean isImport) {
        super(oldValue, newValue, isImport);
    }

    /**
     * All seven on/off handlers follow this pattern: only `newConfig` is read, and `oldConfig` is
     * ignored. For example, turning search off yields "Search is not enabled", and turning it on
     * yields "Search is enabled".
     */
    public void handleEnabledDifference(IndexCrawlConfig oldConfig, IndexCrawlConfig newConfig) {
        hsb.addNewLineWithDash().append("Search is ");
        if (!newConfig.isEnabled()) hsb.append("not ");
        hsb.append("enabled");
    }

    /**
     * The flag read here is `isRebuildIndex`. When it is false, the line reads "Search Index is
     * not rebuilt on restart".
     */
    public void handleRebuildIndexDifference(IndexCrawlConfig oldConfig, IndexCrawlConfig newConfig) {
        hsb.addNewLineWithDash().append("Search Index is ");
        if (!newConfig.isRebuildIndex()) hsb.append("not ");
        hsb.append("rebuilt on restart");
    }

    public void handleIndexRevisionsDifference(IndexCrawlConfig oldConfig, IndexCrawlConfig newConfig) {
        hsb.addNewLineWithDash().append("Document Revisions are ");
        if (!newConfig.isIndexRevisions()) hsb.append("not ");
        hsb.append("indexed");
    }

    public void handleIndexWorkflowTasksDifference(IndexCrawlConfig oldConfig, IndexCrawlConfig newConfig) {
        hsb.addNewLineWithDash().append("Workflow Tasks are ");
        if (!newConfig.isIndexWorkflowTasks()) hsb.append("not ");
        hsb.append("indexed");
    }

    public void handleIndexDeepDocumentReferencesDifference(IndexCrawlConfig oldConfig, IndexCrawlConfig newConfig) {
        hsb.addNewLineWithDash().append("Any level Document References are ");
        if (!newConfig.isIndexDeepDocumentReferences()) hsb.append("not ");
        hsb.append("indexed");
    }

    /**
     * The wording comes from the `isIndexNonLatestReferenced` flag. When that flag is false, the
     * line reads "All currently referenced Document Versions are not indexed".
     */
    public void handleIndexNonLatestReferencedDifference(IndexCrawlConfig oldConfig, IndexCrawlConfig newConfig) {
        hsb.addNewLineWithDash().append("All currently referenced Document Versions are ");
        if (!newConfig.isIndexNonLatestReferenced()) hsb.append("not ");
        hsb.append("indexed");
    }

    public void handleIndexDocumentContentDifference(IndexCrawlConfig oldConfig, IndexCrawlConfig newConfig) {
        hsb.addNewLineWithDash().append("Live Text in Documents is ");
        if (!newConfig.isIndexDocumentContent()) hsb.append("not ");
        hsb.append("indexed");
    }

    /**
     * Covers only the on/off switch for prioritized crawling. Changes to its numeric settings are
     * reported by `handleFastCrawlingSettingsDifference`.
     */
    public void handleFastCrawlingToggleDifference(IndexCrawlConfig oldConfig, IndexCrawlConfig newConfig) {
        hsb.addNewLineWithDash().append("Prioritize Indexing is ");
        if (!newConfig.isFastCrawlingEnabled()) hsb.append("not ");
        hsb.append("enabled");
    }

    /**
     * The header line is written as soon as this runs. After it, each setting whose old and new
     * values differ adds an arrow line with the new value, in the fixed order below. For example,
     * if only the batch size goes from 100 to 200, the output is the header plus "Batch size:
     * 200". `equals` is called on the old config's value, so each old getter must return a
     * non-null object.
     */
    public void handleFastCrawlingSettingsDifference(IndexCrawlConfig oldConfig, IndexCrawlConfig newConfig) {
        hsb.addNewLineWithDash().append("Prioritize Mode Settings has changed: ");
        // Only the new batch size is shown, not the old one. The thread-count lines below do the
        // same.
        if (!oldConfig.getFastCrawlingBatchSize().equals(newConfig.getFastCrawlingBatchSize())) hsb.addNewLineWithArrow().append("Batch size: ").append(newConfig.getFastCrawlingBatchSize());
        if (!oldConfig.getFastCrawlingDocVersionThreads().equals(newConfig.getFastCrawlingDocVersionThreads())) hsb.addNewLineWithArrow().append("Amount of threads for DocVersions loaders: ").append(newConfig.getFastCrawlingDocVersionThreads());
        if (!oldConfig.getFastCrawlingTaskThreads().equals(newConfig.getFastCrawlingTaskThreads())) hsb.addNewLineWithArrow().append("Amount of threads for Task loaders: ").append(newConfig.getFastCrawlingTaskThreads());
        if (!oldConfig.getFastCrawlingStageApproverThreads().equals(newConfig.getFastCrawlingStageApproverThreads())) hsb.addNewLineWithArrow().append("Amount of threads for Staged Approvers loaders: ").append(newConfig.getFastCrawlingStageApproverThreads());
        if (!oldConfig.getFastCrawlingForcedApprovalThreads().equals(newConfig.getFastCrawlingForcedApprovalThreads())) hsb.addNewLineWithArrow().append("Amount of threads for Forced Approvals loaders: ").append(newConfig.getFastCrawlingForcedApprovalThreads());
        if (!oldConfig.getFastCrawlingProjectThreads().equals(newConfig.getFastCrawlingProjectThreads())) hsb.addNewLineWithArrow().append("Amount of threads for Project loaders: ").append(newConfig.getFastCrawlingProjectThreads());
        if (!oldConfig.getFastCrawlingDiscussionThreads().equals(newConfig.getFastCrawlingDiscussionThreads())) hsb.addNewLineWithArrow().append("Amount of threads for Discussion Threads loaders: ").append(newConfig.getFastCrawlingDiscussionThreads());
        if (!oldConfig.getFastCrawlingPageContentThreads().equals(newConfig.getFastCrawlingPageContentThreads())) hsb.addNewLineWithArrow().append("Amount of threads for Page Content loaders: ").append(newConfig.getFastCrawlingPageContentThreads());
    }

    @Override
    protected Optional<String> getName() {
        return Optional.empty();
    }

    @Override
    protected boolean isPlural() {
        return false;
    }
}
