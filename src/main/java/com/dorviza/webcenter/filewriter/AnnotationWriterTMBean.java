/*
 * Stateful session bean that prepares one annotation view file for a document version and then
 * writes to it through the output-stream hook it overrides. openAnnotationFile checks the ID and
 * view permission and picks the target page, if any. It then deletes or rejects an existing file
 * of the same name and keeps a handle in the annotation field, with the version ID in
 * docVersionID. getOutputStream relies on that handle, so the open call must come first.
 * persistData then records a user annotation on the version's task.
 */
package com.dorviza.webcenter.filewriter;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.exceptions.ViewerErrorTags;
import com.dorviza.webcenter.filestore.ViewFile;
import com.dorviza.webcenter.filestore.ViewsAPI;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.pagelist.PageListUtils;
import com.dorviza.webcenter.src.root.DocTask;
import com.dorviza.webcenter.src.root.DocTaskDB;
import com.dorviza.webcenter.src.root.DocTaskMgrDB;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.view.PageListPageDocVersionView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.InvalidRemoteParameterException;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Remove;
import jakarta.ejb.Stateful;
import jakarta.ejb.StatefulTimeout;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;
import java.util.stream.Stream;

@Stateful(name = "AnnotationWriterTM")
@StatefulTimeout(unit = TimeUnit.SECONDS, value = 240)
@LocalBean
@Remote(AnnotationWriterTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class AnnotationWriterTMBean extends GenericWriterBean implements AnnotationWriterTM {

    private static Logger logger = LogMgr.getLogger(AnnotationWriterTMBean.class);

    private ViewFile annotation;
    /**
     * True when the annotation has no suffix; this decides both page-level placement and whether
     * the task record is updated.
     */
    private boolean isUserAnnotation = true;
    private String docVersionID;

    @WCRUser
    public void openAnnotationFile(String userIdentity, String docVersionID, int pageIndex, boolean overwriteFile, String suffix) throws WebCenterRemoteException {
        // The ID format is rejected before any field is set or any database or file work starts.
        if (!IdGenerator.isIDFormat(docVersionID)) {
            throw new InvalidRemoteParameterException("Invalid Document ID parameter");
        }
        this.docVersionID = docVersionID;
        // A blank or missing suffix marks a user annotation; for example, suffix null gives true,
        // while a non-empty suffix gives false and a document-level file.
        isUserAnnotation = !StringUtils.checkForValue(suffix);
        DocVersion docVersion = new DocVersion();
        DocVersionDB docVersionDB = new DocVersionDB();
        EjbSetup.withContext((ctx, setup) -> {
            PageListPageDocVersionView pageView = null;
            setup.validateDocVersionCombined(userIdentity, docVersionID, Permission.VIEW);
            docVersionDB.load(ctx, docVersionID, docVersion);
            if (docVersion.isPageListDocument()) {
                List<PageListPageDocVersionView> pagelist = PageListUtils.buildPageList(ctx, docVersion.getDocumentID(), false);
                // Out-of-range indexes, negative or at least the list size, leave pageView null
                // and fail below. For page-list documents pageView is therefore never null when
                // getAnnotationPageNumber reads it.
                if (pageIndex >= 0 && pageIndex < pagelist.size()) {
                    pageView = pagelist.get(pageIndex);
                }
                if (pageView == null) {
                    throw new InvalidRemoteParameterException("The page with this index " + pageIndex + " is not available.");
                }
            }
            try {
                var optPageNumber = getAnnotationPageNumber(docVersion, pageView, pageIndex);
                ViewsAPI viewsAPI = ctx.fileAPI().views(docVersionID);
                try {
                    // The name is built from the optional page number, with null for
                    // document-level files, and the suffix. The same name is used both to find
                    // clashes and to open the new file.
                    var annotationFileName = viewsAPI.getAnnotationFileName(optPageNumber.orElse(null), suffix);
                    // Only files in the same scope are searched: the chosen page's files, or the
                    // version-level files when no page applies.
                    Stream<ViewFile> existingViewFiles = optPageNumber.isPresent() ? viewsAPI.getViewPage(optPageNumber.get()).getViewFiles() : viewsAPI.getViewFiles();
                    existingViewFiles
                            .filter(vf -> Objects.equals(vf.getFileName(), annotationFileName))
                            .forEach(vf -> {
                                // With overwriteFile the old file is deleted so a fresh one can be
                                // written. Without it, the first match aborts the whole open with
                                // ANNOTATION_FILE_ALREADY_EXISTS.
                                if (overwriteFile) {
                                    viewsAPI.deleteViewFile(vf);
                                } else {
                                    throw new WebCenterRemoteException(ViewerErrorTags.ANNOTATION_FILE_ALREADY_EXISTS_TAG, "The annotation file for the document with version id " + docVersionID + " already exists.");
                                }
                            });
                    annotation = optPageNumber.map(page -> viewsAPI.getViewPage(page).getViewFile(annotationFileName)).orElseGet(() -> viewsAPI.getViewFile(annotationFileName));
                    // The context callback must return a value, and none is needed here.
                    return null;
                } catch (java.lang.SecurityException ex) {
                    throw new WebCenterRemoteException(GeneralErrorTags.SECURITYEXCEPTION_TAG, "AnnotationWriterTMBean.createAnnotationFile: error creating directory " + optPageNumber.map(page -> viewsAPI.getViewPage(page).toString()).orElseGet(viewsAPI::toString), ex);
                }
            } catch (WebCenterRemoteException ex) {
                throw ex;
            }
        });
    }

    /**
     * With an existing loaded task, only its annotation flag is set to 1 or 0. With no task, one
     * is inserted only when an annotation exists, so a false flag and no task does nothing.
     * Failures other than WebCenterRemoteException are wrapped as UNKNOWN_EXCEPTION.
     */
    public static void updateTaskRecord(AppContext ctx, String docVersionID, boolean existAnnotationFile)
            throws WebCenterRemoteException {
        try {
            DocTaskMgrDB docTaskMgrDB = new DocTaskMgrDB();
            DocTask docTask = docTaskMgrDB.findByDocVersionID(ctx, docVersionID);

            DocTaskDB docTaskDB = new DocTaskDB();
            if (docTask != null && docTask.isLoaded()) {
                docTask.setAnnotation(existAnnotationFile ? 1 : 0);
                docTaskDB.update(ctx, docTask);
            } else if (existAnnotationFile) {
                docTask = new DocTask();
                docTask.setStatusID("00001_0000000003");
                docTask.setDocVersionID(docVersionID);
                docTask.setAnnotation(1);
                // The new task ID is generated per site from the context before the insert.
                String docTaskID = ctx.getIdGenerator().getDocTaskID(ctx.getSiteID());
                docTaskDB.insert(ctx, docTaskID, docTask);
            }
        } catch (WebCenterRemoteException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
    }


    /**
     * Returns the 1-based page number for page-level files, or empty for a document-level file.
     * ArtiosCAD documents are always empty. Page-list user annotations use the page's version page
     * index plus one, so version index 4 gives page 5. Other user annotations with pageIndex 2
     * give page 3. Suffixed annotations and a negative pageIndex give empty.
     */
    private Optional<Integer> getAnnotationPageNumber(DocVersion docVersion, PageListPageDocVersionView pageView, int pageIndex) {
        if (docVersion.isArtiosCADDocument()) {
            return Optional.empty();
        } else if (docVersion.isPageListDocument()){
            if (isUserAnnotation) {
                return Optional.of(pageView.getPageListPageProperties().getVersionPageIndex() + 1);
            } else {
                return Optional.empty();
            }
        } else if (isUserAnnotation && pageIndex >= 0){
            return Optional.of(pageIndex + 1);
        }
        return Optional.empty();
    }


    @Override
    @Remove
    public void close() {
        super.close();
    }

    @Override
    protected OutputStream getOutputStream() throws FileNotFoundException {
        // Writes go to the file chosen by openAnnotationFile; annotation is only set there.
        return annotation.openOutputStream();
    }

    @Override
    protected void freeResources() {

    }

    @Override
    protected void persistData(AppContext ctx) {
        // Only unsuffixed annotations touch the task record, and they always mark it as having an
        // annotation.
        if (isUserAnnotation) {
            updateTaskRecord(ctx, docVersionID, true);
        }
    }

    @Override
    protected void onPersistFailure(AppContext ctx) {

    }

}
