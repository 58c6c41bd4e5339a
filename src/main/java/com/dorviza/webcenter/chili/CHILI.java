package com.dorviza.webcenter.chili;

import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.List;

/**
 * Clients look up the CHILI operations through JNDI_NAME; all of them can throw
 * WebCenterRemoteException.
 */
public interface CHILI {

    public final static String JNDI_NAME = "webcenter/ejb/CHILI";

    /**
     * Creates the document package in CHILI's temporary folder and returns it as a zipped file
     * 
     * @param documentId the id of the document we're looking for
     * @return the package zipped file
     * @throws WebCenterRemoteException
     */
    public String getDocumentPackageUrl(String documentId) throws WebCenterRemoteException;
    
    /**
     * previewMode is passed along with the workspace and template attributes for the same
     * document.
     */
    public String getEditorUrl(String documentId, String userName, String workspaceName, String templateAttributes,
            boolean previewMode) throws WebCenterRemoteException;

    /**
     * Same parameters as getWorkSpacesForRequestedName; that method's documentation adds the name
     * match and the ascending order.
     */
    public List<String> getWorkSpaceNames(String workspaceName, String templateAttributes)
            throws WebCenterRemoteException;

    /**
     * Returns a list of workspaces containing the requested name,
     * ordered by their name in default ascending order
     * 
     * @param workspaceName
     * @param templateAttributes
     * @return
     * @throws WebCenterRemoteException
     */
    public List<String> getWorkSpacesForRequestedName(String workspaceName, String templateAttributes)
            throws WebCenterRemoteException;

    /**
     * Creates an empty document and check-in its zip file to CHILI
     * 
     * @return
     * @throws WebCenterRemoteException
     */
    public boolean checkCHILIEnvironmentConnection() throws WebCenterRemoteException;

    public boolean checkCHILIServerConnection() throws WebCenterRemoteException;

    public boolean checkPDFExportSettings(String defaultPdfSettingName) throws WebCenterRemoteException;

    /**
     * Save the CHILI document as a draft
     * 
     * @param docId
     * @param username
     */
    public boolean saveAsDraft(String docId, String username) throws WebCenterRemoteException;

    public String cloneCHILIDoc(String docId, String username, boolean cloneLayerStack) throws WebCenterRemoteException;

    /**
     * masterDocId comes before the user name here, but hasDraftVersion below takes the user name
     * first; both are Strings, so swapped arguments still compile.
     */
    public boolean hasDocVersionEditClone(String masterDocId, String username) throws WebCenterRemoteException;

    public boolean hasDraftVersion(String userName, String masterDocId) throws WebCenterRemoteException;

    /**
     * getUnused and getNoEdit appear again in updateAttributesFromVariables; calls that work on
     * the same variables normally pass the same values to both.
     */
    public String getModifiedVariableXml(String docId, String userName, boolean getUnused, boolean getNoEdit)
            throws WebCenterRemoteException;

    public boolean updateAttributesFromVariables(String docId, String userName, String variables, boolean getUnused,
            boolean getNoEdit) throws WebCenterRemoteException;

    public String getChiliVariablesXml(String docId) throws WebCenterRemoteException;

    public String getUsedAssetsXml(String docId) throws WebCenterRemoteException;

}
