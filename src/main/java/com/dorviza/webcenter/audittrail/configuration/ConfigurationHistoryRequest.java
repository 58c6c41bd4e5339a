/*
 * A mutable parameter bean for a configuration history query. The optional filters and resume IDs
 * are kept as nullable fields and handed out wrapped in Optional, so null means the filter is not
 * set. The lists, the table flags and the sort have non-null defaults instead. A fresh request
 * asks for both tables, sorted by date descending, at page 0 with size 0 and no counts. The two
 * resume IDs correspond to the per-table lastRecord that ConfigurationHistoryResult.Stats reports
 * as the point the next page starts after.
 */
package com.dorviza.webcenter.audittrail.configuration;

import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.history.filter.SortOrderOption;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Which configuration history to load: the referenced objects, which of the two history tables,
 * the filters, and the page. Later pages resume after the last record ID of each table that the
 * previous result returned.
 */
public class ConfigurationHistoryRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Starts as an empty list. setReferences stores whatever list it is given, including null, and
     * the getter hands back that same list object, so outside changes to it show up here.
     */
    private List<EntityReference> references = new ArrayList<>();
    /**
     * Both flags default to true, so both history tables are queried unless a caller clears one.
     */
    private boolean querySystemHistory = true;
    private boolean queryProjectHistory = true;
    /**
     * Empty by default. It has the same live-list behaviour as references.
     */
    private List<Integer> eventTypes = new ArrayList<>();
    /**
     * Stays null until set. getEventIDs then returns an empty Optional, while an empty array
     * counts as present because only null is treated as absent.
     */
    private String[] eventIDs;
    private Timestamp fromEventDate;
    private Timestamp toEventDate;
    private String operatorLastName;
    private SortOrderOption sort = SortOrderOption.DATE_DESC;
    /**
     * The setters for pageIndex and pageSize check no range, so negative or zero values pass
     * through unchanged.
     */
    private int pageIndex;
    private int pageSize;
    /**
     * Defaults to false. The result javadoc ties the -1 totalCount to counts not being asked for.
     */
    private boolean calculateCounts;
    /**
     * Both resume IDs are null on a first page, and their getters then return empty Optionals.
     */
    private String lastSystemRecordId;
    private String lastProjectRecordId;

    /**
     * Each Optional getter wraps the field as it is at call time. Setting a field back to null
     * makes it absent again.
     */
    public Optional<String[]> getEventIDs() {
        return Optional.ofNullable(eventIDs);
    }

    public Optional<Timestamp> getFromEventDate() {
        return Optional.ofNullable(fromEventDate);
    }

    public Optional<Timestamp> getToEventDate() {
        return Optional.ofNullable(toEventDate);
    }

    public Optional<String> getOperatorLastName() {
        return Optional.ofNullable(operatorLastName);
    }

    public Optional<String> getLastSystemRecordId() {
        return Optional.ofNullable(lastSystemRecordId);
    }

    public Optional<String> getLastProjectRecordId() {
        return Optional.ofNullable(lastProjectRecordId);
    }

    public List<EntityReference> getReferences() {
        return references;
    }

    public void setReferences(List<EntityReference> references) {
        this.references = references;
    }

    public boolean isQuerySystemHistory() {
        return querySystemHistory;
    }

    public void setQuerySystemHistory(boolean querySystemHistory) {
        this.querySystemHistory = querySystemHistory;
    }

    public boolean isQueryProjectHistory() {
        return queryProjectHistory;
    }

    public void setQueryProjectHistory(boolean queryProjectHistory) {
        this.queryProjectHistory = queryProjectHistory;
    }

    public List<Integer> getEventTypes() {
        return eventTypes;
    }

    public void setEventTypes(List<Integer> eventTypes) {
        this.eventTypes = eventTypes;
    }

    public SortOrderOption getSort() {
        return sort;
    }

    public void setSort(SortOrderOption sort) {
        this.sort = sort;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public boolean isCalculateCounts() {
        return calculateCounts;
    }

    public void setCalculateCounts(boolean calculateCounts) {
        this.calculateCounts = calculateCounts;
    }

    /**
     * The array reference is stored as passed, so later changes to its elements by the caller are
     * visible through getEventIDs.
     */
    public void setEventIDs(String[] eventIDs) {
        this.eventIDs = eventIDs;
    }

    public void setFromEventDate(Timestamp fromEventDate) {
        this.fromEventDate = fromEventDate;
    }

    public void setToEventDate(Timestamp toEventDate) {
        this.toEventDate = toEventDate;
    }

    public void setOperatorLastName(String operatorLastName) {
        this.operatorLastName = operatorLastName;
    }

    public void setLastSystemRecordId(String lastSystemRecordId) {
        this.lastSystemRecordId = lastSystemRecordId;
    }

    public void setLastProjectRecordId(String lastProjectRecordId) {
        this.lastProjectRecordId = lastProjectRecordId;
    }
}
