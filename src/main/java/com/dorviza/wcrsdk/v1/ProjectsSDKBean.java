/*
 * Lists the documents of one project for the calling user, either through a search request or for
 * the whole project by ID. Both paths load the project, add a reference to it, load candidate
 * documents, ask the validator once per distinct folder ID for view rights, and keep only
 * documents in allowed folders or in the root. findDocuments can also narrow to one named folder,
 * to the root only, to a single document or to a known document type. The project document bean
 * turns each kept document into response data using the given or default version options.
 */
package com.dorviza.wcrsdk.v1;

import com.dorviza.wcrsdk.core.data.ObjectID;
import com.dorviza.wcrsdk.core.enums.SDKReferenceType;
import com.dorviza.wcrsdk.v1.data.DocumentLookup;
import com.dorviza.wcrsdk.v1.data.Reference;
import com.dorviza.wcrsdk.v1.data.ReferenceLookup;
import com.dorviza.wcrsdk.v1.requests.DocumentVersionOptions;
import com.dorviza.wcrsdk.v1.requests.FindDocumentRequest;
import com.dorviza.wcrsdk.v1.responses.ProjectDocumentListResponse;
import com.dorviza.webcenter.dao.db.ProjectDBDao;
import com.dorviza.webcenter.dao.db.ProjectDocDBDao;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.enums.DocumentTypes;
import com.dorviza.webcenter.enums.SDKError;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.util.IdGenerator;

import jakarta.annotation.Nullable;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.inject.Inject;

import java.util.Collection;
import java.util.Collections;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Stateless EJB with bean-managed transactions, so the container starts no transaction around
 * these calls; exposed both as a no-interface local bean and through the remote interface.
 */
@Stateless(name = "WCRSDK.ProjectsSDK")
@LocalBean
@Remote(ProjectsSDK.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class ProjectsSDKBean extends SDKBean implements ProjectsSDK {

    @Inject
    private DocumentVersionsSDKBean versionSDK;
    @Inject
    private FolderSDKBean foldersSDK;
    @Inject
    private ProjectDocumentsSDKBean projectDocSDK;

    @Inject
    private ProjectDBDao projectDB;
    @Inject
    private ProjectDocDBDao projectDocDB;

    @WCRUser
    @Override
    public ProjectDocumentListResponse findDocuments(FindDocumentRequest request) {
        // With no options in the request, a default built from an empty builder is used, so later
        // code never handles missing options.
        DocumentVersionOptions options = request.options()
                .orElseGet(() -> DocumentVersionOptions.builder().build());

        // The filter never drops the project because it returns true after the view check, so a
        // denial can only stop the call by throwing; NO_PROJECT comes only from an empty lookup.
        Project project = lookupContext.load(request.project(), projectDB)
                .filter(p -> {
                    validator.validateProject(p.getObjectID(), Permission.VIEW);
                    return true;
                })
                .orElseThrow(() -> SDKErrors.of(SDKError.NO_PROJECT));

        ProjectDocumentListResponse.Builder builder = ProjectDocumentListResponse.builder();

        builder.project(Reference.builder()
                .id(project.getObjectID())
                .name(project.getName())
                .type(project.isTemplate() ? SDKReferenceType.TEMPLATE : SDKReferenceType.PROJECT)
                .build());


        Optional<ReferenceLookup> folderOpt = request.folder();

        Folder folder;
        boolean rootFolderOnly;

        // No folder lookup leaves folder null and rootFolderOnly false, so folders don't narrow
        // the list; a lookup named exactly ROOT, case-sensitive, gives folder null with
        // rootFolderOnly true; any other lookup must resolve or NO_FOLDER is thrown.
        if (folderOpt.isPresent()) {
            // see if the folder is root
            rootFolderOnly = folderOpt.flatMap(ReferenceLookup::name).filter("ROOT"::equals).isPresent();

            if (!rootFolderOnly) {
                // a named folder
                folder = foldersSDK.loadFolder(project, folderOpt.get()).orElseThrow(() -> SDKErrors.of(SDKError.NO_FOLDER));
            } else {
                folder = null;
            }
        } else {
            folder = null;
            rootFolderOnly = false;
        }

        Collection<ProjectDoc> loadedDocuments;

        Optional<DocumentLookup> documentSearch = request.document();

        Optional<String> documentName = documentSearch.flatMap(DocumentLookup::name);
        Optional<String> documentId = documentSearch.flatMap(DocumentLookup::id);

        // An id or a name points the lookup at one document; a lookup with only a type falls
        // through to the folder or project listing below.
        boolean singleReference = documentId.isPresent() || documentName.isPresent();

        if (documentSearch.isPresent() && singleReference) {
            // A found document becomes a one-element list, otherwise an empty list that returns at
            // the check below; folder, permission and type filters still apply to it.
            loadedDocuments = projectDocDB.loadByDocument(project, documentSearch.get()).map(Collections::singletonList).orElse(Collections.emptyList());
        } else if (folder != null) {
            loadedDocuments = projectDocDB.loadByFolder(folder);
        } else {
            // Without a single document or a named folder, every project document is loaded, and
            // the ROOT-only case is narrowed later in the filter.
            loadedDocuments = projectDB.loadDocuments(project.getObjectID());
        }

        if (loadedDocuments.isEmpty()) {
            return builder.build();
        }

        // pre-validate permissions - analyze folder await only if needed
        Collection<String> foldersToCheck = loadedDocuments.stream()
                .filter(p -> IdGenerator.isIDFormat(p.getFolderID()))
                .map(ProjectDoc::getFolderID)
                .collect(Collectors.toSet());

        // Each distinct folder ID is checked once instead of once per document; the requested
        // folder counts as allowed without a call to hasFolderPermission.
        Collection<String> allowedFolders = foldersToCheck.stream()
                .filter(d -> {
                    if (folder != null && folder.getObjectID().equals(d)) {
                        return true;
                    }
                    return validator.hasFolderPermission(project.getObjectID(), d, Permission.VIEW);
                })
                .collect(Collectors.toSet());

        // The type id is preferred: when an id is given the name is never consulted, even if the
        // id matches no known type, so that lookup yields an empty result.
        Optional<DocumentTypes> docType = documentSearch
                .flatMap(DocumentLookup::type)
                .flatMap(t -> {
                    var value = t.id();
                    if (value.isPresent()) {
                        return DocumentTypes.find(value.get());
                    }
                    value = t.name();
                    if (value.isPresent()) {
                        return DocumentTypes.find(value.get());
                    }
                    return Optional.empty();
                });

        // A requested type that matches no known document type lists no documents.
        if (docType.isEmpty() && documentSearch
                .flatMap(DocumentLookup::type)
                .filter(t -> t.id().isPresent() || t.name().isPresent())
                .isPresent()) {
            return builder.build();
        }


        // Example: with ROOT requested, a document whose folder ID passes isIDFormat is dropped,
        // while one whose folder value fails it counts as a root document and is kept if its type
        // matches.
        loadedDocuments.stream()
                .filter(p -> {
                    final var dFolder = p.getFolderID();
                    if (IdGenerator.isIDFormat(dFolder)) {
                        // normal folder ID - need to validate

                        if (rootFolderOnly) {
                            // root folder requested - we are not interested in this document as it is not stored in root
                            return false;
                        }

                        if (folder != null && !folder.getObjectID().equals(p.getFolderID())) {
                            // we are specifically targeting the folder which does not contain this document - return false
                            return false;
                        }

                        if (!allowedFolders.contains(p.getFolderID())) {
                            // user does not have permission on the folder - return false
                            return false;
                        }

                    } else {
                        // not a normal folder ID - this is a root folder document
                        if (folder != null) {
                            // we are targeting a specific folder, but this document is not stored in one
                            return false;
                        }
                    }

                    // validate document type
                    return acceptDocumentType(p, docType);
                })
                .forEach(projectDoc -> builder.addDocuments(projectDocSDK.loadDataLocal(projectDoc, options)));

        return builder.build();
    }

    /**
     * An empty docType accepts every document; otherwise the document's version is loaded and its
     * type ID must equal the requested type's ID, so a document whose version cannot be loaded is
     * rejected.
     */
    private boolean acceptDocumentType(ProjectDoc document, Optional<DocumentTypes> docType) {
        if (docType.isEmpty()) {
            return true;
        }

        return versionSDK.loadLocal(document.getVersionID())
                .map(DocVersion::getDocTypeID)
                .filter(id -> docType.get().getId().equals(id))
                .isPresent();
    }

    /**
     * Unlike findDocuments, the project view check runs before the project is loaded, and there is
     * no folder, single-document or type narrowing: each document in the root or in a viewable
     * folder is listed.
     */
    @WCRUser
    @Override
    public ProjectDocumentListResponse getDocuments(ObjectID projectID, @Nullable DocumentVersionOptions options) {
        validator.validateProject(projectID.id(), Permission.VIEW);

        Project project = lookupContext
                .loadByID(projectID.id(), projectDB)
                .orElseThrow(() -> SDKErrors.of(SDKError.NO_PROJECT));

        if (options == null) {
            options = DocumentVersionOptions.builder().build();
        }

        ProjectDocumentListResponse.Builder builder = ProjectDocumentListResponse.builder();

        builder.project(Reference.builder()
                .id(project.getObjectID())
                .name(project.getName())
                .type(project.isTemplate() ? SDKReferenceType.TEMPLATE : SDKReferenceType.PROJECT)
                .build());

        Collection<ProjectDoc> loadedDocuments = projectDB.loadDocuments(projectID.id());

        if (loadedDocuments.isEmpty()) {
            return builder.build();
        }

        // pre-validate permissions - analyze folder await only if needed
        Collection<String> foldersToCheck = loadedDocuments.stream()
                .filter(p -> IdGenerator.isIDFormat(p.getFolderID()))
                .map(ProjectDoc::getFolderID)
                .collect(Collectors.toSet());

        // Every distinct folder ID goes through hasFolderPermission; no folder is exempt here.
        Collection<String> allowedFolders = foldersToCheck.stream()
                .filter(d -> validator.hasFolderPermission(projectID.id(), d, Permission.VIEW))
                .collect(Collectors.toSet());

        // The parameter is reassigned above and so is not effectively final; this copy lets the
        // lambda below capture it.
        DocumentVersionOptions docOptions = options;

        loadedDocuments.stream()
                .filter(p -> {
                    final var folder = p.getFolderID();

                    // A folder value that fails isIDFormat marks a root document, which is kept
                    // without any folder check.
                    return !IdGenerator.isIDFormat(folder) || allowedFolders.contains(folder);
                })
                .forEach(projectDoc -> builder.addDocuments(projectDocSDK.loadDataLocal(projectDoc, docOptions)));

        return builder.build();
    }
}
