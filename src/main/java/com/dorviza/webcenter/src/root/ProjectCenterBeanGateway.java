package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppConfig;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Map;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

@Stateless(mappedName = "webcenter/ejb/ProjectCenter")
@LocalBean
@Remote({ ProjectCenter.class, com.dorviza.webcenter.src.root.projectcenter.ProjectCenter.class })
@TransactionManagement(TransactionManagementType.BEAN)
public class ProjectCenterBeanGateway implements ProjectCenter, com.dorviza.webcenter.src.root.projectcenter.ProjectCenter {

	@EJB
	private ProjectCenterBean	singleton;

	/**
	 * Method used to check if a user has advanced approval license available
	 *
	 * @param userIdentity the userIdentity to check
	 * @throws WebCenterRemoteException
	 */

	@Override
	public boolean getAdvancedApprovalLicense(String userIdentity) throws WebCenterRemoteException {
		return singleton.getAdvancedApprovalLicense(userIdentity);
	}

	/**
	 * Method used to check if a user has reporting view license available
	 *
	 * @throws WebCenterRemoteException
	 *
	 * @param userIdentity the userIdentity to check
	 */
	@Override
	public boolean getReportingLicense(String userIdentity) throws WebCenterRemoteException {
		return singleton.getReportingLicense(userIdentity);
	}


	/**
	 * Method used to check if a user has PCM available
	 *
	 * @throws WebCenterRemoteException
	 *
	 * @param userIdentity the userIdentity to check
	 */
	@Override
	public boolean getPCMLicense(String userIdentity) throws WebCenterRemoteException {
		return singleton.getPCMLicense(userIdentity);
	}

	/**
	 * Method used to check if the product has Viewable/Other license
	 *
	 * @throws WebCenterRemoteException
	 */
	@Override
	public boolean getViewableOtherLicense() throws WebCenterRemoteException {
		return singleton.getViewableOtherLicense();
	}

	/**
	 * Method used to check if a user has Advanced Connect license available
	 *
	 * @param userIdentity the userIdentity to check
	 * @throws WebCenterRemoteException
	 */


	@Override
	public boolean getAdvancedConnectLicense(String userIdentity) throws WebCenterRemoteException {
		return singleton.getAdvancedConnectLicense(userIdentity);
	}

	/**
	 * Method used to get the application configuration.
	 */
	@Override
	public AppConfig getAppConfig() {
		return singleton.getAppConfig();
	}

	/**
	 * Retrieves the server log files, or the monitoring files if monitoringFiles is true.
	 *
	 * @param monitoringFiles whether the monitoring files are retrieved
	 * @throws WebCenterRemoteException
	 */

	@Override
	public String getLogOrMonFiles(String userIdentity, boolean monitoringFiles) throws WebCenterRemoteException {
		return singleton.getLogOrMonFiles(userIdentity, monitoringFiles);
	}

	/**
	 * Method used to determine when the last start was done.
	 */
	@Override
	public long lastStart() {
		return singleton.lastStart();
	}

	@Override
	public boolean getCloudOpenIDConnectLicense(String userIdentity) throws WebCenterRemoteException {
		return singleton.getCloudOpenIDConnectLicense(userIdentity);
	}

	@Override
	public String getJBossLogFiles(String userIdentity, boolean doInit) throws WebCenterRemoteException {
		return singleton.getJBossLogFiles(userIdentity, doInit);
	}

	@Override
	public Map<String, String> loadProfileDefaultFlags() {
		return singleton.loadProfileDefaultFlags();
	}

	@Override
	public void reinitArchiveDataSource() {
		singleton.reinitArchiveDataSource();
	}

	@Override
	public void rescheduleCleanup() {
		singleton.rescheduleCleanup();
	}
}
