/*
 * Implements the deep-copy loader for one user session by passing calls to database helpers, the
 * project bean and EjbSetup permission checks. All asynchronous calls share the single
 * FetchHandler made in the constructor. Repeated lookups are answered from per-instance HashMaps,
 * so one loader instance serves one tree build and its caches last as long as it does. Those maps
 * have no locking. Several loaders cache failed or empty lookups as null or false, so such a
 * lookup is not retried on this instance.
 */
package com.dorviza.webcenter.renderfw.deepcopyloading;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.DocVerAttrMgrDB;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.FolderDB;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectDocMgrDB;
import com.dorviza.webcenter.src.root.ProjectTMBean;
import com.dorviza.webcenter.src.root.TemplateDB;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DeepCopyDocTreeLoaderAPIImpl implements DeepCopyDocTreeLoaderAPI {

    private static final Logger log = LogMgr.getLogger(DeepCopyDocTreeLoaderAPIImpl.class);

    private final String userSessionId;
    private final FetchHandler fh;
    private final ProjectTMBean projectTMBean;
    private final ProjectDocMgrDB projectDocMgrDB;
    DocVerAttrMgrDB docVerAttrMgrDB;
    TemplateDB templateDB;
    DocVersionDB docVersionDB;
    FolderDB folderDB;
    ProjectDB projectDB;
    private EjbSetup ejbSetup;
    AccessControlObject aco;
    AppContext ctx;

    // Cache loaded data to avoid duplicate database calls
    private final Map<Pair<String, String>, Pair<DocVersionView, String>> loadDocumentTemplateByNamePreviousResults =
            new HashMap<>();

    private final Map<String, Boolean> loadIsTemplatePreviousResults = new HashMap<>();

    private final Map<Pair<String, String>, List<DocVerAttrValue>> loadAttributesPreviousResults = new HashMap<>();

    private final Map<String, Folder> loadFoldersPreviousResults = new HashMap<>();

    private final Map<Pair<String, String>, Folder> loadFoldersByNamePreviousResults = new HashMap<>();

    private final Map<String, Boolean> loadDocumentPermissionPreviousResults = new HashMap<>();

    private final Map<String, Boolean> loadProjectPermissionPreviousResults = new HashMap<>();

    /**
     * Authenticates the session once, up front. The resulting access object is later used by
     * loadTargetProjectPermissions.
     */
    public DeepCopyDocTreeLoaderAPIImpl(AppContext ctx, String userSessionId) {
        this.userSessionId = userSessionId;
        this.fh = new FetchHandler();
        this.aco = AccessControlMgr.getInstance().authenticate(userSessionId);
        this.projectTMBean = LocalBeanFinder.find(ProjectTMBean.class);

        this.projectDocMgrDB = new ProjectDocMgrDB();
        this.docVerAttrMgrDB = new DocVerAttrMgrDB();
        this.templateDB = new TemplateDB();
        this.docVersionDB = new DocVersionDB();
        this.folderDB = new FolderDB();
        this.projectDB = new ProjectDB();
        this.ejbSetup = new EjbSetup();
        this.ctx = ctx;
    }

    @Override
    public FetchHandler getFetchHandler() {
        return fh;
    }

    @Override
    public FetchResult<Pair<DocVersionView, String>> loadDocumentTemplateByName(String projectLibraryID,
                                                                                String documentTemplateName) {
        FetchResult<Pair<DocVersionView, String>> ret = new FetchResult<>();

        // Runs the body as the consumer of an empty result, with errorsBubbleTo routing any error
        // raised there into ret.
        FetchResult.nop().errorsBubbleTo(ret).consume(x -> {
            final Pair<String, String> cacheKey = new Pair<>(projectLibraryID, documentTemplateName);

            // containsKey is used instead of a null check because a null template is cached too,
            // so a failed or blank lookup is answered from the map.
            if (loadDocumentTemplateByNamePreviousResults.containsKey(cacheKey)) {
                ret.resolve(loadDocumentTemplateByNamePreviousResults.get(cacheKey));
                return;
            }

            Pair<DocVersionView, String> template = null;
            try {
                // If either argument is blank, the bean is not called and null is cached and
                // returned.
                if (StringUtils.checkForValue(documentTemplateName) && StringUtils.checkForValue(projectLibraryID)) {
                    template = projectTMBean.loadDocumentTemplateByName(
                            userSessionId,
                            projectLibraryID,
                            documentTemplateName
                    );
                }
            } catch (Exception e) {
                // The failure is only logged: the caller gets a null template, not an error, and
                // that null is cached.
                log.log(Level.SEVERE, "Failed to load template", e);
            }

            loadDocumentTemplateByNamePreviousResults.put(cacheKey, template);

            ret.resolve(template);
        });

        return ret;
    }

    @Override
    public FetchResult<Pair<DocVersionView, String>> loadDefaultDocumentTemplate(String projectLibraryID,
                                                                                 String originalExtension) {
        FetchResult<Pair<DocVersionView, String>> ret = new FetchResult<>();

        FetchResult.nop().errorsBubbleTo(ret).consume(x -> {
            // The "ext:" prefix keeps default-template keys apart from by-name keys in the same
            // map; library "L1" with extension "docx" is stored under ("ext:L1", "docx").
            Pair<String, String> cacheKey = new Pair<>("ext:" + projectLibraryID, originalExtension);

            if (loadDocumentTemplateByNamePreviousResults.containsKey(cacheKey)) {
                ret.resolve(loadDocumentTemplateByNamePreviousResults.get(cacheKey));
                return;
            }

            Pair<DocVersionView, String> template = null;
            try {
                if (StringUtils.checkForValue(projectLibraryID)) {
                    template = projectTMBean.loadDefaultDocumentTemplate(
                            userSessionId,
                            projectLibraryID,
                            originalExtension);
                }
            } catch (Exception e) {
                log.log(Level.SEVERE, "Failed to load template", e);
            }

            loadDocumentTemplateByNamePreviousResults.put(cacheKey, template);

            // The template is also stored under its library and lowercased document name. A later
            // loadDocumentTemplateByName call that passes that lowercased name is then answered
            // from the cache.
            if (template != null) {
                loadDocumentTemplateByNamePreviousResults.put(
                        new Pair<>(projectLibraryID, template.getLeft().getDoc().getName().toLowerCase()),
                        template
                );
            }

            ret.resolve(template);
        });

        return ret;
    }

    /**
     * Resolves true when the user may view the folder, or when the folder belongs to the target
     * project's document template library and that library is a template project. Permission
     * failures resolve false instead of bubbling. Failures loading the target project still reach
     * ret as errors.
     */
    @Override
    public FetchResult<Boolean> validateFolderView(DeepCopyTreeData data, String projectId, String folderId) {
        FetchResult<Boolean> ret = new FetchResult<>();

        // An empty folder ID is accepted at once, without loading anything.
        if ("".equals(folderId)) {
            ret.resolve(true);
            return ret;
        }

        projectDB.load(fh, ctx, data.targetProjectSourceId).errorsBubbleTo(ret).consume(projectValue -> {
            Project p = projectValue;
            isProjectTemplate(p.getDocTemplateLibraryID()).errorsBubbleTo(ret).consume(templateValue -> {
                boolean isTemplate = templateValue;
                if (projectId.equals(p.getDocTemplateLibraryID()) && isTemplate) {
                    ret.resolve(true);
                } else {
                    // Any error from the VIEW check counts as a denial.
                    ejbSetup.validateFolder(fh, userSessionId, projectId, folderId, Permission.VIEW).errorsHandle(e -> {
                        ret.resolve(false);
                    }).consume(x -> {
                        ret.resolve(true);
                    });
                }
            });
        });

        return ret;
    }

    @Override
    public FetchResult<Boolean> canViewDocument(String documentId) {
        // Both outcomes are cached per document. Any error from validateDocCombined counts as no
        // view permission.
        FetchResult<Boolean> permFR = new FetchResult<>();

        if (loadDocumentPermissionPreviousResults.containsKey(documentId)) {
            permFR.resolve(loadDocumentPermissionPreviousResults.get(documentId));
            return permFR;
        }

        ejbSetup.validateDocCombined(fh, userSessionId, documentId, Permission.VIEW).errorsHandle(e -> {
            loadDocumentPermissionPreviousResults.put(documentId, false);
            permFR.resolve(false);
        }).consume(x -> {
            loadDocumentPermissionPreviousResults.put(documentId, true);
            permFR.resolve(true);
        });

        return permFR;
    }

    @Override
    public FetchResult<Boolean> canViewProject(String projectId) {
        FetchResult<Boolean> permFR = new FetchResult<>();

        if (loadProjectPermissionPreviousResults.containsKey(projectId)) {
            permFR.resolve(loadProjectPermissionPreviousResults.get(projectId));
            return permFR;
        }

        // Mirrors canViewDocument at project level, with its own cache.
        ejbSetup.validateProject(fh, userSessionId, projectId, Permission.VIEW).errorsHandle(e -> {
            loadProjectPermissionPreviousResults.put(projectId, false);
            permFR.resolve(false);
        }).consume(x -> {
            loadProjectPermissionPreviousResults.put(projectId, true);
            permFR.resolve(true);
        });

        return permFR;
    }

    @Override
    public FetchResult<List<ProjectDoc>> getProjectDocs(String docVersionId) {
        // Not cached: each call goes to the database again.
        return projectDocMgrDB.loadByDocVersionId(fh, ctx, docVersionId);
    }

    @Override
    public FetchResult<Folder> loadFolder(String folderId) {
        // Loads synchronously, so the returned result is already resolved.
        final FetchResult<Folder> ret = new FetchResult<>();

        if (loadFoldersPreviousResults.containsKey(folderId)) {
            ret.resolve(loadFoldersPreviousResults.get(folderId));
        } else {
            try {
                Folder folder = new Folder();
                try {
                    folderDB.load(ctx, folderId, folder);
                } catch (SQLException e) {
                    // After a SQL failure the folder stays unloaded and becomes null below, so the
                    // failure is cached as a missing folder.
                    log.log(Level.SEVERE, "Unable to load folder", e);
                }
                // An unloaded folder is turned into null, and null is cached too.
                if (!folder.isLoaded())
                    folder = null;

                loadFoldersPreviousResults.put(folderId, folder);
                if (folder != null) {
                    // Also indexes the folder by project ID and name.
                    loadFoldersByNamePreviousResults.put(new Pair<>(folder.getProjectID(), folder.getName()), folder);
                }
                ret.resolve(folder);
            } catch (WebCenterRemoteException e) {
                // This failure resolves null without caching, so a later call tries again.
                ret.resolve((Folder) null);
            }
        }

        return ret;
    }

    @Override
    public List<DocVerAttrValue> getDocumentAttributes(String documentId, String docVersionId, String attributeCategoryId) {
        // The document ID is not part of the key, so lookups with the same version and category
        // share one cached list.
        if (loadAttributesPreviousResults.containsKey(new Pair<>(docVersionId, attributeCategoryId))) {
            return loadAttributesPreviousResults.get(new Pair<>(docVersionId, attributeCategoryId));
        } else {
            // If loading throws, nothing is cached and the failure is passed on to the caller.
            Vector<DocVerAttrValue> attributes;
            try {
                attributes = docVerAttrMgrDB.loadAttributesByCategory(ctx, documentId, docVersionId, attributeCategoryId);
            } catch (SQLException | ExecutionException e) {
                log.log(Level.SEVERE, "Unable to load attributes", e);
                // The exception is rethrown unchecked, so nothing is cached.
                throw new IllegalStateException("Unable to load attributes", e);
            }
            // Copies the Vector's elements into a plain List in their original order.
            List<DocVerAttrValue> result = Collections.list(attributes.elements());

            loadAttributesPreviousResults.put(new Pair<>(docVersionId, attributeCategoryId), result);

            return result;
        }
    }

    @Override
    public FetchResult<Boolean> isProjectTemplate(String projectId) {
        // Resolves false for a blank ID or a failed query. That false is cached like a real
        // answer.
        FetchResult<Boolean> ret = new FetchResult<>();

        FetchResult.nop().errorsBubbleTo(ret).consume(x -> {
            if (loadIsTemplatePreviousResults.containsKey(projectId)) {
                ret.resolve(loadIsTemplatePreviousResults.get(projectId));
            } else {
                boolean isTemplate = false;
                try {
                    if (StringUtils.checkForValue(projectId)) {
                        isTemplate = templateDB.isProjectTemplate(ctx, projectId);
                    }
                } catch (Exception e) {
                    log.log(Level.SEVERE, "Failed to load template", e);
                }

                loadIsTemplatePreviousResults.put(projectId, isTemplate);

                ret.resolve(isTemplate);
            }
        });

        return ret;
    }

    @Override
    public FetchResult<DocVersion> loadDocVersion(String docVersionId) {
        return docVersionDB.load(fh, ctx, docVersionId);
    }

    @Override
    public FetchResult<Project> loadProject(String projectId) {
        return projectDB.load(fh, ctx, projectId);
    }

    /**
     * Builds a map from target-project folder name to the user's permission there. The
     * empty-string key holds the project-level permission. The folder list is loaded
     * synchronously, and a SQL failure resolves the result with that exception.
     */
    public FetchResult<Map<String, Permission>> loadTargetProjectPermissions(DeepCopyTreeData data) {
        FetchResult<Map<String, Permission>> returnValue = new FetchResult<>();

        ProjectDB projDB = new ProjectDB();
        Vector<Folder> folderList = new Vector<>();
        try {
            projDB.loadFolders(ctx, data.targetProjectSourceId, folderList);
        } catch (SQLException e) {
            returnValue.resolveWithException(e);
            return returnValue;
        }

        Map<String, Permission> permMap = new HashMap<>();
        List<FetchResult<Permission>> loadingList = new ArrayList<>();
        // When the target project is being created, the user gets admin permission everywhere. One
        // Permission instance is shared by every entry.
        if (data.isTargetProjectCreation) {
            Permission fullPermission = new Permission();
            fullPermission.setAdminPerm();
            for (int i = 0; i < folderList.size(); ++i) {
                Folder folder = folderList.get(i);
                // Folders with the same name share one key, so whichever entry is put last wins.
                permMap.put(folder.getName(), fullPermission);
            }
            permMap.put("", fullPermission);
        } else {
            for (int i = 0; i < folderList.size(); ++i) {
                Folder folder = folderList.get(i);
                String folderID = folder.getObjectID();
                // Each permission request is added to loadingList so that fh.all below can wait
                // for all of them.
                ejbSetup.getFolderPermission(fh, aco, data.targetProjectSourceId, folderID).errorsBubbleTo(returnValue).addTo(loadingList).consume(folderValue -> {
                    Permission folderPerm = folderValue;
                    permMap.put(folder.getName(), folderPerm);
                });
            }

            ejbSetup.getProjectPermission(fh, aco, data.targetProjectSourceId).errorsBubbleTo(returnValue).addTo(loadingList).consume(projectValue -> {
                Permission folderPerm = projectValue;
                permMap.put("", folderPerm);
            });
        }
        // permMap is returned only after every listed fetch has completed. An error in any of them
        // goes to returnValue.
        fh.all(loadingList).errorsBubbleTo(returnValue).consume(x -> {
            returnValue.resolve(permMap);
        });
        return returnValue;
    }
}
