/*
 * Singleton DAO for folders, which are always looked up within a project. Lookups go by folder ID
 * or by folder name, and load picks one of the two from a reference lookup. Invalid input gives an
 * empty Optional without a query.
 */
package com.dorviza.webcenter.dao.db;

import com.dorviza.util.StringUtils;
import com.dorviza.wcrsdk.v1.data.ReferenceLookup;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.FolderDB;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.inject.Singleton;

import java.util.Optional;

@Singleton
public class FolderDBDao extends ADBDao<Folder> {

	private final FolderDB db;


	FolderDBDao() {
		super(Folder.class);
		this.db = new FolderDB();
	}

	
	@Override
	protected Folder loadID(String id) throws Exception {
		final Folder result = new Folder();
		db.load(ctx, id, result);
		return result;
	}


	public Optional<Folder> loadByID(String projectID, String folderID) {
        // Both the folder ID and the project ID must be in ID format.
        if (!IdGenerator.isIDFormat(folderID) || !IdGenerator.isIDFormat(projectID)) {
            return Optional.empty();
        }
		// The DB call takes the folder ID first and the project ID second, the reverse of this
		// method's parameters.
		return WebCenterRemoteException.wrap(() -> db.loadByProjectAndFolder(ctx, folderID, projectID));
    }


	public Optional<Folder> loadByName(String projectID, String folderName) {
        // The name only needs to have a value, but the project ID must still be in ID format.
        if (!StringUtils.checkForValue(folderName) || !IdGenerator.isIDFormat(projectID)) {
            return Optional.empty();
        }
		return WebCenterRemoteException.wrap(() -> db.loadByFolderNameAndProject(ctx, folderName, projectID));
    }


	/**
	 * The ID wins when both are present: a lookup carrying an ID and a name queries by ID only. A
	 * lookup with neither gives an empty result.
	 */
	public Optional<Folder> load(String projectID, ReferenceLookup folder) {
        Optional<String> idLookup = folder.id();
        if (idLookup.isPresent()) {
            return loadByID(projectID, idLookup.get());
        }
        Optional<String> nameLookup = folder.name();
        if (nameLookup.isPresent()) {
            return loadByName(projectID, nameLookup.get());
        }
        return Optional.empty();
    }

}
