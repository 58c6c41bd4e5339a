/*
 * Stateless EJB answering questions about a document version's annotations, its PDF page geometry
 * and the users behind filter names. The annotation queries read every XFDF file under the viewer
 * data folder of the version, or of one page, through getAnnotationState, which first checks the
 * path with isInsideFolder and merges the files into one AnnotationState. When a login name is
 * passed, the user and delegate names from getLoginNames are each tried and any match answers
 * true. The bean keeps no fields, so calls share no state, and it manages transactions itself.
 */
package com.dorviza.webcenter.annotation;

import com.dorviza.annotation.AnnotationDataAccessor;
import com.dorviza.annotation.AnnotationState;
import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupDB;
import com.dorviza.webcenter.src.root.ProjectGroupMemberMgrDB;
import com.dorviza.webcenter.src.root.ProjectUserMemberMgrDB;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.root.UserInGroup;
import com.dorviza.webcenter.src.util.AnnotationUtils;
import com.dorviza.webcenter.src.util.AppConfig;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.libndy.FormattedException;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

/**
 * Session Bean implementation class AnnotationMgrBean
 */
@Stateless(mappedName = "webcenter/ejb/AnnotationMgr")
@LocalBean @Remote(AnnotationMgr.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class AnnotationMgrBean implements AnnotationMgr {

    /*
     * (non-Javadoc)
     * 
     * @see com.dorviza.webcenter.annotation.AnnotationMgr#hasAnnotations(java.lang.String, java.lang.String, int)
     */
    @Override
    public boolean hasAnnotations(String userIdentity, String docVerID, int pNumber) {
        // Passing a null login name takes the branch of userSubmittedAnnotation that never
        // resolves userIdentity, so the identity plays no part here.
        return userSubmittedAnnotation(userIdentity, docVerID, pNumber, null);
    }

    /**
     * Resolves the identity to the logged-in user's name, plus the delegate's name when the
     * delegate ID has the ID format, giving one or two entries; an unknown identity throws
     * PERMISSION_DENIED.
     */
    private List<String> getLoginNames(String userIdentity) throws WebCenterRemoteException {
        AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
        if (aco == null)
            throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED);

        List<String> loginNames = new ArrayList<String>();

        loginNames.add(aco.getUserName());
        if (IdGenerator.isIDFormat(aco.getDelegateID())) {
            loginNames.add(aco.getDelegateUsername());
        }
        return loginNames;
    }

    /* (non-Javadoc)
     * @see com.dorviza.webcenter.annotation.AnnotationMgr#userSubmittedAnnotation(java.lang.String, java.lang.String, int, java.lang.String)
     */
    @Override
    public boolean userSubmittedAnnotation(String userIdentity, String docVerID, int pNumber, String userLoginName) {
        AnnotationState annotations = getAnnotationState(docVerID, pNumber);

        if (annotations != null) {
            // userLoginName only selects the mode: when checkForValue rejects it the state is
            // asked with null, otherwise its value is not read and the names come from
            // userIdentity.
            if (!StringUtils.checkForValue(userLoginName))
                return annotations.userSubmittedAnnotation(null, true, false);

            List<String> loginNames = getLoginNames(userIdentity);
            // Any single match returns true, so an annotation made under the delegate's name
            // counts for the user as well.
            for (String loginName : loginNames) {
                if (annotations.userSubmittedAnnotation(loginName, true, false)) {
                    return true;
                }
            }

            return false;
        }

        // No annotation state, whether from no files or a rejected path, means nothing was
        // submitted.
        return false;
    }

    @Override
    public boolean userReviewedAllAnnotations(String userIdentity, String docVerID, int pNumber, String userLoginName) {
        AnnotationState annotations = getAnnotationState(docVerID, pNumber);

        if (annotations != null) {
            if (!StringUtils.checkForValue(userLoginName))
                return annotations.userReviewedAllAnnotations(null);

            List<String> loginNames = getLoginNames(userIdentity);
            for (String loginName : loginNames) {
                if (annotations.userReviewedAllAnnotations(loginName)) {
                    return true;
                }
            }

            return false;
        }

        // With no annotation state there is nothing to review, so this returns true, the opposite
        // default of userSubmittedAnnotation.
        return true;
    }

    /**
     * The annotations of page pNumber (1 to n; 0 or less for the whole document) of the document
     * version, empty when it has none.
     */
    public List<? extends AnnotationDataAccessor> getAnnotationDetails(AppContext ctx, DocVersion docVersion, int pNumber) {
        AnnotationState annotations = getAnnotationState(docVersion.getObjectID(), pNumber);
        // A new empty list is returned rather than null when no annotation state exists.
        return annotations != null ? annotations.getAnnotations() : new ArrayList<AnnotationDataAccessor>();
    }

    /**
     * The media box (lower-left and upper-right corner) and the trim box (likewise; the media box
     * when the page has none) of page pNumber (1 to n) of the document version's PDF, in points.
     */
    public List<Point2D.Double> getPageBoxes(DocVersion docVersion, int pNumber) {
        // The version is reloaded by object ID inside the context, so only the ID of the passed
        // object is used; an unknown ID throws INVALIDPARAMETER.
        return EjbSetup.withContext(ctx -> {
            DocVersion version = new DocVersion();
            if (!new DocVersionDB().load(ctx, docVersion.getObjectID(), version))
                throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Document Version not found: " + docVersion.getObjectID());
            // try-with-resources closes both the PDF document and the file stream, in reverse
            // order, whether or not reading fails.
            try (InputStream in = ctx.fileAPI().getDocVersionFile(version).openInputStream();
                 PDDocument pdf = PDDocument.load(in)) {
                // pNumber counts from 1 while PDFBox pages count from 0, so page 1 is getPage(0).
                PDPage page = pdf.getPage(pNumber - 1);
                PDRectangle media = page.getMediaBox();
                PDRectangle trim = page.getTrimBox();
                // The four points are always in this order: media lower-left, media upper-right,
                // trim lower-left, trim upper-right.
                List<Point2D.Double> boxes = new ArrayList<Point2D.Double>();
                boxes.add(new Point2D.Double(media.getLowerLeftX(), media.getLowerLeftY()));
                boxes.add(new Point2D.Double(media.getUpperRightX(), media.getUpperRightY()));
                boxes.add(new Point2D.Double(trim.getLowerLeftX(), trim.getLowerLeftY()));
                boxes.add(new Point2D.Double(trim.getUpperRightX(), trim.getUpperRightY()));
                return boxes;
            }
        });
    }

    /**
     * The login names of the users that the filter names stand for: user names as they are, the
     * members of the named groups, or the users holding the named roles in the project (directly,
     * as members of an assigned group, or as a group's user representative).
     */
    public static Set<String> getUniqueUsernameList(AppContext ctx, String projectId, List<String> names, UserFilterItemType type) throws SQLException {
        // A LinkedHashSet keeps names in first-found order and drops duplicates, so a user who
        // belongs to two named groups appears once.
        Set<String> userNames = new LinkedHashSet<String>();
        GroupDB groupDB = new GroupDB();
        for (String name : names) {
            // User names are taken as given, without checking that such a user exists.
            if (type == UserFilterItemType.USER) {
                userNames.add(name);
                continue;
            }
            // Fresh holders for each name keep IDs found for an earlier name from being loaded
            // again.
            Group group = new Group();
            Vector<String> groupIds = new Vector<String>();
            Vector<String> userIds = new Vector<String>();
            if (type == UserFilterItemType.GROUP) {
                // A group name that is not found adds nothing, and the name is skipped without
                // error.
                if (groupDB.findGroupByName(ctx, name, group))
                    groupIds.add(group.getObjectID());
            } else if (groupDB.findRoleByName(ctx, name, group)) {
                new ProjectUserMemberMgrDB().getProjectUserIDsAssignedToRole(ctx, projectId, group.getObjectID(), userIds);
                new ProjectGroupMemberMgrDB().getProjectUserAssigneeIDsForGroupAssignedToRole(ctx, projectId, group.getObjectID(), userIds);
                Vector<String> extendedGroupIds = new Vector<String>();
                new ProjectGroupMemberMgrDB().getProjectGroupIDsAssignedToRole(ctx, projectId, group.getObjectID(), extendedGroupIds);
                groupIds.addAll(ProjectGroupMemberMgrDB.returnOnlyDirectGroupRoleAssignmentGroupIDs(extendedGroupIds));
            }
            for (String groupId : groupIds) {
                Vector<UserInGroup> members = new Vector<UserInGroup>();
                // Group members are expanded to user IDs and added to the same list as any role
                // users, so both go through one name lookup.
                groupDB.loadUserList(ctx, groupId, members, null, false);
                for (UserInGroup member : members)
                    userIds.add(member.getUserID());
            }
            UserDB userDB = new UserDB();
            // IDs that do not load are skipped; repeated IDs do no harm because the set keeps each
            // name once.
            for (String userId : userIds) {
                User user = new User();
                if (userDB.load(ctx, userId, user))
                    userNames.add(user.getName());
            }
        }
        return userNames;
    }

    /**
     * Returns null for an empty docVerID, a path outside the viewer data location, no XFDF files,
     * or only suffixed copies; otherwise it returns one state built from all remaining files.
     */
    private AnnotationState getAnnotationState(String docVerID, int pNumber) {
        if (StringUtils.checkForValue(docVerID)) {
            String viewerDataLocation = AppConfig.getInstance().getViewerDataLocation(docVerID);
            // Parts are joined with backslashes: docVerID D1 with page 3 gives location\D1\3,
            // while pNumber 0 or less stays at location\D1, and the recursive search then also
            // covers every page subfolder.
            String directory = viewerDataLocation + "\\" + docVerID;

            if (pNumber > 0)
                directory += "\\" + pNumber;

            // docVerID goes into the path unchanged, so the resolved directory must lie strictly
            // below the viewer data location before any file is read.
            if (!isInsideFolder(viewerDataLocation, directory))
                return null;

            Vector<File> files = FileUtils.locateAllFilesWithExtensionRecursive(directory, "xfdf");
            if (!VectorUtils.isEmptyOrNull(files)) {
                FileInputStream fis;
                AnnotationState as = null;

                for (File f : files) {
                    String apagenumber = AnnotationUtils.getSuffix(FileUtils.getFileShortName(f.getName()));
                    if (apagenumber != null) {
                        /* if the annotation file had a suffix, it is a copy of an original annotation file. eg user1-5.xfdf */
                        continue;
                    }
                    fis = null;
                    try {
                        fis = new FileInputStream(f);
                        BufferedReader annotFileReader = new BufferedReader(new InputStreamReader(fis, "UTF8"));

                        // The first file read creates the state and each later file is merged into
                        // it, so the result holds the annotations of all unsuffixed files in
                        // listing order.
                        if (as == null)
                            as = new AnnotationState(annotFileReader);
                        else
                            as.addAnnotations(annotFileReader);
                    } catch (FileNotFoundException e) {
                        // Every failure, including parse errors, is rethrown as UNKNOWN_EXCEPTION
                        // with its cause, which ends the whole read instead of skipping the bad
                        // file.
                        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
                    } catch (IOException e) {
                        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
                    } catch (FormattedException e) {
                        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
                    } catch (Exception e) {
                        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
                    } finally {
                        // Only the underlying stream is closed; that releases the file handle that
                        // the reader built on it uses as well.
                        try {
                            if (fis != null)
                                fis.close();
                        } catch (IOException e) {
                            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
                        }
                    }

                }
                return as;
            }
        }

        return null;
    }

    /**
     * Compares canonical paths, which resolve ".." segments and links: a docVerID of ".." resolves
     * to the parent of the base and is rejected. The base itself is also rejected, and
     * Path.startsWith matches whole name elements, so a sibling folder data2 is not inside data.
     */
    private static boolean isInsideFolder(String base, String directory) {
        try {
            File baseDir = new File(base).getCanonicalFile();
            File dir = new File(directory).getCanonicalFile();
            return !dir.equals(baseDir) && dir.toPath().startsWith(baseDir.toPath());
        } catch (IOException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }
}
