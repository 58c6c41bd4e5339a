/*
 * Singleton DAO for annotations, loaded one at a time by ID or as a list for a document version.
 */
package com.dorviza.webcenter.dao.db;

import com.dorviza.webcenter.src.root.Annotation;
import com.dorviza.webcenter.src.root.AnnotationDB;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.inject.Singleton;

import java.util.List;

@Singleton
public class AnnotationDBDao extends ADBDao<Annotation> {

	private final AnnotationDB db;


	public AnnotationDBDao() {
		super(Annotation.class);
		this.db = new AnnotationDB();	
	}
	
	@Override
	protected Annotation loadID(String id) throws Exception {
		// db.load fills the fresh object in place, and that same object is returned.
		final Annotation result = new Annotation();
		db.load(ctx, id, result);
		return result;
	}


	public List<Annotation> loadByDocumentVersionID(final String docversionID) {
		// The version ID is passed on without a format check, and any error is wrapped.
		return WebCenterRemoteException.wrap(() -> db.loadByDocumentVersionID(ctx, docversionID));
	}

}
