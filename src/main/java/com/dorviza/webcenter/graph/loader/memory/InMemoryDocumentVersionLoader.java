/*
 * Loads and saves document versions against the in-memory model during an import, fetching the
 * DependencyImporter and ImportFileStore from the injector on each call to resolve a version's
 * target document and its file. The update taking a source reference either overwrites the
 * existing version or, when isUpversion returns true, runs onUpversion and inserts the data as a
 * new version. Both branches then save attributes through the attribute saver and copy the saved
 * list back onto the existing version. After an insert or an upversion, the owning document's
 * revision and version counters are moved to the new version.
 */
package com.dorviza.webcenter.graph.loader.memory;

import com.dorviza.webcenter.configuration.migration.ImportFileStore;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.graph.DependencyImporter;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.importer.ImportData;
import com.dorviza.webcenter.graph.loader.IDocumentVersionLoader;
import com.dorviza.webcenter.graph.saver.IDocumentVersionSaver;
import com.dorviza.webcenter.graph.saver.impl.DocumentVersionAttributeSaver;
import com.dorviza.webcenter.jsp.DocTypeIdUtils;
import com.dorviza.webcenter.src.dam.DocumentDAMLink;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.inject.Inject;
import com.google.inject.Injector;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Vector;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class InMemoryDocumentVersionLoader extends InMemorySaver<DocVersion> implements IDocumentVersionLoader, IDocumentVersionSaver {

    @Inject
    Injector injector;

    @Inject
    DocumentVersionAttributeSaver attributeSaver;

    @Override
    protected EntityType getType() {
        return EntityType.DOCUMENT_VERSION;
    }

    /**
     * Keeps only the attributes the filter accepts and stores that Vector back on the version, so
     * the rejected attributes are removed from the version itself and not only from the returned
     * collection.
     */
    @Override
    public Collection<DocVerAttrValue> loadAttributes(DocVersion documentVersion, Predicate<DocVerAttrValue> filter) {
        Vector<DocVerAttrValue> result = documentVersion.getAttributeList()
                .stream()
                .filter(filter)
                .collect(Collectors.toCollection(Vector::new));
        documentVersion.setAttributeList(result);
        return documentVersion.getAttributeList();
    }

    /**
     * Finds the version's node in the graph, takes the first outgoing edge of type
     * EXTERNAL_DOCUMENT and resolves it through the model; the result is empty when there is no
     * node, no such edge, or the reference does not resolve.
     */
    @Override
    public Optional<DocumentDAMLink> loadDAMConnection(DocVersion documentVersion) {
        return datamodel.getGraph()
                .getNode(EntityTypes.documentVersion.reference(documentVersion))
                .flatMap(node -> datamodel.getGraph().outgoing(node)
                        .filter(EntityType.EXTERNAL_DOCUMENT)
                        .findFirst())
                .flatMap(externalDocRef -> datamodel.getReference(externalDocRef));
    }

    @Override
    protected void copy(DocVersion source, DocVersion target) {
        target.copy(source);
    }

    @Override
    public DocVersion update(EntityReference sourceReference, DocVersion data, ImportData<DocVersion> existing) throws Exception {
        DependencyImporter importer = injector.getInstance(DependencyImporter.class);
        ImportFileStore fileStore = injector.getInstance(ImportFileStore.class);

        // Throws when the version's document has no mapped target object in the importer, so the
        // document must be imported before its versions.
        Document document = importer.tryGetTargetObject(EntityTypes.document, data.getDocumentID())
                .map(ImportData::getData)
                .orElseThrow(() -> new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Unable to find the mapped target document"));

        // The file is looked up by the version's encoded name; a missing file stops the update
        // with a file-not-found error.
        RemoteFile file = fileStore.getRemoteFile(data.getEncodedName())
                .orElseThrow(() -> new WebCenterRemoteException(GeneralErrorTags.FILENOTFOUNDEXCEPTION_TAG, "Could not retrieve the associated file for the document version"));
        Map<String, RemoteFile> perspectives = new HashMap<>();
        perspectives.put("datadoc", file);

        boolean isUpversion = isUpversion(sourceReference, existing.getData(), importer);

        // On an upversion null is passed as the earlier version, the same as a plain insert,
        // because the data becomes a new version instead of overwriting the existing one.
        updateVersion(data, isUpversion ? null : existing.getData(), document);

        DocVersion result = null;
        // An upversion inserts the data as a new version and leaves the existing one in place;
        // otherwise the existing version is overwritten with the data.
        if (isUpversion) {
            onUpversion(sourceReference, importer);
            result = super.insert(data);
        } else {
            result = super.update(data, existing);
        }

        // In both branches the attributes are saved against the existing version, and the saved
        // list is then copied onto it, so later reads of the existing import data see the new
        // attributes.
        attributeSaver.saveAttributes(result, existing.getData());
        existing.getData().setAttributeList(result.getAttributeList());

        // The document's revision and counters move only on an upversion; a plain overwrite leaves
        // them unchanged.
        if (isUpversion) {
            updateDocumentAfterVersion(document, result, perspectives);

        }

        return result;
    }

    /**
     * This overload always throws UnsupportedOperationException; updates go through the overload
     * that takes a source reference.
     */
    @Override
    public DocVersion update(DocVersion data, ImportData<DocVersion> existing) throws Exception {
        throw new UnsupportedOperationException();
    }

    /**
     * A public insert has no earlier version, so null is passed and no attribute list is copied
     * back.
     */
    @Override
    public DocVersion insert(DocVersion data) throws Exception {
        return insert(data, null);
    }

    /**
     * Runs the same document and file checks as update, then a plain insert; when existing is
     * given, it receives the saved attribute list.
     */
    private DocVersion insert(DocVersion data, DocVersion existing) throws Exception {
        DependencyImporter importer = injector.getInstance(DependencyImporter.class);
        ImportFileStore fileStore = injector.getInstance(ImportFileStore.class);

        Document document = importer.tryGetTargetObject(EntityTypes.document, data.getDocumentID())
                .map(ImportData::getData)
                .orElseThrow(() -> new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Unable to find the mapped target document"));

        RemoteFile file = fileStore.getRemoteFile(data.getEncodedName())
                .orElseThrow(() -> new WebCenterRemoteException(GeneralErrorTags.FILENOTFOUNDEXCEPTION_TAG, "Could not retrieve the associated file for the document version"));
        Map<String, RemoteFile> perspectives = new HashMap<>();
        perspectives.put("datadoc", file);
        updateVersion(data, null, document);

        DocVersion result = super.insert(data);
        attributeSaver.saveAttributes(result, existing);
        if (existing != null) {
            existing.setAttributeList(result.getAttributeList());
        }

        updateDocumentAfterVersion(document, result, perspectives);
        return result;
    }

    /**
     * Points the document at the new version: the revision comes from the version, and both
     * version index and last version index take its counter, so a version with counter 3 sets both
     * to 3. For the document types picked out by DocTypeIdUtils, the encoded thumbnail URL is
     * emptied first.
     */
    private void updateDocumentAfterVersion(Document document, DocVersion version, Map<String, RemoteFile> perspectives) throws Exception {
        if (DocTypeIdUtils.isArtiosCADDocument(version.getDocTypeID())) {
            document.setEncodedThumbnailUrl("");
        }

        document.setLastRevision(version.getRevision());
        document.setVersionIndex(version.getVersionCounter());
        document.setLastVersionIndex(version.getVersionCounter());

        // Both callers here only put the data document perspective in the map, so this branch is
        // not taken on their paths.
        if (perspectives.containsKey("thumbnail")) {
            document.setThumbnailFile(perspectives.get("thumbnail"));
        }
    }
}
