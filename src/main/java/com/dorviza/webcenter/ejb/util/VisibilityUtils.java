package com.dorviza.webcenter.ejb.util;

import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupDB;
import com.dorviza.webcenter.src.root.Location;
import com.dorviza.webcenter.src.root.LocationDB;
import com.dorviza.webcenter.src.root.MgrCompanyVis;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectGroupMemberMgrDB;
import com.dorviza.webcenter.src.root.ProjectUserMemberMgrDB;
import com.dorviza.webcenter.src.root.view.LocationView;
import com.dorviza.webcenter.src.root.view.UserView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.Vector;

/**
 * Utility class, supporting queries about limited visibility of projects for a user.
 * 
 *
 */
public class VisibilityUtils {

    /**
     * Does all the (expensive) checks being asked for the Project.
     * 
     * @param ctx application context
     * @param project the Project
     * @param companyList contains all the companies that the Actor has visibility to. If the list is null, this is the same as specifying unlimited (i.e. administrator) visibility. 
     * @return boolean indicating the listed project is visible or not
     * @throws SQLException
     * @throws Exception
     */
    private static boolean checkProjectCompanyVisibility(AppContext ctx,
            Project project,
            Vector<MgrCompanyVis> companyList) throws SQLException, Exception {

        /* check: does the user have access to the project's Customer ? */

        String customerID = project.getCustomerID();
        /* cache project location information */
        String locationID = project.getLocationID();
        Location location = null;
        // The location is loaded only when locationID has ID format. Otherwise projectLocationName
        // stays null and no location names are compared.
        boolean projectHasLocation = IdGenerator.isIDFormat(locationID);
        String projectLocationName = null;

        if (projectHasLocation) {
            LocationDB locationDB = new LocationDB();
            location = new Location();
            locationDB.load(ctx, locationID, location);
            projectLocationName = location.getName();
        }

        boolean visibleCompany = false;

        if (IdGenerator.isIDFormat(customerID)) {

            // analyzeProjectVisibility only calls this with a non-null, non-empty list.
            if (companyList != null) {
                // An entry matches on company ID, ignoring case. If the project has a location and
                // the entry names one, the names must also match, ignoring case; an entry without
                // a location matches on ID alone. A location mismatch keeps scanning, since the
                // same company may appear again with another location.
                company_loop: for (int i = 0; i < companyList.size(); i++) {
                    MgrCompanyVis company = companyList.elementAt(i);
                    /* first check is IDs match (also if projectLocation is n/a or project is not using location) */
                    if (company.getCompanyID().equalsIgnoreCase(customerID)) {
                        String visibleLocation = company.getLocationName();
                        // if we want to specify a location but undecided so far, keep going through the list
                        if (projectHasLocation && (visibleLocation != null) && (visibleLocation.length() > 0)) {
                            if (visibleLocation.equalsIgnoreCase(projectLocationName)) {
                                visibleCompany = true;
                                break company_loop;
                            }
                        } else {
                            visibleCompany = true;
                            break company_loop;
                        }

                    }
                }
            }
        } else {//Project has not been assigned to any customer, So it is always visible.
            visibleCompany = true;
        }

        if (!visibleCompany) {
            return visibleCompany;
        }

        /* check: does the user have access to all of the project's user members' companies ? */

        ProjectUserMemberMgrDB memberMgrDB = new ProjectUserMemberMgrDB();
        Vector<UserView> memberList = new Vector<UserView>();
        // Every member whose location carries a company with an ID-format id must find that
        // company in companyList, and locations are not compared here. Members with no location
        // view, or with a company id not in ID format, are always visible.
        memberMgrDB.getProjectMembersWithLocations(ctx, project.getObjectID(), memberList, null);

        if ((memberList != null) && (memberList.size() > 0)) {
            for (int i = 0; i < memberList.size(); i++) {
                boolean userIsVisible = true;
                UserView userView = memberList.elementAt(i);
                LocationView locView = userView.getLocationView();
                // if location is null, the user does not have any assigned company, so he's always visible
                if (locView != null) {
                    Company comp = locView.getCompany();
                    String userCompanyID = comp.getObjectID();
                    // if the user has not been assigned to a company, the user is always visible
                    if (IdGenerator.isIDFormat(userCompanyID)) {
                        if (companyList != null) { // if the companyList is null we assume the user has access to all companies
                            userIsVisible = false; // assume user is invisible, until we discover otherwise
                            for (int j = 0; j < companyList.size(); j++) {
                                MgrCompanyVis company = companyList.elementAt(j);
                                /* we don't check the location here */
                                if (company.getCompanyID().equalsIgnoreCase(userCompanyID)) {
                                    userIsVisible = true;
                                    // Setting j to the size ends the loop.
                                    j = companyList.size(); //to jump out of the loop, since we now know the user can be seen
                                }
                            }
                        }
                    }
                }
                if (!userIsVisible) {
                    // One invisible member hides the whole project.
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * 
     * @param ctx application context
     * @param project the Project
     * @param visibleGroups list of groups the user has visibility to (i.e. his favourite groups)
     * @param isAdmin tells if the user is an administrator
     * @return indicates if the managed group/one of the member groups would make the project invisible. If the group is admin-only visible, and 'isAdmin' is false, the
     * group is considered not visible. 'visibleGroups' will enhance this control with a list of groups which are visible and shall be taken into account in this function.     
     * @throws SQLException
     * @throws Exception
     */
    private static boolean checkProjectGroupVisibility(AppContext ctx,
            Project project,
            Vector<Group> visibleGroups,
            boolean isAdmin) throws SQLException, Exception {

        /* step 1: if the project is managed by a group, that group must be visible */
        if (project.isGroupPM()) {

            /* get the group manager */
            GroupDB groupDB = new GroupDB();
            Group pmGroup = new Group();
            // For a group-managed project the manager id is loaded as a group.
            groupDB.load(ctx, project.getManagerID(), pmGroup);

            if (!checkGroupVisibility(pmGroup, visibleGroups, isAdmin)) {
                return false;
            }
        }

        /*
         * step 2: we are still here, e.g. the group manager can be seen. so check the other member groups.
         */

        Vector<Group> memberGroupsList = new Vector<Group>();
        ProjectGroupMemberMgrDB projectGroupMemberMgrDB = new ProjectGroupMemberMgrDB();
        // The contents of the third argument are not kept. When the call returns false, member
        // groups are not checked and the project passes this step.
        boolean ret = projectGroupMemberMgrDB.getProjectGroupMembers(ctx, project.getObjectID(), new Vector<>(), memberGroupsList, null,
                true);

        if (ret) {
            for (int i = 0; i < memberGroupsList.size(); i++) {
                Group group = memberGroupsList.elementAt(i);
                if (!checkGroupVisibility(group, visibleGroups, isAdmin)) {
                    return false;
                }
            }
        }

        /* OK, no management group or aux member group is invisible to us, so we can pass */
        return true;
    }

    /**
     * 
     * @param group the group we are checking 
     * @param visibleGroups the groups the actor has visibility to (i.e. his favourite groups)
     * @param isAdmin if true, the user is an administrator
     * @return true/false depending on the visibility of the group
     * @throws SQLException
     * @throws Exception .
     */
    private static boolean checkGroupVisibility(Group group, Vector<Group> visibleGroups, boolean isAdmin) throws SQLException, Exception {

        boolean visibleGroup = false;

        // visibility type 0 is public, 1 is admin only
        if (group.getVisType() == 0) {
            return true;
        } else if ((group.getVisType() == 1) && (!isAdmin)) {
            return false;
        }

        // With a null list only public groups are visible.
        if (visibleGroups != null) {
            for (int i = 0; i < visibleGroups.size(); i++) {
                Group element = visibleGroups.elementAt(i);
                if (element.getObjectID().equalsIgnoreCase(group.getObjectID())) {
                    visibleGroup = true;
                    // Setting i to the size ends the loop.
                    i = visibleGroups.size(); //to jump out of the loop, since we now know the group can be seen
                }
            }
        }

        return visibleGroup;
    }

    /**
     * Returns the projects of the list that are visible; an administrator gets the list unchanged.
     * @param ctx application context
     * @param companyList companies we have visibility to
     * @param visibleGroups groups we have visibility to
     * @param projectList the list that will be checked for visibility
     * @param isAdmin if true, consider the caller an administrator
     * @throws WebCenterRemoteException
     * @throws SQLException
     * @throws Exception
     */
    public static <T extends Project> Vector<T> validateProjectListVisibility(AppContext ctx, Vector<MgrCompanyVis> companyList,
            Vector<Group> visibleGroups, Vector<T> projectList, boolean isAdmin) throws WebCenterRemoteException, SQLException, Exception {

        /* if we are administrator, we shall not do cross checks */
        if (isAdmin) {
            // The caller's own Vector is returned, not a copy, so later changes to it show in
            // both.
            return projectList;
        }

        // The order of the input list is kept.
        Vector<T> finalList = new Vector<T>();
        for (int i = 0; i < projectList.size(); i++) {
            T project = projectList.elementAt(i);
            // isAdmin is always false on this path.
            if (analyzeProjectVisibility(ctx, project, companyList, visibleGroups, isAdmin)) {
                finalList.addElement(project);
            }
        }

        return finalList;
    }

    /**
     * This won't validate the group visibility if the actor is isAdmin = true
     * @param ctx application context
     * @param project project that shall be checked
     * @param companyList The company visibility, this depends on the current actor
     * @param visibleGroups groups till which this project's group shall be checked.
     * @param isAdmin true, if the performing actor is an administrator
     * @return boolean indicating if the calling user has enough visibility to see the different components (group, member companies) that compose the project; true when the user has full visibility.
     * @throws WebCenterRemoteException
     * @throws SQLException
     * @throws Exception
     */
    public static boolean analyzeProjectVisibility(AppContext ctx,
            Project project,
            Vector<MgrCompanyVis> companyList,
            Vector<Group> visibleGroups,
            boolean isAdmin) throws WebCenterRemoteException, SQLException, Exception {

        /* first, validate the project. if the caller is a full administrator, we pass directly. */
        boolean limitedCompanyVis = false;
        // Company and group checks both run only for a non-admin with a non-empty company list. A
        // non-admin with a null or empty list sees every project, groups included.
        if (!isAdmin && (companyList != null) && (companyList.size() > 0)) {
            limitedCompanyVis = true;
        }

        if (limitedCompanyVis) {
            /* more elaborated checks */
            if (!checkProjectCompanyVisibility(ctx, project, companyList)) {
                return false;
            }

            if (!checkProjectGroupVisibility(ctx, project, visibleGroups, isAdmin)) {
                return false;
            }
        }

        return true;
    }
}
