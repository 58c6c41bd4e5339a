/*
 * Removes the generated view files of document versions from the file store, evicts the version's
 * cached views and records a new doc-task status for it. The public entry points either load all
 * of a document's versions or load one version by ID, and both reach the private
 * deleteViewFiles(ctx, DocVersion, boolean). The document-wide path passes true for
 * flushFailedTasks and the single-version path passes false. A file counts as a view file by its
 * extension alone: .svg, .mp4, .webm or a numeric extension.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.filestore.ViewFile;
import com.dorviza.webcenter.filestore.ViewsAPI;
import com.dorviza.webcenter.filestore.viewscache.ViewFileNTFSCache;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

public class DocVersionViewMgr {

    private static final DocumentDB documentDB = new DocumentDB();
    private static final DocVersionDB docVersionDB = new DocVersionDB();

    /**
    * Delete Document view files for all document versions and create new status with id 00001_0000000006.
    */
    public static void deleteDocumentViewFiles(AppContext ctx, String docID) throws SQLException, Exception {

        Vector<DocVersion> versionList = new Vector<>();
        documentDB.loadVersionsList(ctx, docID, versionList);

        if (versionList != null) {
            for (int i = 0; i < versionList.size(); i++) {
                DocVersion docVersion = versionList.elementAt(i);
                // Passing true means a version whose task has status "00001_0000000005" is still
                // reset.
                deleteViewFiles(ctx, docVersion, true);
            }
        }
    }

    /**
     * Delete the view files for a Doc_Version
     * @param docVersionID - the version ID
     * @return the nr of files deleted
     */
    public static int deleteViewFiles(AppContext ctx, String docVersionID) throws SQLException, Exception {

        DocVersion docVersion = new DocVersion();
        docVersionDB.load(ctx, docVersionID, docVersion);

        // Passing false leaves a task with status "00001_0000000005" as it is.
        return deleteViewFiles(ctx, docVersion, false);
    }

    public static void deleteViewFilesForDocVersions(AppContext ctx, List<DocVersion> docVersions, boolean flushFailedTasks) {
        // The first failing version ends the loop, since its exception is wrapped and rethrown, so
        // later versions in the list are not processed.
        docVersions.forEach(docVersion -> {
            try {
                DocVersionViewMgr.deleteViewFiles(ctx, docVersion, flushFailedTasks);
            } catch (SQLException e) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
            } catch (Exception e) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
            }
        });
    }

    /**
     * Delete the view files for a DocVersion
     * @return the nr of files deleted
     */
    private static int deleteViewFiles(AppContext ctx, DocVersion docVersion, boolean flushFailedTasks) throws SQLException, Exception {

        // Null versions, page-list documents and versions with PDFForProofing equal to 2 return 0
        // without touching any files or tasks.
        if (docVersion == null) {
            return 0;
        }
        
        if (docVersion.isPageListDocument()) {
            return 0;
        }
        
        if (docVersion.getPDFForProofing() == 2) {
            return 0;
        }

        ViewsAPI viewsAPI = ctx.fileAPI().views(docVersion);
        // An AtomicInteger is used because the forEach lambda cannot reassign a local int.
        AtomicInteger nrDeleted = new AtomicInteger(0);
        
        //delete all files with a view file extension
        viewsAPI.getViewFiles(true)
                .filter(viewFile -> hasViewFileExtension(viewFile.getFileName()))
                .forEach(viewFile -> {
                    viewsAPI.deleteViewFile(viewFile);
                    nrDeleted.incrementAndGet();
                });

        //flush the cached views of this version
        ViewFileNTFSCache.get().evict(docVersion.getObjectID());

        DocTaskMgrDB docTaskMgrDB = new DocTaskMgrDB();
        DocTask docTask = docTaskMgrDB.loadStatusByDocVersionID(ctx, docVersion.getObjectID());

        //keep failed status except if explicitly forced
        if (docTask != null && docTask.getStatusID().equalsIgnoreCase("00001_0000000005") && !flushFailedTasks ) {
            return nrDeleted.get();
        } else if (nrDeleted.get() > 0
                || docTask != null && docTask.getStatusID().equalsIgnoreCase("00001_0000000005")) {
            if (docTask != null) {
                docTask.setStatusID("00001_0000000006");
                DocTaskDB docTaskDB = new DocTaskDB();
                docTaskDB.update(ctx, docTask);
            } else {
                docTask = new DocTask();
                docTask.setDocVersionID(docVersion.getObjectID());
                docTask.setViewType(DocTask.VIEW_TYPE_PYRAMID);
                docTask.setStatusID("00001_0000000006");
                DocTaskDB docTaskDB = new DocTaskDB();

                // The new task's ID comes from the site's generator before the insert.
                String id = ctx.getIdGenerator().getDocTaskID(ctx.getSiteID());

                docTaskDB.insert(ctx, id, docTask);
            }
        }

        return nrDeleted.get();
    }
    
    /**
     * True if file has extension related to view files.
     * @param file a <code>ViewFile</code>
     */
    public static boolean hasViewFileExtension(ViewFile file) {
        return hasViewFileExtension(file.getFileName());
    }

    /**
     * True if file has extension related to view files
     * @param fileName a <code>String</code>
     */
    public static boolean hasViewFileExtension(String fileName) {

        // Null or empty names return false.
        if (StringUtils.checkForValue(fileName)) {

            String ext = FileUtils.getFileExtension(fileName);

            // The extension is compared with its leading dot, so "a.SVG" yields ".SVG" and matches
            // regardless of case.
            if (".svg".equalsIgnoreCase(ext) || ".mp4".equalsIgnoreCase(ext) || ".webm".equalsIgnoreCase(ext)){
                return true;
            }

            try {
                // Digits after the dot mark a view file. For example, "page.12" gives ".12", and
                // "12" parses, so the result is true. "x.1a", or a value too large for an int such
                // as ".99999999999", throws NumberFormatException and falls through to false.
                if (ext != null && ext.length() > 1) {
                    Integer.parseInt(ext.substring(1));
                    return true;
                }
            } catch (NumberFormatException ignored) {
            }
        }

        return false;
    }
}
