/*
 * Serves document thumbnails by loading the document record for the id and pointing into that
 * document's own thumbnail directory. It overrides only the untyped lookup, which always returns a
 * File, so the base class's typed fallback is never reached from getData.
 */
package com.dorviza.webcenter.filestream;

import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * Session Bean implementation class DocThumbStreamerBean
 */
@Stateless(mappedName = "webcenter/ejb/DocThumbStreamerStub")

@LocalBean
@Remote({ DocThumbStreamerStub.class })
@TransactionManagement(TransactionManagementType.BEAN)
public class DocThumbStreamerBean extends AbstractThumbStreamerBean
        implements DocThumbStreamerStub {

    // Held in a field and reused across calls to this stateless bean.
    final DocumentDB docDB = new DocumentDB( );

    @Override
    protected File getThumbnailFile(String id) throws IOException, SQLException {
        Document doc = new Document();
        docDB.load(_setupUtil.getWebCenterContext(), id, doc);
        // The directory is chosen per document from its object ID; the base class reads at most
        // getMaxThumbSize() bytes of the file.
        return new File(_setupUtil.getWebCenterContext().getDocumentThumbnailsDir(doc.getObjectID()),doc.getEncodedThumbnailUrl());
    }

}
