package com.dorviza.webcenter.src.viewer;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.FileUtils;
import com.dorviza.webcenter.doctypes.GraphicFileAssets;
import com.dorviza.webcenter.filestore.AnnotationFile;
import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.filestore.VideoViewData;
import com.dorviza.webcenter.filestore.ViewFile;
import com.dorviza.webcenter.filestore.ViewFilePredicates;
import com.dorviza.webcenter.filestore.ViewPage;
import com.dorviza.webcenter.filestore.ViewerReference;
import com.dorviza.webcenter.filestore.ViewsAPI;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.ndl.TextScraper;
import com.dorviza.webcenter.ndl.TextScraperUtil;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionMgrDB;
import com.dorviza.webcenter.src.util.EjbSetup;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

/**
 * Bean exposes methods to access view content.
 */
@Stateless(name = "ViewServerTM")
@LocalBean
@Remote(ViewServerTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class ViewServerTMBean implements ViewServerTM {
    private static final Logger log = LogMgr.getLogger(ViewServerTMBean.class);


    /**
     * Old-style view files are any view file whose extension is not in this list. findViewFiles
     * uses them as the second fallback, after regular view files.
     */
    private static final Predicate<ViewFile> OLD_VIEW_FILE_PREDICATE =
            (ViewFilePredicates.hasExtension(".jpg", ".xfdf", ".xml", ".pdf",
                    ".log", ".metadata", ".jdf", ".doc", ".docx", ".ppt",
                    ".pptx", ".xls", ".xlsx", ".lock", ".svg", TextScraperUtil.TSfileExtension)).negate();

    /**
     * Asks for a single result across all pages. Returns null when no view file was found.
     */
    public ViewerReference getSingleRelativeViewDataURL(String docVersionID) {
        Map<String, List<ViewerReference>> resultMap = getViewRelativeURLs(Collections.singletonMap(docVersionID, null), true, false);
        List<ViewerReference> result = resultMap.get(docVersionID);
        if (CollectionUtils.checkForValue(result)) {
            return result.get(0);
        }
        return null;
    }

    @Override
    public ViewerReference getRelativeViewDataURL(String docVersionID, int pageNo, boolean triggerTextSvgGeneration) {
        // Only the first reference is returned, even if the requested page yields more.
        Map<String, List<ViewerReference>> resultMap = getViewRelativeURLs(Collections.singletonMap(docVersionID, new int[]{pageNo}), false, triggerTextSvgGeneration);
        List<ViewerReference> result = resultMap.get(docVersionID);
        if (CollectionUtils.checkForValue(result)) {
            return result.get(0);
        }
        return null;
    }


    @Override
    public List<ViewerReference> getRelativeViewDataURL(String docVersionID) {
        // A null page array means no specific pages were requested, so the root and all pages are
        // searched.
        Map<String, List<ViewerReference>> resultMap = getViewRelativeURLs(Collections.singletonMap(docVersionID, null), false, false);
        return resultMap.get(docVersionID);
    }

    public Map<String, List<ViewerReference>> getRelativeViewDataURLs(List<String> docVersionIDs, boolean triggerTextSvgCreation) {
        return getViewDataURLs(docVersionIDs, triggerTextSvgCreation);
    }

    /**
     * Duplicate ids collapse into one map key, so each id appears once in the result.
     */
    public Map<String, List<ViewerReference>> getViewDataURLs(Collection<String> docVersionIDs, boolean triggerTextSvgCreation) {
        Map<String, int[]> map = new HashMap<>();
        for (String docVersionID : docVersionIDs) {
            map.put(docVersionID, null);
        }
        return getViewRelativeURLs(map, false, triggerTextSvgCreation);
    }

    private Map<String, List<ViewerReference>> getViewRelativeURLs(Map<String, int[]> docVersionIDPageMap, boolean singleResult, boolean triggerTextSvgCreation) {
        // A null map is rejected, but an empty map returns an empty result without opening a
        // context.
        if (docVersionIDPageMap == null) {
            final String msg = "requested id's cannot be null";
            log.severe(String.format("%s, will throw IllegalArgumentException", msg));
            throw new IllegalArgumentException("requested id's cannot be null");
        }
        if (!CollectionUtils.checkForValue(docVersionIDPageMap)) {
            return Collections.emptyMap();
        }

        return EjbSetup.withContext(ctx -> {
            // Every requested id gets an entry up front. Ids with no loaded doc version therefore
            // map to an empty list instead of being absent.
            Map<String, List<ViewerReference>> resultMap = docVersionIDPageMap
                    .keySet()
                    .stream()
                    .collect(Collectors.toMap(docVersionID -> docVersionID, k -> new ArrayList<>()));

            List<DocVersion> docVersions = new ArrayList<>();
            new DocVersionMgrDB().loadListByIds(ctx, docVersionIDPageMap.keySet(), docVersions);

            for (DocVersion docVersion : docVersions) {
                List<ViewerReference> resultList = resultMap.get(docVersion.getObjectID());
                ViewsAPI viewsAPI = ctx.fileAPI().views(docVersion);
                // Text scraping is started asynchronously and only for supported file types. It
                // does not delay resolving the views.
                if (triggerTextSvgCreation && TextScraper.supportedFileType(docVersion.getEncodedName())) {
                    TextScraper.asyncTextScraper(docVersion, true);
                }

                int[] pageNumbers = docVersionIDPageMap.get(docVersion.getObjectID());
                if (pageNumbers != null && pageNumbers.length > 0) {
                    List<ViewFile> viewFiles = findViewFiles(docVersion, viewsAPI, singleResult, docVersionIDPageMap.get(docVersion.getObjectID()));
                    resultList.addAll(collectViewerReferences(viewsAPI, viewFiles, singleResult));
                } else { // no page numbers were provided, add identify page root or the first page
                    // add one corespondent identify page
                    Optional<ViewFile> optESVG = viewsAPI.getViewFiles(ViewFilePredicates.esvgFile).findFirst();
                    if (optESVG.isPresent()) {
                        resultList.add(viewsAPI.relativize(optESVG.get()));
                        if (singleResult) {
                            return resultMap;
                        }
                    }

                    // Without singleResult, the esvg reference and the regular view references
                    // both end up in the same list.
                    List<ViewFile> viewFiles = findViewFiles(docVersion, viewsAPI, singleResult, null);
                    resultList.addAll(collectViewerReferences(viewsAPI, viewFiles, singleResult));
                }

                // we are done with other files if we already got a positional result, and a single result was requested.
                if (CollectionUtils.checkForValue(resultList) && singleResult) {
                    return resultMap;
                }
            }

            return resultMap;

        });
    }

    /**
     * Collect the ViewerReference from a list of ViewFiles
     *
     * @param viewsAPI   {@link ViewsAPI} for the viewer
     * @param viewFiles  {@link List} of view files
     * @param singleItem boolean to collect all viewer references or the first
     * @return {@link List} of {@link ViewerReference}
     */
    private List<ViewerReference> collectViewerReferences(ViewsAPI viewsAPI, List<ViewFile> viewFiles, boolean singleItem) {
        if (!CollectionUtils.checkForValue(viewFiles)) {
            return Collections.emptyList();
        }
        // With singleItem only the first view file is relativized. A missing file is rethrown as a
        // remote exception in both branches.
        if (singleItem) {
            try {
                return Collections.singletonList(viewsAPI.relativize(viewFiles.get(0)));
            } catch (FileDoesNotExistException e) {
                throw e.getAsWCRRemote();
            }
        } else {
            return viewFiles.stream().map(vf -> {
                try {
                    return viewsAPI.relativize(vf);
                } catch (FileDoesNotExistException e) {
                    throw e.getAsWCRRemote();
                }
            }).collect(Collectors.toList());
        }
    }

    public int getViewFolderCount(String docVersionID) {
        // The page count is narrowed from long to int.
        return (int) EjbSetup.withContext(ctx -> {
            ViewsAPI viewsAPI = ctx.fileAPI().views(docVersionID);
            return (int) viewsAPI.getViewPages().count();
        });
    }

    @Override
    public VideoViewData getVideoViewData(String docVersionId) {
        return EjbSetup.withContext(ctx -> {
            ViewerReference transcoding = null;
            List<ViewerReference> frames = new ArrayList<>();
            List<ViewFile> viewFiles = ctx.fileAPI().views(docVersionId).getViewFiles().collect(Collectors.toList());
            for (ViewFile viewFile : viewFiles) {
                // If several video files exist, the last one iterated becomes the transcoding,
                // which stays null when there is none. Files that are neither video nor contain
                // "_frame" are ignored.
                if (GraphicFileAssets.isVideo.test(viewFile)) {
                    transcoding = new ViewerReference(docVersionId, viewFile);
                } else if (viewFile.getFileName().contains("_frame")) {
                    frames.add(new ViewerReference(docVersionId, viewFile));
                }
            }

            // sort the frames according to the relative path
            frames.sort(Comparator.comparing(ViewerReference::getRelativePath));
            // return a fully constituted videoViewData object
            return new VideoViewData(transcoding, frames);
        });
    }

    /**
     * Pull the requested resource to NTFS
     *
     * @param docVersionID docVersionID which the requested resource belongs to
     * @param relativePath path of the resource "1/Corona_001.jpg"
     * @return path of the output
     */
    @Override
    public String pullToNTFS(final String docVersionID, final String relativePath) {
        return EjbSetup.withContext(ctx-> {
            ViewsAPI viewsAPI = ctx.fileAPI().views(docVersionID);
            ViewFile vf = null;

            File f = new File(relativePath); //Corona_001.jpg
            String name = f.getName();
            // a path without page folder refers to a root view file
            File parent = f.getParentFile();
            // For "1/Corona_001.jpg" the parent folder is "1", so file Corona_001.jpg is read from
            // page 1. A missing or non-numeric parent, such as "" or "foo", makes parseInt throw.
            // The name is then looked up among the root view files.
            String pageNr = parent != null ? parent.getName() : ""; //1
            try {
                int page = Integer.parseInt(pageNr);
                vf = viewsAPI.getViewPage(page).getViewFile(name);
            } catch (NumberFormatException e) {
                vf = viewsAPI.getViewFile(name);
            }
            return viewsAPI.pullToNTFS(vf).getAbsolutePath();
        });
    }

    /**
     * Find the view files that belong to the given document version
     *
     * @param docVersion  {@link DocVersion}
     * @param viewsAPI    {@link ViewsAPI} for the view files
     * @param singleFile  {@code true} if only one viewer reference is sought for
     * @param pageNumbers array of page numbers for which the viewer reference has to be collected
     * @return a {@link List} of {@link ViewFile} in order of importance
     */
    private List<ViewFile> findViewFiles(DocVersion docVersion, ViewsAPI viewsAPI, boolean singleFile, @Nullable int[] pageNumbers) {

        // The expected regular view name is the document's short name joined with "0" by
        // safeExtensionConCat. It is matched case-insensitively.
        String regularViewFileName = FileUtils.safeExtensionConCat(FileUtils.getFileShortName(docVersion.getEncodedName()), "0");
        List<ViewFile> regularViewFiles = findViewFilesByPredicate(viewsAPI, singleFile, pageNumbers, ViewFilePredicates.hasCaseInsensitiveName(regularViewFileName));

        // we got regular view files, return them
        if (CollectionUtils.checkForValue(regularViewFiles)) {
            return regularViewFiles;
        }

        // The fallbacks run in order: regular names, then old-style extensions, then svg. The
        // first non-empty set wins and later kinds are never mixed in.
        List<ViewFile> oldViewFiles = findViewFilesByPredicate(viewsAPI, singleFile, pageNumbers, OLD_VIEW_FILE_PREDICATE);

        if (CollectionUtils.checkForValue(oldViewFiles)) {
            return oldViewFiles;
        }

        List<ViewFile> svgFiles = findViewFilesByPredicate(viewsAPI, singleFile, pageNumbers, ViewFilePredicates.svgExtension);

        if (CollectionUtils.checkForValue(svgFiles)) {
            return svgFiles;
        }

        //no files found
        return Collections.emptyList();
    }

    /**
     * Find the view files that belong to the given document version and satisfy the condition given by {@code predicateForViewFiles}
     *
     * @param viewsAPI                {@link ViewsAPI} for the view files
     * @param returnFirstFile         {@code true} if only one viewer reference is sought for
     * @param pageNumbers             specific page numbers for which viewers have to be collected
     * @param predicateForViewFileSet predicate applied to each view file
     * @return {@link ViewFile} for the given {@link ViewFilePredicates}
     */
    private List<ViewFile> findViewFilesByPredicate(ViewsAPI viewsAPI,
                                                    boolean returnFirstFile,
                                                    @Nullable int[] pageNumbers,
                                                    Predicate<ViewFile> predicateForViewFileSet) {
        //find view files for respective predicate
        List<ViewPage> viewPages;
        // When no pages are given, a matching root file takes precedence. It is returned alone and
        // the pages are not searched.
        if (pageNumbers == null || pageNumbers.length == 0) {
            //search for root first
            Optional<ViewFile> optRootRegular = viewsAPI.getViewFiles(predicateForViewFileSet).findFirst();
            if (optRootRegular.isPresent()) {
                return Collections.singletonList(optRootRegular.get());
            }
            viewPages = viewsAPI.getViewPages().collect(Collectors.toList());
        } else {
            viewPages = new ArrayList<>();
            for (int pageNumber : pageNumbers) {
                // Requested pages are visited in the order given, so duplicate page numbers yield
                // duplicate entries.
                viewPages.add(viewsAPI.getViewPage(pageNumber));
            }
        }

        //search pages next
        List<ViewFile> pageViewFilesRegular = new ArrayList<>();
        for (ViewPage viewPage : viewPages) {
            // At most one file per page is taken: the first one that matches the predicate.
            Optional<ViewFile> optViewFile = viewPage.getViewFiles(predicateForViewFileSet).findFirst();
            if (optViewFile.isPresent()) {
                pageViewFilesRegular.add(optViewFile.get());
                //did we found our one file?
                if (returnFirstFile) {
                    return pageViewFilesRegular;
                }
            }
        }

        //did we find anything? return it.
        if (CollectionUtils.checkForValue(pageViewFilesRegular)) {
            return pageViewFilesRegular;
        }

        return Collections.emptyList();
    }

    /**
     * Persist the annotation file.
     *
     * @param annotationFile Annotation file, which is an extension of the ViewFile class
     */
    @Deprecated
    public void persisteAnnotationFile(String docVersionID, AnnotationFile annotationFile) {
        EjbSetup.withContextNoReturn(ctx -> {
            ViewsAPI viewsAPI = ctx.fileAPI().views(docVersionID);
            viewsAPI.persist(annotationFile);
        });
    }
}
