/*
 * A mutable bean for one history row. The ID, event ID and source are fixed when it is built.
 * Every other field is filled in through setters afterwards, and owners are appended one at a
 * time. ConfigurationHistoryResult reads the source to pick which table's stats count the record.
 */
package com.dorviza.webcenter.audittrail.configuration;

import com.dorviza.webcenter.graph.EntityReference;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * One system or project history row of the configuration history. Operator and delegator are user
 * IDs, looked up in the result's user map; the owners are the objects the row concerns.
 */
public class ConfigurationHistoryRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String id;
    private final String eventId;
    private final ConfigurationHistorySource source;
    /**
     * Until their setters run, deleted is false and every reference field (lastModified, details,
     * versionComment, operator, delegator, objectId) is null.
     */
    private boolean deleted;
    private Timestamp lastModified;
    private String details;
    private String versionComment;
    private String operator;
    private String delegator;
    private String objectId;
    /**
     * The list is created empty and is never replaced. addOwner appends without checking for
     * duplicates.
     */
    private final List<EntityReference> owners = new ArrayList<>();

    /**
     * A null source is counted as project history in ConfigurationHistoryResult, because its
     * statsOf tests only for systemHistory.
     */
    public ConfigurationHistoryRecord(String id, String eventId, ConfigurationHistorySource source) {
        this.id = id;
        this.eventId = eventId;
        this.source = source;
    }

    public void addOwner(EntityReference owner) {
        owners.add(owner);
    }

    public String getId() {
        return id;
    }

    public String getEventId() {
        return eventId;
    }

    public ConfigurationHistorySource getSource() {
        return source;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public Timestamp getLastModified() {
        return lastModified;
    }

    public void setLastModified(Timestamp lastModified) {
        this.lastModified = lastModified;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getVersionComment() {
        return versionComment;
    }

    public void setVersionComment(String versionComment) {
        this.versionComment = versionComment;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getDelegator() {
        return delegator;
    }

    public void setDelegator(String delegator) {
        this.delegator = delegator;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    /**
     * Returns the live list, so anything a caller adds or removes changes this record's owners.
     */
    public List<EntityReference> getOwners() {
        return owners;
    }
}
