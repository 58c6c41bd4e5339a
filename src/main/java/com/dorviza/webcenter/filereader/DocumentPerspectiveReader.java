package com.dorviza.webcenter.filereader;

import com.dorviza.webcenter.src.root.DocVersion;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.HashMap;

/**
 * This open returns the temp file path. parameters is a raw HashMap of Object values, so caller
 * and implementation must agree on the value types.
 */
public interface DocumentPerspectiveReader extends GenericDocumentReader
{
    /**
     *Opens document in specified document perspective
     * @param userId User identifier
     * @param docVersion document version to open
     * @param perspectiveUid  perspective identifier to open
     * @param downloadContentType file content type to set to table row
     * @param parameters optional parameters
     * @return filePath - the path to the opened file in the temp folder
     */
    public String open(String userId , DocVersion docVersion ,String perspectiveUid, String downloadContentType, HashMap<String, Object> parameters) throws WebCenterRemoteException ;
}
