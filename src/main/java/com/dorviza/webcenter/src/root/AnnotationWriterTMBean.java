package com.dorviza.webcenter.src.root;

import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejb.util.auth.TrackLog;
import com.dorviza.webcenter.exceptions.ViewerErrorTags;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.pagelist.PageListUtils;
import com.dorviza.webcenter.src.root.view.PageListPageDocVersionView;
import com.dorviza.webcenter.src.util.AppConfig;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.InvalidRemoteParameterException;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.io.IOException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Remove;
import jakarta.ejb.Stateful;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * Enterprise Javabean to allow the creation of a annotation files.
 */

@Stateful(mappedName = "webcenter/ejb/AnnotationWriterTM")
@LocalBean
@Remote(AnnotationWriterTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class AnnotationWriterTMBean extends FileWriterHelper implements AnnotationWriterTM {

    /** Bean name passed to the writer helper, used in error reporting. */
    private static final String beanNameOnError = "AnnotationWriterBean";

    /** The default annotation filename. */
    private static final String defaultAnnotationFilename = "annotation";

    /** The default annotation ArtiosCAD filename. */
    private static final String defaultAnnotationFilenameCAD = "esvg";

    /** whether this is user annotation. */
    private boolean isUserAnnotation = true;

    private static Logger logger = LogMgr.getLogger("AnnotationWriterTM.class");

    /**
     * Creates the annotation file of a document version (or of a page of it) and writes the given bytes into it.
     * 
     * @see com.dorviza.webcenter.src.root.AnnotationWriterTM#createAnnotationFile
     * (String userIdentity, String docVersionID, int pageIndex, byte[] bytesToWrite, int
     * nr_bytes, boolean overwriteFile, boolean closeFile, String suffix)
     */
    @Override
    public void createAnnotationFile(String userIdentity, String docVersionID, int pageIndex, byte[] bytesToWrite,
	    int nr_bytes, boolean overwriteFile, boolean closeFile, String suffix) throws WebCenterRemoteException {

	if (!StringUtils.checkForValue(userIdentity)) {
	    throw new InvalidRemoteParameterException("Invalid user Identity parameter");
	}
	if (!StringUtils.checkForValue(docVersionID)) {
	    throw new InvalidRemoteParameterException("Invalid Document ID parameter");
	}

	// A non-empty suffix marks a non-user annotation. This flag decides whether the Doctask record
	// is touched, here and in close, and whether a page subdirectory is added for user
	// annotations.
	this.isUserAnnotation = !StringUtils.checkForValue(suffix);
	EjbSetup _setupUtil = new EjbSetup();
	DocVersion docVersion = new DocVersion();
	PageListPageDocVersionView pageView = null;
	try {
	    _setupUtil.setupEnvironment();
	    _setupUtil.setupWebCenterContext();
	    // Access to the document is checked before anything is loaded, so an unauthorised call
	    // fails without reading the document version.
	    _setupUtil.validateDocVersionCombined(userIdentity, docVersionID, (short) 1);
	    DocVersionDB docVersionDB = new DocVersionDB();
	    docVersionDB.load(_setupUtil.getWebCenterContext(), docVersionID, docVersion);
	    if (docVersion.isPageListDocument()) {
		Vector<PageListPageDocVersionView> pagelist = PageListUtils.buildPageList(_setupUtil
			.getWebCenterContext(), docVersion.getDocumentID(), false);
		// An index outside the page list leaves pageView null and fails below. For page-list
		// documents the later steps therefore always receive a non-null pageView.
		if (pageIndex >= 0 && pageIndex < pagelist.size()) {
		    pageView = pagelist.elementAt(pageIndex);
		}
		if (pageView == null) {
		    throw new InvalidRemoteParameterException("The page with this index " + pageIndex
			    + " is not available.");
		}
	    }
	} catch (WebCenterRemoteException ex) {
	    _setupUtil.releaseConnections();
	    throw ex;
	} catch (Exception ex) {
	    _setupUtil.releaseConnections();
	    throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
	} finally {
	    _setupUtil.releaseConnections();
	}

	String finalDirectory = null;
	try {
	    finalDirectory = checkAnnotationFileDirectory(docVersion, pageView, pageIndex, isUserAnnotation);

	    File annotationDir = new File(finalDirectory);
	    File[] files = annotationDir.listFiles();

	    // ArtiosCAD documents always use "esvg". Other documents start from "annotation" and may
	    // take the base name of a view file found in the directory.
	    String annotationName = docVersion.isArtiosCADDocument() ? defaultAnnotationFilenameCAD
		    : defaultAnnotationFilename;
	    // Example: suffix "_x" gives "_x.xfdf", and a null or empty suffix gives ".xfdf".
	    String annotationExtension = (StringUtils.checkForValue(suffix) ? suffix : "") + ".xfdf";

	    /** check for and delete existing .xfdf files */
	    if (files != null) {
		for (File file : files) {

		    /** try to find an image file and extract the file name as base of the annotation file name */
		    if (defaultAnnotationFilename.equalsIgnoreCase(annotationName)) {
			if (file.isDirectory()) {
			    File[] pageFiles = file.listFiles();
			    for (File pageFile : pageFiles) {
				if (DocVersionViewMgr.hasViewFileExtension(pageFile.getName())) {
				    String shortName = FileUtils.getFileShortName(pageFile.getPath());
				    if (StringUtils.checkForValue(shortName)) {
					annotationName = shortName;
					break;
				    }
				}
			    }
			} else {
			    if (DocVersionViewMgr.hasViewFileExtension(file.getName())) {
				String shortName = FileUtils.getFileShortName(file.getPath());
				if (StringUtils.checkForValue(shortName)) {
				    annotationName = shortName;
				}
			    }
			}
		    }

		    // Every existing file ending in this extension matches, not only the one about to be
		    // written. Without overwrite the first match fails the call; with overwrite every
		    // match is deleted.
		    if (file.getName().toLowerCase().endsWith(annotationExtension)) {
			if (!overwriteFile) {
			    throw new WebCenterRemoteException(ViewerErrorTags.ANNOTATION_FILE_ALREADY_EXISTS_TAG,
				    "The annotation file for the document with version id " + docVersionID
					    + " already exists.");
			}
			/** overwrite is true, delete existing files to allow creation of a new one */
			file.delete();
		    }

		}
	    }

	    // Empty or null content writes no file. Any matching files were already removed above, and
	    // for a user annotation the Doctask flag is reset to 0.
	    if (bytesToWrite != null && bytesToWrite.length > 0) {
		File annotationFile = new File(finalDirectory, annotationName + annotationExtension);
		// The suffix becomes part of the file name. If it holds path segments, the canonical
		// parent differs from the annotation directory and the call is rejected.
		File annotationParent = annotationFile.getCanonicalFile().getParentFile();
		if (annotationParent == null || !annotationParent.equals(annotationDir.getCanonicalFile())) {
		    throw new InvalidRemoteParameterException("Invalid suffix parameter");
		}
		// The helper writes to and closes this file. The bean is stateful, so further chunks can
		// arrive through write before close is called.
		this._file = annotationFile;
		this._file.createNewFile();

		this.write(bytesToWrite, nr_bytes, beanNameOnError);

		// Without closeFile the file stays open and the caller must call close later, which also
		// removes the bean.
		if (closeFile) {
		    this.close(docVersionID, true);
		}
	    } else {
		/** No content to write: reset the annotation flag of a user annotation. */
		if (isUserAnnotation) {
		    updateTaskRecord(docVersionID, false);
		}
	    }
	} catch (IOException ex) {
	    logger.log(Level.SEVERE, "AnnotationWriterTMBean.createAnnotationFile: error creating annotation file in directory" + finalDirectory, ex);
	    throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
	} catch (SecurityException ex) {
	    logger.log(Level.SEVERE, "AnnotationWriterTMBean.createAnnotationFile: error creating directory "
		    + finalDirectory, ex);
	    throw new WebCenterRemoteException(GeneralErrorTags.SECURITYEXCEPTION_TAG, ex);
	} catch (WebCenterRemoteException ex) {
	    logger.log(Level.SEVERE, "AnnotationWriterTMBean.createAnnotationFile", ex);
	    throw ex;
	}
    }

    /**
     * Writes the given bytes into the annotation file.
     * 
     * @param bytesToWrite
     *            The bytes to write
     * @param numberOfBytes
     *            The number of byte to write
     * @throws WebCenterRemoteException
     *             the web center remote exception
     * @see com.dorviza.webcenter.src.root.AnnotationWriterTM#write(byte[], int)
     */
    @Override
    @TrackLog("FINER")
    public void write(byte[] bytesToWrite, int numberOfBytes) throws WebCenterRemoteException {
	write(bytesToWrite, numberOfBytes, beanNameOnError);
    }

    /**
     * Closes the output stream.
     * 
     * @param docVersionID
     *            Identifier of the Document version.
     * @see com.dorviza.webcenter.src.root.AnnotationWriterTM#close(String
     *      docVersionID, boolean existAnnotationFile)
     */
    @Override
    @Remove
    public String close(String docVersionID, boolean existAnnotationFile) throws WebCenterRemoteException {
	/* Update the annotation information in the Doctask table */
	if (this.isUserAnnotation) {
	    // Only user annotations set the annotation flag on the Doctask record.
	    updateTaskRecord(docVersionID, existAnnotationFile);
	}
	return close(beanNameOnError);
    }

    /**
     * updates the annotation information in the Doctask table depending on whether the annotation file exists or not.
     * 
     * @param docVersionID
     *            the doc version id
     * @param existAnnotationFile
     *            the exist annotation file
     * @throws WebCenterRemoteException
     *             the web center remote exception
     */
    public static void updateTaskRecord(String docVersionID, boolean existAnnotationFile)
	    throws WebCenterRemoteException {
	EjbSetup _setupUtil = new EjbSetup();
	try {

	    _setupUtil.setupEnvironment();
	    _setupUtil.setupWebCenterContext();

	    AppContext ctx = _setupUtil.getWebCenterContext();

	    // Check if the Doctask for the document version already exists
	    DocTaskMgrDB docTaskMgrDB = new DocTaskMgrDB();
	    DocTask docTask = docTaskMgrDB.findByDocVersionID(ctx, docVersionID);
	    DocTaskDB docTaskDB = new DocTaskDB();

	    // An existing record gets 1 or 0. A new record is inserted only when the file exists,
	    // never just to store 0.
	    if ((docTask != null) && (docTask.isLoaded())) {
		// Update the annotation flag
		docTask.setAnnotation(existAnnotationFile ? 1 : 0);
		docTaskDB.update(ctx, docTask);
	    } else if (existAnnotationFile) {
		// Insert a new doc task carrying the annotation flag

		/* fill docTask */
		docTask = new DocTask();
		docTask.setStatusID("00001_0000000003");
		docTask.setDocVersionID(docVersionID);
		docTask.setAnnotation(1); // Update annotation flag

		/* ID */
		String docTaskID = ctx.getIdGenerator().getDocTaskID(ctx.getSiteID());

		/* insert DocTask record */
		docTaskDB.insert(_setupUtil.getWebCenterContext(), docTaskID, docTask);
	    }
	} catch (WebCenterRemoteException ex) {
	    logger.log(Level.SEVERE, beanNameOnError + ".updateTaskRecord", ex);
	    throw ex;
	} catch (Exception ex) {
	    logger.log(Level.SEVERE, beanNameOnError + ".updateTaskRecord", ex);
	    throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
	} finally {
	    // Connections are released on every path, including after the insert or update.
	    _setupUtil.releaseConnections();
	}
    }

    /**
     * @see com.dorviza.webcenter.src.root.FileWriterHelper#writeInDB(com.dorviza.webcenter.src.util.AppContext)
     */
    @Override
    protected void writeInDB(AppContext ctx) throws Exception {
	// Nothing to store in the database for annotation files
    }

    /**
     * Checks and creates if needed the file system directory for holding the annotation file.
     * 
     * @param docVersion
     *            the doc version
     * @param userAnnotation
     *            whether this is user annotation
     * @return the directory of annotation file.
     */
    private String checkAnnotationFileDirectory(DocVersion docVersion, PageListPageDocVersionView pageView,
	    int pageIndex, boolean userAnnotation) {
	String docVersionID = docVersion.getObjectID();
	String documentViewDir = AppConfig.getInstance().getViewerDataLocation(docVersionID);

	// Directory location of the annotation file
	String finalDirectory;

	// ArtiosCAD annotations always sit in the version directory itself, with no page subdirectory.
	if (docVersion.isArtiosCADDocument()) {
	    finalDirectory = documentViewDir + File.separator + docVersionID;
	} else if (docVersion.isPageListDocument()) {
	    /* Get the page doc version object and create the annotation out of it */
	    finalDirectory = documentViewDir + File.separator + pageView.getDocVersion().getObjectID();
	    // The page's own document version gives the directory. User annotations go one level
	    // deeper, named by the 1-based version page index: index 0 gives "1". The caller must
	    // supply pageView for page-list documents.
	    if (userAnnotation) {
		finalDirectory += File.separator + (pageView.getPageListPageProperties().getVersionPageIndex() + 1);
	    }
	} else {
	    finalDirectory = documentViewDir + File.separator + docVersionID;
	    // A negative pageIndex keeps the annotation at version level even for user annotations.
	    if (userAnnotation && pageIndex >= 0) {
		finalDirectory += File.separator + (pageIndex + 1);
	    }
	}

	File annotationDir = new File(finalDirectory);

	// The directory is created on demand. If it cannot be created, the call fails instead of
	// writing elsewhere.
	if (!annotationDir.exists()) {
	    if (!annotationDir.mkdirs()) {
		throw new WebCenterRemoteException(ViewerErrorTags.VIEW_FILES_FOLDER_NOT_FOUND_TAG,
			"The directory to locate the annotation file " + finalDirectory
				+ " for the document with version id " + docVersionID
				+ " does not exists and cannot be created.");
	    }
	}
	return finalDirectory;
    }

    /**
     * Checks the parameters and the caller's access to the document version, then makes sure the
     * annotation directory exists.
     */
    public void checkAnnotationFileDirectory(String userIdentity, DocVersion docVersion, int pageIndex,
	    PageListPageDocVersionView pageView, boolean userAnnotation) throws WebCenterRemoteException {

	if (!StringUtils.checkForValue(userIdentity)) {
	    throw new InvalidRemoteParameterException("Invalid user Identity parameter");
	}
	if (docVersion == null) {
	    throw new InvalidRemoteParameterException("Invalid user docVerion parameter");
	}
	// The directory is built from pageView for page-list documents, so it must be present there.
	if (docVersion.isPageListDocument() && pageView == null) {
	    throw new InvalidRemoteParameterException("Invalid pageview parameter");
	}

	EjbSetup _setupUtil = new EjbSetup();
	String docVersionID = docVersion.getObjectID();
	try {
	    _setupUtil.setupEnvironment();
	    _setupUtil.setupWebCenterContext();
	    _setupUtil.validateDocVersionCombined(userIdentity, docVersionID, (short) 1);
	    checkAnnotationFileDirectory(docVersion, pageView, pageIndex, userAnnotation);
	} catch (WebCenterRemoteException ex) {
	    _setupUtil.releaseConnections();
	    throw ex;
	} catch (Exception ex) {
	    _setupUtil.releaseConnections();
	    throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
	} finally {
	    _setupUtil.releaseConnections();
	}
    }

}
