/*
 * Prepares view-generation jobs for document versions and deletes or regenerates their view files,
 * as a stateless bean with remote and local views. Requests enter through the StartViewerTask
 * overloads and the delete and regenerate methods. Each checks its parameters, and the
 * project-wide delete also checks admin rights, before reaching the context-taking
 * StartViewerTaskLocal. That method loads the version and picks or prepares its input files,
 * converting some image formats to JPEG and unpacking archives. It then builds a JDF ticket, drops
 * it into the hot-in folder, records the task status and refreshes the search index when the
 * document type changed. getTaskFeedbackXML reads a taskinfo.jdf back from the version's viewer
 * data folder.
 */
package com.dorviza.webcenter.src.viewer;

import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.config.ConfigData;
import com.dorviza.webcenter.config.ConfigMgrUtil;
import com.dorviza.webcenter.doctypes.GraphicFileAssets;
import com.dorviza.webcenter.ejb.beans.AppXBean;
import com.dorviza.webcenter.jsp.DocTypeIdUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.DocTask;
import com.dorviza.webcenter.src.root.DocTaskMgrDB;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.DocVersionViewMgr;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectDocMgrDB;
import com.dorviza.webcenter.src.search.IndexModifier;
import com.dorviza.webcenter.src.util.AppConfig;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.InvalidIdentityRemoteException;
import com.valvonex.wc.ejb.InvalidRemoteParameterException;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.EJBException;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataFormatImpl;
import javax.imageio.plugins.jpeg.JPEGImageWriteParam;
import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * With bean-managed transactions the container opens no transaction around these methods. Each
 * entry that calls setupWebCenterContext releases connections again in a finally block.
 */
@Stateless ( mappedName="webcenter/ejb/ViewerTM" )
@LocalBean
@Remote (ViewerTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class ViewerTMBean implements ViewerTM {
    // Per-instance setup helper. ejbCreate prepares its environment, and the context-using methods
    // read the context from it between setupWebCenterContext and releaseConnections.
    protected EjbSetup _setupUtil = new EjbSetup();
    // Suffix of the per-version working folder, viewDataDir/<docVersionID>_inProgress. That folder
    // is passed to the ticket and is the parent of the extraction folder.
    private static final String appendInProgress = "_inProgress";
    // Subfolder of the working folder that receives unpacked archive entries and converted JPEG
    // files.
    private static final String appendExtractedFiles = "extracted_files";
    // Pixel-count limit of 20 × 1024 × 1024 = 20,971,520 pixels. A 5000 × 5000 image (25,000,000)
    // is skipped, while 4000 × 5000 (20,000,000) passes. The same value is handed to the TGA
    // loader.
    private static final long MAX_PNG_SIZE = 20*1024*1024;
    private static final Logger logger = LogMgr.getLogger(ViewerTMBean.class);

    // Runs once after the container creates the instance. Any setup failure is logged and rethrown
    // unchecked as an EJBException, so the bean creation fails.
    @PostConstruct
    public void ejbCreate() throws CreateException {
        try {
            this._setupUtil.setupEnvironment();
        }
        catch (Exception ex) {
            logger.log(Level.SEVERE, "Error while creating bean", ex);
            throw new EJBException(ex);
        }
    }

    // Host name of this machine, which is embedded in each ticket. A failed lookup gives null, and
    // StartViewerTaskLocal then gives up with false.
    private String getApplicationServerName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        }
        catch (UnknownHostException ex) {
            logger.log(Level.SEVERE, "Error getting server name", ex);
            return null;
        }
    }

    // Writes the ticket as a new viewtask*.jdf file in the hot-in folder, creating the folder
    // first. createTempFile picks a name that does not exist yet, so two tickets never share a
    // file. Any I/O error yields false instead of an exception.
    private boolean WriteTicketToHotin(String jdfHotInDir, String jdfTicket) {
        try {
            File jdfHotInDirectory = new File(jdfHotInDir);
            jdfHotInDirectory.mkdirs();
            File tempJDF = File.createTempFile("viewtask", ".jdf", jdfHotInDirectory);
            try (OutputStream out = new FileOutputStream(tempJDF)) {
                // The ticket text is encoded as UTF-8 whatever the platform default is.
                out.write(jdfTicket.getBytes("UTF-8"));
                out.flush();
            }
            return true;
        }
        catch (IOException ex) {
            logger.log(Level.SEVERE, "Failed to write ticket to hot-in", ex);
            return false;
        }
    }

    // Convenience overload that passes a null ticket name and leaves graphics type unenforced. An
    // archive that is not a graphic set is therefore retyped instead of being searched for a
    // single graphic file.
    public Boolean StartViewerTask(String userIdentity, String docVersionID, Vector<String> graphicExtensions, Vector<String> digFilmExtensions, Map<String, String> viewableOtherMap) throws WebCenterRemoteException, InvalidRemoteParameterException {
        boolean enforceGraphicsType = false;
        return this.StartViewerTask(userIdentity, docVersionID, null, enforceGraphicsType, graphicExtensions, digFilmExtensions, viewableOtherMap);
    }

    // Admin-only bulk operation over every document of the given projects, where a null projectIDs
    // array does nothing. With regeneration, each graphic or viewable-other version gets its view
    // files deleted and a new view task started. Without it, the view files of the whole document
    // are deleted.
    public void deleteViewFiles(String userIdentity, String[] projectIDs, boolean regenerateViewFiles, String ticketname, Vector<String> graphicExtensions, Vector<String> digFilmExtensions, Map<String, String> viewableOtherMap) throws WebCenterRemoteException, InvalidRemoteParameterException {
        if (!StringUtils.checkForValue(userIdentity)) {
            throw new InvalidIdentityRemoteException("Invalid User Identity parameter");
        }
        try {
            this._setupUtil.setupWebCenterContext();
            // authenticate yields null for an unknown identity, and only an admin gets past the
            // next check.
            AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
            if (aco == null) {
                throw new InvalidIdentityRemoteException("Invalid User Identity");
            }
            boolean isAdmin = aco.isAdmin();
            if (!isAdmin) {
                throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "You do not have permission to perform this action");
            }
            if (projectIDs != null) {
                for (int i = 0; i < projectIDs.length; ++i) {
                    String projectID = projectIDs[i];
                    ProjectDocMgrDB projectDocMgrDB = new ProjectDocMgrDB();
                    Vector<ProjectDoc> docList = new Vector<ProjectDoc>();
                    // A fresh loader and list are used per project, and loadByProjectId fills
                    // docList in place.
                    projectDocMgrDB.loadByProjectId(this._setupUtil.getWebCenterContext(), projectID, docList);
                    if (docList == null) continue;
                    for (int j = 0; j < docList.size(); ++j) {
                        ProjectDoc projectDoc = docList.elementAt(j);
                        String docVersionID = projectDoc.getVersionID();
                        DocVersionDB docVersionDB = new DocVersionDB();
                        DocVersion docVersion = new DocVersion();
                        docVersionDB.load(this._setupUtil.getWebCenterContext(), docVersionID, docVersion);
                        // Versions that are neither a graphic type nor a file the configuration
                        // marks as viewable-other are skipped untouched.
                        boolean isViewableOther = ConfigMgrUtil.isViewableOther(docVersion.getDocTypeID(), docVersion.getOrigFileName());
                        if (!GraphicFileAssets.isGraphicFileType(docVersion.getDocTypeID()) && !isViewableOther) continue;
                        if (regenerateViewFiles) {
                            DocVersionViewMgr.deleteViewFiles(this._setupUtil.getWebCenterContext(), docVersionID);
                            // Graphic types are held to graphicExtensions (enforce is true).
                            // Viewable-other files are not, so viewableOtherMap can choose their
                            // task name.
                            this.StartViewerTaskLocal(this._setupUtil.getWebCenterContext(), projectDoc.getVersionID(), ticketname, !isViewableOther, graphicExtensions, digFilmExtensions, viewableOtherMap);
                            continue;
                        }
                        // Without regeneration, deletion goes by document ID rather than version
                        // ID, so it covers the document as a whole.
                        DocVersionViewMgr.deleteDocumentViewFiles(this._setupUtil.getWebCenterContext(), projectDoc.getDocumentID());
                    }
                }
            }
        }
        catch (SQLException ex) {
            // Any exception from the body leaves as a WebCenterRemoteException, including the
            // identity and permission exceptions thrown above. SQLException gets its own tag, and
            // everything else gets UNKNOWN_EXCEPTION.
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        }
        catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
        finally {
            // Connections are released only if setup initialized the helper, so a failure inside
            // setupWebCenterContext skips the release.
            if (this._setupUtil.isInitialized()) {
                this._setupUtil.releaseConnections();
            }
        }
    }

    /**
     * Deletes the view files of the given document versions; flushFailedTasks also resets a
     * failed view task, which is otherwise kept.
     */
    public void deleteViewFilesForDocVersions(List<String> docVersionIDs, boolean flushFailedTasks) throws WebCenterRemoteException {
        // withContextNoReturn supplies the context for the lambda. All versions are loaded first,
        // whether deleted or not, and the manager then receives the whole list in one call.
        EjbSetup.withContextNoReturn(ctx -> {
            List<DocVersion> docVersions = new ArrayList<>();
            DocVersionDB docVersionDB = new DocVersionDB();
            for (String docVersionID : docVersionIDs) {
                DocVersion docVersion = new DocVersion();
                docVersionDB.load(ctx, docVersionID, docVersion);
                docVersions.add(docVersion);
            }
            DocVersionViewMgr.deleteViewFilesForDocVersions(ctx, docVersions, flushFailedTasks);
        });
    }

    public Boolean StartViewerTask(String userIdentity, String docVersionID, String viewerTicketName, boolean enforceGraphicsType, Vector<String> graphicExtensions, Vector<String> digFilmExtensions, Map<String, String> viewableOtherMap) throws WebCenterRemoteException, InvalidRemoteParameterException {
        // The identity is only checked for being non-empty; nothing in this path authenticates it.
        // Both checks throw before any context is set up.
        if (!StringUtils.checkForValue(userIdentity)) {
            throw new InvalidIdentityRemoteException("Invalid User Identity parameter");
        }
        if (!StringUtils.checkForValue(docVersionID)) {
            throw new InvalidRemoteParameterException("Invalid document version ID parameter");
        }
        return this.StartViewerTaskLocal(docVersionID, viewerTicketName, enforceGraphicsType, graphicExtensions, digFilmExtensions, viewableOtherMap);
    }

    /**
     * As StartViewerTask; with deleteViewFiles the version's view files are deleted before its
     * view task starts.
     */
    public Boolean StartViewerTask(String userIdentity, String docVersionID, String viewerTicketName, boolean enforceGraphicsType, Vector<String> graphicExtensions, Vector<String> digFilmExtensions, Map<String, String> viewableOtherMap, boolean deleteViewFiles) throws WebCenterRemoteException, InvalidRemoteParameterException {
        // Deletion runs only when both parameters are non-empty. If either is empty, the delegate
        // below throws its parameter exception and nothing has been deleted.
        if (deleteViewFiles && StringUtils.checkForValue(userIdentity) && StringUtils.checkForValue(docVersionID)) {
            EjbSetup.withContextNoReturn(ctx -> DocVersionViewMgr.deleteViewFiles(ctx, docVersionID));
        }
        return this.StartViewerTask(userIdentity, docVersionID, viewerTicketName, enforceGraphicsType, graphicExtensions, digFilmExtensions, viewableOtherMap);
    }

    /**
     * The versions among these that have view files: loaded, not deleted, and of a graphic type
     * or a file the configuration treats as viewable-other.
     */
    public List<String> getEligibleDocVersionsForRegeneration(AppContext ctx, String[] docVersionIDs) throws SQLException {
        // Input order is kept. Versions that did not load or are marked deleted are dropped, so
        // ["A","B"] with B deleted gives ["A"].
        List<String> eligible = new ArrayList<>();
        DocVersionDB docVersionDB = new DocVersionDB();
        for (String docVersionID : docVersionIDs) {
            DocVersion docVersion = new DocVersion();
            docVersionDB.load(ctx, docVersionID, docVersion);
            if (docVersion.isLoaded() && !docVersion.isDeleted()
                    && (GraphicFileAssets.isGraphicFileType(docVersion.getDocTypeID()) || ConfigMgrUtil.isViewableOther(docVersion.getDocTypeID(), docVersion.getOrigFileName()))) {
                eligible.add(docVersionID);
            }
        }
        return eligible;
    }

    /**
     * Deletes the view files of each version and starts its view task again (graphics types held
     * to the graphics extensions, viewable-other files not).
     */
    public void regenerateViewFiles(AppContext ctx, String[] docVersionIDs, String viewerTicketName, Vector<String> graphicExtensions, Vector<String> digFilmExtensions, Map<String, String> viewableOtherMap) throws Exception {
        // One loader is reused for all IDs, and each version's files are deleted before its task
        // restarts. No eligibility check is made here; getEligibleDocVersionsForRegeneration gives
        // that filter.
        DocVersionDB docVersionDB = new DocVersionDB();
        for (String docVersionID : docVersionIDs) {
            DocVersion docVersion = new DocVersion();
            docVersionDB.load(ctx, docVersionID, docVersion);
            boolean isViewableOther = ConfigMgrUtil.isViewableOther(docVersion.getDocTypeID(), docVersion.getOrigFileName());
            DocVersionViewMgr.deleteViewFiles(ctx, docVersionID);
            this.StartViewerTaskLocal(ctx, docVersionID, viewerTicketName, !isViewableOther, graphicExtensions, digFilmExtensions, viewableOtherMap);
        }
    }

    public Boolean StartViewerTaskLocal(String docVersionID, String viewerTicketName, boolean enforceGraphicsType, Vector<String> graphicExtensions, Vector<String> digFilmExtensions, Map<String, String> viewableOtherMap) throws WebCenterRemoteException {
        try {
            // Creates the bean's own context, runs the core overload with it, and releases
            // connections in finally however the call ends.
            this._setupUtil.setupWebCenterContext();
            return this.StartViewerTaskLocal(this._setupUtil.getWebCenterContext(), docVersionID, viewerTicketName, enforceGraphicsType, graphicExtensions, digFilmExtensions, viewableOtherMap);
        }
        catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        }
        finally {
            this._setupUtil.releaseConnections();
        }
    }

    /**
     * Starts the view data generation of a new document version when its type has a view: graphics
     * types, and for the doc type checked first, files the configuration treats as viewable-other
     * (those are not held to the graphics extensions).
     */
    public void generateDocViewData(AppContext ctx, String docVersionID, String docTypeID) throws WebCenterRemoteException, SQLException {
        // The configuration supplies the ticket name and extension lists, so callers pass only the
        // IDs.
        ConfigData config = ConfigMgrUtil.getConfiguration();
        boolean isViewableOther = false;
        // The stored version is loaded for a viewable-other check only for this one type ID, the
        // same ID the core method assigns to an archive not classed as a graphic set when
        // enforcement is off. For any other type isViewableOther stays false and graphics
        // enforcement is on.
        if ("00001_0000000005".equals(docTypeID)) {
            DocVersion docVersion = new DocVersion();
            new DocVersionDB().load(ctx, docVersionID, docVersion);
            isViewableOther = ConfigMgrUtil.isViewableOther(docVersion.getDocTypeID(), docVersion.getOrigFileName());
        }
        if (DocTypeIdUtils.isGraphics(docTypeID) || isViewableOther) {
            this.StartViewerTaskLocal(ctx, docVersionID, config.getViewGenerationTicket(), !isViewableOther,
                    config.getSupportedDesktopGraphicsList(), config.getDigitalFilmExtensionsList(), config.getViewableOtherExtensionsMap());
        }
    }

    // Returns true only when a ticket was written to the hot-in folder. It returns false for a
    // missing or deleted version, a working folder that cannot be made, a task already running, no
    // host name, an unreadable or oversized image, an unusable archive, or a failed ticket build
    // or write. Other failures are rethrown as tagged WebCenterRemoteExceptions.
    public Boolean StartViewerTaskLocal(AppContext ctx, String docVersionID, String viewerTicketName, boolean enforceGraphicsType, Vector<String> graphicExtensions, Vector<String> digFilmExtensions, Map<String, String> viewableOtherMap) throws WebCenterRemoteException {
        // This is the status saved in finally. It stays at this initial ID on every early return
        // or exception, and it only becomes the ID checked as running below once the ticket is
        // written.
        String task_status = "00001_0000000005";
        DocVersion docVersion = null;
        String origDocType = null;
        // Set when a loaded task already carries the running status. In that case finally leaves
        // that task record as it is.
        boolean taskAlreadyRunning = false;
        try {
            docVersion = new DocVersion();
            DocVersionDB docVersionDB = new DocVersionDB();
            docVersionDB.load(ctx, docVersionID, docVersion);
            if (!docVersion.isLoaded() || docVersion.isDeleted()) {
                logger.log(Level.WARNING, "Document version already deleted: " + docVersionID);
                return false;
            }
            // The encoded name's suffix decides the handling below (.zip, .tga, .png, .gif, .bmp,
            // or anything else). The same name also gives the converted JPEG its name.
            String documentEcryptedName = docVersion.getEncodedName();
            origDocType = docVersion.getDocTypeID();
            logger.log(Level.FINEST, "Creating the JDF file for document version ID: " + docVersionID + "; encrypted name : " + documentEcryptedName);
            String viewDataDirectory = ctx.getViewerDataLocation(docVersionID);
            String documentDirectory = ctx.getDocumentDir(docVersionID);
            String jdfHotInDir = AppXBean.getJDFHotinDir(ctx).getPath();
            logger.log(Level.FINEST, "documentDirectory " + documentDirectory);
            logger.log(Level.FINEST, "viewDataDirectory " + viewDataDirectory);
            logger.log(Level.FINEST, "jdfHotInDir       " + jdfHotInDir);
            // For a viewer data folder V and version 123 this is V/123_inProgress. The folder is
            // created when absent, and a failed creation returns false.
            String tempFileDirUNC = viewDataDirectory + File.separator + docVersionID + appendInProgress;
            File tempDir = new File(tempFileDirUNC);
            if (!tempDir.exists()) {
                if (!tempDir.mkdirs()) {
                    logger.log(Level.SEVERE, "Failed to generate temporary directory " + tempFileDirUNC);
                    return false;
                }
            }

            DocTask docTask = new DocTask();
            DocTaskMgrDB docTaskMgrDB = new DocTaskMgrDB();
            // findByDocVersionID gives a task or null. Only a loaded task whose status is the
            // running ID blocks a second start.
            docTask = docTaskMgrDB.findByDocVersionID(ctx, docVersionID);
            if (docTask != null && docTask.isLoaded()) {
                String statusID = docTask.getStatusID();
                if (statusID.equalsIgnoreCase("00001_0000000002")) {
                    logger.log(Level.WARNING, "The view task generation is already running, docversion id: " + docVersionID);
                    taskAlreadyRunning = true;
                    return false;
                }
            }

            String applicationServerName = getApplicationServerName();
            if (applicationServerName == null) {
                return false;
            }

            String sourceFileUNC = ctx.getDocVersionFileString(docVersion);
            // Suffix tests are case-insensitive. Any suffix not listed is passed straight through
            // as the single input URL.
            boolean isZip = documentEcryptedName.toLowerCase().endsWith(".zip");
            boolean isTGA = documentEcryptedName.toLowerCase().endsWith(".tga");
            boolean isUnsupportedGraphics = isTGA || documentEcryptedName.toLowerCase().endsWith(".png") || documentEcryptedName.toLowerCase().endsWith(".gif") || documentEcryptedName.toLowerCase().endsWith(".bmp");
            String[] inputFileNames = null;
            if (!isZip && !isUnsupportedGraphics) {
                inputFileNames = new String[]{FileUtils.uncToURL(sourceFileUNC)};
            } else {
                // Both converted JPEGs and unpacked archive entries go to <working
                // folder>/extracted_files.
                String destinationFolderUNC = tempFileDirUNC + File.separator + appendExtractedFiles;
                if (isUnsupportedGraphics) {
                    // Convert the image to a JPEG the viewer task can process
                    BufferedImage oldImage;
                    File inFile = new File(sourceFileUNC);
                    // getImageDim fills this with pixels per millimetre for PNG and BMP files that
                    // carry that metadata. It stays at 0,0 for TGA and GIF, and then no density is
                    // written.
                    Point2D.Double resPPMM = new Point2D.Double(0.0, 0.0);
                    if (isTGA) {
                        try {
                            // TGA files go to the loader with the pixel limit. The dimension check
                            // below applies only to the other formats.
                            oldImage = TargaUtils.loadTGA(inFile, MAX_PNG_SIZE);
                        }
                        catch (IOException ex) {
                            logger.log(Level.WARNING, "Failed to read data from TGA file " + sourceFileUNC, ex);
                            return false;
                        }
                    } else {
                        // Only the header is read here, so an oversized image is rejected before
                        // its pixels are decoded.
                        Dimension d = this.getImageDim(sourceFileUNC, resPPMM);
                        if (d == null) {
                            logger.log(Level.WARNING, "Failed to get image dimensions from file " + sourceFileUNC);
                            return false;
                        }
                        // The long cast keeps the product from overflowing. For example, 50,000 ×
                        // 50,000 is 2,500,000,000, which is beyond the int range.
                        if ((long)d.width * d.height > MAX_PNG_SIZE) {
                            logger.log(Level.WARNING, "Skipping view file generation image size (" + d.width + " * " + d.height + ") pixels");
                            return false;
                        }
                        oldImage = ImageIO.read(inFile);
                    }
                    File destinationDir = new File(destinationFolderUNC);
                    if (!destinationDir.exists()) {
                        // The result of mkdirs is not used; existence is checked again instead, so
                        // a folder created at the same moment by another call still counts.
                        destinationDir.mkdirs();
                        if (!destinationDir.exists()) {
                            logger.log(Level.SEVERE, "Fail to create the destination folder " + destinationDir.getAbsolutePath());
                            return false;
                        }
                    }

                    // Drops the last four characters, which is the length of each suffix handled
                    // here including its dot, so "ab12.png" becomes "ab12.jpg".
                    String outFileName = documentEcryptedName.substring(0, documentEcryptedName.length() - 4) + ".jpg";
                    String outFileUNC = destinationFolderUNC + File.separator + outFileName;
                    BufferedImage newBi = new BufferedImage(oldImage.getWidth(), oldImage.getHeight(), 1);
                    Graphics2D g2d = (Graphics2D)newBi.getGraphics();
                    // Drawing with a white background colour flattens any transparent pixels onto
                    // white in the new image.
                    g2d.drawImage(oldImage, 0, 0, oldImage.getWidth(), oldImage.getHeight(), Color.WHITE, null);
                    // Takes the first writer registered for the "jpeg" suffix. The finally block
                    // below closes both streams and disposes the writer even when writing fails.
                    ImageWriter imageWriter = (ImageIO.getImageWritersBySuffix("jpeg").next());
                    FileOutputStream fos = new FileOutputStream(new File(outFileUNC));
                    ImageOutputStream ios = ImageIO.createImageOutputStream(fos);
                    imageWriter.setOutput(ios);
                    try {
                        IIOMetadata imageMetaData = imageWriter.getDefaultImageMetadata(new ImageTypeSpecifier(newBi), null);
                        // Density is set only when both axes were found. For example, 11.811 px/mm
                        // × 25.4 rounds to 300, so Xdensity and Ydensity become 300 with resUnits
                        // 1, which JFIF reads as dots per inch.
                        if (resPPMM.x != 0.0 && resPPMM.y != 0.0) {
                            int dpiX = (int)Math.round(resPPMM.x * 25.4);
                            int dpiY = (int)Math.round(resPPMM.y * 25.4);
                            Element tree = (Element)imageMetaData.getAsTree("javax_imageio_jpeg_image_1.0");
                            Element jfif = (Element)tree.getElementsByTagName("app0JFIF").item(0);
                            jfif.setAttribute("Xdensity", Integer.toString(dpiX));
                            jfif.setAttribute("Ydensity", Integer.toString(dpiY));
                            jfif.setAttribute("resUnits", "1");
                            imageMetaData.setFromTree("javax_imageio_jpeg_image_1.0", tree);
                        }
                        JPEGImageWriteParam jpegParams = (JPEGImageWriteParam)imageWriter.getDefaultWriteParam();
                        jpegParams.setCompressionMode(2);
                        // Quality 1.0 is the top of the 0 to 1 scale.
                        jpegParams.setCompressionQuality(1.0f);
                        imageWriter.write(null, new IIOImage(newBi, null, imageMetaData), jpegParams);
                    }
                    finally {
                        ios.close();
                        fos.close();
                        imageWriter.dispose();
                    }
                    String outFileURL = FileUtils.uncToURL(outFileUNC);
                    inputFileNames = new String[]{outFileURL};
                } else {
                    // Entry names are turned into URLs under the extraction folder. A null result
                    // stays null, is not a graphic set, and then finds no graphic file.
                    inputFileNames = FileUtils.extractFiles(sourceFileUNC, destinationFolderUNC, true);
                    if (inputFileNames != null) {
                        for (int i = 0; i < inputFileNames.length; ++i) {
                            inputFileNames[i] = FileUtils.uncToURL(destinationFolderUNC + File.separator + inputFileNames[i]);
                        }
                    }
                    // A multi-file archive whose non-XML files all share one extension listed in
                    // digFilmExtensions counts as a graphic set. It gets its own type ID and is
                    // sent whole.
                    boolean graphicSet = this.isGraphicFileSet(inputFileNames, digFilmExtensions);
                    if (!graphicSet) {
                        // Without enforcement the version is retyped and no task is started. With
                        // enforcement it gets another type ID, and only one usable graphic file
                        // found by getGraphicFile is sent.
                        if (!enforceGraphicsType) {
                            docVersion.setDocTypeID("00001_0000000005");
                            docVersionDB.update(ctx, docVersion);
                            return false;
                        }
                        docVersion.setDocTypeID("00001_0000000013");
                        docVersionDB.update(ctx, docVersion);
                        String graphicFile = this.getGraphicFile(inputFileNames, graphicExtensions);
                        if (graphicFile == null) {
                            return false;
                        }
                        inputFileNames = new String[]{graphicFile};
                    } else {
                        docVersion.setDocTypeID("00001_0000000007");
                        docVersionDB.update(ctx, docVersion);
                    }
                }
            }
            boolean useSWFTTask = false;
            String taskName = viewerTicketName;
            // When graphics are not enforced, a suffix match against viewableOtherMap swaps in the
            // mapped task name and flags the ticket. Keys are compared with endsWith against the
            // lowercased name. If several keys match, the last one in the map's iteration order
            // wins.
            if (!enforceGraphicsType && viewableOtherMap != null) {
                for (String ext : viewableOtherMap.keySet()) {
                    if (!documentEcryptedName.toLowerCase().endsWith(ext)) continue;
                    useSWFTTask = true;
                    taskName = viewableOtherMap.get(ext);
                }
            }
            String JDFString = JDFForPyroutTask.generateJDFTicket(docVersionID, inputFileNames, tempFileDirUNC, applicationServerName, documentEcryptedName, taskName, useSWFTTask);
            if (JDFString == null) {
                logger.log(Level.SEVERE, "Failed to create JDF for Pyrout Task");
                return false;
            }
            if (!this.WriteTicketToHotin(jdfHotInDir, JDFString)) {
                return false;
            }
            // This is the only point that switches the recorded status to the running ID.
            task_status = "00001_0000000002";
            return true;
        }
        catch (IllegalArgumentException ex) {
            // Exceptions are rewrapped with a tag chosen by type. The finally block still runs,
            // and its own exception, if any, replaces the one thrown here.
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        }
        catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        }
        catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
        finally {
            // Record the task status unless a task is already running, and reindex when the document type changed
            try {
                // Runs on every exit, successful or not, except when a running task was found. The
                // existing record is updated, or a new one is made, with view type 1, the start
                // time set to now and the status chosen above.
                if (!taskAlreadyRunning) {
                    DocTaskMgrDB docTaskMgrDB = new DocTaskMgrDB();
                    DocTask docTask = docTaskMgrDB.findByDocVersionID(ctx, docVersionID);
                    if (docTask == null) {
                        docTask = new DocTask();
                    }
                    docTask.setDocVersionID(docVersionID);
                    docTask.setViewType(1);
                    docTask.setStartedDate(new Timestamp(System.currentTimeMillis()));
                    docTask.setModified(true);
                    docTask.setStatusID(task_status);
                    docTaskMgrDB.saveDocTask(ctx, docTask);
                }
            }
            catch (Exception ex) {
                logger.log(Level.SEVERE, "Save doc task recorde failed", ex);
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }
            // origDocType is only set after a loaded, non-deleted version, so reindexing is
            // considered only then. It happens when the archive handling retyped the version: the
            // version is updated under its old type, then the owning document's project entries
            // are updated.
            if (docVersion != null && origDocType != null) {
                String newDocTypeId = docVersion.getDocTypeID();
                try {
                    if (!newDocTypeId.equals(origDocType)) {
                        IndexModifier.updateDocVersionByIDAndDocumentType(ctx, origDocType, docVersion.getObjectID(), 4);
                        Document document = new Document();
                        DocumentDB documentDB = new DocumentDB();
                        documentDB.load(ctx, docVersion.getDocumentID(), document);
                        if (document.isLoaded()) {
                            IndexModifier.updateProjectDocs(ctx, document, 2);
                        }
                    }
                }
                catch (Exception ex) {
                    logger.log(Level.SEVERE, "Update search index failed", ex);
                    throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
                }
            }
        }
    }

    // Returns the first name ending in .pdf, .grs, .ap or .ai, ignoring case. Failing that, it
    // returns a lone file whose lowercased extension, dot included, is in graphicExtensions. For
    // example, ["a.txt","b.PDF"] gives "b.PDF", and ["scan.TIF"] with ".tif" listed gives
    // "scan.TIF"; anything else gives null.
    private String getGraphicFile(String[] filenames, Vector<String> graphicExtensions) {
        if (filenames != null) {
            for (int i = 0; i < filenames.length; ++i) {
                String filename = filenames[i];
                if (!(filename.toLowerCase().endsWith(".pdf") || filename.toLowerCase().endsWith(".grs") || filename.toLowerCase().endsWith(".ap") || filename.toLowerCase().endsWith(".ai"))) continue;
                return filename;
            }
            if (filenames.length == 1 && graphicExtensions != null && graphicExtensions.size() > 0) {
                int n = filenames[0].lastIndexOf(".");
                // The dot must be neither the first nor the last character, so ".tif" and "scan."
                // have no extension.
                if (n > 0 && n < filenames[0].length() - 1) {
                    String extension = filenames[0].substring(n).toLowerCase();
                    if (graphicExtensions.contains(extension)) {
                        return filenames[0];
                    }
                }
            }
        }
        return null;
    }

    // True only for two or more files whose extensions, skipping .xml files and names without an
    // extension, are all the same and listed in digFilmExtensions. ["f1.dpx","f2.DPX","info.xml"]
    // gives ".dpx" and is true if ".dpx" is listed. A single file leaves commenExt null and gives
    // false.
    private boolean isGraphicFileSet(String[] filenames, Vector<String> digFilmExtensions) {
        String commenExt = null;
        boolean sameExtension = true;
        if (filenames != null && filenames.length > 1) {
            for (int i = 0; i < filenames.length; ++i) {
                String filename = filenames[i];
                String extension = null;
                int indexExt = filename.lastIndexOf(".");
                if (indexExt > 0 && indexExt < filename.length() - 1) {
                    extension = filename.substring(indexExt).toLowerCase();
                }
                if (extension == null || extension.equals(".xml")) continue;
                if (commenExt == null) {
                    commenExt = extension;
                }
                if (commenExt.equals(extension)) continue;
                sameExtension = false;
            }
        }
        if (sameExtension && commenExt != null && digFilmExtensions.contains(commenExt)) {
            return true;
        }
        return false;
    }

    // Reads width and height of the first image with the first reader registered for the file's
    // suffix, without decoding pixels. It returns null when no reader exists or on an I/O error.
    // For PNG and BMP it also stores the resolution into resPPMM as pixels per millimetre.
    private Dimension getImageDim(String path, Point2D.Double resPPMM) {
        Dimension result = null;
        String suffix = this.getFileSuffix(path);
        Iterator<ImageReader> iter = ImageIO.getImageReadersBySuffix(suffix);
        if (iter.hasNext()) {
            ImageReader reader = iter.next();
            try (ImageInputStream stream = new FileImageInputStream(new File(path))) {
                reader.setInput(stream);
                int width = reader.getWidth(reader.getMinIndex());
                int height = reader.getHeight(reader.getMinIndex());
                if (resPPMM != null) {
                    IIOMetadata meta = reader.getImageMetadata(0);
                    String format = reader.getFormatName().toLowerCase();
                    if (meta != null && ("bmp".equals(format) || "png".equals(format))) {
                        // the JDK's standard metadata tree gives the pixel size in millimetres per pixel
                        Element root = (Element) meta.getAsTree(IIOMetadataFormatImpl.standardMetadataFormatName);
                        NodeList h = root.getElementsByTagName("HorizontalPixelSize");
                        NodeList v = root.getElementsByTagName("VerticalPixelSize");
                        if (h.getLength() > 0 && v.getLength() > 0) {
                            // The inverse turns size into density: 0.084667 mm per pixel gives
                            // about 11.811 pixels per mm, which is 300 dpi after the conversion
                            // above.
                            resPPMM.setLocation(1.0 / Double.parseDouble(((Element) h.item(0)).getAttribute("value")), 1.0 / Double.parseDouble(((Element) v.item(0)).getAttribute("value")));
                        }
                    }
                }
                result = new Dimension(width, height);
            }
            catch (IOException e) {
                logger.log(Level.WARNING, "getImageDim: failed to get reader ", e);
            }
            finally {
                // Once a reader is obtained, it is disposed on every path.
                reader.dispose();
            }
        } else {
            logger.log(Level.WARNING, "No reader found for given format: " + suffix);
        }
        return result;
    }

    // Returns null for a null path. Otherwise it returns the tail from the last occurrence of the
    // searched character with a leading dot removed, or an empty string when that character does
    // not occur.
    private String getFileSuffix(String path) {
        String result = null;
        if (path != null) {
            result = "";
            if (path.lastIndexOf(46) != -1) {
                result = path.substring(path.lastIndexOf(46));
                if (result.startsWith(".")) {
                    result = result.substring(1);
                }
            }
        }
        return result;
    }

    // Reads <viewer data location>\<id>\taskinfo.jdf in 1024-byte chunks. It returns null when the
    // file is absent, unreadable or longer than maxBytes. Otherwise it returns the AuditPool
    // element when both tags are found after the first character, or else the whole text.
    public String getTaskFeedbackXML(String docVersionID, int maxBytes) throws WebCenterRemoteException, InvalidRemoteParameterException {
        int nrBytes = 1024;
        String viewDataDir = AppConfig.getInstance().getViewerDataLocation(docVersionID);
        String jdfTicketName = viewDataDir + "\\" + docVersionID + "\\taskinfo.jdf";
        File jdfTicket = new File(jdfTicketName);
        FileInputStream fileStream = null;
        int totalBytesRead = 0;
        try {
            StringBuffer JDFInfo = new StringBuffer();
            if (jdfTicket.isFile() && jdfTicket.exists()) {
                int i;
                fileStream = new FileInputStream(jdfTicketName.toString());
                byte[] temparray = new byte[nrBytes];
                int bytesread;
                do {
                    // Reading stops at end of file or once the running total exceeds maxBytes.
                    // With maxBytes 2048, a 3000-byte file reaches totals of 1024, 2048 and then
                    // 3024, so null is returned.
                    bytesread = fileStream.read(temparray);
                    totalBytesRead += bytesread;
                    for (i = 0; i < bytesread; ++i) {
                        // Each byte is appended as one char, with no charset decoding.
                        JDFInfo.append((char)temparray[i]);
                    }
                } while (bytesread != -1 && totalBytesRead <= maxBytes);
                fileStream.close();
                if (totalBytesRead > maxBytes) {
                    return null;
                }
                String beginAuditPool = "<AuditPool>";
                String endAuditPool = "</AuditPool>";
                int index1 = JDFInfo.indexOf(beginAuditPool);
                int index2 = JDFInfo.indexOf(endAuditPool);
                // Both indexes must be greater than zero, so a file that starts with <AuditPool>
                // is returned whole.
                if (index1 > 0 && index2 > 0) {
                    return JDFInfo.substring(index1, index2 + endAuditPool.length());
                }
                return JDFInfo.toString();
            }
            return null;
        }
        catch (Exception e) {
            logger.log(Level.WARNING, "Failed to read: " + jdfTicketName);
            return null;
        }
        finally {
            // Closes the stream when an exception skipped the close inside the try; a failure of
            // that close is ignored.
            try {
                if (fileStream != null) {
                    fileStream.close();
                }
            }
            catch (IOException ex) {
            }
        }
    }
}
