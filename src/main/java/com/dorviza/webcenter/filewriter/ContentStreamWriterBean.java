/*
 * Streams an uploaded content stream into a blank remote file and completes the upload through the
 * content stream SDK. Either open overload fetches the upload state, one from a version and
 * request and the other from a web token. The class extends GenericWriterBean, supplying the
 * output stream and the persist, failure and cleanup hooks. persistData attaches the file to the
 * state, stores the SDK's result and then posts any audit event.
 */
package com.dorviza.webcenter.filewriter;

import com.dorviza.wcrsdk.core.data.ObjectID;
import com.dorviza.wcrsdk.v1.ContentStreamSDKBean;
import com.dorviza.wcrsdk.v1.data.ContentStreamData;
import com.dorviza.wcrsdk.v1.handler.UploadContentStreamHandlerState;
import com.dorviza.wcrsdk.v1.requests.UploadContentStreamRequest;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.EBEvent;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Remove;
import jakarta.ejb.Stateful;
import jakarta.ejb.StatefulTimeout;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.inject.Inject;

import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

@Stateful(name = "ContentStreamWriter")
@StatefulTimeout(unit = TimeUnit.SECONDS,value = 240L)
@LocalBean
@Remote(ContentStreamWriter.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class ContentStreamWriterBean extends GenericWriterBean implements ContentStreamWriter {

    @Inject
    private AppContext ctx;
    @Inject
    private ContentStreamSDKBean streamSDK;
    @Inject
    private EventBusBean eventbus;

    private RemoteFile file;
    private UploadContentStreamHandlerState state;
    private ContentStreamData result;
    /**
     * Empty by default, so no event is posted unless setAuditTrailEvent receives a non-null one;
     * passing null resets it to empty.
     */
    private Optional<EBEvent> auditTrailEvent = Optional.empty();

    @WCRUser
    public void open(ObjectID version, UploadContentStreamRequest request){
        state = streamSDK.getUploadConfiguration(version, request);
    }

    public void setAuditTrailEvent(EBEvent auditTrailEvent){
        this.auditTrailEvent = Optional.ofNullable(auditTrailEvent);
    }

    @WCRUser
    public void open(String webToken){
        state = streamSDK.getUploadConfiguration(webToken);
    }

    /**
     * Closes first so the upload is completed before the result is read; result stays null until
     * persistData has stored it.
     */
    public ContentStreamData getResult() {
        close();
        return result;
    }

    void deleteFile(){
        if (file != null){
            file.delete(ctx);
        }
    }

    @Override
    protected OutputStream getOutputStream() throws FileNotFoundException {
        // If creating the file or opening its stream fails, any file already created is deleted
        // before the error is rethrown; deleteFile skips a null file.
        try {
            file = ctx.fileAPI().createBlankContentStream();
            return file.openOutputStream();
        }
        catch(WebCenterRemoteException e){
            deleteFile();
            throw e;
        }
    }

    @Override
    @Remove
    public void close() {
        // A null output stream means no bytes were written, so the superclass close is skipped.
        if (outputStream != null) {
            super.close();
        }
    }

    @Override
    protected void onPersistFailure(AppContext ctx) {
        deleteFile();
    }

    @Override
    protected void persistData(AppContext ctx) {
        state.setFileResult(file);
        result = streamSDK.completeUpload(state);
        // The event is submitted only after completeUpload returns, so a failed completion posts
        // no audit event.
        auditTrailEvent.ifPresent(eventbus::submitEvent);
    }

    @Override
    protected void freeResources() {
        // Nothing to free for now
    }
}
