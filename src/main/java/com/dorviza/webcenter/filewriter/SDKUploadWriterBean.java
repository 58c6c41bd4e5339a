/*
 * Handles SDK document uploads by driving one of two inner writers. An upload that matches an
 * existing document gets a CheckinWriterBean, which adds a new version; otherwise a DocWriterBean
 * creates the document. The open overloads build an upload state from a link request, a signed web
 * token or an upload request, and then pick the writer. write forwards bytes to that writer and,
 * when the state requires the file, also buffers them in memory. getResult closes the inner writer
 * to obtain the version ID, hands any file data to the state and completes the upload through the
 * SDK bean. Calling close without getResult closes the inner writer and logs the upload as failed.
 */
package com.dorviza.webcenter.filewriter;

import com.dorviza.util.StringUtils;
import com.dorviza.wcrsdk.v1.DocumentUploadSDKBean;
import com.dorviza.wcrsdk.v1.SDKErrors;
import com.dorviza.wcrsdk.v1.handler.UploadHandlerState;
import com.dorviza.wcrsdk.v1.handler.UploadLogger;
import com.dorviza.wcrsdk.v1.requests.LinkFileRequest;
import com.dorviza.wcrsdk.v1.requests.UploadDocumentFileOptions;
import com.dorviza.wcrsdk.v1.requests.UploadDocumentRequest;
import com.dorviza.wcrsdk.v1.responses.ProjectDocumentListResponse;
import com.dorviza.webcenter.document.UploadDocProperties;
import com.dorviza.webcenter.document.dto.UploadConfigurationOptions;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.enums.DocumentTypes;
import com.dorviza.webcenter.enums.SDKError;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.filewriter.docupload.FileLinkUpload;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.util.AttrValuesContainer;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.LoginContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Remove;
import jakarta.ejb.Stateful;
import jakarta.ejb.StatefulTimeout;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.inject.Inject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;

@Stateful(name = "SDKUploadWriter")
@StatefulTimeout(unit = TimeUnit.SECONDS, value = 240)
@LocalBean
@Remote(SDKUploadWriter.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class SDKUploadWriterBean implements SDKUploadWriter
{
    @Inject
    private DocumentUploadSDKBean sdkBean;

    @Inject
    private LoginContext loginContext;

    @Inject
    private UploadLogger uploadLogger;

    /**
     * The inner writer chosen by open; it is null before open and after getResult or close, which
     * is how getResult detects a repeated call.
     */
    private GenericWriterBean writer;

    private UploadHandlerState state;

    /**
     * In-memory copy of the uploaded bytes, created only when the state requires file data; the
     * whole file is held in memory.
     */
    private ByteArrayOutputStream fileOut;

    @WCRUser
    public void open(LinkFileRequest request, UploadConfigurationOptions options)
    {
        this.state = this.sdkBean.getLinkConfiguration(request, options);
        this.uploadLogger.logStart(state);

        // This overload does not create fileOut, so any file data for a link request can only come
        // from the linked file in configureFileData.
        this.state.existingDocument().ifPresentOrElse(document -> newVersion(document, this.state),
                               ()-> newDocument(this.state));
    }

    @WCRUser
    public void open(String webToken, UploadConfigurationOptions options)
    {
        if (! StringUtils.checkForValue(webToken))
            throw SDKErrors.of(SDKError.WRONG_PARAM).withDetails("No upload options identified in request");

        UploadDocumentRequest request = sdkBean.parseUploadToken(webToken);
        // Signed uploads must name the document in the parsed request's options; otherwise a
        // WRONG_PARAM error is raised.
        String fileName = request.document().flatMap(UploadDocumentFileOptions::name)
                            .orElseThrow(() -> SDKErrors.of(SDKError.WRONG_PARAM)
                                .withDetails("Signed uploads require a document name to be specified in the options object"));
        this.open(request, fileName, options);
    }

    @WCRUser
    public void open(UploadDocumentRequest request, String fileName, UploadConfigurationOptions options)
    {
        this.state = this.sdkBean.getUploadConfiguration(request, fileName, options);
        this.uploadLogger.logStart(state);

        if(this.state.isRequireFile())
            fileOut = new ByteArrayOutputStream();

        this.state.existingDocument().ifPresentOrElse(document -> newVersion(document, state),
                                                ()-> newDocument(state));
    }

    public void write(byte[] bytesToWrite)
    {
        // A linked-file upload takes its content from that file, so writes are refused for it.
        if (this.state.hasLinkedFile())
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "A link request may not write data");

        // Bytes go to the inner writer first; the copy below only mirrors them into the memory
        // buffer.
        this.writer.write(bytesToWrite);

        if (fileOut != null)
        {
            try
            {
                fileOut.write(bytesToWrite);
                fileOut.flush();
            }
            catch (IOException e)
            {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
            }
        }
    }

    public ProjectDocumentListResponse getResult()
    {
        if (this.writer == null)
        {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "Already closed");
        }

        String versionID = closeWriter(); // Result set written to DB
        // Cleared before the version check, so a failed check still leaves the bean closed and
        // close will not close the writer again.
        this.writer = null;

        if (!IdGenerator.isIDFormat(versionID))
        {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "No version identifier was returned");
        }

        // File data is attached to the state before completeUpload, so the SDK bean receives it
        // together with the state.
        configureFileData();
        this.uploadLogger.logStartPostProcessing(state);

        ProjectDocumentListResponse result = this.sdkBean.completeUpload(versionID, this.state);

        this.uploadLogger.logComplete(state);
        return result;
    }

    private void configureFileData()
    {
        // file data is only handed over when the upload requires it
        if (! this.state.isRequireFile())
            return;
        // Buffered bytes from write take priority, and the buffer is then dropped to free memory.
        if (fileOut != null)
        {
            this.state.setFileData(fileOut.toByteArray());
            fileOut = null;
            return;
        }
        // With no written bytes, a linked file is read fully into memory instead; with neither, no
        // file data is set.
        Optional<RemoteFile> file = this.state.linkedFile();
        if (file.isPresent())
        {
            try (ByteArrayOutputStream out = new ByteArrayOutputStream();
                    InputStream in = file.get().openInputStream())
            {
                IOUtils.copyLarge(in, out);
                this.state.setFileData(out.toByteArray());
            }
            catch (Exception e)
            {
                // Any read failure, including IO errors, is converted into a remote exception.
                throw WebCenterRemoteException.from(e);
            }
        }
    }

    @Remove
    public void close()
    {
        if(this.writer != null)
        {
            // Only reached when getResult never ran, since getResult clears the writer; the
            // returned version ID is discarded.
            closeWriter();

            // closing before getResult means the upload did not complete
            if(this.state != null)
                this.uploadLogger.logFailed(this.state);

            this.writer = null;
        }
    }

    private String closeWriter()
    {
        // The cast picks each writer's own result call: a check-in returns the version ID
        // directly, and a new document returns an object that carries it.
        if(this.writer instanceof CheckinWriterBean)
            return ((CheckinWriterBean) this.writer).getResult(null);
        else if(this.writer instanceof DocWriterBean)
            return ((DocWriterBean)this.writer).getResult().getVersionID();

        // Reached for any other writer type.
        throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "Invalid state encountered");
    }

    private void newVersion(Document document, UploadHandlerState state)
    {
        String comment = state.documentOptions().versionComment().orElse(null);
        // New versions added through the SDK never raise the revision or start approval.
        boolean raiseRevision = false;
        boolean startApproval = false;

        // The new version keeps the existing document's name and takes the uploaded file's name.
        UploadDocProperties docProps = new UploadDocProperties(document.getName(), state.fileName());
        docProps.setTargetDocTypeId(state.documentType().getId());

        CheckinWriterBean checkinWriter = LocalBeanFinder.find(CheckinWriterBean.class);
        this.writer = checkinWriter;
        // Only the state's project is passed as the list of projects.
        checkinWriter.open(this.loginContext.getLoginID(), document.getObjectID(), comment,
                            Collections.singletonList(state.project().getObjectID()),
                            startApproval, raiseRevision, false, null);

        // A linked file is attached as a link upload; otherwise document properties are set and
        // the bytes arrive through write.
        state.linkedFile().ifPresentOrElse(f-> checkinWriter.setUploadType(new FileLinkUpload(f, docProps)),
                                            ()-> checkinWriter.setDocProperties(this.loginContext.getLoginID(), docProps));
    }

    // creates a new document in the target project and folder
    private void newDocument(UploadHandlerState state)
    {
        UploadDocProperties docProps = new UploadDocProperties(state.documentName(), state.fileName());
        DocWriterBean docWriter = LocalBeanFinder.find(DocWriterBean.class);
        this.writer = docWriter;

        DocumentTypes type = state.documentType();
        // Graphic design is stored as unknown graphics when a document is created.
        if(type == DocumentTypes.GRAPHIC_DESIGN)
            type = DocumentTypes.UNKNOWN_GRAPHICS;

        AttrValuesContainer attributes = new AttrValuesContainer();
        // Marks the document as not auto-named when the options turn automatic naming off.
        if( ! state.documentOptions().isAutoName())
            attributes.putProperty("autoname", "0"); //$NON-NLS-1$ //$NON-NLS-2$
        //if version comment is set for new document, ignore
        docWriter.open( this.loginContext.getLoginID(), state.project().getObjectID(),
                        state.folder().map(BaseObject::getObjectID).orElse(null),
                        type.getId(), null, false, attributes);

        // Same choice as for versions: a link upload for a linked file, plain document properties
        // otherwise.
        state.linkedFile().ifPresentOrElse(f-> docWriter.setUploadType(new FileLinkUpload(f, docProps)),
                                        ()-> docWriter.setDocProperties(this.loginContext.getLoginID(), docProps));
    }

}
