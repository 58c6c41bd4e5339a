package com.dorviza.webcenter.dashboard;

import com.dorviza.webcenter.dashboard.usersettings.DashboardUserSettings;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.List;
import java.util.Map;

/**
 * Dashboard Management interface
 *
 */
public interface DashboardMgr {

    /**
     * Clients look up the bean under this string, so it must match the binding.
     */
    public static final String JNDI_NAME = "webcenter/ejb/DashboardMgr";

    /**
     * Loads calling user's MyWorks dashboard.
     */
    Dashboard loadMyWorkDashboardForCurrentUser(final String userName) throws WebCenterRemoteException;

    /**
     * Loads all MyWorks dashboards for the given user. Method simpy ignores the {@code user.SuperUserGroupId} property
     * and thus, superuser dashboard will be fetched as well. However, using the super user group GUID to perform a
     * query will not work automatically.
     * 
     * @param userName the name of user, if different from the requester, they must have hava superuser rights
     * @param requester the name of requester
     * @return mapping where key is the type of dashboard
     * @throws WebCenterRemoteException
     */
    public Map<Dashboard.Type, Dashboard> loadMyWorkDashboardsForUser(final String userName, final String requester) throws WebCenterRemoteException;

    /**
     * Loads the given dashboard.
     *
     * @param userName Name of the current user.
     * @param dashboardId ID of the dashboard to be loaded.
     * @param dashboardType type of dashboard to load
     * @return a Dashboard object to be rendered (null if not exists).
     */
    public Dashboard loadDashboard(String userName, Dashboard.Type dashboardType, String dashboardId) throws WebCenterRemoteException;

    /**
     * Saves the given dashboard.
     *
     * @param userName The username of the owner of the dashboard.
     * @param dashboard The dashboard to be saved.
     */
    public void saveDashboard(String userName, Dashboard dashboard) throws WebCenterRemoteException;

    /**
     * Deletes the given dashboard.
     *
     * @param dashboardName Name of the dashboard to be deleted.
     */
    public void deleteDashboard(final String userName, Dashboard.Type type, final String dashboardName);

    /**
     * Unlike the dashboard load and save methods, this method, loadDashboardUserSettings and
     * deleteDashboard declare no WebCenterRemoteException, so callers are not forced to handle it.
     */
    public DashboardUserSettings saveDashboardUserSettings(final String userName, final DashboardUserSettings data);

    /**
     * The user name, source and target together choose which settings are loaded.
     */
    public DashboardUserSettings loadDashboardUserSettings(final String userName, final String source, final String target);

    /**
     * Creates an empty global dashboard named dashboardName, unless one of that name exists.
     *
     * @return true when the dashboard was created
     */
    public boolean createPlaceHolderDashboard(final String userName, final String dashboardName) throws WebCenterRemoteException;

    /**
     * The validation information (required fields and the like) of the given dashboards, by
     * dashboard ID; a configuration in dashboardConfigurations stands in for the stored one.
     */
    public Map<String, DashboardValidationInformation> getValidationInformation(final String userName, final List<String> dashboardIds,
            final Map<String, String> dashboardConfigurations) throws WebCenterRemoteException;
}
