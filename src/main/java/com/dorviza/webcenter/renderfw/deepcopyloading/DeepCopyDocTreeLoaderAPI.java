/*
 * Declares the loading operations a deep-copy document tree needs: templates, permissions,
 * projects, folders, document versions and attributes. Most calls return a FetchResult that
 * resolves later through the FetchHandler returned by getFetchHandler, so callers chain on results
 * rather than reading values directly. getDocumentAttributes is the exception: it answers
 * synchronously with a plain list. validateFolderView and loadTargetProjectPermissions take the
 * DeepCopyTreeData being built, because they need its target project ID.
 */
package com.dorviza.webcenter.renderfw.deepcopyloading;

import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;

import java.util.List;
import java.util.Map;

public interface DeepCopyDocTreeLoaderAPI {

    /**
     * Callers use this handler to schedule or join the FetchResults the other methods return.
     */
    FetchHandler getFetchHandler();

    FetchResult<Pair<DocVersionView, String>> loadDocumentTemplateByName(String projectLibraryID,
                                                                         String documentTemplateName);

    FetchResult<Pair<DocVersionView, String>> loadDefaultDocumentTemplate(String projectLibraryID,
                                                                          String originalExtension );

    FetchResult<Boolean> canViewDocument(String documentId);

    FetchResult<Boolean> canViewProject(String projectId);

    FetchResult<Boolean> isProjectTemplate(String projectId);

    FetchResult<List<ProjectDoc>> getProjectDocs(String docVersionId);

    FetchResult<Folder> loadFolder(String folderId);

    /**
     * Returns directly instead of through a FetchResult, so the caller waits for the load.
     */
    List<DocVerAttrValue> getDocumentAttributes(String documentId, String docVersionId, String attributeCategoryId);

    FetchResult<DocVersion> loadDocVersion(String docVersionId);

    FetchResult<Project> loadProject(String projectId);

    FetchResult<Boolean> validateFolderView(DeepCopyTreeData data, String projectId, String folderId);

    FetchResult<Map<String, Permission>> loadTargetProjectPermissions(DeepCopyTreeData data);
}
