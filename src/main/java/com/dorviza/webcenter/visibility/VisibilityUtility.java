/*
 * Filters lists of users, companies, user views and locations down to the entries whose location
 * IDs the caller's access object may see. Each public method hands its list and a matching
 * per-type filter to the shared filter method, which chooses the rule. A list rejected by
 * CollectionUtils.checkForValue gives an empty list, and admins get the list unchanged. Project
 * creators and managers are limited to the location IDs in their loaded manager-company visibility
 * records. Other users see the locations of the company that owns their own location.
 */
package com.dorviza.webcenter.visibility;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.exceptions.InvalidFilterParameter;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.CompanyDB;
import com.dorviza.webcenter.src.root.Location;
import com.dorviza.webcenter.src.root.LocationDB;
import com.dorviza.webcenter.src.root.MgrCompanyVis;
import com.dorviza.webcenter.src.root.MgrCompanyVisDB;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.view.UserView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

public class VisibilityUtility {

    private VisibilityUtility() {}

    public static List<User> filterUserList(AppContext ctx, AccessControlObject aco, List<User> fullList) throws SQLException {
        return filter(ctx, aco, fullList, VisibilityUtility::filterUserListByLocationIDPredicate);
    }
    
    /**
     * Keeps each user whose getLocationID passes the predicate, in input order, in a new list.
     */
    private static List<User> filterUserListByLocationIDPredicate(List<User> fullList, Predicate<String> isVisible) {
        final List<User> filteredList = new ArrayList<>();
        for (final User user : fullList) {
            if (isVisible.test(user.getLocationID())) {
                filteredList.add(user);
            }
        }
        return filteredList;
    }

    public static List<Company> filterCompanyList(AppContext ctx, AccessControlObject aco, List<Company> fullList) throws SQLException {
        return filter(ctx, aco, fullList, VisibilityUtility::filterCompanyListByLocationIDPredicate);
    }
    
    /**
     * Companies with a null location list are dropped. A kept company has its location list
     * replaced on the passed object by only its visible locations. For example, locations A and B
     * with only A visible leaves the company in the result holding [A]. Companies with no visible
     * location are left untouched and dropped.
     */
    private static List<Company> filterCompanyListByLocationIDPredicate(List<Company> companyFullList, Predicate<String> isVisible) {
        final List<Company> filteredCompanyList = new ArrayList<>();
        for (final Company company : companyFullList) {
            final Vector<Location> compLocList = company.getLocationList();
            if (compLocList == null) continue;
            final Vector<Location> newLocList = new Vector<>();
            for (final Location location : compLocList) {
                final String locationId = location.getObjectID();
                if (isVisible.test(locationId)) {
                    newLocList.addElement(location);
                }
            }
            if (!newLocList.isEmpty()) {
                company.setLocationList(newLocList);
                filteredCompanyList.add(company);
            } 
        }
        return filteredCompanyList;
    }

    public static List<UserView> filterUserView(AppContext ctx, AccessControlObject aco, List<UserView> fullList) throws SQLException {
        return filter(ctx, aco, fullList, VisibilityUtility::filterUserViewListByLocationIDPredicate);
    }

    /**
     * Every view must have a location view with a location; otherwise the chained getters throw
     * NullPointerException.
     */
    private static List<UserView> filterUserViewListByLocationIDPredicate(List<UserView> fullList, Predicate<String> isVisible) {
        final List<UserView> filteredList = new ArrayList<>();
        for (final UserView userView : fullList) {
            if (isVisible.test(userView.getLocationView().getLocation().getObjectID())) {
                filteredList.add(userView);
            }
        }
        return filteredList;
    }
    
    /**
     * The single criteria (category 37, field 3, the company ID as from-value) is passed to the
     * loading of manager visibility records. It only affects the project-creator and manager
     * branch.
     */
    public static List<Location> filterLocation(AppContext ctx, AccessControlObject aco, List<Location> fullList, String companyID) throws SQLException, InvalidFilterParameter {
        final List<Criteria> filterList = new ArrayList<>();
        final Criteria companyCriteria = new Criteria();
        companyCriteria.setCategory(37);
        companyCriteria.setField(3);
        companyCriteria.setFromValue(companyID);
        filterList.add(companyCriteria);
        return filter(ctx, aco, fullList, VisibilityUtility::filterLocationListByLocationIDPredicate, filterList);
    }

    private static List<Location> filterLocationListByLocationIDPredicate(List<Location> locationFullList, Predicate<String> isVisible) {
        final List<Location> filteredLocationList = new ArrayList<>();
        for (final Location location : locationFullList) {
            if (isVisible.test(location.getObjectID())) {
                filteredLocationList.add(location);
            }    
        }
        return filteredLocationList;
    }
    
    /**
     * Same as the full overload, but loads visibility records without extra criteria.
     */
    private static <T> List<T> filter(AppContext ctx, AccessControlObject aco, List<T> fullList, FilterMethod<T> filterMethod) throws SQLException {
        return filter(ctx, aco, fullList, filterMethod, null);
    }
    
    /**
     * The admin check comes before the manager check, so an admin who is also a manager is never
     * filtered. The result may be the very list passed in, or a new list.
     */
    private static <T> List<T> filter(AppContext ctx, AccessControlObject aco, List<T> fullList, FilterMethod<T> filterMethod, @Nullable List<Criteria> visibilityLoadingFilterList) throws SQLException {
        if (!CollectionUtils.checkForValue(fullList)) return Collections.emptyList();
        if (aco.isAdmin()) return fullList;
        if (aco.isProjectCreator() || aco.isMgr()) {
            final MgrCompanyVisDB compVisDB = new MgrCompanyVisDB();
            final Vector<MgrCompanyVis> locList = new Vector<>();
            compVisDB.loadByUserID(ctx, aco.getUserId(), locList, visibilityLoadingFilterList);
            // A manager or project creator with no matching visibility records gets the full list
            // unfiltered.
            if (!locList.isEmpty()) {
                return filterMethod.filter(fullList, getVisibilityChecker(locList));
            }
            return fullList;
        }
        // Without a location ID in ID format, the caller sees nothing. With one, the user's
        // location is loaded to find its company, and all of that company's locations are visible.
        if (IdGenerator.isIDFormat(aco.getLocationId())) { 
            final Location location = new Location();
            new LocationDB().load(ctx, aco.getLocationId(), location);
            final List<Location> locationList = new ArrayList<>();
            new CompanyDB().loadLocations(ctx, location.getCompanyId(), locationList);
            // A set is used so that each visibility check is a hash lookup instead of a list scan.
            final Set<String> locationIDs = locationList.stream().map(BaseObject::getObjectID).collect(Collectors.toSet());
            return filterMethod.filter(fullList, locationIDs::contains);
        }
        return Collections.emptyList();
    }
    
    /**
     * Accepts a location ID if any record names it. If at least one record reports an empty
     * location, it also accepts any ID that MgrCompanyVis.isEmptyLocationID recognises. For
     * example, records for L1 plus one empty-location record accept L1 and empty-location IDs, but
     * reject L2.
     */
    private static Predicate<String> getVisibilityChecker(List<MgrCompanyVis> companyVisibilityList) {
        final Set<String> locationIDs = new HashSet<>();
        boolean includesEmptyLocation = false;
        for (final MgrCompanyVis compVis : companyVisibilityList) {
            includesEmptyLocation = includesEmptyLocation || compVis.hasEmptyLocation();
            locationIDs.add(compVis.getLocationID());
        }
        // An effectively final copy is needed because the lambda cannot capture the reassigned
        // flag.
        final boolean includeEmpty = includesEmptyLocation;
        return locationID -> locationIDs.contains(locationID)
            || includeEmpty && MgrCompanyVis.isEmptyLocationID(locationID);
    }
    
    /**
     * Each per-type filter pulls a location ID from its element type and returns the elements that
     * pass isVisible.
     */
    private interface FilterMethod<T> {
        List<T> filter(List<T> fullList, Predicate<String> isVisible);     
    }
    
}
