package com.dorviza.webcenter.coldstorage.searchers;

import com.dorviza.webcenter.archive.ArchiveContext;
import com.dorviza.webcenter.audittrail.AuditTrailResultWrapper;
import com.dorviza.webcenter.dal.history.ProjectHistoryArchiveFilter;
import com.dorviza.webcenter.dal.history.ProjectHistoryDB;
import com.dorviza.webcenter.history.filter.HistoryFilter;
import com.dorviza.webcenter.src.root.HistoryRecord;
import com.dorviza.webcenter.src.root.ProjectHistory;
import com.dorviza.webcenter.src.root.view.AHistoryRecordView;
import com.dorviza.webcenter.src.util.AppContext;

import jakarta.inject.Inject;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Class responsible for searching the project history archive. Each context that uses a {@link HistoryRecord} tied to a project should extend this class in order to provide a search approach.
 */
public abstract class AProjectHistoryArchiveSearcher<VIEW extends AHistoryRecordView<RECORD>, FILTER extends HistoryFilter, RECORD extends HistoryRecord> {

  @Inject protected AppContext ctx;

  @Inject private ArchiveContext archiveContext;

  @Inject private ProjectHistoryDB projectHistoryDB;

  /**
   * Gets the history from the {@link ProjectHistoryDB}
   * @param filter The filter used to search
   * @return The history
   */
  public final AuditTrailResultWrapper<VIEW> getHistory(FILTER filter) {
    // With no archive available, an empty result is returned and no query runs.
    if (!archiveContext.isAvailable()) {
      return AuditTrailResultWrapper.empty();
    }
    Optional<ProjectHistoryArchiveFilter> resolvedFilter = resolveFilter(filter);
    // An empty filter means no search should be performed.
    if (resolvedFilter.isEmpty()) {
      return AuditTrailResultWrapper.empty();
    }
    // Both the records and the total come from one archive context call. The total comes from a
    // separate count query, not from the size of the list.
    ProjectHistoryResults loadedFromArchive = archiveContext.execute(ctx, () -> {
      List<ProjectHistory> projectHistories = projectHistoryDB.loadProjectHistory(resolvedFilter.get());
      int total = (int) projectHistoryDB.loadProjectHistoryCount(resolvedFilter.get());
      return new ProjectHistoryResults(total, projectHistories);
    });

    List<VIEW> mapped = mapViews(filter, loadedFromArchive.records());
    // Every view returned from here is flagged as archived.
    mapped.forEach(value -> value.setArchived(true));
    return new AuditTrailResultWrapper<>(loadedFromArchive.totalCount(), mapped);
  }

  /**
   * Maps the loaded records to views. Use {@link BaseProjectHistoryArchiveSearcher#constructAndEnrich(List, HistoryFilter)} to implement this method.
   * @param filter The original filter
   * @param records The loaded project histories
   * @return The views
   */
  protected abstract List<VIEW> mapViews(FILTER filter, List<ProjectHistory> records);

  /**
   * Converts the filter to an actual index filter.
   * @param filter The input filter
   * @return The resulting filter object to use for querying
   */
  protected abstract Optional<ProjectHistoryArchiveFilter> resolveFilter(FILTER filter);

  /**
   * Result of one archive load: the total match count and the loaded records.
   */
  public record ProjectHistoryResults(Integer totalCount, List<ProjectHistory> records) {
    public static ProjectHistoryResults empty() {
      return new ProjectHistoryResults(0, Collections.emptyList());
    }
  }
}
