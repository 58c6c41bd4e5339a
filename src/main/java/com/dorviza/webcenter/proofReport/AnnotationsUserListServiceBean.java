/*
 * Collects the distinct authors of annotations on a document, looking at the requested version,
 * the document's latest version, or every version. fetchAnnotationUserList checks the id, gathers
 * the collaborating beans and, inside an EjbSetup context, builds a ProofReportService, loads the
 * version view and picks which versions to scan. Each scanned version goes through
 * extractAnnotationsAuthorSet, which walks every page, fetches its annotations through
 * extractAnnotations and reduces them to author names. The names are merged into one set and each
 * becomes an AnnotationUser. The annMgrBean field is shared by both paths, so it must be set
 * before any page is read.
 */
package com.dorviza.webcenter.proofReport;

import com.dorviza.annotation.AnnotationDataAccessor;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.annotation.AnnotationMgrBean;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.reports.proofreport.AnnotationUser;
import com.dorviza.webcenter.reports.proofreport.ProofReportService;
import com.dorviza.webcenter.reports.proofreport.SelectedDocumentVersion;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.ProfileDefaultBlobMgrTMBean;
import com.dorviza.webcenter.src.root.ProfileDefaultTMBean;
import com.dorviza.webcenter.src.root.ProjectTMBean;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.AnnotationUtils;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.viewer.ViewServerTMBean;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.inject.Inject;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;

@Stateless(name = "AnnotationsUserListService")
@Remote(AnnotationsUserListService.class)
@LocalBean
@TransactionManagement(value = TransactionManagementType.BEAN)
public class AnnotationsUserListServiceBean implements AnnotationsUserListService {
    private static final Logger log = LogMgr.getLogger(AnnotationsUserListServiceBean.class);

    @Inject
    private AnnotationMgrBean annMgrBean;

    @Override
    public List<AnnotationUser> fetchAnnotationUserList(String userIdentity, String docVersionId, String version) {
        // The id is rejected before any bean lookup or context setup happens.
        if (!StringUtils.checkForValue(docVersionId)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Doc Version Id is not provided with the Request");
        }
        DocumentMgrTMBean docMgrBean = LocalBeanFinder.find(DocumentMgrTMBean.class);
        // When the field is still null, it is looked up here, because extractAnnotations later
        // reads the same field.
        if (annMgrBean == null) {
            annMgrBean = LocalBeanFinder.find(AnnotationMgrBean.class);
        }
        ViewServerTMBean viewServBean = LocalBeanFinder.find(ViewServerTMBean.class);
        ProjectTMBean projBean = LocalBeanFinder.find(ProjectTMBean.class);
        ProfileDefaultTMBean profileDefaultBean = LocalBeanFinder.find(ProfileDefaultTMBean.class);
        ProfileDefaultBlobMgrTMBean profileDefaultBlobMgrTMBean = LocalBeanFinder.find(ProfileDefaultBlobMgrTMBean.class);

        return EjbSetup.withContext(ctx -> {
            ProofReportService proofReportService = new ProofReportService(docMgrBean, annMgrBean, viewServBean, projBean, profileDefaultBean, profileDefaultBlobMgrTMBean, ctx);
            // The set removes duplicates when one author annotates several pages or versions.
            // Because it is a HashSet, the order of the returned list is unspecified.
            Set<String> uniqueAuthorsSet = new HashSet<>();
            List<AnnotationUser> annotationUserList = new ArrayList<>();
            DocVersionView docVersionView = proofReportService.loadDocVersionView(userIdentity, docVersionId);
            SelectedDocumentVersion selectedDocumentVersion = SelectedDocumentVersion.fromString(version);
            switch (selectedDocumentVersion) {
                case CURRENT:
                    // CURRENT scans only the version id given in the request.
                    uniqueAuthorsSet.addAll(extractAnnotationsAuthorSet(docVersionId, proofReportService));
                    break;
                case LATEST:
                    // LATEST goes from the requested version to its document and then to that
                    // document's newest version, which may be a different id.
                    DocVersion latestVersion = docMgrBean.loadLatestVersion(userIdentity, docVersionView.getDoc().getObjectID());
                    uniqueAuthorsSet.addAll(extractAnnotationsAuthorSet(latestVersion.getObjectID(), proofReportService));
                    break;
                case ALL:
                    // ALL scans each version of the document. If any version has zero pages, the
                    // whole call fails with that exception.
                    Vector<DocVersion> docVersionList = docMgrBean.loadVersionList(userIdentity, docVersionView.getDoc().getObjectID());
                    docVersionList.forEach(docVersion -> {
                        uniqueAuthorsSet.addAll(extractAnnotationsAuthorSet(docVersion.getObjectID(), proofReportService));
                    });
                    break;
                // No authors are added, so the caller gets an empty list rather than an error.
                default:
                    log.log(Level.SEVERE, "Provided version details are not Valid.");
            }
            for (String displayName : uniqueAuthorsSet) {
                // The user name is derived from the display name. The display name itself is kept
                // as the second value.
                String userName = AnnotationUtils.getUserNameFromTitle(displayName);
                annotationUserList.add(new AnnotationUser(userName, displayName));
            }
            return annotationUserList;
        });
    }

    @NotNull
    private Set<String> extractAnnotationsAuthorSet(String docVersionId, ProofReportService proofReportService) {
        // The page count comes from the document's page list. A count of zero is treated as an
        // error below, not as "no authors".
        int totalPages = proofReportService.getDocumentPages(docVersionId).size();
        // A DocVersion carrying only the object id is enough to key the annotation lookup.
        DocVersion docVersion = new DocVersion();
        docVersion.setObjectID(docVersionId);
        List<? extends AnnotationDataAccessor> extractedAnnotations = null;
        Set<String> annotationAuthorSet = new HashSet<>();
        if (totalPages == 0) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Page count of the Document is 0.");
        }
        // Pages are numbered from 1. For example, totalPages 3 reads pages 1, 2 and 3.
        for (int pgNr = 1; pgNr <= totalPages; pgNr++) {
            extractedAnnotations = extractAnnotations(pgNr, totalPages, docVersion);
            annotationAuthorSet.addAll(extractAuthorListFromAnnotations(extractedAnnotations));
        }
        return annotationAuthorSet;
    }

    private Set<String> extractAuthorListFromAnnotations(List<? extends AnnotationDataAccessor> extractedAnnotations) {
        Set<String> annotationsAuthorSet = new HashSet<>();
        extractedAnnotations.forEach(annotation -> {
            annotationsAuthorSet.add(annotation.getAuthor());
        });
        return annotationsAuthorSet;
    }

    private List<? extends AnnotationDataAccessor> extractAnnotations(int pgNr, int totalPages, DocVersion docVersion) {
        // Each page is read in its own EjbSetup context, separate from the caller's context.
        return EjbSetup.withContext(ctx -> {
           // a single-page document is addressed as page 0
           if (totalPages == 1) {
               return annMgrBean.getAnnotationDetails(ctx, docVersion, 0);
           }
           // For a 3-page document this is reached with pgNr 1, 2 and 3. A 1-page document never
           // reaches it and asks for page 0 instead.
           return annMgrBean.getAnnotationDetails(ctx, docVersion, pgNr);
        });
    }
}
