package com.dorviza.webcenter.src.sharesecurelink;

import com.dorviza.util.FileUtils;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.sharelink.ShareSecureLink;
import com.dorviza.webcenter.sharelink.ShareSecureLinkDocument;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentMgrDB;
import com.dorviza.webcenter.src.root.Perspective;
import com.dorviza.webcenter.src.root.PerspectiveDB;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDocMgrDB;
import com.dorviza.webcenter.src.root.ProjectMgrDB;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.root.UserMgrDB;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.sharesecurelink.types.SortColumn;
import com.dorviza.webcenter.src.sharesecurelink.types.SortOrder;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class ShareSecureLinkMgrDB extends ShareSecureLinkDB {
    private static final Logger logger   = LogMgr.getLogger(ShareSecureLinkMgrDB.class);

    private static final String  DOWNLOAD_PERSPECTIVE_SUBSTRING = "action=download_perspective";
    private static final String  ZIP_EXT = ".zip";

    public String saveShareLink(AppContext ctx, ShareSecureLink shareSecureLink) throws Exception{
        ShareSecureLinkDB shareSecureLinkDB = new ShareSecureLinkDB();
        if (IdGenerator.isIDFormat(shareSecureLink.getObjectID())) {
            shareSecureLinkDB.update(ctx, shareSecureLink);
        }
        else {
            String id = ctx.getIdGenerator().getNextShareSecureLinkID(ctx.getSiteID());
            shareSecureLinkDB.insert(ctx, id, shareSecureLink);
        }
        return shareSecureLink.getObjectID();
    }

    /**
     * Get all unique email addresses of the links that the user previously created.
     * <p>
     *     NOTE: we do NOT care if the link has expired, we do not care about the metadata of the link,
     *     we just want to know all unique email addresses ever entered by the user.
     * </p>
     * @param ctx AppTier context
     * @param userId user's id
     */
    public Set<String> getPreviousEmails(AppContext ctx, String userId){

        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.setView("Share_Secure_Link");
        formatter.addStringWhereField(userId, "Created_By");
        String query = formatter.getStatement();

        Set<String> previousEmails = new HashSet<>();

        try (Statement s = ctx.getConnection().createStatement();
             ResultSet rs = s.executeQuery(query)) {
            while (rs.next()) {
                ShareSecureLink data = new ShareSecureLink();
                new ShareSecureLinkDB().loadData(rs, data);
                previousEmails.add(data.getEmail());

            }

        } catch (SQLException sqle) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, sqle);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return previousEmails;


    }

    /**
     * The link with that id that is kept and not expired, with its documents when asked; an
     * unloaded link when there is none.
     */
    public ShareSecureLink getSharedLink(AppContext ctx, String shareId, boolean shouldAddDocVersionData) throws SQLException {
        List<ShareSecureLink> links = getSharedLink(ctx, shareId, shouldAddDocVersionData, false, false, null);
        return links.isEmpty() ? new ShareSecureLink() : links.get(0);
    }

    /** Flags the link deleted. */
    public void markAsDeleted(AppContext ctx, String shareId) throws SQLException, Exception {
        markAsDeleted(ctx, shareId, TABLENAME);
    }

    public List<ShareSecureLink> getSharedLink(AppContext ctx, String shareId, boolean shouldAddDocVersionData,
                                               boolean shouldConvertDocIdToName, boolean shouldConvertUserIdToName, String userId) throws WebCenterRemoteException, SQLException {

        UserDB userDB = new UserDB();
        boolean userIsProjectManager;
        boolean userIsAdmin;
        if(userId != null){
            userIsProjectManager = userDB.isProjectManager(ctx, userId, null);
            userIsAdmin = userDB.isAdmin(ctx, userId);
        } else {
            userIsProjectManager = false;
            userIsAdmin = true;
        }


        Timestamp currentSystemTimestamp = new Timestamp(System.currentTimeMillis());
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.setView("Share_Secure_Link");
        if (shareId != null)
            formatter.addIdWhereField(shareId, "ID");

        // If userId is not a project manager or admin, the query will only return the link created by that user.
        // Non-admin project managers will still be able to see links belonging to other users, just not all of them.
        if(!userIsAdmin && !userIsProjectManager){
            formatter.addStringWhereField(userId, "Created_By");
        }
        formatter.addNotDeletedWhereField();
        formatter.addTimestampWhereField(currentSystemTimestamp, "Link_Expiration", (short) 3);
        String query = formatter.getStatement();

        List<String> listOfProjectNamesThatUserManages = new ArrayList<>();
        if(userIsProjectManager && !userIsAdmin){
            // Load list of project names that this project manger manages
            List<Project> projectList = new ArrayList<>();
            ProjectMgrDB projectMgrDB = new ProjectMgrDB();
            projectMgrDB.loadProjectsByPM(ctx, userId, false, projectList);
            for(Project project : projectList){
                listOfProjectNamesThatUserManages.add(project.getName());
            }
        }

        List<ShareSecureLink> dataList = new ArrayList<>();
        try (Statement s = ctx.getConnection().createStatement();
             ResultSet rs = s.executeQuery(query)) {
            while (rs.next()) {
                ShareSecureLink data = new ShareSecureLink();
                new ShareSecureLinkDB().loadData(rs, data);

                boolean linkWasCreatedByUser = userId != null && userId.equals(data.getCreatedBy());


                if (shouldAddDocVersionData) {

                    List<ShareSecureLinkDocument> docVersionData;
                    if (shareId != null) {
                        docVersionData = new ShareSecureLinkDocumentsMgrDB().getSharedLinkDocVersionData(ctx, shareId);
                        data.setShareSecureLinkDocuments(docVersionData);
                    } else {
                        docVersionData = new ShareSecureLinkDocumentsMgrDB().getSharedLinkDocVersionData(ctx, data.getShareId());
                        data.setShareSecureLinkDocuments(docVersionData);
                    }


                    if (shouldConvertDocIdToName) {
                        for (ShareSecureLinkDocument shareSecureLinkDocument : docVersionData) {
                            DocVersionDB docVersionDB = new DocVersionDB();
                            DocVersion docVersion = new DocVersion();
                            docVersionDB.load(ctx, shareSecureLinkDocument.getDocVersionId(), docVersion);

                            Document document = DocumentMgrDB.getDocumentByID(ctx, docVersion.getDocumentID());
                            shareSecureLinkDocument.setDocVersionId(document.getName());

                        }
                    }


                }

                if (shouldConvertUserIdToName) {
                    Collection<String> userIdList = new ArrayList<>();
                    userIdList.add(data.getCreatedBy());
                    List<User> userList = new ArrayList<>();
                    new UserMgrDB().loadSpecifiedUserList(ctx, userIdList, userList);
                    data.setCreatedBy(userList.get(0).getName());
                }

                data.successfulUpdate();

                // Add displayed rows
                if(userIsProjectManager && !userIsAdmin){
                    // If they are project manager, only display links that reference projects they manage OR that they created

                    // They created the link themselves, so they can display the row
                    if(linkWasCreatedByUser){
                        dataList.add(data);
                    }
                    // They did NOT create the link, but the link involves a project that this user is project manager of, so
                    // they can display the row
                    else{
                        List<ShareSecureLinkDocument> shareSecureLinkDocuments = data.getShareSecureLinkDocuments();

                        for(ShareSecureLinkDocument shareSecureLinkDocument : shareSecureLinkDocuments){
                            List<String> projectNameList = shareSecureLinkDocument.getProjectNames();
                            // check if there is an intersection between project names list and list of project
                            // manager's managed projects
                            if (projectNameList.stream().anyMatch(listOfProjectNamesThatUserManages::contains)){
                                // There is at least one intersection, so we can display it
                                dataList.add(data);
                                // No need to continue checking rest of documents, since we already know we can display this link.
                                break;
                            }
                        }
                    }
                }
                // Admins see every row; regular users only get their own links from the query.
                else{
                    dataList.add(data);
                }
            }
        } catch (SQLException sqle) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, sqle);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return dataList;
    }



    /**
     * One page (pageNum from 0) of the kept, unexpired links the user may see, with their documents'
     * and creator's names, sorted on sortColumn in sortOrder.
     */
    public List<ShareSecureLink> getDataToPopulateTablePage(AppContext ctx, String userId, int pageNum, int pageSize,
                                                            SortColumn sortColumn, SortOrder sortOrder) throws SQLException {
        List<ShareSecureLink> links = getSharedLink(ctx, null, true, true, true, userId);
        Comparator<ShareSecureLink> comparator = sortColumn == SortColumn.EMAIL
                ? Comparator.comparing(ShareSecureLink::getEmail, Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER))
                : Comparator.comparing(ShareSecureLink::getLinkExpiration, Comparator.nullsFirst(Comparator.naturalOrder()));
        links.sort(sortOrder == SortOrder.DESC ? comparator.reversed() : comparator);
        int from = Math.min(links.size(), pageNum * pageSize);
        return new ArrayList<>(links.subList(from, Math.min(links.size(), from + pageSize)));
    }

    /** The number of kept, unexpired links the user may see. */
    public int getTotalTableCount(AppContext ctx, String userId) throws SQLException {
        return getSharedLink(ctx, null, true, false, false, userId).size();
    }

    /**
     * Marks expired links as deleted, and deletes any generated perspective zip files that are no longer used by
     * any other shared link.
     * @param ctx AppTier context.
     * @throws Exception if an error occurs.
     */
    public static void cleanup(AppContext ctx) throws Exception {

        Timestamp currentSystemTimestamp = new Timestamp(System.currentTimeMillis());

        List<ShareSecureLink> dataList = fetchExpiredLinks(ctx, currentSystemTimestamp);
        List<String> shareIds = dataList.stream().map(ShareSecureLink::getShareId).collect(Collectors.toList());
        ShareSecureLinkDocumentsMgrDB shareSecureLinkDocumentsMgrDB = new ShareSecureLinkDocumentsMgrDB();
        shareSecureLinkDocumentsMgrDB.markSharedDocumentsAsDeleted(ctx, shareIds);
        deleteUnusedPerspectiveFiles(ctx, dataList);

        markExpiredLinksAsDeleted(ctx, currentSystemTimestamp);
    }

    private static List<ShareSecureLink> fetchExpiredLinks(AppContext ctx, Timestamp currentSystemTimestamp) {
        SqlSelectFormatter selectFormatter = ctx.getSqlSelectFormatter();
        selectFormatter.clear();
        selectFormatter.setView("Share_Secure_Link");
        selectFormatter.addNotDeletedWhereField();
        selectFormatter.addTimestampWhereField(currentSystemTimestamp, "Link_Expiration", (short) 5);
        String selectQuery = selectFormatter.getStatement();

        List<ShareSecureLink> dataList = new ArrayList<>();
        try (Statement s = ctx.getConnection().createStatement();
             ResultSet rs = s.executeQuery(selectQuery)) {
            while (rs.next()) {
                ShareSecureLink data = new ShareSecureLink();
                new ShareSecureLinkDB().loadData(rs, data);

                data.successfulUpdate();
                dataList.add(data);
            }
        } catch (SQLException sqle) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, sqle);
        }

        for (ShareSecureLink shareSecureLink : dataList) {
            List<ShareSecureLinkDocument> docVersionData = new ShareSecureLinkDocumentsMgrDB().getSharedLinkDocVersionData(ctx, shareSecureLink.getShareId());
            shareSecureLink.setShareSecureLinkDocuments(docVersionData);
        }
        return dataList;
    }

    private static void deleteUnusedPerspectiveFiles(AppContext ctx, List<ShareSecureLink> dataList) throws Exception {
        Set<String> allDocVersionIds = new HashSet<>();
        for (ShareSecureLink shareSecureLink : dataList) {
            for (ShareSecureLinkDocument shareSecureLinkDocument : shareSecureLink.getShareSecureLinkDocuments()) {
                allDocVersionIds.add(shareSecureLinkDocument.getDocVersionId());
            }

        }
        ShareSecureLinkDocumentsMgrDB shareSecureLinkDocumentsMgrDB = new ShareSecureLinkDocumentsMgrDB();
        Set<String> unusedDocVersionIds = allDocVersionIds.stream()
                .filter(docVersionId -> !shareSecureLinkDocumentsMgrDB.isPerspectiveFileInUse(ctx, docVersionId))
                .collect(Collectors.toSet());

        if (!unusedDocVersionIds.isEmpty()) {
            Vector<DocVersionView> docVersionViewList = new Vector<>();
            new ProjectDocMgrDB().loadProjectDocVersionViewListByIds(ctx, new Vector<>(unusedDocVersionIds),
                    docVersionViewList);
            for (DocVersionView docVersionView : docVersionViewList) {
                String perspectiveName = FileUtils.getFileShortName(docVersionView.getDoc().getName()) + ".zip";
                Perspective perspective = new Perspective();
                boolean found = new PerspectiveDB().findByVersionIdAndName(ctx, docVersionView.getDocVersion().getObjectID(), perspectiveName, perspective, false);
                if(found) {
                    RemoteFile perspectiveFile = ctx.fileAPI().getPerspectiveFile(perspective);
                    perspectiveFile.delete(ctx);
                    new PerspectiveDB().destroy(ctx, perspective.getObjectID());
                }
            }
        }
    }

    private static void markExpiredLinksAsDeleted(AppContext ctx, Timestamp currentSystemTimestamp) throws SQLException {
        SqlUpdateFormatter updateFormatter = ctx.getSqlUpdateFormatter();
        updateFormatter.clear();
        updateFormatter.setView("Share_Secure_Link");
        updateFormatter.addBooleanField("Deleted", true);
        updateFormatter.addTimestampField("last_modified");
        updateFormatter.addTimestampWhereField(currentSystemTimestamp, "Link_Expiration", (short) 5);
        updateFormatter.addBooleanWhereField(false, "Deleted");
        String updateQuery = updateFormatter.getUpdateStatement();
        try (Statement s = ctx.getConnection().createStatement()) {
            s.executeUpdate(updateQuery);
        }
    }
}
