/*
 * Loads document versions from the database and, for a version already in hand, its attribute
 * values and its asset-management link. An id lookup creates a fresh instance through EntityTypes
 * and lets the version table fill it. The other two methods query by the version's document and
 * object ids: one stores the filtered attributes back on the version, and the other hands back the
 * link. A database failure in either of them surfaces as a WebCenterRemoteException with the SQL
 * error tag.
 */
package com.dorviza.webcenter.graph.loader.db;

import com.dorviza.webcenter.configuration.migration.db.DocumentVersionAttributeMigrationDB;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.loader.IDocumentVersionLoader;
import com.dorviza.webcenter.src.dam.DocumentDAMLink;
import com.dorviza.webcenter.src.dam.DocumentDAMLinkDB;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Vector;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class DocumentVersionDBLoader extends AbstractDependentDBLoader<DocVersion> implements IDocumentVersionLoader {

    @Inject
    private DocVersionDB db;

    @Inject
    private DocumentDAMLinkDB documentDAMLinkDB;

    @Inject
    private DocumentVersionAttributeMigrationDB attDb;

    @Override
    protected DocVersion loadById(String id) throws SQLException {
        DocVersion result = EntityTypes.documentVersion.newInstance();
        db.load(ctx, id, result);
        return result;
    }

    @Override
    public Collection<DocVerAttrValue> loadAttributes(DocVersion documentVersion, Predicate<DocVerAttrValue> filter) {
        try {
            List<DocVerAttrValue> results = attDb.loadAttributesByCategory(ctx, documentVersion.getDocumentID(), documentVersion.getObjectID(), documentVersion.getAttributeCategoryID());
            Vector<DocVerAttrValue> specs = results.stream().filter(filter).collect(Collectors.toCollection(Vector::new));
            documentVersion.setAttributeList(specs);
            return specs;
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
    }

    @Override
    public Optional<DocumentDAMLink> loadDAMConnection(DocVersion documentversion) {
        try {
            return Optional.ofNullable(documentDAMLinkDB.findDAMLinkByDocVerId(ctx, documentversion.getObjectID()));
        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
    }
}
