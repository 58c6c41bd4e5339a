/*
 * Loads projects through ProjectDB by ID or by name. Each lookup fills a ResolvedProject and
 * returns null when the loaded row is a template, so templates never come back from this loader.
 * loadProjectCharacteristics reads a project's characteristics into a fresh list, stores that list
 * on the project and returns it.
 */
package com.dorviza.webcenter.graph.loader.impl;

import com.dorviza.webcenter.graph.data.ResolvedProject;
import com.dorviza.webcenter.graph.loader.IProjectLoader;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectCharacteristic;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ProjectDBLoader extends AbstractDBLoader<Project> implements IProjectLoader {

    private final ProjectDB db;

    public ProjectDBLoader() {
        db = new ProjectDB();
    }

    @Override
    protected Project loadById(String objectId) throws SQLException {
        // The DB call fills the ResolvedProject in place, and the template check must run after it
        // because it reads the loaded object.
        Project res = new ResolvedProject();
        db.load(ctx, objectId, res);
        return res.isTemplate() ? null : res;
    }

    @Override
    protected Project loadByKey(String key) throws SQLException {
        Project res = new ResolvedProject();
        db.findByName(ctx, key, res);
        return res.isTemplate() ? null : res;
    }


    /**
     * The project must be non-null and have an object ID. Any exception, not only SQLException, is
     * rethrown as a WebCenterRemoteException tagged UNKNOWNSQLEXCEPTION_TAG, and the project's
     * characteristic list is then not set.
     */
    public List<ProjectCharacteristic> loadProjectCharacteristics(Project project) {
        List<ProjectCharacteristic> results = new ArrayList<>();

        try {
            db.loadProjectCharacteristics(ctx, project.getObjectID(), results);
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }

        // The same list instance is both set on the project and returned, so a change made through
        // one is visible through the other.
        project.setCharacteristicList(results);

        return results;
    }

}
