package com.dorviza.webcenter.coldstorage.searchers;

import com.dorviza.webcenter.dal.history.ProjectHistoryArchiveFilter;
import com.dorviza.webcenter.history.filter.HistoryFilter;
import com.dorviza.webcenter.history.filter.SortOrderOption;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.HistoryRecord;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectHistory;
import com.dorviza.webcenter.src.root.ProjectMgrDB;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.root.UserMgrDB;
import com.dorviza.webcenter.src.root.WcEvent;
import com.dorviza.webcenter.src.root.WcEventDB;
import com.dorviza.webcenter.src.root.view.AHistoryRecordView;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.inject.Inject;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * A base class for implementations of the {@link AProjectHistoryArchiveSearcher}
 */
public abstract class BaseProjectHistoryArchiveSearcher<VIEW extends AHistoryRecordView<RECORD>, FILTER extends HistoryFilter, RECORD extends HistoryRecord>
    extends AProjectHistoryArchiveSearcher<VIEW, FILTER, RECORD> {

  private static final Logger logger = LogMgr.getLogger(BaseProjectHistoryArchiveSearcher.class);

  @Inject protected ProjectDB projectDB;
  @Inject private ProjectMgrDB projectMgrDB;

  @Inject private WcEventDB wcEventDB;
  @Inject private UserDB userDB;
  @Inject private UserMgrDB userMgrDB;

  @Override
  protected final Optional<ProjectHistoryArchiveFilter> resolveFilter(FILTER filter) {
    Optional<ProjectHistoryArchiveFilter> projectHistoryArchiveFilter = resolveBaseFilter(filter);
    // Additional filtering runs only when the base filter resolved. Either step returning empty
    // cancels the search.
    return projectHistoryArchiveFilter.flatMap(baseFilter -> resolveAdditionalFilter(filter, baseFilter));
  }

  /**
   * Completes the base filter for the history archive search with any additional fields determined by the implementation.
   *
   * @param filter The input filter
   * @param archiveFilter The partially resolved filter
   * @return The completed filter, or empty if no search should be performed
   */
  abstract Optional<ProjectHistoryArchiveFilter> resolveAdditionalFilter(FILTER filter, ProjectHistoryArchiveFilter archiveFilter);

  /**
   * Constructs the base filter for the history archive search from the {@link HistoryFilter} used in the retrieval of the history
   *
   * @param filter The input filter
   * @return The base filter to use for the archive search
   */
  private Optional<ProjectHistoryArchiveFilter> resolveBaseFilter(HistoryFilter filter) {
    // Only these sort orders are passed to the archive. Any other order is logged and replaced by
    // DATE_DESC.
    Set<SortOrderOption> supportedSorting = Set.of(
        SortOrderOption.DATE_DESC,
        SortOrderOption.DATE_ASC,
        SortOrderOption.EVENT
    );

    return WebCenterRemoteException.wrap(() -> {
      SortOrderOption archiveSort;
      if (!supportedSorting.contains(filter.getSort())) {
        logger.warning("Unsupported sort order for archive project history: %s".formatted(filter.getSort().name()));
        archiveSort = SortOrderOption.DATE_DESC;
      }
      else {
        archiveSort = filter.getSort();
      }
      ProjectHistoryArchiveFilter archiveFilter = new ProjectHistoryArchiveFilter(
          filter.getPageNumber(),
          filter.getPageSize(),
          archiveSort
      );
      // Explicit event ids take precedence. Otherwise the ids of all events of the filter's event
      // types are used.
      if (filter.getEventIDs().isPresent()) {
        archiveFilter.setEventIDs(Arrays.stream(filter.getEventIDs().get()).toList());
      }
      else {
        List<WcEvent> eventIds = wcEventDB.loadEventsByType(ctx, filter.getEventTypes(), false, false);
        archiveFilter.setEventIDs(eventIds.stream().map(WcEvent::getObjectID).toList());
      }
      if (filter.getEventDateFrom().isPresent()) {
        archiveFilter.setDateFrom(filter.getEventDateFrom().get());
      }
      if (filter.getEventDateTo().isPresent()) {
        archiveFilter.setDateTo(filter.getEventDateTo().get());
      }
      if (filter.getOperatorLastName().isPresent()) {
        List<User> userList = userDB.getUsersByLastName(ctx, filter.getOperatorLastName().get());
        // A last name that matches no user ends the search with an empty filter rather than
        // searching without an operator restriction.
        if (userList.isEmpty()) {
          return Optional.empty();
        }
        List<String> operatorIDs = userList.stream().map(User::getObjectID).toList();
        archiveFilter.setOperatorIDs(operatorIDs);
      }
      return Optional.of(archiveFilter);
    });
  }


  @Override
  protected final List<VIEW> mapViews(FILTER filter, List<ProjectHistory> loadedFromArchive) {
    // Views are built first, then all operator and delegator users are loaded in one query for the
    // enrichment steps.
    List<VIEW> mapped = constructAndEnrich(loadedFromArchive, filter);
    Map<String, User> operatorData = getOperatorData(loadedFromArchive);

    // The operator is required: a view is dropped when its record has no operator, or when the
    // operator's user was not loaded.
    mapped = enrichView(mapped, operatorData, (record) -> {
      Operator operator = record.getOperator();
      return operator != null ? operator.getRealOperatorId() : null;
    }, AHistoryRecordView::setOperator, true);

    // The delegator is optional, so views without one are kept
    mapped = enrichView(mapped, operatorData, (record) -> {
      Operator delegator = record.getOperator();
      return delegator != null ? delegator.getDelegatorId() : null;
    }, AHistoryRecordView::setDelegator, false);

    return mapped;
  }

  /**
   * Loads the projects referenced by the given records.
   *
   * @param records The list of records
   * @return A map of id to project name
   */
  protected Map<String, String> getProjectNames(List<ProjectHistory> records) {

    return WebCenterRemoteException.wrap(() -> {
      // Distinct ids, so each project is requested once.
      List<String> projectIDs = records.stream()
          .map(ProjectHistory::getProjectID)
          .distinct()
          .toList();

      List<Project> projects = projectMgrDB.getListByIDs(ctx, projectIDs, true);
      // A null project list yields an empty map. toMap throws if two projects share an object id.
      if (projects != null) {
        return projects.stream().collect(Collectors.toMap(Project::getObjectID, Project::getName));
      }
      return Collections.emptyMap();
    });
  }

  /**
   * Enriches the views using a function to determine which piece of data to map inside the view
   *
   * @param toEnrich      The list of views to enrich
   * @param data          The data to use
   * @param dataIdGetter  A function which returns the id of a piece of data inside the view
   * @param enricher      A function which accepts a view and data and maps the two together
   * @param required      Indicates whether this piece of data is required
   */
  protected <DATA> List<VIEW> enrichView(List<VIEW> toEnrich, Map<String, DATA> data, Function<RECORD, String> dataIdGetter, BiConsumer<VIEW, DATA> enricher, boolean required) {
    // Order is kept. If the id is null or missing from data, the view is dropped when required and
    // kept unchanged otherwise.
    return toEnrich.stream()
        .map(view -> Optional.ofNullable(dataIdGetter.apply(view.getHistory()))
            .map(data::get)
            .map((specificData) -> {
              enricher.accept(view, specificData);
              return view;
            })
            .orElse(required ? null : view))
        .filter(Objects::nonNull)
        .toList();
  }

  /**
   * Enriches the inner record using a function to determine which piece of data to map inside the record
   *
   * @param toEnrich      The list of views to enrich
   * @param data          The data to use
   * @param dataIdGetter  A function which returns the id of a piece of data inside the view
   * @param enricher      A function which accepts a record and data and maps the two together
   * @param required      Indicates whether this piece of data is required
   */
  protected <DATA> List<VIEW> enrichRecordInView(List<VIEW> toEnrich, Map<String, DATA> data, Function<RECORD, String> dataIdGetter, BiConsumer<RECORD, DATA> enricher, boolean required) {
    // Same keep-or-drop rules as enrichView, but the enricher receives the view's inner record.
    return enrichView(toEnrich, data, dataIdGetter, (view, specificData) -> enricher.accept(view.getHistory(), specificData), required);
  }

  /**
   * Loads the users referenced as operator or delegator in the records, keyed by user id.
   *
   * @param records The records to inspect
   */
  private Map<String, User> getOperatorData(List<? extends HistoryRecord> records) {
    return WebCenterRemoteException.wrap(() -> {
      List<String> operatorIDs = records.stream()
          .flatMap(projectHistory -> {
            // Each operator contributes up to two ids: the real operator and the delegator. The
            // delegator may be null and is filtered out below.
            ArrayList<String> results = new ArrayList<>(2);
            Operator operator = projectHistory.getOperator();
            if (operator != null) {
              results.add(operator.getRealOperatorId());
              results.add(operator.getDelegatorId());
            }
            return results.stream();
          })
          .distinct()
          .filter(Objects::nonNull)
          .toList();

      // Without any ids no user query is made.
      if (operatorIDs.isEmpty()) {
        return Collections.emptyMap();
      }
      List<User> users = userMgrDB.getSpecifiedUserList(ctx, operatorIDs);
      // Keyed by user object id; toMap throws if the returned list holds the same id twice.
      return users.stream().collect(Collectors.toMap(User::getObjectID, Function.identity()));
    });
  }

  /**
   * Maps all database records into views. Enrichment can also be performed using {@link BaseProjectHistoryArchiveSearcher#enrichRecordInView(List, Map, Function, BiConsumer, boolean)}
   * and {@link BaseProjectHistoryArchiveSearcher#enrichView(List, Map, Function, BiConsumer, boolean)}.
   *
   * @param records         The records to map
   * @param filter          The filter used to search the original history
   * @return The enriched views
   */
  abstract List<VIEW> constructAndEnrich(List<ProjectHistory> records, FILTER filter);
}
