/*
 * Abstract base for quality-inspection review events tied to one document version across several
 * projects. Subclasses supply the event id and the review details. The version id and project ids
 * carry @Mandatory, while the descriptive fields do not. getCtxDocVersionToProjectsMap derives the
 * context map from the version id and the project ids each time it is called.
 */
package com.dorviza.webcenter.eventbus.event.document;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.MultiProjectContextEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class QualityInspectionUserReviewEvent extends MultiProjectContextEvent {

    private static final long serialVersionUID = 4820386276371699544L;

    @Mandatory
    private final String docVersionId;
    @Mandatory
    private final List<String> projectIds;
    private final String documentName;
    private final String documentVersionNumber;
    private final String profileName;
    /**
     * The field is an int although the constructor takes an Integer. Unboxing in the constructor
     * throws NullPointerException for a null checkIndex, and getCheckIndex boxes the value back.
     */
    private final int checkIndex;
    /**
     * This field stays an Integer, so a null result index is kept and returned as null.
     */
    private final Integer resultIndex;
    private final String checkName;
    private final String resultName;
    private final String status;
    private final String comment;

    public QualityInspectionUserReviewEvent(AppContext context, Operator operator, String eventId, String docVersionId,
                                            List<String> projectIds, String documentName, String documentVersionNumber,
                                            String profileName, Integer checkIndex, Integer resultIndex, String checkName,
                                            String resultName, String status, String comment) {
        super(context, operator, eventId);
        this.docVersionId = docVersionId;
        // The list is stored as given; only the map method takes a copy, and it does so on each
        // call.
        this.projectIds = projectIds;
        this.documentName = documentName;
        this.documentVersionNumber = documentVersionNumber;
        this.profileName = profileName;
        this.checkIndex = checkIndex;
        this.resultIndex = resultIndex;
        this.checkName = checkName;
        this.resultName = resultName;
        this.status = status;
        this.comment = comment;
    }

    public List<String> getProjectIds() {
        return projectIds;
    }

    public String getDocumentName() {
        return documentName;
    }

    public String getDocumentVersionNumber() {
        return documentVersionNumber;
    }

    public String getProfileName() {
        return profileName;
    }

    public Integer getCheckIndex() {
        return checkIndex;
    }

    public Integer getResultIndex() {
        return resultIndex;
    }

    public String getCheckName() {
        return checkName;
    }

    public String getResultName() {
        return resultName;
    }

    public String getStatus() {
        return status;
    }

    public String getComment() {
        return comment;
    }

    @Override
    public String getDocVersionId() {
        return docVersionId;
    }

    @Override
    public Map<String, Set<String>> getCtxDocVersionToProjectsMap() {
        // Returns an immutable single-entry map from the version id to a copy of the project ids,
        // with duplicates collapsed: ids [p1, p2, p1] give {version: {p1, p2}}. Map.of and
        // Set.copyOf reject nulls, so a null version id, a null list or a null id in the list
        // throws NullPointerException.
        return Map.of(docVersionId, Set.copyOf(projectIds));
    }
}
