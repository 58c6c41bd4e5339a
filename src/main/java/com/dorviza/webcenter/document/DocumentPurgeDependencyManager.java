/*
 * Splits a document's versions into a removable list and a must-keep list by running dependency
 * checks one after another. Each check sees only the versions still removable. Versions a check
 * reports as used move from the removable list to the kept list. checkAllDependencies fixes the
 * order: project, reference, cart, task, then revisions only when mustKeepRevisions is set, and
 * approval last.
 */
package com.dorviza.webcenter.document;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.src.root.CartItemDB;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfoMgr;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.DocumentReferenceAttributeDB;
import com.dorviza.webcenter.src.root.ProjectDocDB;
import com.dorviza.webcenter.src.root.ProjectWcTaskDocDB;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DocumentPurgeDependencyManager {

    /**
     * Takes the currently removable version IDs and returns the IDs that must be kept.
     */
    @FunctionalInterface
    private interface PurgeDocVersionDependencyChecker {
        List<String> apply(List<String> docVersionIDs) throws SQLException;
    }

    private final List<String> canBeRemovedList;
    private final List<String> mustBeKeptList;
    private final String documentID;
    private final boolean mustKeepRevisions;

    /**
     * Copies allVersions, so removing entries never changes the caller's list.
     */
    public DocumentPurgeDependencyManager(List<String> allVersions, String documentID, boolean mustKeepRevisions) {
        this.canBeRemovedList = new ArrayList<>(allVersions);
        this.mustBeKeptList = new ArrayList<>();
        this.documentID = documentID;
        this.mustKeepRevisions = mustKeepRevisions;
    }

    public void checkAllDependencies(AppContext ctx) throws SQLException {
        checkProjectUsage(ctx);
        checkDocumentReferenceUsage(ctx);
        checkCartUsage(ctx);
        checkTaskUsage(ctx);
        if (mustKeepRevisions) {
            checkRevisions(ctx);
        }
        checkApprovalUsage(ctx);
    }

    /**
     * Both getters return copies, so callers cannot alter the manager's state.
     */
    public List<String> getCanBeRemovedList() {
        return new ArrayList<>(this.canBeRemovedList);
    }

    public List<String> getMustBeKeptList() {
        return new ArrayList<>(this.mustBeKeptList);
    }

    public void checkProjectUsage(AppContext ctx) throws SQLException {
        checkDependency(versionsToBeChecked ->
                new ProjectDocDB().checkIfDocVersionUsed(ctx, versionsToBeChecked)
        );
    }

    public void checkDocumentReferenceUsage(AppContext ctx) throws SQLException {
        checkDependency(versionsToBeChecked ->
                new DocumentReferenceAttributeDB().checkIfDocVersionUsed(ctx, documentID, versionsToBeChecked)
        );
    }

    public void checkCartUsage(AppContext ctx) throws SQLException {
        checkDependency(versionsToBeChecked ->
                new CartItemDB().checkIfDocVersionUsed(ctx, versionsToBeChecked)
        );
    }

    public void checkTaskUsage(AppContext ctx) throws SQLException {
        checkDependency(versionsToBeChecked ->
                new ProjectWcTaskDocDB().checkIfDocVersionUsed(ctx, versionsToBeChecked)
        );
    }

    /**
     * Ignores the candidate list: it keeps the latest version of each revision of the document,
     * whichever versions are still removable.
     */
    public void checkRevisions(AppContext ctx) throws SQLException {
        checkDependency(versionsToBeChecked ->
                new DocVersionDB().findLatestVersionOfRevisions(ctx, documentID)
        );
    }

    /**
     * A profile value of "1" makes the approval query keep all approved versions. This check is
     * given mustBeKeptList rather than the candidates, so it depends on the earlier checks having
     * filled that list, which is why checkAllDependencies runs it last.
     */
    public void checkApprovalUsage(AppContext ctx) throws SQLException {
        boolean keepAllVersions = Objects.equals("1",
                new ProfileDefaultDB().loadKey(ctx, "WC_PHARMA_NOREMOVEAPPROVEDDOCS"));

        checkDependency(versionsToBeChecked ->
                new DocVersionApprovalInfoMgr().getUsedDocVersions(ctx, mustBeKeptList, keepAllVersions)
        );
    }

    /**
     * A null or empty removable list skips the query. For example, versions [v1, v2, v3] with a
     * checker returning [v2] leave removable [v1, v3] and kept [v2], and the next checker is asked
     * only about [v1, v3].
     */
    private void checkDependency(PurgeDocVersionDependencyChecker checkIfDocVersionUsed) throws SQLException {
        if (!CollectionUtils.checkForValue(canBeRemovedList)) {
            return;
        }
        List<String> stillInUse = checkIfDocVersionUsed.apply(canBeRemovedList);
        mustBeKeptList.addAll(stillInUse);
        canBeRemovedList.removeAll(stillInUse);
    }
}
