package com.dorviza.webcenter.bom;

import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.List;
import java.util.Vector;

/**
 * BOM entries are addressed by project and document names and user name;
 * removeDocFromProjectBOMById is the only method here that takes ids.
 */
public interface ProjectBOM {

    public static final String JNDI_NAME = "webcenter/ejb/ProjectBOM";

    /**
     * This method and getProjectDocBOMByDocument return a Vector, while the combined lookup below
     * returns a List.
     */
    public Vector<ProjectDocBOM> getProjectDocBOMByProject(String projectName, String userName)
            throws WebCenterRemoteException;

    public Vector<ProjectDocBOM> getProjectDocBOMByDocument(String documentName, String userName)
            throws WebCenterRemoteException;

    /**
     * Takes documentName before projectName, the reverse of
     * getProjectDocBOMByProjectDocumentDetails; both are Strings, so swapped arguments still
     * compile.
     */
    public List<ProjectDocBOM> getProjectDocBOMByProjectAndDocument(String documentName, String projectName, String userName)
            throws WebCenterRemoteException;

    /**
     * Adds the version name to narrow the lookup to a single ProjectDocBOM rather than a list.
     */
    public ProjectDocBOM getProjectDocBOMByProjectDocumentDetails(String projectName, String documentName,
            String versionName, String userName) throws WebCenterRemoteException;

    /**
     * Turns ProjectDocBOM entries, for example from the getters above, into ProjectDocBOMView
     * objects for the given user.
     */
    public List<ProjectDocBOMView> getProjectDocBOMView(String userName, List<ProjectDocBOM> projectDocBOMList)
            throws WebCenterRemoteException;

    /**
     * Get the ProjectDocBOMs that match the given approval state combination.
     * <p>
     * For each ApprovalPlan in the project, what is the approval state ?
     *
     * @param userName the user that requests this data
     * @param approvalState the approval state of the immediate ApprovalForUsageCycles
     * @param projectDocBOMList the list of ProjectDocBOMs we need to filter
     *
     * @return the list of ProjectDocBOMViews that match the given approval state combination
     * @throws WebCenterRemoteException if something goes wrong
     */
    public List<ProjectDocBOMView> getProjectDocBOMViewByApprovalInfo(String userName,
        String approvalState,
        Short currentCycleState,
        List<ProjectDocBOM> projectDocBOMList) throws WebCenterRemoteException;

    /**
     * Get total number of documents in BOM.
     *
     * @param projectName nexe name of the project
     * @param userName nexe username for the request
     * @return a total number of projectDocBOM entities for selected project.
     * @throws WebCenterRemoteException if something occurs
     */
    public long getTotalNrOfDocumentsInBOM(String projectName, String userName) throws WebCenterRemoteException;

    public Vector<DeliverablesSummaryView> getProjectDocBOMSummary(String projectName, String userName)
            throws WebCenterRemoteException;

    /**
     * Identifies project and document by name; the variant below takes their ids.
     */
    public void removeDocFromProjectBOM(String projectName, String docName, String userName)
            throws WebCenterRemoteException;
    
    /**
     * Remove a document from a project bom
     * 
     * @param projectid the id of the project
     * @param docid the id of the document
     * @param userName the name of the user who makes the request
     * @throws WebCenterRemoteException if the document or project are missing
     */
    public void removeDocFromProjectBOMById(String projectid, String docid, String userName) throws WebCenterRemoteException;

    /**
     * The user name comes first here, unlike the getters, where it comes after the names.
     */
    public void saveProjectDocBOM(String username, ProjectDocBOM projectDocBOM) throws WebCenterRemoteException;

    /**
     * Add the document into the project BOM for a given project
     *
     * @param projectName - The name of the project name for the BOM
     * @param documentName - The name of the document name
     * @param username - The user creating the BOM
     * @param quantity - The quantity to be defined in BOM
     * @return - True in case document from another project has been added successfully
     * @throws WebCenterRemoteException - Thrown in case of any error operating the BOM
     */
    public boolean addDocumentToBOM(String projectName, String documentName, String username, double quantity)
            throws WebCenterRemoteException;
}
