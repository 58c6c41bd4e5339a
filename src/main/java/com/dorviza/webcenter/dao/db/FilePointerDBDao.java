/*
 * Singleton DAO that loads a FilePointer by ID by filling a fresh object through FilePointerDB.
 */
package com.dorviza.webcenter.dao.db;

import com.dorviza.webcenter.filestore.FilePointer;
import com.dorviza.webcenter.filestore.FilePointerDB;

import jakarta.inject.Singleton;

@Singleton
public class FilePointerDBDao extends ADBDao<FilePointer> {

	private final FilePointerDB db;


	FilePointerDBDao() {
		super(FilePointer.class);
		this.db = new FilePointerDB();
	}


	@Override
	protected FilePointer loadID(String id) throws Exception {
		final FilePointer result = new FilePointer();
		db.load(ctx, id, result);
		return result;
	}

}
