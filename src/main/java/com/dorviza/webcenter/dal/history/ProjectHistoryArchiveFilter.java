/*
 * Holds the criteria for one page of project history: fixed paging and sort values, plus optional
 * filters that are set after construction. ProjectHistoryDB turns each criterion that is set into
 * a query condition. Single-value filters stay null until set and are handed out as Optional. List
 * filters start as empty immutable lists, and an empty list means that criterion is not applied.
 */
package com.dorviza.webcenter.dal.history;

import com.dorviza.webcenter.history.filter.SortOrderOption;

import jakarta.annotation.Nullable;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

public class ProjectHistoryArchiveFilter {

  /**
   * Zero-based, because ProjectHistoryDB computes the offset as pageNumber times pageSize, so page
   * 0 is the first page.
   */
  private final int pageNumber;
  private final int pageSize;
  private final SortOrderOption sort;

  /**
   * Empty by default, which means every event id passes. The caller's collection is stored as
   * given.
   */
  private Collection<String> eventIDs = List.of();
  /**
   * Inclusive lower bound on the event date, compared with greater-or-equal.
   */
  @Nullable
  private Timestamp dateFrom;
  /**
   * Inclusive upper bound on the event date, compared with less-or-equal.
   */
  @Nullable
  private Timestamp dateTo;
  /**
   * A row matches when any of these ids equals either its operator id or its delegator id.
   */
  private List<String> operatorIDs = List.of();
  @Nullable
  private String projectID;
  @Nullable
  private String taskID;
  private List<String> documentVersionIDs = List.of();

  /**
   * Paging and sort are fixed here, and the other criteria are set through setters afterwards.
   */
  public ProjectHistoryArchiveFilter(int pageNumber, int pageSize,
      SortOrderOption sort) {
    this.pageNumber = pageNumber;
    this.pageSize = pageSize;
    this.sort = sort;
  }

  public Optional<String> getProjectID() {
    return Optional.ofNullable(projectID);
  }

  public void setProjectID(@Nullable String projectID) {
    this.projectID = projectID;
  }

  public void setEventIDs(
      Collection<String> eventIDs) {
    this.eventIDs = eventIDs;
  }

  public Collection<String> getEventIDs() {
    return eventIDs;
  }

  public Optional<Timestamp> getDateFrom() {
    return Optional.ofNullable(dateFrom);
  }

  public void setDateFrom(@Nullable Timestamp dateFrom) {
    this.dateFrom = dateFrom;
  }

  public Optional<Timestamp> getDateTo() {
    return Optional.ofNullable(dateTo);
  }

  public void setDateTo(@Nullable Timestamp dateTo) {
    this.dateTo = dateTo;
  }

  public List<String> getOperatorIDs() {
    return operatorIDs;
  }

  public void setOperatorIDs(
      List<String> operatorIDs) {
    this.operatorIDs = operatorIDs;
  }

  public int getPageNumber() {
    return pageNumber;
  }

  public int getPageSize() {
    return pageSize;
  }

  public SortOrderOption getSort() {
    return sort;
  }

  public Optional<String> getTaskID() {
    return Optional.ofNullable(taskID);
  }

  public void setTaskID(@Nullable String taskID) {
    this.taskID = taskID;
  }

  public List<String> getDocumentVersionIDs() {
    return documentVersionIDs;
  }

  public void setDocumentVersionIDs(List<String> documentVersionIDs) {
    this.documentVersionIDs = documentVersionIDs;
  }
}
