/*
 * Supplies a default compare that checks eight on/off settings one by one, each with its own
 * handler, and then checks the fast-crawling numbers as a group with a single handler. Handlers
 * run in the order the checks appear and receive both whole configurations, so an implementation
 * reads the old and new values itself.
 */
package com.dorviza.webcenter.comparator;

import com.dorviza.webcenter.src.search.IndexCrawlConfig;

import java.util.Objects;

/**
 * Compares two search index crawl settings; each handler is called only for a setting that differs.
 * The prioritize-mode numbers are reported together, once, when any of them differs.
 */
public interface IndexCrawlConfigComparator extends ConfigurationComparator<IndexCrawlConfig> {

	@Override
	default void compare(IndexCrawlConfig obj1, IndexCrawlConfig obj2) {
		// Both arguments are dereferenced with no null check, so passing null for either throws a
		// NullPointerException before any handler runs.
		if (obj1.isEnabled() != obj2.isEnabled()) handleEnabledDifference(obj1, obj2);
		if (obj1.isRebuildIndex() != obj2.isRebuildIndex()) handleRebuildIndexDifference(obj1, obj2);
		if (obj1.isIndexRevisions() != obj2.isIndexRevisions()) handleIndexRevisionsDifference(obj1, obj2);
		if (obj1.isIndexWorkflowTasks() != obj2.isIndexWorkflowTasks()) handleIndexWorkflowTasksDifference(obj1, obj2);
		if (obj1.isIndexDeepDocumentReferences() != obj2.isIndexDeepDocumentReferences()) handleIndexDeepDocumentReferencesDifference(obj1, obj2);
		if (obj1.isIndexNonLatestReferenced() != obj2.isIndexNonLatestReferenced()) handleIndexNonLatestReferencedDifference(obj1, obj2);
		if (obj1.isIndexDocumentContent() != obj2.isIndexDocumentContent()) handleIndexDocumentContentDifference(obj1, obj2);
		// The fast-crawling switch is reported on its own, apart from the numeric fast-crawling
		// settings checked next, so flipping only the switch does not call
		// handleFastCrawlingSettingsDifference.
		if (obj1.isFastCrawlingEnabled() != obj2.isFastCrawlingEnabled()) handleFastCrawlingToggleDifference(obj1, obj2);
		// The eight checks are joined with ||, so evaluation stops at the first mismatch; for
		// example, if batch size and page content threads both differ, the remaining seven checks
		// are skipped after batch size and the handler runs exactly once. Objects.equals lets a
		// null value match only another null.
		if (!Objects.equals(obj1.getFastCrawlingBatchSize(), obj2.getFastCrawlingBatchSize())
				|| !Objects.equals(obj1.getFastCrawlingDocVersionThreads(), obj2.getFastCrawlingDocVersionThreads())
				|| !Objects.equals(obj1.getFastCrawlingTaskThreads(), obj2.getFastCrawlingTaskThreads())
				|| !Objects.equals(obj1.getFastCrawlingStageApproverThreads(), obj2.getFastCrawlingStageApproverThreads())
				|| !Objects.equals(obj1.getFastCrawlingForcedApprovalThreads(), obj2.getFastCrawlingForcedApprovalThreads())
				|| !Objects.equals(obj1.getFastCrawlingProjectThreads(), obj2.getFastCrawlingProjectThreads())
				|| !Objects.equals(obj1.getFastCrawlingDiscussionThreads(), obj2.getFastCrawlingDiscussionThreads())
				|| !Objects.equals(obj1.getFastCrawlingPageContentThreads(), obj2.getFastCrawlingPageContentThreads())) {
			handleFastCrawlingSettingsDifference(obj1, obj2);
		}
	}

	void handleEnabledDifference(IndexCrawlConfig obj1, IndexCrawlConfig obj2);

	void handleRebuildIndexDifference(IndexCrawlConfig obj1, IndexCrawlConfig obj2);

	void handleIndexRevisionsDifference(IndexCrawlConfig obj1, IndexCrawlConfig obj2);

	void handleIndexWorkflowTasksDifference(IndexCrawlConfig obj1, IndexCrawlConfig obj2);

	void handleIndexDeepDocumentReferencesDifference(IndexCrawlConfig obj1, IndexCrawlConfig obj2);

	void handleIndexNonLatestReferencedDifference(IndexCrawlConfig obj1, IndexCrawlConfig obj2);

	void handleIndexDocumentContentDifference(IndexCrawlConfig obj1, IndexCrawlConfig obj2);

	void handleFastCrawlingToggleDifference(IndexCrawlConfig obj1, IndexCrawlConfig obj2);

	void handleFastCrawlingSettingsDifference(IndexCrawlConfig obj1, IndexCrawlConfig obj2);
}
