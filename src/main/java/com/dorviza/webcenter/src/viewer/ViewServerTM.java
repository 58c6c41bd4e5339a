package com.dorviza.webcenter.src.viewer;

import com.dorviza.webcenter.filestore.AnnotationFile;
import com.dorviza.webcenter.filestore.VideoViewData;
import com.dorviza.webcenter.filestore.ViewerReference;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public interface ViewServerTM
{
    String JNDI_NAME = "ViewServerTM";

    /**
     * Retrieve a view data url relative to the storage root
     *
     * @param docId  document id
     * @param userId v3 user id
     * @param createIfNotFound true to create the view data if it does not exist yet
     * @return view data
     */
    @Nullable
    ViewerReference getRelativeViewDataURL(String docId, int userId, boolean createIfNotFound);

    @Nullable
    ViewerReference getSingleRelativeViewDataURL(String docId);

    /**
     * Retrieve a number of view data urls relative to the storage root
     *
     * @param docIds document ids
     * @param createIfNotFound true to create the view data if it does not exist yet
     * @return view data list
     */
    Map<String, List<ViewerReference>> getRelativeViewDataURLs(List<String> docIds, boolean createIfNotFound);

    /**
     * Return the view data list for a single path that represents an atomic view dir that may hold a number of viewable files.
     *
     * @param docId document id
     * @return list of viewer references (with filenames relative from the viewdir)
     */
    List<ViewerReference> getRelativeViewDataURL(String docId);

    @Nullable
    VideoViewData getVideoViewData(String docId);

    /**
     * Get the amount of viewdir's present in the given folder
     *
     * @param url folder to scan, relative to ntfs root
     * @return amount of viewdirs present in the folder
     */
    int getViewFolderCount(String url);

    /**
     * Sync a version of a file from local ASP folder to the NTFS storage
     *
     * @param filePath relative path of the file to sync
     * @param version rep version of the file to sync
     * @return originalCreationDate in case the file is restored in a new folder or null if the file was restored on the original folder with the original id
     */
    String pullToNTFS(String filePath, String version);

    /**
     * Couples a file to a doc version ID and saves this relation in the doc version ID (in a doc version ID view folder metadata file).
     * This is required to allow a server-side callback to the Webcenter DB at a later time, as only the docVersionID (or viewerTM annotation instance ID) is returned by the viewer at annotation creation in the doc view folder
     * @param docVersionId the doc version ID
     * @param annotationFile the annotation file
     */
    @Deprecated
    void persisteAnnotationFile(String docVersionId, AnnotationFile annotationFile);

}
