package com.dorviza.webcenter.categorydashboard;

import com.dorviza.webcenter.src.root.CategoryDashboard;
import com.dorviza.webcenter.src.root.CategoryDashboardWithNames;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

/**
 *  Manager for operating with category dashboards i.e. link between dashboard and category
 */
public interface CategoryDashboardTM {

    /**
     * JNDI lookup name for this bean. This contract reports an absent link in different ways, so
     * callers must handle each one. getViewerDashboardByCategoryId and
     * getLandingDashboardByCategoryId throw when the category has no link of that kind.
     * getDataDashboardByDashboardId returns an empty Optional instead. createIfNotExists can be
     * called again for the same category and dashboard: it returns the existing entry rather than
     * adding a second one. saveAll replaces the whole set. Entries the category already has that
     * are not listed in items are removed. Within items, a null linkId creates a link and a
     * non-null one updates it. Two items with the same type would break the rule of at most one
     * dashboard per type. update requires that no other link already pairs the same areaPath and
     * dashboardId.
     */
    public static final String JNDI_NAME = "CategoryDashboardTM";

    /**
     * Load all Category-Dashboard entries for specified Category
     *
     * @param userId an identifier of current user (must not be null)
     * @param areaPath a path to category which Category-Dashboard entries are to load
     *                 (must be non-null existing category)
     * @return all Category-Dashboard entries for specified category
     * @throws com.valvonex.wc.ejb.WebCenterRemoteException if parameters are not valid or any error occur
     */
    public Collection<CategoryDashboardWithNames> getByCategoryId(String userId, final String areaPath);

    /**
     * Get linked viewer dashboard for specified category by id
     *
     * @param userId an identifier of current user
     * @param areaPath a path to category which linked dashboard is to load
     *                 (must be non-null existing category)
     * @return non-null linked viewer dashboard for specified areaPath
     * @throws com.valvonex.wc.ejb.WebCenterRemoteException if parameters are not valid or
     *                                  any error occur, or if category has no linked viewer dashboard
     */
    public CategoryDashboardWithNames getViewerDashboardByCategoryId(final String userId, final String areaPath);

    /**
     * Get linked landing dashboard for specified category by id
     *
     * @param userId an identifier of current user
     * @param areaPath a path to category which linked dashboard is to load
     *                 (must be non-null existing category)
     * @return non-null linked landing dashboard for specified areaPath
     * @throws com.valvonex.wc.ejb.WebCenterRemoteException if parameters are not valid or
     *                                  any error occur, or if category has no linked landing dashboard
     */
    public CategoryDashboardWithNames getLandingDashboardByCategoryId(final String userId, final String areaPath);

    /**
     * Creates new Category-Dashboard entry if there was no one with the same combination of identifiers
     *
     * @param userId an identifier of current user
     * @param cd created or existing dashboard with properly filled & valid data (must not be null)
     * @param areaPath a path to category which linked dashboard is to create
     *                 (must be non-null existing category)
     * @return entry with filled and valid identifier if one existed or was created
     * @throws com.valvonex.wc.ejb.WebCenterRemoteException if parameters are not valid or
     *                                  any error occur or if some integrity constraints would
     *                                  be violated
     */
    public CategoryDashboardWithNames createIfNotExists(final String userId, final CategoryDashboard cd, final String areaPath);

    /**
     * Delete previously linked Category-Dashboard entry
     *
     * @param userId an identifier of current user
     * @param areaPath a path to category which linked dashboard is to remove
     *                 (must be non-null existing category)
     * @param dataDashboardId linked Dashboard identifier (must not be empty)
     * @throws com.valvonex.wc.ejb.WebCenterRemoteException if parameters are not valid or
     *                                  any error occur or if some integrity constraints would
     *                                  be violated
     */
    public void remove(final String userId, final String areaPath, final String dataDashboardId);

    /**
     * Updates Category-Dashboard entry (existing category-dashboard link) by copying all data of
     * specified object (containing new mapping). All entities must exists and there must not be
     * existing entry (link) with the same areaPath and dashboardId
     *
     * @param userId an identifier of current user
     * @param cd existing object to update with valid data (must not be null)
     * @param areaPath a path to category which linked dashboard is to update
     *                 (must be non-null existing category)
     * @return entry with filled and valid identifier if one existed or was created
     * @throws com.valvonex.wc.ejb.WebCenterRemoteException if parameters are not valid or
     *                                  any error occur or if some integrity constraints would
     *                                  be violated
     */
    public CategoryDashboardWithNames update(final String userId, final CategoryDashboard cd, final String areaPath);

    /**
     * Get linked dashboard for specified category by id
     *
     * @param userId an identifier of current user
     * @param dataDashboardId a dashboard id which is to load
     * @return linked dashboard
     * @throws com.valvonex.wc.ejb.WebCenterRemoteException if parameters are not valid or any error occur
     */
    public Optional<CategoryDashboard> getDataDashboardByDashboardId(final String userId, final String dataDashboardId);

    /**
     * Links existing category with existing dashboards with specified types. Each category can have at most one
     * dashboard for specified type. Each item in items collection with existing linkId will be updated otherwise
     * new link will be created. Linked categories not listed in items collection will be removed. If category with
     * specified dashboards does not exist then it will be created.
     *
     * @param userId an identifier of current user (must not be null)
     * @param categoryId an identifier (or a path) of category which area dashboards
     *    are to link (must be non-null existing category)
     * @param items linked entries (must not be null, no nulls are permitted)
     * @param changeContext an identifier for (existing non empty) modification,
     *                      after which area-dashboard is being modified
     * @return links between area and dashboards
     */
    Collection<CategoryDashboardWithNames> saveAll(String userId, String categoryId, List<CategoryDashboardSaveItem> items, String changeContext);

    /**
     * The dashboard link is a structure for saveAll method in {@link CategoryDashboardTM}
     * It is similar to {@link CategoryDashboard} but we need to make sure that there are links for the same category with same DashboardTypes
     * @param linkId   ID of the link entity from caller's perspective. If the ID is null, newly created item is inserted
     * @param dashboardId ID of the dashboard, which will be inserted into the link
     * @param type   Type of the dashboard, which will be inserted into the link
     */
    public record CategoryDashboardSaveItem(String linkId, String dashboardId, String type) implements Serializable {}

}
