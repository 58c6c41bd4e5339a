/*
 * Loads annotations through an AnnotationDB helper. It can load one annotation by ID through the
 * ADBDao loadID hook, or all annotations of a document version, using the ctx inherited from
 * ADBDao.
 */
package com.dorviza.webcenter.dao.db;

import com.dorviza.webcenter.src.root.Annotation;
import com.dorviza.webcenter.src.root.AnnotationDB;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.inject.Singleton;

import java.util.List;

@Singleton
public class AnnotationDBDao extends ADBDao<Annotation> {

    private final AnnotationDB db = new AnnotationDB();

    public AnnotationDBDao() {
        super(Annotation.class);
    }

    @Override
    protected Annotation loadID(String id) throws Exception {
        // Starts from an empty Annotation, which db.load fills in place with the data for id.
        Annotation result = new Annotation();
        db.load(ctx, id, result);
        return result;
    }

    public List<Annotation> loadByDocumentVersionID(String docversionID) {
        return WebCenterRemoteException.wrap(() -> db.loadByDocumentVersionID(ctx, docversionID));
    }
}
