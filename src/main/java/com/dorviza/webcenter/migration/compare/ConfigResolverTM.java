/*
 * Declares a JNDI-named contract that loads one kind of configuration per method for a client, and
 * each method takes only the client ID. Settings such as password, email, search crawl, SSO and
 * security rules load as single objects, while entities such as attributes, groups, dashboards,
 * menus and scripts load as lists. Callers choose what to fetch by the method they call, since no
 * method takes a kind or filter argument.
 */
package com.dorviza.webcenter.migration.compare;

import com.dorviza.wcr.sso.mgmt.SSOSettings;
import com.dorviza.webcenter.configuration.NamedConfiguration;
import com.dorviza.webcenter.dashboard.Dashboard;
import com.dorviza.webcenter.dashboardscript.DashboardScript;
import com.dorviza.webcenter.filestore.Accessor;
import com.dorviza.webcenter.filestore.AccessorSetup;
import com.dorviza.webcenter.graph.data.ResolvedPCMConfiguration;
import com.dorviza.webcenter.javascript.JavaScriptScript;
import com.dorviza.webcenter.jms.JMSBaseObject;
import com.dorviza.webcenter.mail.EmailConfig;
import com.dorviza.webcenter.src.root.ProfileDefault;
import com.dorviza.webcenter.src.dam.DAMConnection;
import com.dorviza.webcenter.src.extweb.ExternalWebConnection;
import com.dorviza.webcenter.src.qatools.QATool;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.Characteristic;
import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.root.DocumentTypeSettings;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.HomepageSection;
import com.dorviza.webcenter.src.root.Icon;
import com.dorviza.webcenter.src.root.Location;
import com.dorviza.webcenter.src.root.Menu;
import com.dorviza.webcenter.src.root.NotificationSettings;
import com.dorviza.webcenter.src.root.PDFDownloadOptions;
import com.dorviza.webcenter.src.root.PasswordSettings;
import com.dorviza.webcenter.src.root.PushThroughconfig;
import com.dorviza.webcenter.src.root.RestrictedSet;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.root.SecuritySettings;
import com.dorviza.webcenter.src.root.WcList;
import com.dorviza.webcenter.src.root.WcReport;
import com.dorviza.webcenter.src.root.WcStatus;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.search.IndexCrawlConfig;
import com.dorviza.webcenter.structuredcontent.ResolvedStructuredContentConfig;
import com.dorviza.webcenter.viewer.Workspace;

import java.util.List;

public interface ConfigResolverTM
{
    /**
     * Lookup name for the implementation; as with the other service contracts here, it equals the
     * interface's simple name.
     */
    String JNDI_NAME = "ConfigResolverTM";

    /**
     * Every method from here through loadPDFDownloadOptions returns one settings object for the
     * client, not a list.
     */
    PasswordSettings loadPasswordSettings(String clientID);

    EmailConfig loadEmailConfiguration(String clientID);

    IndexCrawlConfig loadSearchCrawlConfiguration(String clientID);

    DocumentTypeSettings loadDocTypes(String clientID);

    ResolvedStructuredContentConfig loadStructuredContentConfig(String clientID);

    ResolvedPCMConfiguration loadPCMConfig(String clientID);

    SSOSettings loadSSOSettings(String clientID);

    /**
     * General preferences are returned as a ProfileDefault, not as a type named for preferences.
     */
    ProfileDefault loadGeneralPreferences(String clientID);

    SecuritySettings loadSecuritySettings(String clientID);

    PDFDownloadOptions loadPDFDownloadOptions(String clientID);

    /**
     * From here on each method returns a list, except loadDefaultNotificationsSetup, which returns
     * one settings object.
     */
    List<NamedConfiguration> loadNamedConfigurations(String clientID);

    List<Attribute> loadAttributes(String clientID);

    List<Company> loadCompanies(String clientID);

    List<Location> loadLocations(String clientID);

    List<Characteristic> loadCharacteristics(String clientID);

    List<RestrictedSet> loadRestrictedSets(String clientID);

    List<ExternalWebConnection> loadExternalWebConnections(String clientID);

    List<DAMConnection> loadDAMConnections(String clientID);

    /**
     * Project statuses use CustomProjectStatus, whereas loadTaskStatuses further down returns
     * WcStatus entries.
     */
    List<CustomProjectStatus> loadProjectStatuses(String clientID);

    /**
     * Returns the same PushThroughconfig element type as loadPushthroughConfiguration, so callers
     * can tell the two sets apart only by which method they call.
     */
    List<PushThroughconfig> loadWorkflowConnections(String clientID);

    List<QATool> loadQATools(String clientID);
    /**
     * Tunnel clients come back typed as JMSBaseObject; the final on clientID changes nothing for
     * callers.
     */
    List<JMSBaseObject> loadTunnelClients(final String clientID);

    /**
     * Unlike its neighbours, this returns a single NotificationSettings object for the client's
     * default setup.
     */
    NotificationSettings loadDefaultNotificationsSetup(String clientID);

    List<Accessor> loadAccessors(String clientID);

    List<AccessorSetup> loadAccessorSetupConfiguration(String clientID);

    List<Icon> loadIcons(String clientID);

    List<PushThroughconfig> loadPushthroughConfiguration(String clientID);

    List<WcStatus> loadTaskStatuses( String clientID );

    List<Dashboard> loadDashboards(String clientID);

    List<Menu> loadMenus(String clientID);

    List<WcTaskType> loadTaskTypes(String clientID);

    List<SavedSearch> loadSavedSearches(String clientID);

    List<WcReport> loadWcReports(String clientID);

    List<Category> loadCategories(String clientID);

    List<HomepageSection> loadHomepageSections(String clientID);

    List<Workspace> loadWorkspaces(String clientID);

    List<Group> loadGroups(String clientID);

    /**
     * Roles are returned as Group objects, the same element type loadGroups uses, so only the
     * method called separates them.
     */
    List<Group> loadRoles(String clientID);

    List<WcList> loadLists(String clientID);

    List<JavaScriptScript> loadJavaScriptScripts(String clientID);

    List<DashboardScript> loadDashboardScripts(String clientID);
}
