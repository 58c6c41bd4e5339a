/*
 * Loads projects by ID for ADBDao through ProjectDB, and lists the documents of a project.
 */
package com.dorviza.webcenter.dao.db;

import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.Template;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.inject.Singleton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@Singleton
public class ProjectDBDao extends ADBDao<Project> {

    private final ProjectDB db = new ProjectDB();

    ProjectDBDao() {
        super(Project.class);
    }

    @Override
    protected Project loadID(String id) throws Exception {
        Project data = new Project();
        db.load(ctx, id, data);
        // A project flagged as a template is returned as a Template built from the loaded data.
        // Callers get the Template subtype in that case and a plain Project otherwise.
        if (data.isTemplate()) {
            return new Template(data);
        }
        return data;
    }

    public Collection<ProjectDoc> loadDocuments(String projectID) {
        try {
            List<ProjectDoc> documents = new ArrayList<>();
            db.loadDocuments(ctx, projectID, documents);
            return documents;
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
    }
}
