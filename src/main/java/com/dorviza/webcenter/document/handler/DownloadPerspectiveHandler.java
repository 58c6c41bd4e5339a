/*
 * Builds the download configuration for a document version that is downloaded through a named
 * perspective, and picks its strategy from the version's document type ID. The version and
 * document go into a new configuration, the inherited file name update runs, and the perspective
 * name is stored. One ID maps to CHILI_PERSPECTIVE. A fixed set of IDs, or a type that
 * DocTypeIdUtils accepts for the original file's extension, maps to DEFAULT_PERSPECTIVE. Any other
 * type is rejected.
 */
package com.dorviza.webcenter.document.handler;

import com.dorviza.util.FileUtils;
import com.dorviza.webcenter.document.dto.DownloadConfiguration;
import com.dorviza.webcenter.document.dto.DownloadStrategy;
import com.dorviza.webcenter.jsp.DocTypeIdUtils;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.enterprise.context.RequestScoped;

@RequestScoped
public class DownloadPerspectiveHandler extends AbstractFileHandler{

    protected DownloadPerspectiveHandler() {
    }

    public DownloadConfiguration handle(String perspectiveName, DocVersion version, Document doc) {
        DownloadConfiguration config = new DownloadConfiguration(version, doc);
        // The inherited file name helper works on the configuration before the perspective name
        // and strategy are set.
        updateDownloadFileName(config);
        config.setPerspectiveName(perspectiveName);

        // NOW apply our strategy based on the document type
        String docTypeID = version.getDocTypeID();   
        // The type ID must not be null, because equals is called on it.
        if(docTypeID.equals("00001_0000000018")) {
            config.setDownloadStrategy(DownloadStrategy.CHILI_PERSPECTIVE);
        } else if (docTypeID.equals("00001_0000000001")
                || docTypeID.equals("00001_0000000002")
                || docTypeID.equals("00001_0000000003")
                || docTypeID.equals("00001_0000000020")
                || docTypeID.equals("00001_0000000005")
                || docTypeID.equals("00001_0000000008")
                || docTypeID.equals("00001_0000000017")
                || docTypeID.equals("00001_0000000016")
                || docTypeID.equals("00001_0000000021")
                || docTypeID.equals("00001_0000000009")
                || docTypeID.equals("00001_0000000012")
                || DocTypeIdUtils.isCadXSupportedGraphicsDocument(docTypeID, FileUtils.getFileExtension(version.getOrigFileName()))){
            // Reached for any listed ID, or when DocTypeIdUtils accepts the type together with the
            // original file name's extension. The extension lookup only runs when no listed ID
            // matched, because the || chain stops at the first true test.
            config.setDownloadStrategy(DownloadStrategy.DEFAULT_PERSPECTIVE);
        }else {
            // Any other type ends the call with INVALID_OPERATION, so a configuration is never
            // returned without a strategy.
            throw new WebCenterRemoteException(GeneralErrorTags.INVALID_OPERATION, "Unsupported perspective document type");
        }

        return config;
    }

}
