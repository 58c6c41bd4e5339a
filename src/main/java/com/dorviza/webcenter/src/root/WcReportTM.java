package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.root.view.WcReportView;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Set;
import java.util.Vector;

/**
 * Session Bean Remote Interface.
 * 
 */
public interface WcReportTM
{
/**
 * Every method takes the caller's session id first. Several return views rather than full reports:
 * for example, findReportByName returns a WcReportView, while findReportById returns a WcReport.
 * loadReportDefinition returns the raw definition bytes. includeDeletedReport decides whether
 * reports marked as deleted are included. Visible-list methods take the user whose visibility is
 * checked, separately from the session.
 */
public static final String JNDI_NAME = "webcenter/ejb/WcReportTM";

/**
 * Returns the report with the specified Id
 * @param sessionId Administrator's sessionId
 * @param reportId the Id of the report to be loaded
 */
public WcReport findReportById( String sessionId, String reportId ) throws WebCenterRemoteException;

/**
 * Returns binary data corresponding to the report definition of the report the specified Id.
 * @param sessionId Administrator's sessionId
 * @param reportId the Id of the report to be loaded
 */
public byte[] loadReportDefinition( String sessionId, String reportId ) throws WebCenterRemoteException;

/**
 * Returns the report with the specified name
 * @param sessionId Administrator's sessionId
 * @param reportName the name of the report to be loaded
 */
public WcReportView findReportByName( String sessionId, String reportName ) throws WebCenterRemoteException;

/**
 * Returns list of report and folder that are similar to
 * @param sessionId Administrator's sessionId
 * @param reportName the name of the report to be loaded
 */
public Vector<WcReportView> findReportBySimilarName(String sessionId, String reportName) throws WebCenterRemoteException;

/**
 * Checks whether a report with a name similar to the given one is available
 * @param sessionId Administrator's sessionId
 * @param reportName the name of the report to be checked
 */
public boolean isSimilarReportAvailable(String sessionId, String reportName) throws WebCenterRemoteException;

/**
 * Returns view corresponding to the report with the specified Id
 * @param sessionId Administrator's sessionId
 * @param internalLocale the current language 
 * @param includeDeletedReport true to also include those reports that are deleted 
 */
public WcReportView loadReportView( String sessionId, String reportId, String internalLocale, boolean includeDeletedReport) throws WebCenterRemoteException;

/**
 * Returns the complete list of reports that are stored in the system
 * @param sessionId Administrator's sessionId
 * @param includeDeletedReport true to also include those reports that are deleted 
 */
public Vector<WcReportView> loadReportList( String sessionId, boolean includeDeletedReport ) throws WebCenterRemoteException;

/**
 * Returns the complete list of reports that are visible to a given user 
 * @param sessionId Administrator's sessionId
 * @param userId whose-to-check user Id
 */
public Vector<WcReportView> loadVisibleReportList( String sessionId, String userId ) throws WebCenterRemoteException;

/**
 * Returns the complete list of reports that are visible to a given user, related to the given project
 * @param sessionId Administrator's sessionId
 * @param userId whose-to-check user Id
 * @param projectId the id of the project, the reports being related to
 */
public Vector<WcReportView> loadVisibleProjectReportList( String sessionId, String userId, String projectId ) throws WebCenterRemoteException;

/**
 * Saves the given report to the system
 * @param sessionId Administrator's sessionId
 * @param report the report to be saved
 */
public WcReport save( String sessionId, WcReport report ) throws WebCenterRemoteException;

/**
 * Marks corresponding reports as deleted
 * @param sessionId Administrator's sessionId
 * @param currentReportId the Id of the report to be marked as deleted
 */
public void markAsDeleted( String sessionId, String currentReportId ) throws WebCenterRemoteException;

/**
 * Saves the given report output setup to the system
 * @param sessionId Administrator's sessionId
 * @param outputSetup the report output setup to be saved
 */
public WcReportOutputSetup saveReportOutputSetup( String sessionId, WcReportOutputSetup outputSetup ) throws WebCenterRemoteException;

/**
 * Grants to the given user groups permission to view the report
 * @param reportId id of the report
 * @param groupIds collection of user groups Ids 
 */
public boolean saveReportGroupPermissions( String sessionId, String reportId, Vector<String> groupIds ) throws WebCenterRemoteException;

/**
 * Returns report output setup with the given Id
 * @param sessionId Administrator's sessionId
 * @param outputSetupId the Id of the output setup to be loaded
 */
public WcReportOutputSetup findReportOutputSetupById( String sessionId, String outputSetupId ) throws WebCenterRemoteException;

/**
 * Returns the default output setup of the given report
 * @param sessionId Administrator's sessionId
 * @param reportId the Id of the report whose-default-output setup must be returned
 */
public WcReportOutputSetup loadDefaultReportOutputSetup( String sessionId, String reportId ) throws WebCenterRemoteException;

/**
 * Returns report output setup of the given project and corresponding to the given report definition
 * @param sessionId Administrator's sessionId
 * @param reportId the Id of the report whose-default-output setup must be returned
 * @param projectId the Id of the project 
 */
public WcReportOutputSetup loadReportOutputSetup( String sessionId, String reportId, String projectId ) throws WebCenterRemoteException;

/**
 * Returns a Set, so each name appears at most once.
 */
public Set<String> loadReportNamesByProjectID(String sessionId, String projectId) throws WebCenterRemoteException;

/**
 * Same as above, but scoped to a folder id; names are unique within the result.
 */
public Set<String> loadReportNamesByFolderID(String sessionId, String aFolderId) throws  WebCenterRemoteException;
}
