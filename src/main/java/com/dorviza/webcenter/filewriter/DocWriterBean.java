/*
 * Creates a new document in a project, or in a folder of a project, as a stateful writer. open
 * checks the IDs, authenticates the caller, checks view and add permissions, and picks the upload
 * type: instant upload, archive or single file. The client then writes bytes, or sends a source
 * URL, and may set a description and single-file properties. getResult runs the base close, whose
 * persistData hook stores the document through the worker bean and keeps the new version pair for
 * getResult to return.
 */
package com.dorviza.webcenter.filewriter;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.document.DocWriterWorkerBean;
import com.dorviza.webcenter.document.UploadDocProperties;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.exceptions.InvalidDocumentArchiveException;
import com.dorviza.webcenter.exceptions.InvalidDocumentUploadParameterException;
import com.dorviza.webcenter.filewriter.docupload.ArchiveFileUpload;
import com.dorviza.webcenter.filewriter.docupload.DocUploadTypeWrapper;
import com.dorviza.webcenter.filewriter.docupload.InstantUpload;
import com.dorviza.webcenter.filewriter.docupload.SingleFileUpload;
import com.dorviza.webcenter.inputreader.URLSourceReader;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.DocVersionPair;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.AttrValuesContainer;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.XMLParserException;
import com.dorviza.webcenter.upload.InstantUploadTMBean;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Remove;
import jakarta.ejb.Stateful;
import jakarta.ejb.StatefulTimeout;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

@Stateful(name = "DocWriter")
@StatefulTimeout(unit = TimeUnit.SECONDS,value = 240L)
@LocalBean
@Remote(DocWriter.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class DocWriterBean extends GenericWriterBean implements DocWriter {

    /**
     * uploadType is chosen by open; persistData, getOutputStream and the cleanup hooks all work
     * through it.
     */
    private static final Logger log = LogMgr.getLogger (DocWriterBean.class);
    private DocUploadTypeWrapper uploadType;
    private String _projectID = null;
    private String _folderID = null;
    private String _docTypeID = null;
    private String _docDescription = null;
    private String _categoryID = null;
    private AccessControlObject _aco = null;
    private Operator _operator = null;
    private AttrValuesContainer _attributes = null;
    // the document version that will be created for this update
    private DocVersionPair _dvp = null;
    /**
     * True by default, so an upload without an instant upload ID is an archive unless open says
     * otherwise.
     */
    private boolean _useArchive = true;

    @EJB
    private EventBusBean eventBusBean;
    @EJB
    private InstantUploadTMBean instantUploadTMBean;
    @EJB
    private DocWriterWorkerBean workerBean;


    @WCRUser
    public void setDescription(String userIdentity, String description) throws WebCenterRemoteException {
        // A description without a value leaves the earlier one, which starts as null.
        if (StringUtils.checkForValue(description)) {
            _docDescription = description;
        }
    }

    @WCRUser
        public void setDocProperties(String userIdentity, UploadDocProperties docProps) throws WebCenterRemoteException {
            // A null docProps is ignored. Otherwise open must have chosen a single-file upload
            // first.
            if(docProps != null){
                if (uploadType == null) throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "Trying to set the Document Upload Props before opening");
                if (!(uploadType instanceof SingleFileUpload)){
                    throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "Setting the Document Upload props is only allowed for SingleFile type of uploads");
                }
                ((SingleFileUpload)uploadType).setUploadDocProperties(docProps);
            }
        }

    @WCRUser
    public void open(String userIdentity, String projectID, String folderID, String docTypeID, String categoryID, boolean useArchive, AttrValuesContainer attributes) throws WebCenterRemoteException {
        // Only the project and doc type IDs must be in ID format; the folder ID may be anything,
        // which then means the project itself.
        if (!IdGenerator.isIDFormat(projectID)) {
            log.severe("Invalid Project ID parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project ID parameter");
        }
        if (!IdGenerator.isIDFormat(docTypeID)) {
            log.severe("Invalid doc type parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid doc type parameter");
        }

        AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
        // The fields are set before authorization, so a rejected open leaves them set while
        // uploadType stays unchosen. The access control object may be null here; only the instant
        // upload branch refuses that.
        this._aco = aco;
        this._useArchive = useArchive;

        _projectID = projectID;
        _folderID = folderID;
        _docTypeID = docTypeID;
        _categoryID = categoryID;
        _attributes = attributes;
        EjbSetup.withContextNoReturn((ctx, setupUtil) -> {
            // Authorization
            setupUtil.validateProject(userIdentity, projectID, Permission.VIEW);
            if (IdGenerator.isIDFormat(folderID)) {
                setupUtil.validateFolder(userIdentity, projectID, folderID, Permission.ADD);
            } else {
                // No valid folder: adding directly to the project
                setupUtil.validateProject(userIdentity, projectID, Permission.ADD);
            }
            // An instantUploadID attribute with a value takes the upload from that instant upload
            // and wins over useArchive. Without one, useArchive picks an archive or a single file
            // of the given doc type.
            if (attributes != null && attributes.containsProperty("instantUploadID") && StringUtils.checkForValue(attributes.getProperty("instantUploadID"))) {
                String instantUploadId = attributes.getProperty("instantUploadID");
                if (_aco == null) {
                    throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Aco cannot be null for instant upload");
                }
                uploadType = new InstantUpload(ctx, _aco, instantUploadId);
            } else if (_useArchive) {
                uploadType = new ArchiveFileUpload(_docTypeID);
            } else {
                uploadType = new SingleFileUpload(_docTypeID);
            }

        });
        // Only a session the authorization above accepted has an operator
        this._operator = AccessControlMgr.getInstance().getOperator(aco);
    }

    @Override
    @Remove
    public void close() {
        // The upload is closed and stored through getResult
    }
  
    /**
     * The returned pair is whatever persistData stored in _dvp, and stays null if that never
     * happened.
     */
    public DocVersionPair getResult() throws WebCenterRemoteException {
        super.close();
        return _dvp;
    }

    // implementation-specific methods - use AppContext and remote Filesystem
    @Override
    protected OutputStream getOutputStream() throws FileNotFoundException {
        // The context is opened just to fetch the stream; the upload type decides where the bytes
        // go.
        return EjbSetup.withContext(ctx -> uploadType.getOutputStream(ctx));
    }

    @Override
    protected void onPersistFailure(AppContext ctx) {
        // Hands cleanup of everything made for this upload to the upload type.
        uploadType.deleteEverything(ctx);
    }

    @Override
    protected void persistData(AppContext ctx) {
        try {
            // For this document type, an empty write is done on the upload stream before storing
            if (Objects.equals("00001_0000000021", _docTypeID)){
                try(OutputStream os = uploadType.getOutputStream(ctx)){
                    os.write(new byte[0]);
                }
            }

            // Stores the document with the operator, description, location, category and
            // attributes gathered by open and the setters. Checked failures are wrapped as an
            // unknown-exception WebCenterRemoteException.
            _dvp = workerBean.storeDocument(ctx, _operator, uploadType.getUploadData(ctx), _docDescription, _projectID, _folderID, _docTypeID, _categoryID, _attributes);
        }
        catch (IOException | SQLException | InvalidDocumentArchiveException | XMLParserException | InvalidDocumentUploadParameterException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    public void setUploadType(DocUploadTypeWrapper uploadType) {
        this.uploadType = uploadType;
    }

    @Override
    protected void freeResources() {
        // uploadType is null if open failed before choosing it.
        if (uploadType != null){
            EjbSetup.withContextNoReturn(ctx -> uploadType.releaseResources(ctx));
        }
    }

    public void writeFromSourceURL(String userIdentity, String sourceURL) {
       // The reader is closed by try-with-resources once its stream has been written through this
       // writer. An IOException becomes an unknown-IO WebCenterRemoteException.
       try (URLSourceReader urlSourceReader = new URLSourceReader(sourceURL)){
            WriterBeanUtil.bufferedWriteToBean(urlSourceReader.getInputStream(), this);
       } catch (IOException e) {
           throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
       }
    }
}
