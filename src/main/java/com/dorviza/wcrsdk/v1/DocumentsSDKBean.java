/*
 * Serves document data and lists of document versions. getData and getVersions load the document
 * with a VIEW check through loadDocument and then build their response. getVersions passes the
 * same version options to DocumentVersionsSDKBean.loadDataLocal for each version, so one set of
 * flags applies to every version in the list. The methods that end in Local perform no permission
 * checks, and other beans call them directly.
 */
package com.dorviza.wcrsdk.v1;

import com.dorviza.util.StringUtils;
import com.dorviza.wcrsdk.core.data.ObjectID;
import com.dorviza.wcrsdk.v1.data.DocumentData;
import com.dorviza.wcrsdk.v1.data.Reference;
import com.dorviza.wcrsdk.v1.mixins.IDocumentVersionOptions;
import com.dorviza.wcrsdk.v1.requests.DocumentDataRequest;
import com.dorviza.wcrsdk.v1.requests.DocumentVersionOptions;
import com.dorviza.wcrsdk.v1.responses.DocumentDataResponse;
import com.dorviza.wcrsdk.v1.responses.DocumentVersionsListResponse;
import com.dorviza.webcenter.dao.db.DocumentDBDao;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.enums.PermissionType;
import com.dorviza.webcenter.enums.SDKError;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;

import jakarta.annotation.Nullable;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.inject.Inject;

import java.util.Optional;

@Stateless(name = "WCRSDK.DocumentsSDK")
@LocalBean
@Remote(DocumentsSDK.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class DocumentsSDKBean
        extends SDKBean
        implements DocumentsSDK
{
    @Inject
    private DocumentVersionsSDKBean versionSDK;
    @Inject
    private ProjectDocumentsSDKBean projectDocSDK;
    @Inject
    private DocumentDBDao documentDB;

    public DocumentsSDKBean()
    {
    }

    /**
     * Performs no permission check. Returns empty for an unknown ID or one not in ID format.
     */
    public Optional<Document> loadLocal(String documentID)
    {
        return lookupContext.loadByID(documentID, documentDB);
    }

    @Override
    @WCRUser
    public DocumentVersionsListResponse getVersions(
            ObjectID documentID,
            @Nullable             IDocumentVersionOptions options)
    {
        final var document = loadDocument(documentID.id(), PermissionType.VIEW);
        // Null options become the builder's defaults, so loadVersionsLocal always gets non-null
        // options.
        if (options == null) options = DocumentVersionOptions.builder().build();
        return loadVersionsLocal(document, options);
    }

    /**
     * Performs no checks of its own, on the document or on its versions. The versions come
     * straight from documentDB rather than the request cache, and they keep the order in which
     * loadVersions returns them. A document with no versions yields a response that holds only the
     * document reference.
     */
    public DocumentVersionsListResponse loadVersionsLocal(
            Document                document,
            IDocumentVersionOptions options)
    {
        final var builder = DocumentVersionsListResponse.builder();
        builder.document(Reference.of(document.getObjectID(), document.getName()));
        final var versions = documentDB.loadVersions(document.getObjectID());
        for (DocVersion version : versions)
        {
            final var versionData = versionSDK.loadDataLocal(version, options);
            builder.addVersions(versionData);
        }
        return builder.build();
    }

    @Override
    @WCRUser
    public DocumentDataResponse getData(
            ObjectID            documentID,
            DocumentDataRequest options)
    {
        // options may be null at runtime even though it is not marked Nullable. Only
        // includeProjects is read from it.
        final var document = loadDocument(documentID.id(), PermissionType.VIEW);
        final var builder = DocumentDataResponse.builder()
                .document(loadDataLocal(document));

        if (options != null && options.includeProjects())
            builder.addAllProjects(projectDocSDK.getContext(document));

        return builder.build();
    }

    /**
     * Works like loadVersion. A null permission skips the check, the filter always returns true so
     * only a throwing validator rejects, and a missing or badly formed ID ends in NO_DOC with no
     * details.
     */
    public Document loadDocument(
            String        documentID,
            @Nullable PermissionType permission)
    {
        return lookupContext.loadByID(documentID, documentDB).filter(d ->
        {
            if (permission == null) return true;
            validator.validateDocument(d.getObjectID(), permission.getIndex());
            return true;
        }).orElseThrow(() -> SDKErrors.of(SDKError.NO_DOC));
    }

    public DocumentData loadDataLocal(Document document)
    {
        // The last revision uses the same number-to-letter conversion that is applied to version
        // revisions.
        final String revision = DocVersion.getRevisionLetter(document.getLastRevision());

        final var builder = DocumentData.builder();
        builder.id               (document.getObjectID())
                .name            (document.getName())
                .description     (StringUtils.trimValue(document.getDescription()))
                .lastRevision    (StringUtils.trimValue(revision))
                .lastVersion     (document.getLastVersionIndex())
                .modificationDate(convertTimeStamp(document.getModTimeStamp()));
        return builder.build();
    }
}
