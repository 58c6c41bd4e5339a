/*
 * Declares remote text content calls: copying template permissions and approval type between
 * contents, producing GS1 output as bytes, checking project status and element types, and creating
 * empty language content. The GS1 calls come in session-based forms and in Local forms that take a
 * user id, a GS1 file name and a project id instead.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.textcontent.ContentState;
import com.dorviza.webcenter.textcontent.DynElemRefAttribute;
import com.dorviza.webcenter.textcontent.TextContent;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import jakarta.xml.bind.JAXBException;
import javax.xml.datatype.DatatypeConfigurationException;

import org.apache.commons.collections.BidiMap;

/**
 * Session Bean Remote Interface.
 * 
 */

public interface TextContentMgrTM {
    String JNDI_NAME = "webcenter/ejb/TextContentMgrTM";

    /**
     * Takes no session id; both the source and the copy are passed in, and a TextContent is
     * returned.
     */
    TextContent copyTemplatePermissionsAndApprovalType(TextContent textContentOriginal, TextContent textContentCopy) throws WebCenterRemoteException;

    /**
     * The BidiMap can be read from either side, key to value or value to key; the result comes
     * back as raw bytes.
     */
    byte[] generateGS1ForPOADocument(String sessionId, String pageLayoutId, BidiMap aMapping, String performedOnVariantId, String selectedUnit) throws WebCenterRemoteException, IOException, JAXBException, DatatypeConfigurationException, SQLException;

    /**
     * Unlike the single-document form, declares no WebCenterRemoteException; each document is a
     * pair of a String and a DynElemRefAttribute.
     */
    byte[] generateGS1ForWccDocuments(String sessionId, List<Pair<String, DynElemRefAttribute>> documents, BidiMap mapping, String workId, String requestedUnits) throws JAXBException, DatatypeConfigurationException, SQLException, IOException;

    public boolean isProjectStatusActive(String sessionId, String statusId);

    public String getElementTypeHumanReadable(String aElementType);

    Vector<Properties> getElementTypesList(String sessionId);

    /**
     * Returns a String rather than a boolean, so callers test the returned value instead of a
     * flag.
     */
    String isDocAlreadyExists(String projectID, String docName, String fileExtension) throws WebCenterRemoteException;

    /**
     * Takes no session id, returns nothing and declares no checked exception.
     */
    void createNewEmptyContent(TextContent textContent, String newLanguage, boolean master, ContentState elementStatus);

    byte[] generateGS1ForDocumentLocal(String userID, String docVersionID, BidiMap languageMap, String gs1FileName, String projectID) throws WebCenterRemoteException, IOException, JAXBException, DatatypeConfigurationException, SQLException;

    byte[] generateGS1ForWccDocumentsLocal(String userID, List<Pair<String, DynElemRefAttribute>> docVersionIdsRefPairList, BidiMap languageMap, String gs1FileName, String projectID) throws JAXBException, DatatypeConfigurationException, IOException, SQLException;
}
