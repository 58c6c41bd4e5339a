/*
 * Reads the autonaming settings for document types, either the system-wide set or the set for one
 * project.
 */
package com.dorviza.webcenter.dao.db;

import com.dorviza.webcenter.src.root.DocTypeAutonaming;
import com.dorviza.webcenter.src.root.DocTypeAutonamingDB;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Collections;
import java.util.List;

public class DocTypeAutonamingDBDao extends ADBDao<DocTypeAutonaming> {

	private final DocTypeAutonamingDB db;


	DocTypeAutonamingDBDao() {
		super(DocTypeAutonaming.class);
		this.db = new DocTypeAutonamingDB();
	}


	@Override
	protected DocTypeAutonaming loadID(String id) throws Exception {
		final DocTypeAutonaming result = new DocTypeAutonaming();
		db.load(ctx, id, result);
		return result;
	}


	/**
	 * Passing null as the project ID selects the system-wide settings, falling back to the default
	 * initialization.
	 */
	public List<DocTypeAutonaming> loadSystemSettings() {
		return WebCenterRemoteException.wrap(() -> {
            List<DocTypeAutonaming> result = db.loadByProjectID(ctx, null).orElse(db.initializeDefaultDocTypeSettings(ctx, null));
            // A null from either source becomes an empty list, so callers never receive null.
            return result == null ? Collections.emptyList() : result;
        });
    }


	public List<DocTypeAutonaming> loadProjectSettings(String projectID) {
		// An ID that is not in ID format returns an empty list at once, without a query.
		if (!IdGenerator.isIDFormat(projectID)) {
			return Collections.emptyList();
		}
        return WebCenterRemoteException.wrap(() -> {
            List<DocTypeAutonaming> result = db.loadByProjectID(ctx, projectID).orElse(db.initializeDefaultDocTypeSettings(ctx, projectID));
            return result == null ? Collections.emptyList() : result;
        });
    }

}
