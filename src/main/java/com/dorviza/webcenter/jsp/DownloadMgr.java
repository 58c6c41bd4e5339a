/*
 * Builds browser and SDK downloads of single document versions, zips of one or more projects, and
 * standalone XML or zip exports, then streams the result to the HTTP response. The single-document
 * path returns a name and file path for a later stream call, while the project paths collect files
 * into a ZipFileMgr through createProjectZip and addDocumentDownload. Each document put into a
 * download is also recorded in four parallel vectors held by the instance. The final doDownload
 * call reads those vectors to write download history, so documents must be added before streaming.
 * A negative count or short from the helpers means the whole download is abandoned, and the zip is
 * deleted.
 */
package com.dorviza.webcenter.jsp;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.util.UrlUtil;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.doctypes.PerspectiveName;
import com.dorviza.webcenter.document.ResponseConstants;
import com.dorviza.webcenter.downloadformats.DownloadFormatMgrDB;
import com.dorviza.webcenter.downloadformats.DownloadFormatUtil;
import com.dorviza.webcenter.downloadformats.DownloadUserPermissionMgrTM;
import com.dorviza.webcenter.downloadpresets.DownloadPresetsConstants;
import com.dorviza.webcenter.exceptions.TaskTypeExportException;
import com.dorviza.webcenter.filestream.DocThumbStreamerStub;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.migration.ConvertedNames;
import com.dorviza.webcenter.migration.ExportXMLFileWrapper;
import com.dorviza.webcenter.migration.ExportXMLWrapper;
import com.dorviza.webcenter.migration.MigrationList;
import com.dorviza.webcenter.sharesecurelink.ShareSecureLinkTM;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocumentMgrTM;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectTM;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.root.view.ProjectDocFolderView;
import com.dorviza.webcenter.utils.MigrationExportUtil;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.servlet.ServletOutputStream;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * One instance serves one request: it holds that request, response and session, and collects the
 * download log entries for that request.
 */
public class DownloadMgr {

	private final HttpServletRequest _request;
	private final HttpServletResponse _response;
	private final HttpSession _session;
	/**
	 * Created on first use by getDocumentMgrTM and reused after that.
	 */
	private DocumentMgrTM _documentMgrTM = null;
	
	/**
	 * The four log vectors are parallel: entry i of each describes the same document. Both
	 * addDownloadDocLog overloads append to all four so they stay aligned.
	 */
	private final Vector<String> downloadLogDocNames = new Vector<>();
	private final Vector<String> downloadLogDocVerIDs = new Vector<>();
	private final Vector<String> downloadLogDocRevs = new Vector<>();
	private final Vector<String> downloadLogDocVerSizes = new Vector<>();

	private final static Logger _logger = LogMgr.getLogger(DownloadMgr.class);
    /**
     * Titles passed to LogUtils.logDownLoad; external downloads get the EXTERNAL prefix on each of
     * them.
     */
    public static final String DOWNLOAD_STARTED = "Download started";
    public static final String DOWNLOAD_FINISHED = "Download finished";
    public static final String DOWNLOAD_FAILED = "Download failed";
	public static final String EXTERNAL = "External ";
	
	/**
	 * Negative codes appended to a caller's errorCodes vector by the SDK paths when a document is
	 * refused.
	 */
	public static final short NO_PERMISSION_TO_DOWNLOAD_TYPE = -2;
	public static final short NO_DOWNLOAD_PERMISSION = -3;
	public static final short CANNOT_DOWNLOAD_URL = -4;
	public static final short MISSING_SOURCE_PDFS = -5;

	
	/**
	 * Hex 0x005A is 90, the longest file name sent to Safari user agents.
	 */
	private static final int SAFARI_MAX_LENGTH = 0x005A;

	/**
	 * Resets the response first, which clears any headers and buffered output already set. When
	 * the request's If-None-Match equals the computed ETag, only status 304 is set and no download
	 * headers are added.
	 */
	public static void initializeForDownload(HttpServletResponse response, jakarta.servlet.http.HttpServletRequest request, String downloadFileName, long contentLength) {
        response.reset();
		// ETag is the name's hash code, a dash and the length, e.g. "12345-2048"; the same name
		// and length always give the same tag.
		String etag = downloadFileName.hashCode() + "-" + contentLength;
		if (etag.equals(request.getHeader("If-None-Match"))) {
			response.setStatus(304);
		} else {
			response.setHeader("ETag", etag);
			response.setContentType("application/download");
			response.setHeader("X-Content-Type-Options", "nosniff");
			// Line breaks are dropped and double quotes become underscores before the name goes
			// into Content-Disposition.
			String downloadFileNameEnc = downloadFileName.replace("\n", "").replace("\r", "").replace("\"", "_");
			String userAgent = request.getHeader("User-Agent");
			// Safari truncates long file names, so shorten them here while keeping the extension.
			if (StringUtils.checkForValue(userAgent) && (userAgent.toLowerCase().contains("safari/")) && !userAgent.toLowerCase().contains("chrome") && (downloadFileNameEnc.length() > SAFARI_MAX_LENGTH)) {
				// Make sure we don't truncate in the middle of a file extension.
				int extIndex = downloadFileNameEnc.lastIndexOf(".");
				// With no dot, the extension is empty and the name is simply cut. Example: a
				// 100-character name ending in ".pdf" keeps its first 86 characters plus ".pdf",
				// for 90 in total.
				String ext = extIndex >= 0 ? downloadFileNameEnc.substring(extIndex) : "";
				downloadFileNameEnc = downloadFileNameEnc.substring(0, SAFARI_MAX_LENGTH - ext.length()) + ext;
			}
            response.setHeader("Content-Disposition", UrlUtil.createContentDisposition(downloadFileNameEnc));
			// Cloud calls get a response buffer size instead of a Content-Length.
			if (!SDKUtils.isCloudCall(request)) {
				// Content-Length is an int here, so it is set only for lengths from 1 to
				// Integer.MAX_VALUE; zero, negative or larger values leave it unset.
				if ((contentLength > 0) && (contentLength <= 0x7FFFFFFF)) {
					response.setContentLength((int) contentLength);
				}
			} else {
				response.setBufferSize(ResponseConstants.BUFFER_SIZE);
			}
		}
	}

	public DownloadMgr(HttpServletRequest request, HttpServletResponse response, HttpSession session) {
		_response = response;
		_session = session;
		_request = request;
	}
	
	/**
	 * The bean is looked up with a null response, so lookup failures are not reported to the page
	 * from here.
	 */
	private DocumentMgrTM getDocumentMgrTM() throws java.io.IOException {
		if (_documentMgrTM == null) {
			_documentMgrTM = (DocumentMgrTM)DBTMUtils.findBean(null, _session, DocumentMgrTM.class);
		}
		return _documentMgrTM;
	}

	/**
	 * With exactly one ID, the project is zipped directly and the zip takes the project's name.
	 * With any other count, including zero, each project becomes its own nested zip inside
	 * "WebCenterDownload.zip". Returns the download name, or null after an error or when nothing
	 * was added.
	 */
	public String createProjectsDownload(ZipFileMgr zipMgr, String[] projectIDs) throws Exception {
		String downloadName = "WebCenterDownload.zip";
		int docsAdded = 0;
		if (projectIDs.length != 1) {
			for (String projectID : projectIDs) {
				int newDocsAdded = addProjectToZip(zipMgr, projectID, false);
				// A project with no documents returns 0 and is skipped. Only a negative result
				// stops the loop and discards the whole download.
				if (newDocsAdded < 0) {
					downloadName = null;
					break;
				} else {
					docsAdded += newDocsAdded;
				}
			}
		} else {
			Vector<String> projectName = new Vector<>();
			docsAdded = createProjectZip(projectIDs[0], zipMgr, projectName, false, true);
			// A result of 0 keeps the default name here, but downloadProjects then turns that case
			// into an error and returns null.
			if (docsAdded > 0) {
				downloadName = projectName.elementAt(0) + ".zip";
			} else if (docsAdded < 0) {
				// there has been an error
				downloadName = null;
			}
		}
		// Example: two projects adding 3 and 0 documents give docsAdded 3 and the name
		// "WebCenterDownload.zip".
		return downloadProjects(downloadName, docsAdded, zipMgr);
	}

	/**
	 * Unlike createProjectsDownload, every project is written straight into the same zip, each
	 * under its own project-name folder with metadata. allowRedirect decides whether export errors
	 * are shown on the page or rethrown.
	 */
	public String exportProjects(ZipFileMgr zipMgr, String[] projectIDs, boolean allowRedirect) throws Exception {
		// A null ID array returns before any zip handling, so the zip is neither closed nor
		// deleted here.
		if (projectIDs == null) {
			return null;
		}
		String downloadName = "WebCenterDownload.zip";
		
		//Project details are always included when exporting.
		boolean includeProjectXML = true;
		
		Vector<String> projectName = new Vector<>();
		int docsAdded = 0;
		
		for (String projectID : projectIDs) {
			int docsAddedProject = createProjectZip(projectID, zipMgr, projectName, includeProjectXML, allowRedirect);
			if (docsAddedProject < 0) {
				// there has been an error
				downloadName = null;
				break;
			} else {
				docsAdded += docsAddedProject;
			}
		}
		
		return downloadProjects(downloadName, docsAdded, zipMgr);
	}
	
	/**
	 * Closes the zip only when something was added. Otherwise it shows the NOPROJDOCSFORDOWNLOAD
	 * error and deletes the zip, as it also does when an earlier step already set the name to
	 * null.
	 */
	private String downloadProjects(String downloadName, int docsAdded, ZipFileMgr zipMgr) throws IOException {
		if (downloadName != null) {
			if (docsAdded > 0) {
				zipMgr.close();
			} else {
				JSPUtils.showErrorTag(_response, _session, "NOPROJDOCSFORDOWNLOAD");
				downloadName = null;
			}
		}

		if (downloadName == null) {
			// delete download file, we had an error
			zipMgr.delete(true);
		}

		return downloadName;
	}

	/**
	 * Browser variant: refusals are reported through JSP error pages rather than error codes.
	 */
	public DocDownloadData createDocVersionDownload(DocVersionView docVersionView, String perspectiveName) throws java.io.IOException, WebCenterRemoteException {
		return createDocVersionDownloadImpl(docVersionView, perspectiveName, false, null);
	}
	
	/**
	 * SDK variant: refusals are logged, and a code is appended to errorCodes when that vector is
	 * non-null.
	 */
	public DocDownloadData createDocVersionDownloadSDK(DocVersionView docVersionView, String perspectiveName,
			Vector<Short> errorCodes) throws java.io.IOException, WebCenterRemoteException {
		return createDocVersionDownloadImpl(docVersionView, perspectiveName, true, errorCodes);
	}
	
	/**
	 * Checks run in order: download permission, then URL documents, then missing source PDFs. Each
	 * failure returns null before any file is fetched. On success the file is logged for download
	 * history, and its name and path are returned for the caller to stream.
	 */
	private DocDownloadData createDocVersionDownloadImpl(DocVersionView docVersionView, String perspectiveName, boolean isSDK, Vector<Short> errorCodes) throws java.io.IOException, WebCenterRemoteException {
		DocDownloadData docDownloadData = null;
		if (!SecurityUtils.checkEffectiveDocVersionSecurity(_session, Permission.DOWNLOAD, docVersionView.getDocVersion().getObjectID(), getDocumentMgrTM())) {
			if (isSDK) {
				String errorMsg = "Error: Download permission denied for user " + LoginMgr.getLoginMgr(_session).getUserName() + " for document " + docVersionView.getDoc().getName();
				_logger.log(Level.SEVERE, errorMsg);
				if (errorCodes != null) {
					errorCodes.add(NO_DOWNLOAD_PERMISSION);
				}
			} else {
				JSPUtils.processSecurityError(_response, _session, "PERM_ERR_DOWNLOAD_DOC_VER");
			}
			return null;
		}
		
		if (docVersionView.getDoc().isUrl()) {
			if (isSDK) {
				String errorMsg = "Error: Attempting to download URL document: " + docVersionView.getDoc().getName();
				_logger.log(Level.SEVERE, errorMsg);
				if (errorCodes != null) {
					errorCodes.add(CANNOT_DOWNLOAD_URL);
				}
			} else {
				JSPUtils.processSecurityError(_response, _session, "NO_DOWNLOAD_URL");
			}
			return null;
		}

		// A proofing value of 2 is the case that the messages below describe as missing source PDF
		// data.
		if (docVersionView.getDocVersion().getPDFForProofing() == 2) {
			// This type ID is the one the code treats as a pagelist document. It is also the type
			// that gets ".pdf" appended further down.
			boolean isPagelistDoc = docVersionView.getDocVersion().getDocTypeID().equalsIgnoreCase("00001_0000000014");
			if (isSDK) {
				String errorMsg;
				if (isPagelistDoc) {
					errorMsg = "Error: Attempting to download a Pagelist Document that is missing source PDF data. Pagelist Document name:" + docVersionView.getDoc().getName();
				} else {
					errorMsg = "Error: Attempting to download a Document that is missing source PDF data. Document name:" + docVersionView.getDoc().getName();
				}
				_logger.log(Level.SEVERE, errorMsg);
				if (errorCodes != null) {
					errorCodes.add(MISSING_SOURCE_PDFS);
				}
			} else {
				if (isPagelistDoc) {
					JSPUtils.processSecurityError(_response, _session, "PAGELIST_CANNOT_DOWNLOAD_MISSING_SOURCE_PDFS");
				} else {
					JSPUtils.processSecurityError(_response, _session, "CANNOT_DOWNLOAD_MISSING_SOURCE_PDFS");
				}
			}
			return null;
		}
		
		// An empty Optional becomes "", which selects the plain file download below instead of a
		// perspective.
		perspectiveName = DownloadFormatUtil.getActualPerspective(docVersionView.getDocVersion(), docVersionView.getDoc(), perspectiveName).orElse("");
		if (StringUtils.checkForValue(perspectiveName)) {
			docDownloadData = DocStreamMgr.getDocumentPerspective(_response, _session, docVersionView, perspectiveName);
		} else {
			String docFilePath;
			// Structured content documents are zipped only for browser downloads; SDK calls get
			// the plain document file.
			if (docVersionView.getDocVersion().isStructuredContentDocument() && !isSDK) {
				docFilePath = DocStreamMgr.downloadZipForSC(_request, _response, _session, docVersionView);
			} else {
				docFilePath = DocStreamMgr.getDocument(_request, _response, _session, docVersionView);
			}
			if (docFilePath != null) {
				String docName;
				// Name precedence: the encoded version name for cloud calls, then "<short
				// name>.zip" for structured content, then the document name. The configuration
				// check below can still replace any of them.
				if (SDKUtils.isCloudCall(_request)) {
					docName = docVersionView.getDocVersion().getEncodedName();
				} else if (docVersionView.getDocVersion().isStructuredContentDocument() && !isSDK) {
					docName = FileUtils.getFileShortName(docVersionView.getDoc().getName())+".zip";
				} else {
					docName = docVersionView.getDoc().getName();
				}
				
                // When the configuration says so, the original file name replaces whatever was
                // chosen above, and no revision suffix is added.
                if (ConfigurationMgr.getInstance().useDocVersionDownloadName()) {
                    docName = docVersionView.getDocVersion().getOrigFileName();
                } else {
                    docName = addRevisionToDocNameIfNecessary(docVersionView, docName);
                }
                
                // check for proof pdfs
                if (docVersionView.getDocVersion().getDocTypeID().equalsIgnoreCase("00001_0000000014")
                		&& ! docName.toLowerCase().endsWith(".pdf")) {
                	// Example: a document of this type named "Page1" is offered as "Page1.pdf"; a
                	// name already ending in ".pdf" in any case is left alone.
                	docName += ".pdf";
                }

                docDownloadData = new DocDownloadData(docName, docFilePath);
            }
		}
		
		// The size logged is the length of the file on disk at the returned path, for the
		// perspective path too.
		if (docDownloadData != null) {
			File fileSize = new File(docDownloadData.getDownloadDocPath());
			addDownloadDocLog(docVersionView, fileSize.length());
		}
		return docDownloadData;
	}

	public short addDocVersionToDownload(ZipFileMgr zipMgr, DocVersionView docVersionView, String relPath, String perspectiveName) throws java.io.IOException, WebCenterRemoteException {
		return addDocVersionToDownload(zipMgr, docVersionView, relPath, perspectiveName, null);
	}
	
	/**
	 * Refusals for permission, perspective rights or URL documents return 0, never a negative
	 * value, and add an error code when errorCodes is non-null. Only addDocumentDownload can
	 * return -1.
	 */
	public short addDocVersionToDownload(ZipFileMgr zipMgr, DocVersionView docVersionView, String relPath, String perspectiveName, Vector<Short> errorCodes) throws java.io.IOException, WebCenterRemoteException {
		short docAdded = 0;
	
		if (!SecurityUtils.checkEffectiveDocVersionSecurity(_session, Permission.DOWNLOAD, docVersionView.getDocVersion().getObjectID(), getDocumentMgrTM())) {
			String errorMsg = "Error: Download permission denied for user " + LoginMgr.getLoginMgr(_session).getUserName() + " for document " + docVersionView.getDoc().getName();
			_logger.log(Level.SEVERE, errorMsg);
			if (errorCodes != null) {
				errorCodes.add(NO_DOWNLOAD_PERMISSION);
			}
			return docAdded;
		}
		
		if (hasNoPerspectiveRights(docVersionView, perspectiveName)) {
			String errorMsg = "Error: No permissions to download perspective: " + docVersionView.getDoc().getName();
			_logger.log(Level.SEVERE, errorMsg);
			if (errorCodes != null) {
				errorCodes.add(NO_PERMISSION_TO_DOWNLOAD_TYPE);
			}
			return docAdded;
		}
		
		if (docVersionView.getDoc().isUrl()) {
			String errorMsg = "Error: Attempting to download URL document: " + docVersionView.getDoc().getName();
			_logger.log(Level.SEVERE, errorMsg);
			if (errorCodes != null) {
				errorCodes.add(CANNOT_DOWNLOAD_URL);
			}
			return docAdded;
		}
		
		// errorCodes is not passed on, so failures inside addDocumentDownload add no code.
		return addDocumentDownload(zipMgr, docVersionView, relPath, perspectiveName, null, false);
	}
	
	/**
	 * Returns true when the user may not download the requested perspective. When no perspective
	 * is given and the doc type has no default, it returns false, so a plain native download is
	 * not checked here.
	 */
	private boolean hasNoPerspectiveRights(DocVersionView docVersionView, String perspectiveName) throws IOException, WebCenterRemoteException {
		String docTypeID = docVersionView.getDocVersion().getDocTypeID();
		
		boolean hasPerspectiveRights = true;
		
		// Handle default perspective names if no perspective was given
		if (!StringUtils.checkForValue(perspectiveName)) {
			// These flags only pick a default perspective name; a type matching none of them keeps
			// the empty name and skips the check.
			boolean isCHILIDocType =  "00001_0000000018".equals(docTypeID);
			boolean isACADDocType = "00001_0000000001".equals(docTypeID) || "00001_0000000002".equals(docTypeID) || "00001_0000000020".equals(docTypeID);
			boolean isGraphicType = DownloadFormatMgrDB.isGraphicFormatWithDownloadPerspectives(docTypeID);
			if (isACADDocType) {
				perspectiveName = "Native";
			} else if (isCHILIDocType) {
				perspectiveName = "CHILI Package";
			} else if (isGraphicType) {
				perspectiveName = DownloadPresetsConstants.NATIVE_FORMAT;
			}
		}
		
		// Check security only if we are downloading a perspective
		if (StringUtils.checkForValue(perspectiveName)) {
			
			// From here on the answer starts as "no rights", so a missing permission bean or an
			// empty format list both deny the download.
			hasPerspectiveRights = false;
			
			// For this one doc type, the two CAPE perspectives are allowed without looking up the
			// user's formats.
			if ("00001_0000000008".equals(docTypeID) && ("CAPE_CLF".equals(perspectiveName) ||  "CAPE_ZCP".equals(perspectiveName))) {
				hasPerspectiveRights = true;
			} else {
				DownloadUserPermissionMgrTM downloadPermTM = (DownloadUserPermissionMgrTM)DBTMUtils.findBean(_response, _session, DownloadUserPermissionMgrTM.class);
				if (downloadPermTM != null) {
					// Load available perspectives for the user
					Vector<PerspectiveName> perspectiveList = downloadPermTM.loadAvailableFormatsByDocType(LoginMgr.getLoginMgr(_session).getLoginID(),
							docVersionView.getDocVersion().getDocTypeID(), docVersionView.getDocVersion().getOrigFileName());
					if (!VectorUtils.isEmptyOrNull(perspectiveList)) {
						for (PerspectiveName userPersp : perspectiveList) {
							// A match on either the short or the full perspective name grants the
							// right. Example: a default of "Native" passes if any format in the
							// user's list has "Native" as either name.
							if (perspectiveName.equals(userPersp.getShortName()) || perspectiveName.equals(userPersp.getFullName())) {
								hasPerspectiveRights = true;
								break;
							}
						}
						if (!hasPerspectiveRights) {
							String errorMsg = "Error: Download format " + perspectiveName + " is not available for user " + LoginMgr.getLoginMgr(_session).getUserName() + " and document " + docVersionView.getDoc().getName();
							_logger.log(Level.SEVERE, errorMsg);
						}
					} else {
						String errorMsg = "Error: No download formats available for user " + LoginMgr.getLoginMgr(_session).getUserName() + " for document " + docVersionView.getDoc().getName();
						_logger.log(Level.SEVERE, errorMsg);
					}
				}
			}
		}
		return !hasPerspectiveRights;
	}
	
	/**
	 * Used for project zips. Refusals return 0 and log, without error codes. fileName, when
	 * non-empty, replaces the computed entry name.
	 */
	public short addDocVersionToDownloadNative(ZipFileMgr zipMgr, DocVersionView docVersionView, String relPath, String perspectiveName, String fileName, boolean isProjectZip) throws java.io.IOException, WebCenterRemoteException {
		short docAdded = 0;
		
		if (!SecurityUtils.checkEffectiveDocVersionSecurity(_session, Permission.DOWNLOAD, docVersionView.getDocVersion().getObjectID(), getDocumentMgrTM())) {
			String errorMsg = "Error: Download permission denied for user " + LoginMgr.getLoginMgr(_session).getUserName() + " for document " + docVersionView.getDoc().getName();
			_logger.log(Level.SEVERE, errorMsg);
			return docAdded;
		}
		
		// The rights check is given null, so it checks the doc type's default perspective, not
		// perspectiveName.
		if (hasNoPerspectiveRights(docVersionView, null)) {
			return docAdded;
		}
		
		if (docVersionView.getDoc().isUrl()) {
			String errorMsg = "Error: Attempting to download URL document: " + docVersionView.getDoc().getName();
			_logger.log(Level.SEVERE, errorMsg);
			return docAdded;
		}

		return addDocumentDownload(zipMgr, docVersionView, relPath, perspectiveName, fileName, isProjectZip);
	}
	
	/**
	 * Writes one document into the zip under relPath and logs it. Returns 0 when the version lacks
	 * source PDFs, -1 when no file could be obtained, and 1 when the document was added.
	 */
	private short addDocumentDownload(ZipFileMgr zipMgr, DocVersionView docVersionView, String relPath, String perspectiveName, 
			String fileName, boolean isProjectZip) throws java.io.IOException, WebCenterRemoteException {
		short docAdded = 0;
		
		// Documents missing source PDFs are skipped silently, with no log and no error, and return
		// 0.
		if (docVersionView.getDocVersion().getPDFForProofing() == 2) {
			return docAdded;
		}
		
		perspectiveName = DownloadFormatUtil.getActualPerspective(docVersionView.getDocVersion(), docVersionView.getDoc(), perspectiveName).orElse("");
		
		DocDownloadData docDownloadData = null;
		
		if (perspectiveName != null && perspectiveName.length() > 0) {
			docDownloadData = DocStreamMgr.getDocumentPerspective(_response, _session, docVersionView, perspectiveName);
		} else {
			boolean isSCDocument = docVersionView.getDocVersion().isStructuredContentDocument();
			String docFilePath;
			// Inside a project zip, structured content documents are taken as their plain file
			// instead of a generated zip.
			if (isSCDocument && !isProjectZip) {
				docFilePath = DocStreamMgr.downloadZipForSC(_request, _response, _session, docVersionView);
			} else {
				docFilePath = DocStreamMgr.getDocument(_request, _response, _session, docVersionView);
			}
			if (docFilePath != null) {
				String docName;
				// Structured content names end in ".zip" here even when isProjectZip fetched the
				// plain file. In that case the caller's fileName normally replaces the name.
				if (isSCDocument) {
					docName = FileUtils.getFileShortName(docVersionView.getDoc().getName())+".zip";
				}
				else {
					docName = docVersionView.getDoc().getName();
				}
                if (ConfigurationMgr.getInstance().useDocVersionDownloadName()) {
					if( isSCDocument ) {
						docName = FileUtils.getFileShortName(docVersionView.getDocVersion().getOrigFileName()) + ".zip";
					} else {
						docName = docVersionView.getDocVersion().getOrigFileName();
					}
				} else {
					docName = addRevisionToDocNameIfNecessary(docVersionView, docName);
				}
				// check for proof pdfs
                if (docVersionView.getDocVersion().getDocTypeID().equalsIgnoreCase("00001_0000000014")
                        && !docName.toLowerCase().endsWith(".pdf")) {
                    docName += ".pdf";
                }
                // A caller-supplied fileName wins over every name built above, including the
                // ".pdf" suffix.
                String nameDownloadedDoc = StringUtils.checkForValue(fileName) ? fileName : docName;
                docDownloadData = new DocDownloadData(nameDownloadedDoc, docFilePath);
            }
		}
		if (docDownloadData == null) {
			docAdded = -1;	
		} else {
			// The zip entry name is made a valid file name; the name kept in DocDownloadData is
			// not changed.
			String docDownloadName =  JSPUtils.convertToValidFilename(docDownloadData.getDownloadName());
			
			File fileSize = new File(docDownloadData.getDownloadDocPath());
			addDownloadDocLog(docVersionView, fileSize.length());
			
			// The stream is handed to addStream and is not closed in this method.
			FileInputStream in = new FileInputStream(docDownloadData.getDownloadDocPath());

			zipMgr.addStream(relPath + docDownloadName, in);
			
			// The thumbnail entry is named after the document's entry name, so both stay paired
			// inside the zip.
			addThumbnailToZip(zipMgr, docVersionView, relPath, docDownloadName);
			docAdded = 1;
		}
		return docAdded;
	}

	/**
	 * Revision 0 or below returns the name unchanged. Otherwise the name is rebuilt as base name,
	 * an underscore, the letter for that revision, then the extension as FileUtils returns it.
	 */
	private String addRevisionToDocNameIfNecessary(DocVersionView docVersionView, String docName) {
		int curRevision = docVersionView.getDocVersion().getRevision();
		if (curRevision > 0) {
			String revisionLetter = DocVersion.getRevisionLetter(curRevision);
			String docNameBase = FileUtils.getFileShortName(docName);
			String docNameExt = FileUtils.getFileExtension(docName);

			docName = docNameBase + "_" + revisionLetter + docNameExt;
		}
		return docName;
	}

	/**
	 * Adds a thumbnail only when the document has a thumbnail URL and its type is not a viewable
	 * type. The image bytes come from the thumbnail streamer bean, not from the URL itself.
	 */
	private void addThumbnailToZip(ZipFileMgr zipMgr, DocVersionView docVersionView, String relPath,
			String docDownloadName) throws java.io.IOException {
		if (StringUtils.checkForValue(docVersionView.getDoc().getEncodedThumbnailUrl()) &&
				!DocTypeIdUtils.isViewableDocType(docVersionView.getDocVersion().getDocTypeID(), null)) {
			String thumbExt = FileUtils.getFileExtension(docVersionView.getDoc().getEncodedThumbnailUrl());
			// The thumbnail takes the document entry's short name plus the thumbnail's own
			// extension.
			String thumbFileBaseName = FileUtils.getFileShortName(docDownloadName) + thumbExt;
			
			DocThumbStreamerStub streamer = (DocThumbStreamerStub) DBTMUtils.findBean(_response, _session,	DocThumbStreamerStub.class);
			byte[] thumbnailData = streamer.getData(LoginMgr.getLoginMgr(_session).getLoginID(), docVersionView.getDoc().getObjectID());
			try(ByteArrayInputStream bais = new ByteArrayInputStream(thumbnailData)) {
				// Entry name: relPath + "document_thumbnails" + separator + "thumb_" + that name,
				// so all thumbnails share one subfolder per relPath.
				String zipEntryName = String.format("%sdocument_thumbnails%sthumb_%s", relPath, File.separator, thumbFileBaseName);
				zipMgr.addStream(zipEntryName, bais);
			}
		}
	}
	
	/**
	 * Builds the project in its own temporary zip using the user's language zip encoding, then
	 * nests it in zipMgr as "<project name>.zip". Returns the document count, or a negative value
	 * on error.
	 */
	private int addProjectToZip(ZipFileMgr zipMgr, String projectID, boolean includeProjectXML) throws Exception {
		ZipFileMgr projectZip = new ZipFileMgr(TempFileMgr.getTempFileMgr(_session), ConfigurationMgr.getInstance().getLanguageZipEncoding(
				LoginMgr.getLoginMgr(_session).getLangKey(_session)));
		Vector<String> projectNameVector = new Vector<>();

		int docsAdded = createProjectZip(projectID, projectZip, projectNameVector, includeProjectXML, true);

		// A count of 0 or below adds no entry; the temporary zip is deleted either way.
		if (docsAdded > 0) {
			projectZip.close();
			String projectName = projectNameVector.elementAt(0);
			zipMgr.addStream(projectName + ".zip", projectZip.getInputStream());
		} 
		projectZip.delete(true);
		return docsAdded;
	}

	/**
	 * Fills projectZip with the project's downloadable documents and, when includeProjectMetaData
	 * is set, its metadata and list manager documents. It adds the sanitized project name to
	 * projectName, and returns the number of entries added or -1 after an error has been reported.
	 */
	private int createProjectZip(String projectID, ZipFileMgr projectZip, Vector<String> projectName, boolean includeProjectMetaData, boolean allowRedirect) throws Exception {

		int docsAdded = 0;
		ProjectTM projectTM = (ProjectTM)DBTMUtils.findBean(_response, _session, ProjectTM.class);
		if (projectTM == null) {
			docsAdded = -1;
			return docsAdded;
		}
		String[] projectIDs = new String[1];
		projectIDs[0] = projectID;
		// Filled by the export step, which maps this project ID to the converted folder and
		// document names.
		Hashtable<String, ConvertedNames> convertedProjectNames = new Hashtable<String, ConvertedNames>();
		ConvertedNames convertedNames = null;
		ExportXMLFileWrapper exportXMLWrapper = null;
		Project project;
		Vector<ProjectDocFolderView> docFolderViewList;
		try {
			project = projectTM.findById(LoginMgr.getLoginMgr(_session).getLoginID(), projectID);
			if (project == null) {
				JSPUtils.showErrorTag(_response, _session, "DBERR_PROJECT_NOT_FOUND");
				docsAdded = -1;
				return docsAdded;
			}

			docFolderViewList = projectTM.loadDocuments(LoginMgr.getLoginMgr(_session).getLoginID(), projectID, null);

			if (docFolderViewList != null) {
				// The name is added only when documents were loaded, so callers reading element 0
				// rely on a positive count.
				projectName.add(JSPUtils.convertToValidFilename(project.getName()));
				// loop over all folders
				for (int i = 0; i < docFolderViewList.size(); i++) {
					String folderName = "";
					// With metadata included, every folder path starts with the project name,
					// matching the ".metadata" entries written later.
					if (includeProjectMetaData) {
						folderName = JSPUtils.convertToValidFilename(project.getName()) + File.separator;
					}
					ProjectDocFolderView docFolderView = docFolderViewList.elementAt(i);
					Folder folder = docFolderView.getFolder();
					// The folder with object ID "0" adds no folder segment, so its documents sit
					// at the top of the zip or the project folder.
					if (!folder.getObjectID().equalsIgnoreCase("0")) {
						// convertedNames is only assigned after this loop, in the metadata step,
						// so here the convertToValidFilename branches are the ones taken.
						if (convertedNames != null) {
							folderName += convertedNames.getFolderName(folder.getName());
						} else {
							folderName += JSPUtils.convertToValidFilename(folder.getName());
						}
					}
					// Ensures a trailing separator, so that relPath + file name forms a path. An
					// empty folderName stays empty.
					if (folderName.length() > 0 && !folderName.endsWith(File.separator)) {
						folderName += File.separator;
					}
					Vector<DocVersionView> docVersionList = docFolderView.getDocVersionCheckoutList();
					if (docVersionList != null) {
						// Walks backwards so that remove(j) does not shift the entries still to be
						// visited.
						for (int j = docVersionList.size() - 1; j >= 0; j--) {
							DocVersionView docVersionView = (DocVersionView) docVersionList.elementAt(j);

							if (docVersionView.getDoc().getName().length() > 0) {
								int PDFType = docVersionView.getDocVersion().getPDFForProofing();
								// URL documents and versions missing source PDFs are skipped
								// before the add call and are left in the list.
								if (!docVersionView.getDoc().isUrl() && PDFType != 2) {
									
									String downloadDocName = docVersionView.getDoc().getName();
									
									if (convertedNames != null) {
										downloadDocName = convertedNames.getDocumentName(docVersionView.getDoc().getName());
									}
									
									short docAdded = addDocVersionToDownloadNative(projectZip, docVersionView, folderName, null, downloadDocName, true);
									if (docAdded < 0) {
										// there has been an error
										docsAdded = -1;
										return docsAdded;
									} else if (docAdded > 0) {
										docsAdded += docAdded;
									} else {
										// Refused documents are removed from the loaded list. That
										// list is later passed to the export step, so the exported
										// XML sees only the documents that were zipped.
										docVersionList.remove(j);
									}
								}
							}
						}
					}
				}
			}

		} catch (WebCenterRemoteException ejbEx) {
			// A remote failure while loading is reported on the page through DBTMUtils and ends
			// with -1.
			DBTMUtils.processRemoteException(_response, _session, ejbEx, "ProjectTM.findById/loadDocuments");
			docsAdded = -1;
			return docsAdded;
		}
		
		if (includeProjectMetaData) {
			File exportProjectXML;
			Vector<Folder> folders;
			try {
				// With allowRedirect, each failure below is shown on the page and -1 returned;
				// without it the exception goes to the caller.
				exportXMLWrapper = MigrationExportUtil.generateExportXMLTempFile(_request, _response, _session, projectIDs, true, convertedProjectNames, docFolderViewList, allowRedirect);
				exportProjectXML = exportXMLWrapper.getExportXMLFile();
				// The export fills convertedProjectNames; the entry for this project supplies
				// names for the folder thumbnails.
				convertedNames = convertedProjectNames.get(projectID);
				folders = projectTM.loadFolders(LoginMgr.getLoginMgr(_session).getLoginID(), projectID);
			} catch (WebCenterRemoteException ex) {
				if (allowRedirect) {
					JSPUtils.processRemoteException(_response, _session, ex, "Error exporting project(s)");
					return -1;
				} else {
					throw ex;
				}
			} catch (TaskTypeExportException ex) {
				if (allowRedirect) {
					_logger.severe(ex.getMessage());
					JSPUtils.showError(_response, ex.getMessage());
					return -1;
				} else {
					throw ex;
				}
			} catch (Exception ex) {
				if (allowRedirect) {
					_logger.severe(ex.getMessage());
					JSPUtils.showErrorTag(_response, _session, "ERREXPPROJXML");
					return -1;
				} else {
					throw ex;
				}
			}
			
			Map<String, Set<String>> iconList = exportXMLWrapper.getIconList();
			
			// Metadata entries add to the count, so a project with no documents still yields a
			// positive count when the XML file exists.
			docsAdded += createProjectMetaDataFolder(project, projectZip, exportProjectXML, folders, convertedNames, iconList);
		}

		// Add the list manager documents
		if (exportXMLWrapper != null && exportXMLWrapper.getMigrationList() != null) {
			// Any failed list document makes the whole project fail with -1, even after documents
			// were already added.
			int listDocs = addListDocumentsToZip(projectZip, exportXMLWrapper.getMigrationList());
			if (listDocs < 0) {
				return -1;
			} else {
				docsAdded += listDocs;
			}
		}

		return docsAdded;
	}

	/**
	 * Every entry goes under "<project name>/.metadata/": projectDetails.xml, projectThumbnail,
	 * FolderThumbnail/<folder>.jpg and icons/<icon path>. Returns how many entries were added.
	 */
	private int createProjectMetaDataFolder(Project project, ZipFileMgr projectZip, File exportProjectXML, Vector<Folder> folders, final ConvertedNames encodedFolderNames, Map<String, Set<String>> iconURLs) throws IOException, WebCenterRemoteException {

		int docsAdded = 0;

		if (exportProjectXML != null) {
			FileInputStream in = new FileInputStream(exportProjectXML);
			String zipEntryName = String.format("%s%s%s%sprojectDetails.xml", JSPUtils.convertToValidFilename(project.getName()), File.separator, ".metadata", File.separator);
			projectZip.addStream(zipEntryName, in);
			docsAdded++;
		}

		// Thumbnail paths from ThumbnailMgr are resolved against the parent of the session's temp
		// directory with safeConcat.
		File tempParentFile = new File(TempFileMgr.getTempFileMgr(_session).getTempFileDir()).getParentFile();
		
		// A thumbnail file missing on disk is skipped without an error and is not counted.
		if (project.hasThumbnail()) {
			File projectThumbnailFile = FileUtils.safeConcat(tempParentFile, ThumbnailMgr.getProjectThumbnail(_session, project, false));
			if (projectThumbnailFile.exists()) {
				FileInputStream thumbnail = new FileInputStream(projectThumbnailFile);
				String fileName = "projectThumbnail" + JSPUtils.getFilenameExt(projectThumbnailFile.getName());
				String zipEntryName = String.format("%s%s%s%s%s", JSPUtils.convertToValidFilename(project.getName()), File.separator, ".metadata", File.separator, fileName);
				projectZip.addStream(zipEntryName, thumbnail);
				docsAdded++;
			}
		}

		if (folders != null) {
			for (Folder folder : folders) {
				if (StringUtils.checkForValue(folder.getEncodedThumbnailUrl())) {
					File thumbnailFile = FileUtils.safeConcat(tempParentFile, ThumbnailMgr.getFolderThumbnail(_session, folder, false));
					if (thumbnailFile.exists()) {
						FileInputStream folderThumbnail = new FileInputStream(thumbnailFile);
						String finalFolderName = folder.getName();
						// The converted folder name is used only when the original name occurs
						// among the map's values. Otherwise the raw folder name becomes the entry
						// name.
						if (encodedFolderNames.getFolders().containsValue(folder.getName())) {
							finalFolderName = encodedFolderNames.getFolderName(folder.getName());
						}
						String zipEntryName = String.format("%s%s%s%s%s%s%s.jpg", JSPUtils.convertToValidFilename(project.getName()), File.separator, ".metadata", 
								File.separator, "FolderThumbnail", File.separator, finalFolderName);
						projectZip.addStream(zipEntryName, folderThumbnail);
						docsAdded++;
					}
				}
			}
		}

		String iconBaseDir = IconsGalleryUtils.getIconsDirectoryPath(_request.getServletContext());
		
		// Icons are read from the servlet's icons directory, using the paths the export listed for
		// this project ID.
		if (CollectionUtils.checkForValue(iconURLs) && CollectionUtils.checkForValue(iconURLs.get(project.getObjectID()))) {
			for (String iconURL: iconURLs.get(project.getObjectID())) {
				if(StringUtils.checkForValue(iconURL)) {
					FileInputStream iconInputStream = new FileInputStream(iconBaseDir + File.separator + iconURL);
					String zipEntryName = String.format("%s%s%s%s%s%s%s", JSPUtils.convertToValidFilename(project.getName()), File.separator, 
															 ".metadata", File.separator, "icons", File.separator, iconURL);
					projectZip.addStream(zipEntryName, iconInputStream);
					docsAdded++;
				}
			}
		}
		
		return docsAdded;
	}

	/**
	 * Both doDownload overloads pass length 0, which sends no Content-Length header.
	 */
	public void doDownload(InputStream in, String fileName) throws java.io.IOException {
		doDownloadLength(in, fileName, 0);
	}

	public void doDownload(InputStream in, String fileName, String userName) throws java.io.IOException {
		doDownloadLength(in, fileName, userName, 0);
	}

	/**
	 * Null userName: a logged-in user's download.
	 */
	public void doDownloadLength(InputStream in, String fileName, long contentLength) throws java.io.IOException {
		doDownloadLengthImpl(in, fileName, null, contentLength);
	}

	public void doDownloadLength(InputStream in, String fileName, String userName, long contentLength) throws java.io.IOException {
		doDownloadLengthImpl(in, fileName, userName, contentLength);
	}

	/**
	 * Streams one download and records it. A non-empty userName marks an external download: log
	 * titles get the "External " prefix and loginID is cleared, so history goes to the
	 * unauthenticated branch. A 304 answer sends and records nothing; otherwise the start entry is logged with length 0. History is written
	 * only after the last byte is sent, so a failed stream writes none.
	 */
	private void doDownloadLengthImpl(InputStream in, String fileName, String userName, long contentLength) throws java.io.IOException {
		long fileLength = 0;

		// Must run before the status check, since it is what sets 304 for a matching ETag.
		initializeForDownload(_response, _request, fileName, contentLength);
		if (_response.getStatus() == 304) {
			in.close();
			return;
		}

		// The defaults below describe the logged-in user and are replaced for external downloads.
		String downloadUserName = LoginMgr.getLoginMgr(_session).getUserName();
		String startedLogTitle = DOWNLOAD_STARTED;
		String finishedLogTitle = DOWNLOAD_FINISHED;
		String failedLogTitle = DOWNLOAD_FAILED;
		String loginID = LoginMgr.getLoginMgr(_session).getLoginID();
		if (StringUtils.checkForValue(userName)) {
			downloadUserName = userName;
			startedLogTitle = EXTERNAL + DOWNLOAD_STARTED;
			finishedLogTitle = EXTERNAL + DOWNLOAD_FINISHED;
			failedLogTitle = EXTERNAL + DOWNLOAD_FAILED;
			loginID = null;
		}

        // The start entry always records length 0, because no bytes have been counted yet.
        LogUtils.logDownLoad(downloadUserName, fileName, fileLength, startedLogTitle);

        ServletOutputStream outs = null;
        try {
            outs = _response.getOutputStream();

			int count;
			// Each chunk is flushed as soon as it is written, so the client receives data while
			// the input is still being read.
			byte[] buf = new byte[ResponseConstants.BUFFER_SIZE];
			while ((count = in.read(buf, 0, buf.length)) != -1) {
				fileLength += count;
				outs.write(buf, 0, count);
				outs.flush();
			}

			// fileLength now holds the number of bytes actually sent, which may differ from the
			// contentLength header.
			LogUtils.logDownLoad(downloadUserName, fileName, fileLength, finishedLogTitle);

			// Keyed by version ID, so a version added twice is written to history once, with the
			// name of its last entry.
			Map<String, String> downloadedDocuments = new HashMap<String, String>();
			for(int i = 0; i < downloadLogDocNames.size(); i++) {
				downloadedDocuments.put(downloadLogDocVerIDs.get(i), downloadLogDocNames.get(i));
			}
			
            //Write the document download history
			DocumentMgrTM docMgrTM = ((DocumentMgrTM)DBTMUtils.findBean(_response, _session, DocumentMgrTM.class));
			// Cloud calls write no download history.
			if(!SDKUtils.isCloudCall(_request)) {
				if(StringUtils.checkForValue(loginID)) {
					docMgrTM.writeAuthenticatedDocumentDownloadedHistory(loginID, downloadedDocuments);
				} else {
                    // Unauthenticated history records the client address as the source. If the
                    // request's "n" parameter matches a shared link, that link's email is used
                    // instead.
                    String opSource = _request.getRemoteAddr();
					if (StringUtils.checkForValue(_request.getParameter("n"))) {
						ShareSecureLinkTM shareSecureLinkTM = (ShareSecureLinkTM)DBTMUtils.findBean(_response, _session, ShareSecureLinkTM.class);
						if (shareSecureLinkTM.getSharedLink(_request.getParameter("n")) != null) {
							opSource = shareSecureLinkTM.getSharedLink(_request.getParameter("n")).getEmail();
						}
					}

					// External downloads reach this branch because loginID was cleared for them.
					docMgrTM.writeUnauthenticatedDocumentDownloadedHistory(downloadUserName, opSource, downloadedDocuments);
				}
			}
        } catch (IllegalStateException e) {
			// ignored, the download is simply ended
        } catch (java.io.IOException ex) {
			// On an I/O error the failure is logged with the bytes sent so far and the exception
			// is rethrown. An IllegalStateException above ends the download with neither a failure
			// log nor a rethrow.
			LogUtils.logDownLoad(downloadUserName, fileName, fileLength, failedLogTitle);
            throw ex;
        } finally {
			// Output is flushed and closed and the input closed on every path, so callers must not
			// reuse the stream they passed in.
			if (outs != null) {
				outs.flush();
				outs.close();
			}

			in.close();
        }
	}

	/**
	 * Records a document that was included in this download; the sizes and revisions are kept as
	 * strings.
	 */
	private void addDownloadDocLog(DocVersionView curDocVersionView, long byteSize) {
		downloadLogDocNames.add(curDocVersionView.getDoc().getName());
		downloadLogDocRevs.add(Short.toString(curDocVersionView.getDocVersion().getVersionCounter()));
		downloadLogDocVerIDs.add(curDocVersionView.getDocVersion().getObjectID());
		downloadLogDocVerSizes.add(Long.toString(byteSize));
	}
	
	/**
	 * Entries from here have empty revision and size strings, but still line up with the other
	 * vectors by index.
	 */
	public void addDownloadDocLog(String documentName, String docVersionID) {
		downloadLogDocNames.add(documentName);
		downloadLogDocVerIDs.add(docVersionID);
		downloadLogDocRevs.add("");
		downloadLogDocVerSizes.add("");
	}

	/**
	 * The getters return the live vectors, not copies, so changes made by a caller alter this
	 * instance's log.
	 */
	public Vector<String> getDownloadLogDocNameList(){
		return downloadLogDocNames;
	}

	public Vector<String> getDownloadLogDocRevList(){
		return downloadLogDocRevs;
	}

	public Vector<String> getDownloadLogDocVersionIDList(){
		return downloadLogDocVerIDs;
	}

	public Vector<String> getDownloadLogDocByteSizeList(){
		return downloadLogDocVerSizes;
	}
	
	/**
	 * With returnAsFile false, the XML is written inline to the response writer and no download
	 * log or history is written. Otherwise it is sent as an attachment: a zip when the wrapper
	 * asks for one, else a single ".xml" file.
	 */
	public void exportStandaloneXML(String baseFileName, ExportXMLWrapper fileWrapper, boolean returnAsFile) throws FileNotFoundException, IOException {
		if (!returnAsFile) {
			_response.reset();
			_response.setContentType("application/xml; charset=UTF-8");
			_response.setHeader("X-Content-Type-Options", "nosniff");
			_response.getWriter().write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + fileWrapper.getExportXML());
			_response.getWriter().flush();
			return;
		}
		// When the zip could not be built, createStandAloneZip returns null and nothing is sent.
		if (fileWrapper.shouldCreateZip()) {
			ZipFileMgr zipFileMgr = new ZipFileMgr(TempFileMgr.getTempFileMgr(_session), "UTF-8");
			String downloadName = createStandAloneZip(zipFileMgr, baseFileName, fileWrapper);
			if (downloadName != null) {
				doDownloadLength(zipFileMgr.getInputStream(), downloadName, zipFileMgr.getZipLength());
			}
		} else {
			String XMLString = fileWrapper.getExportXML();
			TempFileMgr tmpFileMgr = TempFileMgr.getTempFileMgr(_session);
			// The temporary file receives the XML declaration, then the content followed by CRLF,
			// all as UTF-8. Its length on disk becomes the Content-Length.
			File exportTempFile = tmpFileMgr.createTempFile(baseFileName, ".xml", true);

			BufferedWriter fw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(exportTempFile), StandardCharsets.UTF_8));
			fw.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			fw.write(XMLString + "\r\n");
			fw.flush();
			fw.close();

			FileInputStream in = new FileInputStream(exportTempFile);

			doDownloadLength(in, baseFileName + ".xml", exportTempFile.length());
		}
	}

	/**
	 * Adds "<base>.xml" only when the XML is non-empty, then the list manager documents. The zip
	 * is closed on success, or deleted with null returned when a list document fails.
	 */
	private String createStandAloneZip(ZipFileMgr zipFileMgr, String baseFileName, ExportXMLWrapper fileWrapper) throws IOException {
		String fileName = baseFileName + ".zip";
		String exportXML = fileWrapper.getExportXML();

		if (StringUtils.checkForValue(exportXML)) {
			InputStream in = new ByteArrayInputStream(exportXML.getBytes(StandardCharsets.UTF_8));
			zipFileMgr.addStream(baseFileName + ".xml", in);
		}

		MigrationList migrationList = fileWrapper.getMigrationList();
		if (migrationList != null) {
			if (addListDocumentsToZip(zipFileMgr, migrationList) < 0) {
				zipFileMgr.delete(true);
				return null;
			} else {
				zipFileMgr.close();
			}
		} else {
			zipFileMgr.close();
		}
		return fileName;
	}

	/**
	 * The XML goes to "<folderName>/.metadata/projectDetails.xml". The projects are then added
	 * through exportProjects, which closes or deletes the zip; its returned name is not used here.
	 */
	public void createStandaloneZipWithProjects(ZipFileMgr zipFileMgr, String folderName, String exportXML, MigrationList migrationList, String[] projectIDs)
			throws Exception {
		if (StringUtils.checkForValue(exportXML)) {
			InputStream in = new ByteArrayInputStream(exportXML.getBytes(StandardCharsets.UTF_8));
			String zipEntryName = String.format("%s%s.metadata%sprojectDetails.xml", folderName, File.separator, File.separator);
			zipFileMgr.addStream(zipEntryName, in);
		}

		// A failed list document deletes the zip and returns before any project is added.
		if (migrationList != null) {
			if (addListDocumentsToZip(zipFileMgr, migrationList) < 0) {
				zipFileMgr.delete(true);
				return;
			}
		}
		
		exportProjects(zipFileMgr, projectIDs, true);
	}

	/**
	 * Every document goes under "ListManager", then a sanitized subfolder when the list gives one.
	 * Example: folder "Specs" becomes "ListManager/Specs/" on a system using "/". Returns the
	 * count, or -1 on failure.
	 */
	public int addListDocumentsToZip(ZipFileMgr zipFileMgr, MigrationList migrationList) throws WebCenterRemoteException, IOException {
		int amountOfDocs = 0;
		// add source documents
		String relPath = "ListManager" + File.separator;
		for (DocVersionView dvv : migrationList.getSourceDocuments()) {
			String folderName = migrationList.getFolderName(dvv);
			if(StringUtils.checkForValue(folderName)) {
				folderName = relPath + JSPUtils.convertToValidFilename(folderName) + File.separator;
			} else {
				folderName = relPath;
			}
			// Only a negative result aborts. Any other result, including 0 for a refused document,
			// adds one to the count.
			if (addDocVersionToDownload(zipFileMgr, dvv, folderName, null) < 0) {
				return -1;
			} else {
				amountOfDocs++;
			}
		}

		// add log documents
		for (DocVersionView dvv : migrationList.getLogDocuments()) {
			String folderName = migrationList.getFolderName(dvv);
			if (StringUtils.checkForValue(folderName)) {
				folderName = relPath + JSPUtils.convertToValidFilename(folderName) + File.separator;
			} else {
				folderName = relPath;
			}
			if (addDocVersionToDownload(zipFileMgr, dvv, folderName, null) < 0) {
				return -1;
			} else {
				amountOfDocs++;
			}
		}
		// The count covers both source and log documents, e.g. 2 source and 1 log document give 3.
		return amountOfDocs;
	}
}
