/*
 * Assembles the places where documents appear in projects. loadDataLocal combines the document,
 * the version and the optional folder of one ProjectDoc entry. Both getContext overloads turn each
 * ProjectDoc into a project and folder context through loadContextLocal. Entries the caller may
 * not view are dropped, and any other failure is rethrown.
 */
package com.dorviza.wcrsdk.v1;

import com.dorviza.wcrsdk.v1.data.ProjectContextData;
import com.dorviza.wcrsdk.v1.data.ProjectDocumentData;
import com.dorviza.wcrsdk.v1.data.Reference;
import com.dorviza.wcrsdk.v1.mixins.IDocumentVersionOptions;
import com.dorviza.webcenter.dao.db.FolderDBDao;
import com.dorviza.webcenter.dao.db.ProjectDBDao;
import com.dorviza.webcenter.dao.db.ProjectDocDBDao;
import com.dorviza.webcenter.enums.SDKError;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class ProjectDocumentsSDKBean
        extends SDKBean
{
    @Inject
    private DocumentVersionsSDKBean versionSDK;
    @Inject
    private DocumentsSDKBean documentSDK;
    @Inject
    private FolderDBDao folderDB;
    @Inject
    private ProjectDBDao projectDB;
    @Inject
    private ProjectDocDBDao projectDocDB;

    public ProjectDocumentsSDKBean()
    {
    }

    /**
     * Performs no permission checks. A missing document or version throws NO_DOC, while a missing
     * folder just leaves the folder unset.
     */
    public ProjectDocumentData loadDataLocal(
            ProjectDoc              projectDoc,
            IDocumentVersionOptions options)
    {
        final var builder = ProjectDocumentData.builder();
        final var document = documentSDK.loadLocal(projectDoc.getDocumentID()).orElseThrow(() -> SDKErrors.of(SDKError.NO_DOC));
        builder.document(
                documentSDK.loadDataLocal(document));
        // A missing version is also reported as NO_DOC rather than NOT_FOUND.
        final var version = versionSDK.loadLocal(projectDoc.getVersionID()).orElseThrow(() -> SDKErrors.of(SDKError.NO_DOC));
        builder.version(
                versionSDK.loadDataLocal(version, options));

        lookupContext.loadByID(projectDoc.getFolderID(), folderDB)
                .ifPresent(folder -> builder.folder(Reference.of(folder.getObjectID(), folder.getName())));
        return builder.build();
    }

    /**
     * filterProject returns a boolean, so a project the caller may not view is dropped quietly and
     * the result is empty. The folder goes through validateFolder, which can throw, and getContext
     * handles that exception.
     */
    private Optional<ProjectContextData> loadContextLocal(ProjectDoc projectDoc)
    {
        Project project = lookupContext
                .loadByID(projectDoc.getProjectID(), projectDB)
                .filter(p -> validator.filterProject(p.getObjectID(), Permission.VIEW))
                .orElse(null);
        if (project == null) return Optional.empty();
        var builder = ProjectContextData.builder()
                    .project(Reference.of(project.getObjectID(), project.getName()));
        // This check is needed because loadByID returns empty for an ID that is not in ID format.
        // Without it, an entry with no folder would be counted as a missing folder and dropped.
        // With it, such an entry is reported with its project only.
        if (IdGenerator.isIDFormat(projectDoc.getFolderID()))
        {
            var folder = lookupContext
                .loadByID(projectDoc.getFolderID(), folderDB)
                .filter(f ->
                {
                        validator.validateFolder(project.getObjectID(), f.getObjectID(), Permission.VIEW);
                        return true;
                })
                .orElse(null);
            // A folder ID that is well formed but cannot be loaded drops the whole entry instead
            // of reporting the project without a folder.
            if (folder == null) return Optional.empty();
            builder.folder(Reference.of(folder.getObjectID(), folder.getName()));
        }
        return Optional.of(builder.build());
    }

    /**
     * Goes through every ProjectDoc of the version. An entry that fails with PERMISSION_DENIED is
     * skipped and the loop continues, while any other tag is rethrown. The result is an empty
     * list, never null, when nothing is visible.
     */
    public List<ProjectContextData> getContext(DocVersion version)
    {
        final var result = new ArrayList<ProjectContextData>();
        for (final var doc : projectDocDB.loadByVersion(version))
        {
            try {
                loadContextLocal(doc).ifPresent(result::add);
            } catch (WebCenterRemoteException e) {
                // we catch permission denied because these are really not events where something should be done
                // other exceptions need to be percolated up, something is wrong
                if (e.getTag()!=GeneralErrorTags.PERMISSION_DENIED) throw e;
            }
        }
        return result;
    }

    /**
     * Works the same way as the version overload, but takes its entries from
     * projectDocDB.loadByDocument.
     */
    public List<ProjectContextData> getContext(Document document)
    {
        final var result = new ArrayList<ProjectContextData>();
        for (final var doc : projectDocDB.loadByDocument(document))
        {
            try
            {
                loadContextLocal(doc).ifPresent(result::add);
            } catch (WebCenterRemoteException e) {
                if (e.getTag() != GeneralErrorTags.PERMISSION_DENIED) throw e;
            }
        }
        return result;
    }
}
