/*
 * Builds the data for a document version. getData loads the version with a VIEW check through
 * loadVersion and resolves its parent document. It then fills the response through loadDataLocal
 * and, on request, adds the projects that hold the version. loadDataLocal and loadLocal do no
 * permission checks, and DocumentsSDKBean and ProjectDocumentsSDKBean call them with entities they
 * have already loaded. Every lookup by ID goes through lookupContext, the request cache, which
 * returns empty for any string that is not in ID format.
 */
package com.dorviza.wcrsdk.v1;

import com.dorviza.util.StringUtils;
import com.dorviza.wcrsdk.core.data.ObjectID;
import com.dorviza.wcrsdk.v1.data.DocumentVersionData;
import com.dorviza.wcrsdk.v1.data.Reference;
import com.dorviza.wcrsdk.v1.mixins.IDocumentVersionOptions;
import com.dorviza.wcrsdk.v1.requests.DocumentVersionDataRequest;
import com.dorviza.wcrsdk.v1.requests.DocumentVersionOptions;
import com.dorviza.wcrsdk.v1.responses.DocumentVersionDataResponse;
import com.dorviza.webcenter.dao.db.ADBDao;
import com.dorviza.webcenter.dao.db.CategoryDBDao;
import com.dorviza.webcenter.dao.db.DocVersionDBDao;
import com.dorviza.webcenter.dao.db.DocumentDBDao;
import com.dorviza.webcenter.dao.db.FilePointerDBDao;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.enums.ApprovalCycleState;
import com.dorviza.webcenter.enums.ApprovalStatuses;
import com.dorviza.webcenter.enums.DocumentTypes;
import com.dorviza.webcenter.enums.PermissionType;
import com.dorviza.webcenter.enums.SDKError;
import com.dorviza.webcenter.src.root.DocVersion;

import jakarta.annotation.Nullable;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.inject.Inject;

import java.util.Optional;

@Stateless(name = "WCRSDK.DocumentVersionsSDK")
@LocalBean
@Remote(DocumentVersionsSDK.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class DocumentVersionsSDKBean
        extends SDKBean
        implements DocumentVersionsSDK
{
    @Inject
    private DocumentDBDao documentDB;
    @Inject
    private DocVersionDBDao docVersionDB;
    @Inject
    private CategoryDBDao categoryDB;
    @Inject
    private FilePointerDBDao filepointerDB;
    @Inject
    private ProjectDocumentsSDKBean projectDocSDK;
    @Inject
    private ApprovalsSDKBean approvalSDK;
    @Inject
    private AnnotationsSDKBean annotationsSDK;
    @Inject
    private UsersSDKBean usersSDK;

    public DocumentVersionsSDKBean()
    {
    }

    @Override
    @WCRUser
    public DocumentVersionDataResponse getData(
            ObjectID versionID,
            @Nullable DocumentVersionDataRequest options)
    {
        // loadVersion throws NOT_FOUND when the version is missing, and it runs the VIEW check. A
        // version whose document cannot be loaded ends in NO_DOC on the next line.
        DocVersion version = loadVersion(versionID.id(), PermissionType.VIEW);
        var builder = DocumentVersionDataResponse.builder();
        var document = lookupContext.loadByID(version.getDocumentID(), documentDB).orElseThrow(() -> SDKErrors.of(SDKError.NO_DOC));
        builder.document(Reference.of(document.getObjectID(), document.getName()));
        builder.version(loadDataLocal(version, options));
        // Null options are allowed, and then no projects are added. loadDataLocal also falls back
        // to default options when it gets null.
        if (options != null && options.includeProjects())
            builder.addAllProjects(projectDocSDK.getContext(version));
        return builder.build();
    }

    /**
     * The filter always returns true, so a permission check can only reject the version by the
     * validator throwing. A null permission skips the check. A missing ID, or one not in ID
     * format, ends in NOT_FOUND, with the ID in the details.
     */
    public DocVersion loadVersion(
            String        versionID,
            @Nullable PermissionType permission)
    {
        // The cast makes Java pick the ADBDao overload of loadByID, so the version is cached under
        // its ID only, with no name key.
        return lookupContext.loadByID(versionID, (ADBDao<DocVersion>) docVersionDB).filter(v ->
        {
            if (permission == null) return true;
            validator.validateDocumentVersion(v.getObjectID(), permission.getIndex());
            return true;
        }).orElseThrow(() -> SDKErrors.of(SDKError.NOT_FOUND).withDetails("Document version not found: %s".formatted(versionID)));
    }

    /**
     * Performs no permission check. Returns empty when the version is unknown or the ID is not in
     * ID format.
     */
    public Optional<DocVersion> loadLocal(String docVersionID)
    {
        return lookupContext.loadByID(docVersionID, (ADBDao<DocVersion>) docVersionDB);
    }

    /**
     * Assumes the caller has already checked access to the version. Null options are replaced by
     * the builder's defaults before the two include flags are read below.
     */
    public DocumentVersionData loadDataLocal(
            DocVersion version,
            @Nullable IDocumentVersionOptions options)
    {
        if (options == null)
            options = DocumentVersionOptions.builder().build();

        var dataBuilder = DocumentVersionData.builder();
        // The stored revision number is turned into its letter form, which is then trimmed when it
        // is set.
        final String revision = DocVersion.getRevisionLetter(version.getRevision());

        // approvalStatus is passed as an Optional and stays empty when getByID matches no status.
        // The author below is handled the same way.
        dataBuilder
                .id              (version.getObjectID())
                .version         (version.getVersionCounter())
                .revision        (StringUtils.trimValue(revision))
                .comment         (StringUtils.trimValue(version.getComments()))
                .createdDate     (convertTimeStamp(version.getCreatedTimestamp()))
                .originalFileName(StringUtils.trimValue(version.getOrigFileName()))
                .approvalCycle   (ApprovalCycleState.valueOf(version.getApprovalCycle()).name())
                .approvalStatus  (ApprovalStatuses.getByID(version.getApprovalStatus())
                                  .map(s -> Reference.of(s.getId(), s.getStatusName())))
                .modificationDate(convertTimeStamp(version.getModTimeStamp()));

        // The document type is set only when getByID finds a match. Otherwise the field is left
        // unset.
        DocumentTypes.getByID(version.getDocTypeID())
                .map(type -> Reference.of(type.getId(), type.getTypeName()))
                    
                .ifPresent(dataBuilder::documentType);

        // A file size of zero is treated as absent and is not set.
        if (version.getFileSize() != 0)
            dataBuilder.fileSize(version.getFileSize());

        dataBuilder.author(usersSDK.loadLocal(version.getAuthorID())
                .map(author -> Reference.of(author.getObjectID(), author.getName())));

        // The category and the file pointer both come from the request cache. A missing reference,
        // or one not in ID format, leaves the field unset instead of failing.
        lookupContext.loadByID(version.getAttributeCategoryID(), categoryDB)
                .ifPresent(category -> dataBuilder.category(Reference.of(category.getObjectID(), category.getName())));

        lookupContext.loadByID(version.getDocumentDataRemoteID(), filepointerDB)
                .ifPresent(fp -> dataBuilder.fileHash(StringUtils.trimValue(fp.getFileHash())));

        // Annotations and approvals cost extra loads, so they are fetched only when the options
        // ask for them. This applies to each version when called from a list.
        if (options.includeAnnotations())
            dataBuilder.addAllAnnotationComments(annotationsSDK.loadVersionCommentsLocal(version));

        if (options.includeApprovals())
            approvalSDK.loadApprovalLocal(version).ifPresent(dataBuilder::approval);

        return dataBuilder.build();
    }
}
