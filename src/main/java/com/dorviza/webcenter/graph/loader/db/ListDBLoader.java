/*
 * Loads lists by id or by name and answers questions about the list manager project and its
 * documents. List lookups go through the migration table and are cast to ResolvedList. The
 * project-document methods fill a blank ProjectDoc and check isLoaded to tell a found row from no
 * row. A missing row therefore gives an empty Optional or false rather than an error, while SQL
 * failures throw WebCenterRemoteException with the SQL tag.
 */
package com.dorviza.webcenter.graph.loader.db;

import com.dorviza.webcenter.configuration.migration.db.ListMigrationDB;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.data.ResolvedList;
import com.dorviza.webcenter.graph.loader.IListLoader;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectDocDB;
import com.dorviza.webcenter.src.root.WcList;
import com.dorviza.webcenter.src.root.WcListMgrDB;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.Optional;

public class ListDBLoader extends AbstractDBLoader<WcList> implements IListLoader {

    @Inject
    private ListMigrationDB db;

    @Inject
    private WcListMgrDB wcListMgrDb;

    @Inject
    private ProjectDocDB projectDocDB;

    @Override
    protected ResolvedList loadById(String id) throws SQLException {
        ResolvedList result = (ResolvedList) EntityTypes.list.newInstance();
        db.load(ctx, id, result);
        return result;
    }

    @Override
    protected ResolvedList loadByKey(String key) throws SQLException {
        // A name with no matching list gives null, and casting null raises no error.
        return (ResolvedList) db.findListByName(ctx, key).orElse(null);
    }

    @Override
    public Optional<Project> getListManager() {
        // Illegal-argument failures and SQL failures map to different error tags, so callers can
        // tell the two apart.
        try {
            return wcListMgrDb.getListManager(ctx);
        } catch (IllegalArgumentException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, e);
        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
    }

    @Override
    public Optional<ProjectDoc> loadByProjectIdAndDocId(String projectId, String documentId) {
        ProjectDoc projectDoc = new ProjectDoc();
        try {
            projectDocDB.findProjectIdAndDocId(ctx, projectId, documentId, projectDoc, true);
            if (!projectDoc.isLoaded()) {
                return Optional.empty();
            }
            return Optional.of(projectDoc);
        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
    }

    @Override
    public boolean hasLogFileWithName(String logFileName, String listManagerProjectID) {
        ProjectDoc projectDoc = new ProjectDoc();
        try {
            projectDocDB.loadByProjectIdAndName(ctx, listManagerProjectID, logFileName, projectDoc);
        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
        return projectDoc.isLoaded();
    }
}
