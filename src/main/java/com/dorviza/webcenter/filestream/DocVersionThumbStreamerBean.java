/*
 * Streams a document version's perspective file, chosen by ID and type through PerspectiveHelper.
 * A type is required. If the helper says the file should be deleted after close, the call throws
 * instead, because this bean does no such cleanup.
 */
package com.dorviza.webcenter.filestream;

import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.src.root.PerspectiveHelper;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.sql.SQLException;
import java.util.Optional;

@Stateless(name = "DocVersionThumbStreamerStub")
@LocalBean
@Remote(DocVersionThumbStreamerStub.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class DocVersionThumbStreamerBean extends AbstractThumbStreamerBean implements DocVersionThumbStreamerStub {

    @Override
    protected Optional<RemoteFile> getThumbnailFile(AppContext ctx, String id, String type)
            throws SQLException, FileDoesNotExistException, Exception {

        // A null type is rejected before any lookup, with an invalid-parameter error.
        if (type == null) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
                    "DocVersionThumbStreamer cannot be called without a type parameter");
        }

        PerspectiveHelper helper = new PerspectiveHelper();
        try {
            // The second argument to getPerspectiveFile is passed as null.
            return Optional.of(helper.getPerspectiveFile(ctx, null, id, type));
        } finally {
            // The finally block runs whether getPerspectiveFile returns or throws. Throwing here
            // replaces both the returned Optional and any exception already thrown.
            if (helper.isDeleteFileAfterClose()) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                        "Volatile perspective should not be streamed using this bean; there is no cleanup");
            }
        }
    }

}
