/*
 * Turns the approval record of one document version into an approval page and merges it into a PDF
 * copy of that version. getPDFDocumentWithExtraInfo reads the page orientation, then
 * getDocumentXMLData collects the project, document, version, download and approval data into an
 * approval_info XML string. When the version is approved, getApprovalDetailsHeader and
 * getApprovalRow add a table with one row per recorded approval. That XML is written to a
 * temporary file and passed, together with the source PDF and a portrait or landscape template, to
 * the native PDFAddApprovalPageTool, which writes "<name>_result.pdf". Per-user profile defaults
 * decide the orientation, whether the page comes first or last, whether location gets its own
 * column, and which attributes appear.
 */
package com.dorviza.webcenter.utils;

import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.external.process.StableProcessWrapper;
import com.dorviza.webcenter.jsp.DBTMUtils;
import com.dorviza.webcenter.jsp.DBUtils;
import com.dorviza.webcenter.jsp.DateUtils;
import com.dorviza.webcenter.jsp.LanguageMgr;
import com.dorviza.webcenter.jsp.LoginMgr;
import com.dorviza.webcenter.jsp.TempFileMgr;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.Approval;
import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.CompanyTM;
import com.dorviza.webcenter.src.root.ComplexApprovalRule;
import com.dorviza.webcenter.src.root.ComplexApprovalStage;
import com.dorviza.webcenter.src.root.ComplexApprovalTM;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentMgrTM;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.Location;
import com.dorviza.webcenter.src.root.LocationTM;
import com.dorviza.webcenter.src.root.PageListUserApproval;
import com.dorviza.webcenter.src.root.ProfileDefaultTM;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectTM;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserTM;
import com.dorviza.webcenter.src.root.group.GroupTM;
import com.dorviza.webcenter.src.root.view.AttributeValueView;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.XMLUtils;
import com.dorviza.webcenter.src.util.Xml;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import org.apache.commons.lang.SystemUtils;

/**
 * Holds only static helpers; the private constructor below keeps it from being instantiated, and
 * all state is passed through method arguments.
 */
public class PDFApprovalStamp {
    /**
     * Logs the native tool's output in the process handlers and warns about unsupported attribute
     * unit types.
     */
    private static final Logger _logger = LogMgr.getLogger(PDFApprovalStamp.class);

    /**
     * Element name, and its one value below, written into the XML only when the approval page
     * should follow the document instead of preceding it.
     */
    private static final String PDF_APPROVALSTAMP_PAGEORDER = "approval_page_order";
    private static final String PDF_APPROVALSTAMP_PAGEORDER_LAST = "last";

    /**
     * Template file names, looked up first in the web application's custom template folder and
     * otherwise in the native tool directory.
     */
    private static final String APPROVAL_TEMPLATE_PORTRAIT_PDF = "ApprovalTemplate.pdf";
    private static final String APPROVAL_TEMPLATE_LANDSCAPE_PDF = "ApprovalTemplate_Landscape.pdf";

    private static final String CUSTOM_PDFAPPROVALTEMPLATES = "/custom/pdfapprovaltemplates/";

    /**
     * Approval status IDs compared case-insensitively in getApprovalStateForApprovalStamp; the
     * last two are attribute unit type IDs checked in addLabelRow.
     */
    private static final String OBJECT_ID_APPROVED = "00001_0000000005";
    private static final String OBJECT_ID_AUTO_APPROVED = "00001_0000000007";
    private static final String OBJECT_ID_AUTO_APPROVE = "00001_0000000003";
    private static final String OBJECT_ID_CONDITIONALLY_APPROVED = "00001_0000000006";
    private static final String OBJECT_ID_REJECTED = "00001_0000000004";
    private static final String OBJECT_ID_WITHDRAWN = "00001_0000000001";
    private static final String OBJECT_ID_DRAFT = "00001_0000000002";
    private static final String OBJECT_ID_DUE = "00001_0000000020";
    private static final String OBJECT_ID_TEXT = "00001_0000000001";

    private PDFApprovalStamp() {

    }

    /**
     * Builds one label/value pair of the header block; both texts go through XMLUtils.encodeXml so
     * characters such as "<" or "&" in project or document names cannot break the XML.
     */
    private static String getApprovalHeaderLine(String label, String value) {
        return "<approval_header_line>" + "<approval_header_label>" + XMLUtils.encodeXml(label)
                + "</approval_header_label>" + "<approval_header_value>" + XMLUtils.encodeXml(value)
                + "</approval_header_value>" + "</approval_header_line>";

    }

    /**
     * Wraps the overall approval state, shown once under the header, in its own element so the
     * template can place it apart from the header lines.
     */
    private static String getApprovalStateLine(String label, String value) {
        return "<approval_state>" + "<approval_state_label>" + XMLUtils.encodeXml(label) + "</approval_state_label>"
                + "<approval_state_value>" + XMLUtils.encodeXml(value) + "</approval_state_value>"
                + "</approval_state>";
    }

    /**
     * Describes one table column: its localized caption and its share of the table width as a
     * whole-number percentage.
     */
    private static String getApprovalDetailsHeaderColumn(String text, int percentage) {
        return "<approval_details_column>" + "<approval_details_column_caption>" + XMLUtils.encodeXml(text)
                + "</approval_details_column_caption>"
                + "<approval_details_column_width_percentage>" + percentage
                + "</approval_details_column_width_percentage>" + "</approval_details_column>";
    }

    /**
     * Emits the table header, whose columns must match, in number and order, the cells written by
     * getApprovalRow for the same flags. In every layout the emitted widths add up to 100; for
     * example, the default portrait table is 5+20+15+15+15+30 for stage, approver, role/group,
     * date, action and comment.
     */
    private static String getApprovalDetailsHeader(HttpSession session, boolean showLocationInSeperateCol,
                                                   boolean isLandscapeLayout, boolean hasDelegateApproval) {
        String userLang = LoginMgr.getLoginMgr(session).getLangKey(session);
        StringBuilder buffer = new StringBuilder();
        // Defaults for the plain layout; the delegator and location widths stay 0 because those
        // columns are not emitted in it.
        int colWithStageNr = 5;

        int colWithAppName = 20;
        int colWithDelegatorName = 0;
        int colWithAppGroupName = 15;
        int colWithAppLocationName = 0;
        int colWithAppDateTime = 15;
        int colWithAppAction = 15;
        int colWithAppComment = 30;
        buffer.append("<approval_details_header>");
        buffer.append(getApprovalDetailsHeaderColumn(LanguageMgr.getStr(userLang, "PDFSTAMP_STAGENR"), colWithStageNr));
        // With a separate location column the other widths shrink to make room:
        // 5+15+10+15+15+10+30 = 100.
        if (showLocationInSeperateCol) {
            colWithAppName = 15;
            colWithDelegatorName = 0;
            colWithAppGroupName = 10;
            colWithAppLocationName = 15;
            colWithAppDateTime = 15;
            colWithAppAction = 10;
            colWithAppComment = 30;

            // Landscape with both a location column and delegated approvals has eight columns, so
            // the stage column also shrinks: 4+13+13+15+10+15+10+20 = 100.
            if (hasDelegateApproval && isLandscapeLayout) {
                colWithStageNr = 4;
                colWithAppName = 13;
                colWithDelegatorName = 13;
                colWithAppGroupName = 15;
                colWithAppLocationName = 10;
                colWithAppDateTime = 15;
                colWithAppAction = 10;
                colWithAppComment = 20;
            }
        } else if (hasDelegateApproval && isLandscapeLayout) {
            colWithAppName = 15;
            colWithDelegatorName = 15;
            colWithAppGroupName = 15;
            colWithAppLocationName = 0;
            colWithAppDateTime = 15;
            colWithAppAction = 10;
            colWithAppComment = 25;
        }

        buffer.append(getApprovalDetailsHeaderColumn(LanguageMgr.getStr(userLang, "PDFSTAMP_APPROVER"), colWithAppName));

        // The extra "as delegate of" column exists only in landscape; in portrait getApprovalRow
        // folds the delegate into the approver cell instead.
        if (hasDelegateApproval && isLandscapeLayout) {
            buffer.append(getApprovalDetailsHeaderColumn(LanguageMgr.getStr(userLang, "PDFSTAMP_ASDELEGATEOF"),
                    colWithDelegatorName));
        }
        buffer.append(getApprovalDetailsHeaderColumn(LanguageMgr.getStr(userLang, "PDFSTAMP_APP_ROLEGROUP"),
                colWithAppGroupName));

        // This column is filled by the company and location text from getUserInformation, not by a
        // separate location value.
        if (showLocationInSeperateCol) {
            buffer.append(getApprovalDetailsHeaderColumn(LanguageMgr.getStr(userLang, "PDFSTAMP_LOCATION"),
                    colWithAppLocationName));
        }
        buffer.append(getApprovalDetailsHeaderColumn(LanguageMgr.getStr(userLang, "PDFSTAMP_DATETIME"),
                colWithAppDateTime));
        buffer.append(getApprovalDetailsHeaderColumn(LanguageMgr.getStr(userLang, "PDFSTAMP_ACTION"),
                colWithAppAction));
        buffer.append(getApprovalDetailsHeaderColumn(LanguageMgr.getStr(userLang, "PDFSTAMP_COMMENT"),
                colWithAppComment));
        buffer.append("</approval_details_header>");
        return buffer.toString();
    }

    /**
     * One table cell; text is XML-encoded, and newlines inserted by callers are kept in the text.
     */
    private static String getApprovalRowColumn(String text) {
        return "<approval_detail>" + XMLUtils.encodeXml(text) + "</approval_detail>";
    }

    /**
     * Joins the distinct approver names with " / " in the order original approver, its group, then
     * the group of the user who acted. Example: ("QA", "Print", "Design") gives "Print / Design /
     * QA"; a value equal to originalApproval is skipped, but the last two are not compared with
     * each other.
     */
    private static String getApprovalGroupString(String approvalOneOfGroup, String originalApproval,
                                                 String originalApprovalGroup) {
        String returnVal = "";
        if (StringUtils.checkForValue(originalApproval)) {
            returnVal += originalApproval;
        }
        if (StringUtils.checkForValue(originalApprovalGroup)) {
            if (!originalApproval.equals(originalApprovalGroup)) {
                if (returnVal.length() > 0) {
                    returnVal += " / ";
                }
                returnVal += originalApprovalGroup;
            }
        }
        if (StringUtils.checkForValue(approvalOneOfGroup)) {
            if (!originalApproval.equals(approvalOneOfGroup)) {
                if (returnVal.length() > 0) {
                    returnVal += " / ";
                }
                returnVal += approvalOneOfGroup;
            }
        }
        return returnVal;
    }

    /**
     * Builds one table row for a recorded approval. It resolves the acting user, the delegate and
     * the group names through the TM beans, and it emits the same cell sequence as the header
     * built with the same three flags. The locations and companies maps are shared caches filled
     * across all rows of one download.
     */
    private static String getApprovalRow(HttpSession session, PageListUserApproval submittedApproval, String loggedInUser, UserTM userTM, GroupTM groupTM,
                                         CompanyTM companyTM, LocationTM locationTM, Map<String, Location> locations, Map<String, Company> companies,
                                         boolean showCompanyInSeperateColumn, boolean isLandscapeLayout, boolean hasDelegateApproval) throws WebCenterRemoteException {
        String userID = submittedApproval.getUserID();
        String groupID = submittedApproval.getGroupID();
        String delegateID = submittedApproval.getDelegateID();

        Pair<String, String> userInfo = getUserInformation(loggedInUser, userID, locations, companies, userTM, locationTM, companyTM,
                showCompanyInSeperateColumn);


        String groupName = "";
        // Groups are looked up only for non-empty IDs; the approval identities below are looked up
        // only when they have the ID format, so plain names are left out of the role/group cell.
        if (groupID != null && groupID.length() > 0) {
            Group group = groupTM.findById(loggedInUser, groupID);
            groupName = group.getName();
        }
        String originalApprover = "";
        if (IdGenerator.isIDFormat(submittedApproval.getApprovalIdentity())) {
            Group group = groupTM.findById(loggedInUser, submittedApproval.getApprovalIdentity());
            originalApprover = group.getName();
        }
        String originalApproverGroup = "";
        if (IdGenerator.isIDFormat(submittedApproval.getApprovalIdentityGroup())) {
            Group group = groupTM.findById(loggedInUser, submittedApproval.getApprovalIdentityGroup());
            originalApproverGroup = group.getName();
        }
        String approverRoleGroup = getApprovalGroupString(groupName, originalApprover, originalApproverGroup);

        StringBuilder buffer = new StringBuilder();
        buffer.append("<approval_details_row>");
        buffer.append(getApprovalRowColumn(Integer.toString(submittedApproval.getStageCounter())));

        // A delegated approval: the delegate is the person who acted and userID is the person they
        // acted for.
        if (IdGenerator.isIDFormat(delegateID)) {
            String userLang = LoginMgr.getLoginMgr(session).getLangKey(session);
            Pair<String, String> delegateInfo = getUserInformation(loggedInUser, delegateID, locations, companies, userTM, locationTM, companyTM,
                    showCompanyInSeperateColumn);
            // Landscape uses two cells, the delegate under the approver caption and the
            // represented user under the "as delegate of" caption.
            if (isLandscapeLayout) {
                buffer.append(getApprovalRowColumn(delegateInfo.getLeft()));
                buffer.append(getApprovalRowColumn(userInfo.getLeft()));
            } else {
                // Portrait stacks everything in one cell on three lines: delegate name, the
                // localized "as delegate of" label, then the represented user's name.
                String approver = delegateInfo.getLeft() + " " + "\n";
                approver += LanguageMgr.getStr(userLang, "PDFSTAMP_ASDELEGATOR") + " " + "\n";
                approver += userInfo.getLeft();
                buffer.append(getApprovalRowColumn(approver));
            }
        } else {
            if (isLandscapeLayout) {
                buffer.append(getApprovalRowColumn(userInfo.getLeft()));
                // Rows without a delegate still need an empty cell when the table has the delegate
                // column, or later cells would shift left.
                if (hasDelegateApproval) {
                    buffer.append(getApprovalRowColumn(""));
                }
            } else {
                buffer.append(getApprovalRowColumn(userInfo.getLeft()));
            }
        }
        buffer.append(getApprovalRowColumn(approverRoleGroup));
        // Company and location get their own cell only when the header has the location column;
        // otherwise getUserInformation has already appended them to the name.
        if (showCompanyInSeperateColumn) {
            buffer.append(getApprovalRowColumn(userInfo.getRight()));
        }
        int timezoneOffsetMillis = LoginMgr.getLoginMgr(session).getTimezoneOffsetMillis();
        String userLang = LoginMgr.getLoginMgr(session).getLangKey(session);
        Timestamp approvalTimeStamp = submittedApproval.getModTimeStamp();
        // For an approval copied from another one, the original submission date is shown instead
        // of the modification time of the copy.
        if (submittedApproval.getCopiedFrom() != null && submittedApproval.getSubmittedDate() != null) {
            approvalTimeStamp = submittedApproval.getSubmittedDate();
        }
        // The time is passed as epoch milliseconds and shifted by the session's timezone offset,
        // both as decimal strings, and formatted in the user's language.
        String approvedDateString = DateUtils.getHumanReadableDateAndTimeWithTimeZone(Long.toString(approvalTimeStamp.getTime()), Integer.toString(timezoneOffsetMillis), userLang);
        buffer.append(getApprovalRowColumn(approvedDateString));

        // Append the approval state
        String appStatup = getApprovalStateForApprovalStamp(session, submittedApproval.getApprovalStatus());
        // The stage name, when present, follows the state after two spaces in parentheses, e.g.
        // "<approved label>  (<stage name>)".
        if (submittedApproval.getStageName() != null && submittedApproval.getStageName().length() > 0) {
            appStatup += "  (" + submittedApproval.getStageName() + ")";
        }
        buffer.append(getApprovalRowColumn(appStatup));
        buffer.append(getApprovalRowColumn(submittedApproval.getApprovalComment()));
        buffer.append("</approval_details_row>");
        return buffer.toString();
    }

    /**
     * Returns the display name (left) and "<company legal name> (<location name>)" (right), or an
     * empty right side when the user has no usable location. Registered users show as "<last>,
     * <first> (<login>)", or "<last> (<login>)" without a first name; others show only their email
     * address.
     */
    private static Pair<String, String> getUserInformation(String loggedInUser, String userID, Map<String, Location> locations, Map<String, Company> companies, UserTM userTM, LocationTM locationTM, CompanyTM companyTM, boolean showCompanyInSeperateColumn) {
        User user = userTM.findById(loggedInUser, userID);
        String userFullName = user.isRegisteredUser() ? user.getLastName() + getUserFirstName(user) + " (" + user.getName() + ")" : user.getEmail();
        String companyName = "";

        Location location = null;
        String locationID = user.getLocationID();
        if (locationID != null && locationID.length() > 0) {
            // Location and company lookups are cached in the caller's maps, so a location shared
            // by many approvers is loaded once per document.
            if (locations.containsKey(locationID)) {
                location = locations.get(locationID);
            } else {
                location = locationTM.findById(loggedInUser, locationID);
                locations.put(locationID, location);
            }
            if (location != null) {
                String companyID = location.getCompanyId();
                Company company;
                if (companies.containsKey(companyID)) {
                    company = companies.get(companyID);
                } else {
                    company = companyTM.findById(loggedInUser, companyID);
                    companies.put(companyID, company);
                }
                companyName = company.getLegalName() + " (" + location.getName() + ")";
                // Without a separate column the company goes onto a second line of the name cell,
                // after a comma.
                if (!showCompanyInSeperateColumn) {
                    userFullName += ",\n " + companyName;
                }
            }
        }
        return new Pair(userFullName, companyName);
    }

    /**
     * Supplies the ", first name" part of the display name, or nothing when the first name is null
     * or empty.
     */
    private static String getUserFirstName(User user) {
        return (user.getFirstName() != null && user.getFirstName().length() > 0) ? ", " + user.getFirstName() : "";
    }

    /**
     * Maps a raw status ID to one of three localized labels. Draft is checked first; the four
     * approval-like IDs all show as approved; rejected and withdrawn both show as rejected; any
     * status not listed falls back to the draft label.
     */
    private static String getApprovalStateForApprovalStamp(HttpSession session, String approvalStatus) {
        String userLang = LoginMgr.getLoginMgr(session).getLangKey(session);
        boolean approved = false;

        if (approvalStatus.equalsIgnoreCase(OBJECT_ID_APPROVED) || approvalStatus.equalsIgnoreCase(OBJECT_ID_AUTO_APPROVED) || approvalStatus.equalsIgnoreCase(OBJECT_ID_AUTO_APPROVE) || approvalStatus.equalsIgnoreCase(OBJECT_ID_CONDITIONALLY_APPROVED)) {
            approved = true;
        }

        if (approvalStatus.equalsIgnoreCase(OBJECT_ID_DRAFT)) {
            return LanguageMgr.getStr(userLang, "PDFSTAMP_DRAFT");
        } else if (approved) {
            // Approved
            return LanguageMgr.getStr(userLang, "APPROVAL_APPROVED");
        } else if (approvalStatus.equalsIgnoreCase(OBJECT_ID_REJECTED) || approvalStatus.equalsIgnoreCase(OBJECT_ID_WITHDRAWN)) {
            return LanguageMgr.getStr(userLang, "APPROVAL_REJECTED");
        }
        // any other state is shown as draft
        return LanguageMgr.getStr(userLang, "PDFSTAMP_DRAFT");
    }

    /**
     * Adds a localized "not the most recent version" note after the state when the downloaded
     * version is not the document's current one.
     */
    private static String getApprovalStateForApprovalStamp(HttpSession session, DocVersionApprovalInfo appInfo, boolean isLatestVersion) {
        String approvalStatus = appInfo.getApprovalState();
        String notLatestVersionWarning = "";
        if (!isLatestVersion) {
            notLatestVersionWarning = " (" + LanguageMgr.getStr(LoginMgr.getLoginMgr(session).getLangKey(session), "HEADER_WAR_NOT_MOST_RECENT_VER") + ")";
        }
        return getApprovalStateForApprovalStamp(session, approvalStatus) + notLatestVersionWarning;
    }

    /**
     * Builds the whole approval_info XML for one document version, or returns null when the
     * version has no approval info, which tells the caller to skip stamping. The order is:
     * optional page-order field, header (project, project attributes, document name and
     * description, document attributes, version, version ID, download time, downloader), overall
     * state, and the details table only when the version is approved.
     */
    private static String getDocumentXMLData(HttpServletResponse response, HttpSession session, String docVersionID, boolean isLandscapeLayout) throws IOException, WebCenterRemoteException {
        String loginID = LoginMgr.getLoginMgr(session).getLoginID();
        DocumentMgrTM documentMgrTM = DBTMUtils.findBean(response, session, DocumentMgrTM.class);
        DocVersion docVersion = documentMgrTM.findDocVersionById(loginID, docVersionID);
        Document doc = documentMgrTM.findById(loginID, docVersion.getDocumentID());
        UserTM userTM = DBTMUtils.findBean(response, session, UserTM.class);
        GroupTM groupTM = DBTMUtils.findBean(response, session, GroupTM.class);
        Approval approvalStatusTM = DBTMUtils.findBean(response, session, Approval.class);
        CompanyTM companyTM = DBTMUtils.findBean(response, session, CompanyTM.class);
        LocationTM locationTM = DBTMUtils.findBean(response, session, LocationTM.class);
        ProfileDefaultTM profileDefaultTM = DBTMUtils.findBean(response, session, ProfileDefaultTM.class);
        ComplexApprovalTM complexApprovalTM = DBTMUtils.findBean(response, session, ComplexApprovalTM.class);

        ProjectTM projectTM = DBTMUtils.findBean(response, session, ProjectTM.class);
        Vector<Project> projects = DBUtils.getAllProjects(loginID, response, session, docVersionID);
        // Per-download caches handed to every getApprovalRow call so repeated locations and
        // companies are fetched once.
        Map<String, Location> locations = new HashMap<>();
        Map<String, Company> companies = new HashMap<>();

        String projectname = "";
        DocVersionApprovalInfo appInfo = approvalStatusTM.findDocVersionApprovalInfoByDocVersionId(loginID, docVersionID);
        String projectID = null;
        int timezoneOffsetMillis = LoginMgr.getLoginMgr(session).getTimezoneOffsetMillis();
        if (null == appInfo) {
            return null;
        }
        // Only the first project returned for the version is used; with no project, projectID
        // stays null and the project header line is empty.
        Iterator iterator = projects.iterator();
        if (iterator.hasNext()) {
            Project project = (Project) iterator.next();
            projectID = project.getObjectID();
            projectname = project.getName();
        }
        Vector<PageListUserApproval> approvalInfo = approvalStatusTM.loadDocVersionsApprovalHistory(loginID, projectID, docVersion.getDocumentID(), docVersionID);
        String locationInSeperateColumn = profileDefaultTM.load(loginID, "WC_PDF_DOWNLOAD_LOCATION_COL");
        boolean showCompanyInSeperateColumn = false;
        // Only the profile value "1" enables the separate location column; a missing or other
        // value keeps company and location inside the name cell.
        if (null != locationInSeperateColumn && locationInSeperateColumn.equalsIgnoreCase("1")) {
            showCompanyInSeperateColumn = true;
        }
        StringBuilder xmlData = new StringBuilder();
        xmlData.append("<?xml version=\"1.0\"?>");
        xmlData.append("<approval_info xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"file:approval_info.xsd\">");

        String approvalPageFirstColumn = profileDefaultTM.load(loginID, "WC_PDF_APPROVALPAGE_FIRST");
        boolean showApprovalPageFirst = true;
        // The approval page comes first unless the profile value is exactly "0"; only then is the
        // page-order element written.
        if (null != approvalPageFirstColumn && approvalPageFirstColumn.equalsIgnoreCase("0")) {
            showApprovalPageFirst = false;
        }
        if (!showApprovalPageFirst) {
            xmlData.append(Xml.getFieldXml(PDF_APPROVALSTAMP_PAGEORDER, PDF_APPROVALSTAMP_PAGEORDER_LAST));
        }

        xmlData.append("<approval_header>");
        String userLang = LoginMgr.getLoginMgr(session).getLangKey(session);
        xmlData.append(getApprovalHeaderLine(LanguageMgr.getStr(userLang, "PDFSTAMP_PROJECT"), projectname));
        //  add Project Attributes in header
        String projectAttributes = profileDefaultTM.load(loginID, "WC_PDF_PROJECT_ATTRIBUTES");
        // The profile holds a comma-separated list of attribute IDs; each loaded attribute becomes
        // a header line through addLabelRow, which skips unsupported types.
        if (StringUtils.checkForValue(projectAttributes)) {
            String[] projAttrIDs = projectAttributes.split(",");
            Collection<String> attrIDs = VectorUtils.createStringVector(projAttrIDs);
            Vector<AttributeValueView> attrs = projectTM.loadAttributeByAttributeIDs(loginID, projectID, attrIDs);
            for (AttributeValueView attr : attrs) {
                addLabelRow(attr, xmlData, userLang, timezoneOffsetMillis);
            }
        }
        // Document Name and description
        xmlData.append(getApprovalHeaderLine(LanguageMgr.getStr(userLang, "PDFSTAMP_DOC"), doc.getName()));
        xmlData.append(getApprovalHeaderLine(LanguageMgr.getStr(userLang, "PDFSTAMP_DOCDESCR"), doc.getDescription()));
        // add Document attributes in XML data
        String documentAttributes = profileDefaultTM.load(loginID, "WC_PDF_DOCUMENT_ATTRIBUTES");
        if (StringUtils.checkForValue(documentAttributes)) {
            String[] docAttrIDs = documentAttributes.split(",");
            Collection<String> attrIDs = VectorUtils.createStringVector(docAttrIDs);
            Vector<AttributeValueView> attrs = documentMgrTM.loadAttributeByAttributeIDs(loginID, docVersionID, attrIDs);
            for (AttributeValueView attr : attrs) {
                addLabelRow(attr, xmlData, userLang, timezoneOffsetMillis);
            }
        }

        String isLatestVersionString = "";
        xmlData.append(getApprovalHeaderLine(LanguageMgr.getStr(userLang, "PDFSTAMP_VERSION"), docVersion.getVersionCounter() + " " + isLatestVersionString));
        xmlData.append(getApprovalHeaderLine(LanguageMgr.getStr(userLang, "PDFSTAMP_VERSIONID"), docVersion.getObjectID()));
        Date now = new Date();
        String downloadTime = DateUtils.getHumanReadableDateAndTimeWithTimeZone(Long.toString(now.getTime()), Integer.toString(timezoneOffsetMillis), userLang);
        xmlData.append(getApprovalHeaderLine(LanguageMgr.getStr(userLang, "PDFSTAMP_DOWNLOADED"), downloadTime));
        // When the session works as a delegate, the "by" line reads "<delegate name>
        // <as-delegate-of label> <user name>".
        String username = LoginMgr.getLoginMgr(session).getFormattedName();
        String delegateId = LoginMgr.getLoginMgr(session).getDelegateID();
        if (IdGenerator.isIDFormat(delegateId)) {
            String delegateFullName = LoginMgr.getLoginMgr(session).getDelegateFormattedName();
            username = delegateFullName + " " + LanguageMgr.getStr(userLang, "PDFSTAMP_ASDELEGATOR") + " " + username;
        }
        xmlData.append(getApprovalHeaderLine(LanguageMgr.getStr(userLang, "PDFSTAMP_BY"), username));
        xmlData.append("</approval_header>");
        // The version is the latest when its counter equals the document's version index;
        // otherwise the state line carries the not-latest note.
        boolean isLatestDocVersion = docVersion.getVersionCounter() == doc.getVersionIndex();
        xmlData.append(getApprovalStateLine(LanguageMgr.getStr(userLang, "PDFSTAMP_APPSTATE"), getApprovalStateForApprovalStamp(session, appInfo, isLatestDocVersion)));
        ComplexApprovalRule complexApprovalRule = complexApprovalTM.loadApprovalSetup(loginID, null, null, null, docVersionID);
        // Passing true leaves out the not-latest note, so the comparison with the bare approved
        // label holds for old versions as well.
        String statusName = getApprovalStateForApprovalStamp(session, appInfo, true);
        if (statusName.equalsIgnoreCase(LanguageMgr.getStr(userLang, "APPROVAL_APPROVED"))) {
            xmlData.append("<approval_details>");
            StringBuilder approvalBody = new StringBuilder();
            approvalBody.append("<approval_details_body>");
            // Stage counters run from 1 to the number of stages in the approval setup; approvals
            // with a counter outside that range appear neither in the delegate check nor in the
            // table.
            List<ComplexApprovalStage> stages = complexApprovalRule.stages();
            boolean hasDelegateApproval = false;
            // First pass: decides before any row is built whether any listed approval was
            // delegated, because the header and every row must agree on the extra delegate column;
            // it stops at the first match.
            outer:
            for (int j = 1; j < stages.size() + 1; j++) {
                for (int i = 0; i < approvalInfo.size(); i++) {
                    PageListUserApproval pageListUserApproval = approvalInfo.elementAt(i);
                    if (pageListUserApproval.getStageCounter() == j) {
                        String delegateID = pageListUserApproval.getDelegateID();
                        if (IdGenerator.isIDFormat(delegateID)) {
                            hasDelegateApproval = true;
                            break outer;
                        }
                    }
                }
            }

            // Second pass: rows are grouped by stage in ascending order and keep their history
            // order within a stage, e.g. with three stages all stage-1 approvals come before
            // stage-2 ones.
            for (int j = 1; j < stages.size() + 1; j++) {
                for (int i = 0; i < approvalInfo.size(); i++) {
                    PageListUserApproval pageListUserApproval = approvalInfo.elementAt(i);
                    if (pageListUserApproval.getStageCounter() == j) {
                        approvalBody.append(getApprovalRow(session, pageListUserApproval, loginID, userTM, groupTM, companyTM, locationTM, locations, companies,
                                showCompanyInSeperateColumn, isLandscapeLayout, hasDelegateApproval));
                    }
                }
            }
            approvalBody.append("</approval_details_body>");
            // The header is written before the body even though the body was built first, because
            // both depend on hasDelegateApproval.
            xmlData.append(getApprovalDetailsHeader(session, showCompanyInSeperateColumn, isLandscapeLayout, hasDelegateApproval));
            xmlData.append(approvalBody.toString());
            xmlData.append("</approval_details>");
        }

        xmlData.append("</approval_info>");
        return xmlData.toString();
    }

    /**
     * Public entry point: returns the path of the PDF to deliver, either docPath unchanged when
     * there is no approval info, or the path of the stamped copy produced by the native tool.
     */
    public static String getPDFDocumentWithExtraInfo(HttpServletRequest request, HttpServletResponse response, HttpSession session, String docPath, String docVersionID) throws IOException, WebCenterRemoteException {
        boolean isLandscapeLayout = false;
        ProfileDefaultTM profileDefaultTM = DBTMUtils.findBean(response, session, ProfileDefaultTM.class);
        if (null != profileDefaultTM) {
            String loginID = LoginMgr.getLoginMgr(session).getLoginID();
            String pageOrientation = profileDefaultTM.load(loginID, "WC_PDF_DOWNLOAD_PAGE_ORIENTATION");
            // Landscape is used only when the profile value is "1"; any other or missing value, or
            // a missing profile bean, keeps portrait.
            if (StringUtils.checkForValue(pageOrientation) && pageOrientation.equalsIgnoreCase("1")) {
                isLandscapeLayout = true;
            }
        }

        String dataXml = getDocumentXMLData(response, session, docVersionID, isLandscapeLayout);

        if (dataXml == null) {
            return docPath;
        }

        File tempFile = TempFileMgr.getTempFileMgr(session).createTempFile("APPDOC", ".xml", true);
        // Written as UTF-8, which matches the XML declaration since it names no encoding and XML
        // defaults to UTF-8.
        try (FileOutputStream fos = new FileOutputStream(tempFile)) {
            fos.write(dataXml.getBytes(StandardCharsets.UTF_8.name()));
        }
        String appDocFile = tempFile.getAbsolutePath();

        // build command and arguments
        String programDir = new File("native", "PDFAppStamp").getCanonicalPath();
        // Drops the last four characters of docPath, the extension, and appends "_result.pdf":
        // "dir/doc.pdf" becomes "dir/doc_result.pdf". docPath must therefore have at least four
        // characters.
        String resultPDF = docPath.substring(0, docPath.length() - 4) + "_result.pdf";
        try {
            // Arguments to the tool, in order: source PDF, approval XML, output PDF, template PDF.
            // The success and timeout handlers below turn a failed or stalled run into a
            // WebCenterRemoteException.
            StableProcessWrapper wrapper = new StableProcessWrapper(
                    Arrays.asList(
                            getPDFAddAprovalPageToolLocation(programDir),
                            docPath,
                            appDocFile,
                            resultPDF,
                            getApprovalTemplate(request, programDir, isLandscapeLayout)
                    ),
                    500000L,
                    getSuccessHandler(),
                    getTimeoutHandler()
            );
            wrapper.start();
        } finally {
            // The result path is registered with the session's temp file manager even when the
            // tool fails or throws, so the output file is tracked in every case.
            TempFileMgr.getTempFileMgr(session).addTempFile(resultPDF);
        }
        return resultPDF;
    }

    private static String getPDFAddAprovalPageToolLocation(String programDir) {
        String location = programDir + File.separator + "PDFAddApprovalPageTool";
        // On Linux the binary has no extension; on every other OS ".exe" is appended.
        return SystemUtils.IS_OS_LINUX ? location : location + ".exe";
    }

    private static StableProcessWrapper.SuccessHandler getSuccessHandler() {
        return result -> {
            // Exit code 0 logs the tool's standard output at INFO; any other code logs its error
            // output as a warning and fails the download.
            if (result.getExitCode() == 0) {
                _logger.log(Level.INFO, result.getOut());
            } else {
                _logger.log(Level.WARNING, result.getErr());
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION);
            }
        };
    }

    private static StableProcessWrapper.TimeoutHandler getTimeoutHandler() {
        return result -> {
            // A run that exceeds the wrapper's time limit logs the error output as severe and
            // fails the download with the same generic error.
            _logger.log(Level.SEVERE, result.getErr());
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION);
        };
    }


    private static String getApprovalTemplate(HttpServletRequest request, String programDir, boolean isLandscapeLayout) {
        // Chooses the template file by orientation; the lookup itself is done by the overload
        // below.
        if (isLandscapeLayout) {
            return getApprovalTemplate(request, programDir, APPROVAL_TEMPLATE_LANDSCAPE_PDF);
        }
        return getApprovalTemplate(request, programDir, APPROVAL_TEMPLATE_PORTRAIT_PDF);
    }

    private static String getApprovalTemplate(HttpServletRequest request, String programDir, String templateName) {
        // A template placed in the web application's custom folder overrides the bundled one of
        // the same name; without it, the file from the tool directory is used.
        String customTemplate = request.getServletContext().getRealPath("/") + CUSTOM_PDFAPPROVALTEMPLATES + templateName;
        if (Files.exists(Paths.get(customTemplate))) {
            return customTemplate;
        } else {
            return programDir + File.separator + templateName;
        }
    }

    private static void addLabelRow(AttributeValueView attr, StringBuilder xmlData, String userLang, int timezoneOffsetMillis) {
        // Only two unit types can be shown: the due type, written as a formatted date, and the
        // text type, written as is. Any other type is logged and skipped, so no header line
        // appears for it.
        if (!OBJECT_ID_DUE.equals(attr.getAttribute().getUnitTypeID())
                && !OBJECT_ID_TEXT.equals(attr.getAttribute().getUnitTypeID())) {
            _logger.log(Level.WARNING, "Unsupported attribute unit type ID = " + attr.getAttribute().getUnitTypeID());
            return;
        }

        String label = attr.getAttribute().getLanguageTag();

        // The label comes from the attribute's language tag resolved for the user's language; when
        // the tag is empty or resolves to nothing, the attribute name is used.
        if (StringUtils.checkForValue(label)) {
            label = LanguageMgr.resolveCustomizableLabel(userLang, label);
        }

        if (!StringUtils.checkForValue(label)) {
            label = attr.getAttribute().getName();
        }

        // end the label with a colon in the same style as the project label
        if (LanguageMgr.getStr(userLang, "PDFSTAMP_PROJECT").endsWith(":")) {
            // Copies the project label's ending, so "Project :" gives attribute labels ending "
            // :", "Project:" gives ":", and a project label with no colon adds nothing.
            if (LanguageMgr.getStr(userLang, "PDFSTAMP_PROJECT").endsWith(" :")) {
                label += " :";
            } else {
                label += ":";
            }
        }

        if (OBJECT_ID_DUE.equals(attr.getAttribute().getUnitTypeID())) {
            // The stored value string is formatted by the same date helper as the approval times,
            // with the session's timezone offset and language.
            String dateAndTime = DateUtils.getHumanReadableDateAndTimeWithTimeZone(attr.getValue().getValueAsString(),
                    Integer.toString(timezoneOffsetMillis), userLang);
            xmlData.append(getApprovalHeaderLine(label, dateAndTime));
        } else if (OBJECT_ID_TEXT.equals(attr.getAttribute().getUnitTypeID())) {
            xmlData.append(getApprovalHeaderLine(label, attr.getValue().getValueAsString()));
        }
    }
}
