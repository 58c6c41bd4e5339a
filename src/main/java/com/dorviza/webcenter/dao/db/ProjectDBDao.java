/*
 * Singleton DAO for projects, found by ID or by name. A project flagged as a template is returned
 * as a Template built from the loaded data. It also lists a project's documents and reads its
 * document-type autonaming settings, storing those settings on the project it was given.
 */
package com.dorviza.webcenter.dao.db;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.src.root.DocTypeAutonaming;
import com.dorviza.webcenter.src.root.DocTypeAutonamingDB;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.Template;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import io.jsonwebtoken.lang.Collections;

import jakarta.inject.Singleton;

import java.util.Collection;
import java.util.List;
import java.util.Vector;

@Singleton
public class ProjectDBDao extends ANamedDBDao<Project> {

	private final ProjectDB db;
	private final DocTypeAutonamingDB docTypeAutonameDB;


	ProjectDBDao() {
		super(Project.class, Project::getName);
		this.db = new ProjectDB();
		this.docTypeAutonameDB = new DocTypeAutonamingDB();
	}


	@Override
	protected Project loadID(String id) throws Exception {
		final Project data = new Project();
		db.load(ctx, id, data);
		// Both ID and name loading apply this same check, so a template is never returned as a
		// plain Project.
		if (data.isTemplate()) {
			return new Template(data);
		}
		return data;
	}


	@Override
	protected Project loadName(final String name) throws Exception {
		final Project data = new Project();
		db.findByName(ctx, name, data);
		if (data.isTemplate()) {
			return new Template(data);
		}
		return data;
	}


	/**
	 * The project ID is not format-checked; the vector is filled in place and returned.
	 */
	public Collection<ProjectDoc> loadDocuments(final String projectID) {
		return WebCenterRemoteException.wrap(() -> {
			final Vector<ProjectDoc> documents = new Vector<>();
			db.loadDocuments(ctx, projectID, documents);
			return documents;
		});
	}


	public Collection<DocTypeAutonaming> loadAutonaming(final Project project) {
		return WebCenterRemoteException.wrap(() -> {
			// An absent result becomes null here and is handled below.
			final List<DocTypeAutonaming> docTypes = docTypeAutonameDB.loadByProjectID(ctx, project.getObjectID()).orElse(null);
			// The settings are stored on the passed project only when checkForValue accepts the
			// list; otherwise the project is left unchanged.
			if (CollectionUtils.checkForValue(docTypes)) {
				project.setDocTypeAutonamingSettingsList(docTypes);
			}
			// This Collections is the one from the io.jsonwebtoken library imported above, not
			// java.util.Collections.
			return docTypes == null ? Collections.emptyList() : docTypes;
		});

	}

}
