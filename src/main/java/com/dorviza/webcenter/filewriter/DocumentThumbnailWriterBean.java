/*
 * Takes an uploaded thumbnail image for a document and records it on that document. open checks
 * the ID format and file name, then the caller's UPDATE permission. It loads the document and
 * creates a blank thumbnail file whose extension is taken from the name. Written bytes go to that
 * file. persistData stores the file as the document's thumbnail, and onPersistFailure deletes it.
 * open must run before any bytes are written.
 */
package com.dorviza.webcenter.filewriter;

import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.exceptions.ObjectDoesNotExistException;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Remove;
import jakarta.ejb.Stateful;
import jakarta.ejb.StatefulTimeout;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.concurrent.TimeUnit;

@Stateful(name = "DocumentThumbnailWriter")
@StatefulTimeout(unit = TimeUnit.SECONDS,value = 240L)
@LocalBean
@Remote(DocumentThumbnailWriter.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class DocumentThumbnailWriterBean extends GenericWriterBean implements DocumentThumbnailWriter {
    /**
     * Marked transient, so Java serialization of the bean leaves this field out.
     */
    protected transient String documentID = null;
    protected RemoteFile thumbnailFile;

    @Override
    @WCRUser
    public void open(String userIdentity, String docID, String fileName) throws WebCenterRemoteException {
        // Both arguments are checked before any field is set, so a rejected call leaves the bean
        // unchanged.
        if (!IdGenerator.isIDFormat(docID)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Document ID parameter");
        }
        if (!StringUtils.checkForValue(fileName)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Thumbnail file name parameter");
        }
        documentID = docID;
        EjbSetup.withContextNoReturn((ctx, setupUtil) -> {
            // The UPDATE permission check runs before the document is loaded or any file is
            // created.
            setupUtil.validateDocCombined(userIdentity, docID, Permission.UPDATE);
            Document doc = new Document();
            DocumentDB docDB = new DocumentDB();
            docDB.load(ctx, documentID, doc);
            // The thumbnail file is created only when the document actually loaded; otherwise
            // thumbnailFile keeps its previous value.
            if (doc.isLoaded()) {
                thumbnailFile = ctx.fileAPI().createBlankDocumentThumbnail("dtn_", FileUtils.getFileExtension(fileName));
            }
        });
    }

    @Override
    protected OutputStream getOutputStream() throws FileNotFoundException, FileNotFoundException {
        return thumbnailFile.openOutputStream();
    }

    @Override
    @Remove
    public void close() {
        super.close();
    }

    @Override
    protected void persistData(AppContext ctx) {
        try {
            new DocumentDB().setThumbnailUrl(ctx, documentID, thumbnailFile);
        }
        catch (SQLException e) {
            // Database errors are rethrown as a remote exception under the SQL tag, keeping the
            // cause.
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
        catch (ObjectDoesNotExistException e) {
            // A document that no longer exists at this point is reported as an illegal-state
            // error.
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, e);
        }
    }

    @Override
    protected void onPersistFailure(AppContext ctx) {
        // Removes the thumbnail file written for this upload.
        thumbnailFile.delete(ctx);
    }

    @Override
    protected void freeResources() {
    }
}
