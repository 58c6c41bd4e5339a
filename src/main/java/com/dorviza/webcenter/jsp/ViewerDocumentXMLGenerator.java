/*
 * Builds the viewer's XML metadata for one document version as a string of page elements.
 * getDocumentXML first looks up any missing back-end beans from the session, then loads the
 * version, its document and the first project found. It then either hands off to
 * getXMLStringForCadFile for 2D-viewable CAD types, or picks a version to compare with, gathers
 * view file paths from the view server, parses the ROMD strings and writes one page element per
 * page, or only the requested one. Helpers add version lists, margins and sizes, and the CAD
 * registration, which getGraphicsCadXML builds with getTransformationString. getDocumentXML may
 * fill DocID and the bean fields, and the private helpers read those fields, so it must run before
 * them.
 */
package com.dorviza.webcenter.jsp;

import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.Approval;
import com.dorviza.webcenter.src.root.CategoryTM;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.DocumentMgrTM;
import com.dorviza.webcenter.src.root.OptimizedDocWriter;
import com.dorviza.webcenter.src.root.Perspective;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectTM;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.XMLUtils;
import com.dorviza.webcenter.viewer.ViewServerTMProxy;
import com.dorviza.webcenter.viewer.WorkspaceMgr;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Logger;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * The metadata string (XML) of one document version for the viewer: its project, names, version
 * and approval state, the view files of its pages (and of the version it is compared with), their
 * margins and sizes from the ROMD data, and the CAD registration. Every failure is returned as a
 * &lt;status&gt;&lt;value&gt;-1&lt;/value&gt; message rather than thrown; ViewerUtils
 * GetDocumentListXMLString drops results that start with that prefix. The workspaces of the
 * version are added to the given set. The view files come from the view server
 * (ViewServerTMProxy).
 */
public class ViewerDocumentXMLGenerator
{
    private static final Logger _logger = LogMgr.getLogger(ViewerDocumentXMLGenerator.class);

    /**
     * The Java literal holds "bitmap" followed by two backslashes. It is compared
     * case-insensitively with the first view spec of a version to recognise a plain bitmap view.
     */
    private static final String BITMAP_VIEW = "bitmap\\\\";

    /**
     * Passed as the first argument to every back-end lookup, so all results are limited to what
     * this login may see.
     */
    private final String LoginID;
    private final String docVersionID;
    /**
     * Not final: when the caller passes null, getDocumentXML fills it from the loaded version
     * before any helper reads it.
     */
    private String DocID;
    private final String DiffVersionNumber;
    /**
     * A 1-based page number as a string, or null. Any non-null value, even an unparsable one,
     * limits the output to a single page element.
     */
    private final String pageNumber;
    private final ViewServerTMProxy viewServerProxy;
    /**
     * These three beans may be null at construction; getDocumentXML then looks them up from the
     * session, and the helpers rely on them being set.
     */
    private OptimizedDocWriter optimizedDocWriter;
    private DocumentMgrTM documentMgrTM;
    private ProjectTM projectTM;
    private final HttpServletRequest request;
    private final HttpServletResponse response;
    private final HttpSession session;
    private final ServletContext application;
    /**
     * When set, each page also gets its view file, diff file, version list, margins and sizes, and
     * CAD data, and a version without a view spec becomes an error status.
     */
    private final boolean include_view_info;
    /**
     * When set, the ROMD strings of the current and compared versions are fetched and parsed for
     * start page, margins, sizes and CAD registration.
     */
    private final boolean include_romd_info;
    /**
     * Output set owned by the caller, which may pass null; it is only added to, never cleared.
     */
    private final Set<String> workspaces;

    /**
     * DiffVersionNumber is the version counter of the version to compare with; extendedPageInfo
     * is asked for by the page-list viewer, which this generator does not build.
     */
    public ViewerDocumentXMLGenerator(String LoginID, String docVersionID, String DocID, String DiffVersionNumber, String pageNumber, ViewServerTMProxy viewServerProxy,
            OptimizedDocWriter optimizedDocWriter, DocumentMgrTM documentMgrTM, ProjectTM projectTM, HttpServletRequest request, HttpServletResponse response,
            boolean include_view_info, boolean extendedPageInfo, boolean include_romd_info, Set<String> workspaces)
    {
        this.LoginID = LoginID;
        this.docVersionID = docVersionID;
        this.DocID = DocID;
        this.DiffVersionNumber = DiffVersionNumber;
        this.pageNumber = pageNumber;
        this.viewServerProxy = viewServerProxy;
        this.optimizedDocWriter = optimizedDocWriter;
        this.documentMgrTM = documentMgrTM;
        this.projectTM = projectTM;
        this.request = request;
        this.response = response;
        // getSession() without an argument creates a session when the request has none, so session
        // is never null here.
        this.session = request.getSession();
        this.application = request.getServletContext();
        this.include_view_info = include_view_info;
        this.include_romd_info = include_romd_info;
        this.workspaces = workspaces;
    }

    /**
     * errStr goes in unescaped, which is why the exception path encodes the exception text before
     * passing it.
     */
    private static String status(String errStr)
    {
        return "<status><value>-1</value><message>" + errStr + "</message></status>";
    }

    /**
     * Returns either concatenated page elements, an empty string when no page element is built, or
     * a status message. Every exception inside the try block ends in the status branch at the
     * bottom instead of reaching the caller.
     */
    public String getDocumentXML()
    {
        StringBuffer return_value = new StringBuffer();
        try
        {
            // Each bean is looked up only when the constructor got null; the check below then
            // rejects the call if any lookup still failed.
            if (optimizedDocWriter == null)
                optimizedDocWriter = DBTMUtils.findBean(response, session, OptimizedDocWriter.class);
            if (documentMgrTM == null)
                documentMgrTM = DBTMUtils.findBean(response, session, DocumentMgrTM.class);
            if (projectTM == null)
                projectTM = DBTMUtils.findBean(response, session, ProjectTM.class);
            if (projectTM == null || documentMgrTM == null || optimizedDocWriter == null)
                return status("Error while creating backend ejbs. Check if the application server is running");

            com.dorviza.webcenter.src.root.Document document = null;
            // A null version is treated the same as a missing document: both lead to the same
            // status message below.
            DocVersion docVersion = documentMgrTM.findDocVersionById(LoginID, docVersionID);
            if (docVersion != null)
            {
                // DocID is filled before the document lookup, so a caller may pass only the
                // version ID.
                if (DocID == null)
                    DocID = docVersion.getDocumentID();
                document = documentMgrTM.findById(LoginID, DocID);
            }
            if (docVersion == null || document == null)
                return status("Error: this document is not valid anymore, you might not have view permissions on the document");

            // Projects are looked up in a fixed order: the version's list with true, the version's
            // list with false, the document's projects, and finally its templates. The first
            // non-empty result wins, and its first element is used.
            Vector<Project> ProjectIDs = documentMgrTM.getDocVersionProjectList(LoginID, docVersion.getObjectID(), true);
            if (ProjectIDs == null || ProjectIDs.isEmpty())
                ProjectIDs = documentMgrTM.getDocVersionProjectList(LoginID, docVersion.getObjectID(), false);
            if (ProjectIDs == null || ProjectIDs.isEmpty())
                ProjectIDs = documentMgrTM.getDocumentProjectList(LoginID, DocID);
            if (ProjectIDs == null || ProjectIDs.isEmpty())
                ProjectIDs = documentMgrTM.getDocumentTemplateList(LoginID, DocID);
            Project project = ProjectIDs == null || ProjectIDs.isEmpty() ? null : ProjectIDs.firstElement();
            if (project == null)
                return status("Error: cannot load the project of this document version");

            // Workspaces are collected before any further failure can return early, so the set may
            // be filled even when the result is a status message.
            if (workspaces != null)
            {
                WorkspaceMgr workspaceMgr = DBTMUtils.findBean(response, session, WorkspaceMgr.class);
                workspaces.addAll(workspaceMgr.loadWorkspaceIdsForDocumentVersion(LoginID, docVersionID));
            }

            String projectID = project.getObjectID();
            String projectName = project.getName();
            String documentName = document.getName();
            String revisionLetter = DocVersion.getRevisionLetter(docVersion.getRevision());
            int docVersionCounter = docVersion.getVersionCounter();
            // -1 means that no comparison version is chosen; only values above 0 lead to a diff.
            int diffVersionCounter = -1;
            String docTypeID = docVersion.getDocTypeID();
            String attributeCategoryID = docVersion.getAttributeCategoryID();

            // Computed once and reused by every page element and by the CAD registration in
            // getGraphicsCadXML.
            boolean canEditProperties = ViewerUtils.canEditPropertiesOfDocumentVersion(response, session, application, project, docVersion);

            boolean has3DPerspective = false;
            boolean canGenerate3D = false;
            // canGenerate3D is set for the one fixed type ID or for a graphics type accepted
            // together with the extension of the original file name. has3DPerspective also needs
            // the named perspective to exist, be loaded and not be deleted.
            if (docTypeID.equalsIgnoreCase("00001_0000000001") || DocTypeIdUtils.isCadXSupportedGraphicsDocument(docTypeID, FileUtils.getFileExtension(docVersion.getOrigFileName())))
            {
                canGenerate3D = true;
                Perspective JSON3DPerspective = documentMgrTM.getPerspective(LoginID, docVersion.getObjectID(), "3DVIEWCOLLADA_ZIPPED_JSON");
                has3DPerspective = JSON3DPerspective != null && JSON3DPerspective.isLoaded() && !JSON3DPerspective.isDeleted();
            }

            // CAD documents take a separate path that skips the diff, page and ROMD handling
            // below. An empty string from the helper is returned as-is, not turned into a status.
            if (DocTypeIdUtils.is2DViewableArtiosCADDocument(docTypeID))
            {
                Approval approvalEJB = DBTMUtils.findBean(response, session, Approval.class);
                DocVersionApprovalInfo docVerInfo = approvalEJB.findDocVersionApprovalInfoByDocVersionId(LoginID, docVersionID);
                Vector<DocVersion> docVersionList = documentMgrTM.loadVersionList(LoginID, DocID);
                return_value.append(getXMLStringForCadFile(projectID, projectName, docVersion, documentName, revisionLetter, docVersionCounter, docVerInfo, docVersionList,
                        attributeCategoryID, canEditProperties, has3DPerspective, canGenerate3D));
                return return_value.toString();
            }

            // With no diff version given, a version with a counter above 1 is compared with the
            // nearest lower version that has a view file. An unparsable DiffVersionNumber leaves
            // -1, and no comparison is made.
            if (!StringUtils.checkForValue(DiffVersionNumber))
            {
                if (docVersionCounter > 1)
                {
                    // The full version list is reloaded here, and again for the lookup further
                    // down; they are separate back-end calls.
                    DocVersion docversion = ViewerUtils.getPreviousDocumentVersionWithViewFiles(documentMgrTM.loadVersionList(LoginID, DocID), docVersionCounter, viewServerProxy);
                    if (docversion != null)
                        diffVersionCounter = docversion.getVersionCounter();
                }
            }
            else
            {
                try
                {
                    // For example "2" gives 2. "abc" leaves -1 and logs a warning, and an explicit
                    // "0" or a negative value also means no comparison.
                    diffVersionCounter = Integer.parseInt(DiffVersionNumber);
                }
                catch (NumberFormatException e)
                {
                    _logger.warning("get document info page was called with invalid parameter for the diff version counter " + DiffVersionNumber);
                }
            }

            String previous_docVersionID = null;
            if (diffVersionCounter > 0)
            {
                // The counter is mapped back to a version. If no version matches,
                // previous_docVersionID stays null and only the current version's URLs are
                // requested.
                DocVersion docVersionPrevious = ViewerUtils.getPreviousDocumentVersion(documentMgrTM.loadVersionList(LoginID, DocID), diffVersionCounter);
                if (docVersionPrevious != null)
                    previous_docVersionID = docVersionPrevious.getObjectID();
            }

            // The current version sits at index 0 and the compared one at index 1.
            List<String> docVersionIDs = new ArrayList<String>();
            docVersionIDs.add(docVersionID);
            if (StringUtils.checkForValue(previous_docVersionID))
                docVersionIDs.add(previous_docVersionID);

            // paths relative to the default view document directory
            Map<String, List<String>> viewDataURLs = viewServerProxy.getRelativeViewDataURLs(docVersionIDs, false);
            List<String> viewFiles = viewServerProxy.getRelativeViewDataURL(docVersionID);
            List<String> viewFilesPreviousVersion = null;
            // Stays 1 when the view server returns no per-page files, so a single page element is
            // still written.
            int nr_pages = 1;

            // ROMD data is parsed with external entities and DTDs turned off.
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            builderFactory.setXIncludeAware(false);
            builderFactory.setExpandEntityReferences(false);
            // One builder parses both ROMD strings. A parse failure throws into the outer catch
            // and yields a status message.
            DocumentBuilder builder = builderFactory.newDocumentBuilder();
            Document currentRomdDocument = null;
            Document previousRomdDocument = null;

            // The previous version's per-page files are fetched only when the current version has
            // some.
            if (viewFiles != null && viewFiles.size() > 0)
            {
                nr_pages = viewFiles.size();
                if (StringUtils.checkForValue(previous_docVersionID))
                    viewFilesPreviousVersion = viewServerProxy.getRelativeViewDataURL(previous_docVersionID);
            }
            // Stays 0 when pageNumber is absent or not a number; 0 later means that the loop
            // position is used as the page index.
            int pageno = 0;
            if (StringUtils.checkForValue(pageNumber))
            {
                try
                {
                    pageno = Integer.parseInt(pageNumber);
                }
                catch (NumberFormatException e)
                {
                    _logger.warning("pageNumber: " + pageNumber + "; " + e.toString());
                }
            }

            // Empty strings rather than null, so the isEmpty checks further down cannot throw.
            String view_filespec_current = "";
            String view_filespec_previous = "";
            if (viewDataURLs != null && viewDataURLs.get(docVersionID) != null && !viewDataURLs.get(docVersionID).isEmpty())
            {
                view_filespec_current = viewDataURLs.get(docVersionID).get(0);
                // The previous spec is taken only when the current version has one.
                if (previous_docVersionID != null && viewDataURLs.get(previous_docVersionID) != null && !viewDataURLs.get(previous_docVersionID).isEmpty())
                    view_filespec_previous = viewDataURLs.get(previous_docVersionID).get(0);
            }
            if (include_view_info && !StringUtils.checkForValue(view_filespec_current))
                return status("Error: this document is not viewable");

            StringBuffer graphicsXML = new StringBuffer();
            // Page elements are built unless there is a single page whose view spec is the bitmap
            // spec. Multi-page documents always get them.
            if (((view_filespec_current == null) && !include_view_info) || ((view_filespec_current != null) && !view_filespec_current.equalsIgnoreCase(BITMAP_VIEW)) || (nr_pages > 1))
            {
                // Offset added to page positions to form pagename; stays 0 for single pages or
                // when the ROMD data has no start page.
                int startlogPage = 0;
                String cadXML = null;

                if (include_romd_info)
                {
                    // The document type ID is passed along with the version, so the current and
                    // previous ROMD strings are fetched for the same type.
                    String ROMDCurrentString = ViewerUtils.getROMDFile(response, request, docVersionID, docTypeID);
                    if (StringUtils.checkForValue(ROMDCurrentString))
                    {
                        currentRomdDocument = builder.parse(new InputSource(new StringReader(ROMDCurrentString)));
                        if (nr_pages > 1)
                        {
                            // The ROMD start page is 1-based, so pagename is the page position
                            // plus startlogPage.
                            String startLogPageStr = ViewerUtils.getStartLogPageFromXMP(currentRomdDocument);
                            if (StringUtils.checkForValue(startLogPageStr))
                            {
                                try
                                {
                                    // Example: a start page of "5" gives startlogPage 4, so the
                                    // first page (i = 0) gets pagename 5.
                                    startlogPage = Integer.parseInt(startLogPageStr) - 1;
                                }
                                catch (NumberFormatException e)
                                {
                                    _logger.warning("startlogPage: " + startLogPageStr + "; " + e.toString());
                                }
                            }
                        }
                        // CAD data is built only when the current ROMD string was found and
                        // parsed, and it is computed once and then added to every page element.
                        cadXML = getGraphicsCadXML(currentRomdDocument, project, docVersion, canEditProperties);
                    }

                    // The previous version's ROMD is read only when it has a view spec.
                    if (!view_filespec_previous.isEmpty() && StringUtils.checkForValue(previous_docVersionID))
                    {
                        // The previous ROMD string uses the current version's type ID, matching
                        // the call above.
                        String ROMDPreviousString = ViewerUtils.getROMDFile(response, request, previous_docVersionID, docTypeID);
                        if (StringUtils.checkForValue(ROMDPreviousString))
                            previousRomdDocument = builder.parse(new InputSource(new StringReader(ROMDPreviousString)));
                    }
                }

                // Any non-null pageNumber limits the output to a single page element: the CAD data
                // makes long messages.
                int noPagesInXML = pageNumber != null ? 1 : nr_pages;
                // Every iteration writes the same document-level elements; only the page number,
                // page name, file, diff, margins and sizes differ between pages.
                for (int i = 0; i < noPagesInXML; i++)
                {
                    graphicsXML.append("\n<page>");
                    // IDs are written unescaped, while the names are XML-encoded.
                    graphicsXML.append("<projectid>" + projectID + "</projectid>\n");
                    graphicsXML.append("<projectname>" + XMLUtils.encodeXml(projectName) + "</projectname>\n");
                    graphicsXML.append("<docid>" + DocID + "</docid>\n");
                    graphicsXML.append("<docversionid>" + docVersionID + "</docversionid>\n");
                    graphicsXML.append("<docname>" + XMLUtils.encodeXml(documentName) + "</docname>\n");
                    graphicsXML.append("<docversion>" + docVersionCounter + "</docversion>\n");
                    if (StringUtils.checkForValue(revisionLetter))
                        graphicsXML.append("<docrevision>" + revisionLetter + "</docrevision>\n");
                    graphicsXML.append("<canGenerate3D>" + (canGenerate3D ? "1" : "0") + "</canGenerate3D>");
                    graphicsXML.append("<has3DPerspective>" + (has3DPerspective ? "1" : "0") + "</has3DPerspective>");
                    // Written only when a comparison version counter was chosen or given above 0,
                    // even if no diff file is found later.
                    if (diffVersionCounter > 0)
                        graphicsXML.append("<diffversion>" + diffVersionCounter + "</diffversion>\n");
                    graphicsXML.append("<attribute_category_id>" + attributeCategoryID + "</attribute_category_id>\n");
                    graphicsXML.append("<can_edit_attributes>" + (canEditProperties ? "1" : "0") + "</can_edit_attributes>\n");
                    // The numeric code is written next to its readable name from ApprovalMgr; the
                    // same pair is written for the approval status below.
                    graphicsXML.append("<document_approval_cycle_code>" + docVersion.getApprovalCycle() + "</document_approval_cycle_code>\n");
                    graphicsXML.append("<document_approval_cycle_status>" + XMLUtils.encodeXml(ApprovalMgr.getCycleName(session, docVersion.getApprovalCycle()))
                            + "</document_approval_cycle_status>\n");
                    graphicsXML.append("<document_approval_code>" + docVersion.getApprovalStatus() + "</document_approval_code>\n");
                    graphicsXML.append("<document_approval_status>" + XMLUtils.encodeXml(ApprovalMgr.GetTypeName(response, session, docVersion.getApprovalStatus()))
                            + "</document_approval_status>\n");

                    if (nr_pages > 1)
                    {
                        // Page count and numbering are written only for multi-page versions; a
                        // single page gets neither.
                        graphicsXML.append("<pagecount>" + nr_pages + "</pagecount>\n");
                        if (pageNumber != null)
                        {
                            // pagename uses the parsed pageno, while pageno echoes the request.
                            graphicsXML.append("<pageno>" + XMLUtils.encodeXml(pageNumber) + "</pageno>\n");
                            // Example: pageNumber "3" with startlogPage 4 gives pageno 3 and
                            // pagename 7. Without pageNumber, loop position 0 gives pageno 1 and
                            // pagename 5.
                            graphicsXML.append("<pagename>" + (pageno + startlogPage) + "</pagename>\n");
                        }
                        else
                        {
                            graphicsXML.append("<pageno>" + (i + 1) + "</pageno>\n");
                            graphicsXML.append("<pagename>" + (i + startlogPage + 1) + "</pagename>\n");
                        }
                    }

                    if (include_view_info)
                    {
                        if (nr_pages > 1)
                        {
                            // pageIndex is 0-based: the requested page minus 1, or the loop position.
                            int index = pageNumber != null ? pageno - 1 : i;
                            // A multi-page version gets a version list only when one page was
                            // requested, and that list is limited to the versions having that
                            // page. A null from the helper (an error) is skipped.
                            String versionListXML = pageNumber != null ? getVersionListXML(docVersionCounter, true, pageno) : null;
                            if (versionListXML != null)
                                graphicsXML.append(versionListXML + "\n");
                            // index is 0-based, so pageNumber "3" picks the third entry of
                            // viewFiles.
                            graphicsXML.append("<file>" + XMLUtils.encodeXml(viewFiles.get(index)) + "</file>\n");
                            // The diff is written only when the compared version has at least
                            // index + 1 pages.
                            if (viewFilesPreviousVersion != null && viewFilesPreviousVersion.size() > index)
                                graphicsXML.append("<diff>" + XMLUtils.encodeXml(viewFilesPreviousVersion.get(index)) + "</diff>\n");
                        }
                        else
                        {
                            // For single-page versions the version list is always asked for; both
                            // an empty string and null are skipped.
                            String versionListXML = getVersionListXML(docVersionCounter, false, 0);
                            if (StringUtils.checkForValue(versionListXML))
                                graphicsXML.append(versionListXML + "\n");
                            graphicsXML.append("<file>" + XMLUtils.encodeXml(view_filespec_current) + "</file>\n");
                            // The diff is left out when the compared version has no spec or only
                            // the bitmap spec.
                            if (!view_filespec_previous.isEmpty() && StringUtils.checkForValue(previous_docVersionID) && !view_filespec_previous.equalsIgnoreCase(BITMAP_VIEW))
                                graphicsXML.append("<diff>" + XMLUtils.encodeXml(view_filespec_previous) + "</diff>\n");
                        }
                        // Example: pageno 3 gives index 2; pageno 0 (no page or an unparsable one)
                        // falls back to the loop position i.
                        int pageIndex = pageno > 0 ? pageno - 1 : i;
                        if (currentRomdDocument != null)
                            graphicsXML.append(getMarginsSizeXMLDocVersion(currentRomdDocument, pageIndex, true) + "\n");
                        if (previousRomdDocument != null)
                            graphicsXML.append(getMarginsSizeXMLDocVersion(previousRomdDocument, pageIndex, false) + "\n");
                        if (cadXML != null)
                            graphicsXML.append(cadXML + "\n");
                    }
                    graphicsXML.append("</page>\n");
                }
            }
            return_value.append(graphicsXML);
        }
        catch (Exception e)
        {
            _logger.warning(e.toString());
            // The exception text is encoded because status inserts it without escaping.
            return status("Exception when getting the file information : " + XMLUtils.encodeXml(e.toString()));
        }
        return return_value.toString();
    }

    /**
     * A CAD file's page: its view file (as the user sees it), its versions and the one to compare
     * with. Returns "" when the version has no view file or anything fails.
     */
    private String getXMLStringForCadFile(String projectID, String projectName, DocVersion docVersion, String documentName, String revisionLetter, int docVersionCounter,
            DocVersionApprovalInfo docVerInfo, Vector<DocVersion> docVersionList, String attributeCategoryID, boolean canEditProperties, boolean has3DPerspective, boolean canGenerate3D)
    {
        // Builds exactly one page element for the CAD file, with no per-page loop or ROMD parsing
        // like getDocumentXML uses.
        StringBuffer return_value = new StringBuffer();
        try
        {
            // Without a single view file the whole page is dropped and "" is returned, which
            // getDocumentXML then returns unchanged.
            String viewFile = viewServerProxy.getSingleRelativeViewDataURL(docVersionID);
            if (!StringUtils.checkForValue(viewFile))
                return "";

            return_value.append("\n<page>");
            return_value.append("<projectid>" + projectID + "</projectid>\n");
            return_value.append("<projectname>" + XMLUtils.encodeXml(projectName) + "</projectname>\n");
            return_value.append("<docid>" + DocID + "</docid>\n");
            return_value.append("<docname>" + XMLUtils.encodeXml(documentName) + "</docname>\n");
            // A null viewFile means no file element here; the int counter is cast to short to fit
            // versionItemToXmlElements.
            return_value.append(versionItemToXmlElements(docVersionID, revisionLetter, (short) docVersionCounter, null));
            return_value.append("<attribute_category_id>" + attributeCategoryID + "</attribute_category_id>\n");
            return_value.append("<canGenerate3D>" + (canGenerate3D ? "1" : "0") + "</canGenerate3D>");
            return_value.append("<has3DPerspective>" + (has3DPerspective ? "1" : "0") + "</has3DPerspective>");
            return_value.append("<can_edit_attributes>" + (canEditProperties ? "1" : "0") + "</can_edit_attributes>\n");

            if (docVerInfo != null)
            {
                // The cycle code comes from the approval info, while the approval status still
                // comes from the version, so both are written only when the approval info was
                // found.
                return_value.append("<document_approval_cycle_code>" + docVerInfo.getApprovalCycleState() + "</document_approval_cycle_code>\n");
                return_value.append("<document_approval_cycle_status>" + XMLUtils.encodeXml(ApprovalMgr.getCycleName(session, docVerInfo.getApprovalCycleState()))
                        + "</document_approval_cycle_status>\n");
                return_value.append("<document_approval_code>" + docVersion.getApprovalStatus() + "</document_approval_code>\n");
                return_value.append("<document_approval_status>" + XMLUtils.encodeXml(ApprovalMgr.GetTypeName(response, session, docVersion.getApprovalStatus()))
                        + "</document_approval_status>\n");
            }

            // The ROMD metadata string is appended raw into the page element.
            String romdString = DocStreamMgr.getDocVersionROMDString(response, session, docVersionID, "<metadata>");
            if (StringUtils.checkForValue(romdString))
                return_value.append(romdString);

            if (docVersionList != null)
            {
                // Every version is listed with a path built from its ID; the one before the last
                // is the diff.
                for (DocVersion cadDocVersion : docVersionList)
                    return_value.append(versionItemToXml(cadDocVersion.getObjectID(), DocVersion.getRevisionLetter(cadDocVersion.getRevision()), cadDocVersion.getVersionCounter(),
                            esvgFile(cadDocVersion.getObjectID(), ""), false));
                // Example: a list of 3 versions gives index 1, the second entry; a list of 1 gives
                // -1 and no diff.
                int index = docVersionList.size() - 2;
                if (index >= 0)
                    return_value.append("<diff>" + XMLUtils.encodeXml(esvgFile(docVersionList.elementAt(index).getObjectID(), "")) + "</diff>");
            }

            if (include_view_info)
                return_value.append("<cad>" + viewFile + "</cad><style>style\\style.xml</style>\n");
            return_value.append("</page>");
        }
        catch (Exception e)
        {
            _logger.warning(e.toString());
            return "";
        }
        return return_value.toString();
    }

    private static String esvgFile(String docVersionID, String prefix)
    {
        // The path is the prefix, the subdirectory from IdGenerator, then the ID and "esvg.xml",
        // joined with single backslashes. The "\\" prefix used for CAD registration makes it start
        // with a backslash.
        return prefix + IdGenerator.extractSubDir(docVersionID) + "\\" + docVersionID + "\\esvg.xml";
    }

    /**
     * The other versions of the document that have a view file (of page pagenr, 1-based, for
     * multi-page files) as &lt;versionlist&gt; elements. Returns null on any error.
     */
    private String getVersionListXML(int current_version_number, boolean multipage_file, int pagenr)
    {
        // Returns "" when the document has no versions, null on any exception, and otherwise the
        // concatenated elements, which may also be "" when no other version has a view file.
        StringBuffer versionListXML = new StringBuffer();
        try
        {
            Vector<DocVersion> documentVersions = documentMgrTM.loadVersionList(LoginID, DocID);
            if (documentVersions == null || documentVersions.isEmpty())
                return "";
            Map<String, List<String>> viewURLs = null;
            // Single-page files are resolved in one batch request for all versions; multi-page
            // files need one per-page request per version.
            if (!multipage_file)
            {
                List<String> docVersionIDs = new ArrayList<String>();
                for (DocVersion docVersion : documentVersions)
                    docVersionIDs.add(docVersion.getObjectID());
                viewURLs = viewServerProxy.getRelativeViewDataURLs(docVersionIDs, false);
            }
            for (DocVersion docVersion : documentVersions)
            {
                // Versions are matched by counter, not ID, to leave out the current one.
                if (docVersion.getVersionCounter() == current_version_number)
                    continue;
                List<String> viewFiles = multipage_file ? viewServerProxy.getRelativeViewDataURL(docVersion.getObjectID())
                        : viewURLs == null ? null : viewURLs.get(docVersion.getObjectID());
                // Example: pagenr 3 reads entry 2 of each version's page list; single-page files
                // always read entry 0. pagenr 0 gives -1, which the guard below rejects.
                int index = multipage_file ? pagenr - 1 : 0;
                // isMultiPage is derived from the other version's own page count, not from
                // multipage_file.
                if (viewFiles != null && index >= 0 && viewFiles.size() > index && StringUtils.checkForValue(viewFiles.get(index)))
                    versionListXML.append(versionItemToXml(docVersion.getObjectID(), DocVersion.getRevisionLetter(docVersion.getRevision()), docVersion.getVersionCounter(),
                            viewFiles.get(index), viewFiles.size() > 1));
            }
        }
        catch (Exception e)
        {
            _logger.severe(e.toString());
            return null;
        }
        return versionListXML.toString();
    }

    /**
     * The document version elements of the viewer XML; the revision is left out when empty and the
     * file when viewFile is null.
     */
    private static String versionItemToXmlElements(String docVersionID, String revisionLetter, short versionNumber, String viewFile)
    {
        // Elements are written in a fixed order: revision, version number, version ID, file. The
        // revision and version ID are written unencoded.
        StringBuffer versionXML = new StringBuffer();
        if (StringUtils.checkForValue(revisionLetter))
            versionXML.append("<docrevision>" + revisionLetter + "</docrevision>");
        versionXML.append("<docversion>" + versionNumber + "</docversion>");
        versionXML.append("<docversionid>" + docVersionID + "</docversionid>");
        if (viewFile != null)
            versionXML.append("<file>" + XMLUtils.encodeXml(viewFile) + "</file>");
        return versionXML.toString();
    }

    /**
     * A &lt;versionlist&gt; (or, for a CAD file, &lt;cadversionlist&gt;) element; "" when there is no
     * view file.
     */
    private static String versionItemToXml(String docVersionID, String revisionLetter, short versionNumber, String viewFile, boolean isMultiPage)
    {
        // Both an empty and a null viewFile give "", so callers can append the result without
        // checking it.
        if (!StringUtils.checkForValue(viewFile))
            return "";
        return "\n<versionlist>" + versionItemToXmlElements(docVersionID, revisionLetter, versionNumber, viewFile) + "<isMultiPage>" + isMultiPage + "</isMultiPage></versionlist>";
    }

    /**
     * Same elements as a version list item, but under cadversionlist and without the isMultiPage
     * flag; used only for the versions of a referenced CAD file.
     */
    private static String cadVersionItemToXml(String docVersionID, String revisionLetter, short versionNumber, String viewFile)
    {
        if (!StringUtils.checkForValue(viewFile))
            return "";
        return "\n<cadversionlist>" + versionItemToXmlElements(docVersionID, revisionLetter, versionNumber, viewFile) + "</cadversionlist>";
    }

    /**
     * The margins and sizes of page pageIndex from the ROMD data; the tags of the compared
     * (previous) version get a "d" prefix.
     */
    private static String getMarginsSizeXMLDocVersion(Document xmlDoc, int pageIndex, boolean current)
    {
        try
        {
            // Example: a property key k becomes an element named k for the current version and dk
            // for the compared one. Values are not encoded, and keys come in the iteration order
            // of stringPropertyNames.
            String key_prefix = current ? "" : "d";
            StringBuffer XMLBuffer = new StringBuffer();
            // Margins and sizes are read separately from the parsed ROMD document for the same
            // page index; margins are written first.
            for (Properties p : new Properties[] { ViewerUtils.getMargingsFromXMP(xmlDoc, pageIndex), ViewerUtils.getSizesFromXMP(xmlDoc, pageIndex) })
            {
                for (String key : p.stringPropertyNames())
                    XMLBuffer.append("<").append(key_prefix).append(key).append(">").append(p.getProperty(key)).append("</").append(key_prefix).append(key).append(">");
            }
            return XMLBuffer.toString();
        }
        catch (Exception e)
        {
            _logger.warning(e.toString());
            // Any failure gives "", so the page element is still built without margins and sizes.
            return "";
        }
    }

    /**
     * The CAD registration of a graphics document: from its CAD reference attributes when the
     * system has them, else from the ROMD data. Returns null when the user cannot edit it and no CAD
     * file was found.
     */
    private String getGraphicsCadXML(Document xmlDoc, Project project, DocVersion docVersion, boolean canEditPropertiesOfDocumentVersion) throws Exception
    {
        // canEdit can only become true on the attribute path; the ROMD fallback never enables
        // editing.
        boolean canEdit = false;
        Properties cad_information = null;
        String DesignFileID = null; // doc version ID of the CAD file

        if (ViewerUtils.hasCadReferenceAttributes(response, session))
        {
            CategoryTM categoryTM = DBTMUtils.findBean(response, session, CategoryTM.class);
            // Read with the document and version IDs of the version being viewed, through the
            // category bean looked up here.
            cad_information = ViewerUtils.getCadRegistrationFromAttributes(LoginID, docVersion.getDocumentID(), docVersion.getObjectID(), documentMgrTM, categoryTM);
            if (cad_information != null)
            {
                // Editing is offered whenever the CAD reference attribute is assigned, even empty.
                canEdit = canEditPropertiesOfDocumentVersion;
                // Called only when the attributes returned a result; the ROMD fallback never calls
                // it.
                ViewerUtils.updateCadInformation(LoginID, cad_information, documentMgrTM);
            }
        }
        // if not found, the ROMD XML is the fallback
        if (cad_information == null || cad_information.isEmpty())
            cad_information = ViewerUtils.getCadRegistrationFromXML(xmlDoc);

        if (cad_information != null && !cad_information.isEmpty())
        {
            // as seen by the viewer in the orientation of this view
            cad_information = ViewerUtils.transformCadFromRomdToViewer(xmlDoc, cad_information);
            DesignFileID = cad_information.getProperty("CAD_instanceDocVerID");
            String CAD_instanceID = cad_information.getProperty("CAD_instanceID");
            if (!StringUtils.checkForValue(DesignFileID) && StringUtils.checkForValue(CAD_instanceID))
            {
                // Registered without CAD attributes: look up a CAD file of that name in the
                // project, the name being the part after ":" and the last "/".
                String DesignFile = CAD_instanceID.substring(CAD_instanceID.indexOf(":") + 1);
                DesignFile = DesignFile.substring(DesignFile.lastIndexOf("/") + 1);
                if (StringUtils.checkForValue(DesignFile))
                    DesignFileID = ViewerUtils.GetDesignFileIDInProject(LoginID, DesignFile, project.getObjectID(), documentMgrTM);
            }
        }

        // With no edit right and no design file there is nothing to show, and getDocumentXML then
        // adds no CAD data to the page.
        if (!canEdit && !StringUtils.checkForValue(DesignFileID))
            return null;

        StringBuffer CadRegistrationBuffer = new StringBuffer();
        if (canEdit)
            CadRegistrationBuffer.append("<cadregedit>1</cadregedit>");

        if (StringUtils.checkForValue(DesignFileID))
        {
            DocVersion cadDocVersion = null;
            try
            {
                // A failed lookup leaves cadDocVersion null, so only the edit flag, if any, is
                // written.
                cadDocVersion = documentMgrTM.findDocVersionById(LoginID, DesignFileID);
            }
            catch (Exception e)
            {
                // the doc reference exists but the document has been deleted
                _logger.warning("Cannot access referenced CAD file with ID: " + DesignFileID);
            }

            // A referenced version of any other type adds no elements; the result is then "" or
            // only the edit flag.
            if (cadDocVersion != null && DocTypeIdUtils.is2DViewableArtiosCADDocument(cadDocVersion.getDocTypeID()))
            {
                com.dorviza.webcenter.src.root.Document cadDocument = documentMgrTM.findById(LoginID, cadDocVersion.getDocumentID());
                // The "\\" literal is a single backslash, so this path starts with one.
                CadRegistrationBuffer.append("<cad>" + esvgFile(DesignFileID, "\\") + "</cad><style>style\\style.xml</style>");
                CadRegistrationBuffer.append("<cadid>" + cadDocVersion.getDocumentID() + "</cadid>");
                CadRegistrationBuffer.append("<cadversionid>" + DesignFileID + "</cadversionid>");
                CadRegistrationBuffer.append("<caddocname>" + XMLUtils.encodeXml(cadDocument.getName()) + "</caddocname>");
                CadRegistrationBuffer.append("<cadversion>" + cadDocVersion.getVersionCounter() + "</cadversion>");
                String cadRevisionLetter = DocVersion.getRevisionLetter(cadDocVersion.getRevision());
                if (StringUtils.checkForValue(cadRevisionLetter))
                    CadRegistrationBuffer.append("<cadrevision>" + cadRevisionLetter + "</cadrevision>");

                String romdString = DocStreamMgr.getDocVersionROMDString(response, session, DesignFileID, "<metadata>");
                if (StringUtils.checkForValue(romdString))
                    CadRegistrationBuffer.append(romdString);

                Vector<DocVersion> docVersionList = documentMgrTM.loadVersionList(LoginID, cadDocVersion.getDocumentID());
                if (docVersionList != null)
                {
                    // Lists every version of the referenced CAD document, including the registered
                    // one.
                    for (DocVersion listCadDocVersion : docVersionList)
                        CadRegistrationBuffer.append(cadVersionItemToXml(listCadDocVersion.getObjectID(), DocVersion.getRevisionLetter(listCadDocVersion.getRevision()),
                                listCadDocVersion.getVersionCounter(), esvgFile(listCadDocVersion.getObjectID(), "\\")));
                }
                // The registration offset and orientation come last.
                CadRegistrationBuffer.append("\n" + getTransformationString(cad_information));
            }
        }
        return CadRegistrationBuffer.toString();
    }

    /**
     * The registration values converted for the current orientation of the viewer; saved is 0
     * when the CAD reference category lacks some registration properties.
     */
    private static String getTransformationString(Properties cad_information)
    {
        // Only the exact string "true" marks the registration as incomplete; a missing property
        // counts as complete.
        boolean incomplete = "true".equals(cad_information.getProperty("CAD_defIncomplete"));
        StringBuffer CadRegistrationBuffer = new StringBuffer();
        // The values are written unencoded, and a missing property turns into the text "null"
        // through string concatenation.
        CadRegistrationBuffer.append("<offsetx>" + cad_information.getProperty("CAD_orgX") + "</offsetx>");
        CadRegistrationBuffer.append("<offsety>" + cad_information.getProperty("CAD_orgY") + "</offsety>");
        CadRegistrationBuffer.append("<orientation>" + cad_information.getProperty("CAD_orientation") + "</orientation>");
        // The three optional properties are XML-encoded and left out when empty.
        for (String key : new String[] { "CAD_printablePart", "CAD_printablePartSide", "CAD_finishingProfile" })
        {
            String value = cad_information.getProperty(key);
            if (StringUtils.checkForValue(value))
                CadRegistrationBuffer.append("<" + key + ">" + XMLUtils.encodeXml(value) + "</" + key + ">");
        }
        CadRegistrationBuffer.append("<saved>" + (incomplete ? "0" : "1") + "</saved>");
        return CadRegistrationBuffer.toString();
    }
}
