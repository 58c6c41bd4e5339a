/*
 * Supplies the workflow engine with reference lists, such as users, groups, roles, task types,
 * statuses, reports, categories, attributes, DAM and workflow connections, read through the
 * database manager classes or WFEngineTNameUtl. Every method is independent and shares only the
 * AppContext. Each call builds new manager objects and a new list, so nothing is cached between
 * calls. Any exception, checked or runtime, is rethrown as a WebCenterRemoteException tagged
 * UNKNOWN_EXCEPTION, wrapping an existing WebCenterRemoteException again.
 */
package com.dorviza.webcenter.wfe;

import com.dorviza.webcenter.src.dam.DAMConnection;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeListDB;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.CategoryListDB;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupMgrDB;
import com.dorviza.webcenter.src.root.PushThroughconfig;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserMgrDB;
import com.dorviza.webcenter.src.root.WcReportMgrDB;
import com.dorviza.webcenter.src.root.WcStatus;
import com.dorviza.webcenter.src.root.WcTaskTypeDB;
import com.dorviza.webcenter.src.root.WcTaskTypeMgrDB;
import com.dorviza.webcenter.src.root.view.WcReportView;
import com.dorviza.webcenter.src.root.view.WcTaskTypeSpecificationView;
import com.dorviza.webcenter.src.root.view.WcTaskTypeView;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.List;
import java.util.Vector;

public class WFEngineDefaultItemLoader implements WFEngineTNameLoader.ItemLoader {

    /**
     * Context passed to every loader call; it is set once and never replaced.
     */
    private final AppContext ctx;

    public WFEngineDefaultItemLoader(AppContext ctx) {
        this.ctx = ctx;
    }

    @Override
    public List<PushThroughconfig> loadWorkflowConnections() {
        try {
            return WFEngineTNameUtl.getWorkflowConnections(ctx);
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    @Override
    public List<User> loadUsers() {
        // Fills a new Vector in place through loadListOfUsers, passing null for the last argument,
        // and returns that Vector as the List.
        try {
            UserMgrDB userDB = new UserMgrDB();
            Vector<User> users = new Vector<>();
            userDB.loadListOfUsers(ctx, users, null);
            return users;
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    @Override
    public List<WcTaskTypeSpecificationView> loadTaskTypesSpecifications(String taskTypeID) {
        try {
            WcTaskTypeDB taskTypeDB = new WcTaskTypeDB();
            Vector<WcTaskTypeSpecificationView> tasktypespeclist = new Vector<>();
            taskTypeDB.loadSpecifications(ctx, taskTypeID, tasktypespeclist, null);
            return tasktypespeclist;
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    @Override
    public List<WcTaskTypeView> loadTaskTypes() {
        try {
            Vector<WcTaskTypeView> tasktypelist = new Vector<>();
            WcTaskTypeMgrDB db = new WcTaskTypeMgrDB();
            db.loadTaskTypeViewList(ctx, tasktypelist, null);
            return tasktypelist;
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    @Override
    public List<WcStatus> loadTaskStatuses() {
        try {
            return WFEngineTNameUtl.getTaskStatuses(ctx);
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    @Override
    public List<Group> loadRoles() {

        // Uses the same GroupMgrDB.loadList call as loadGroups, with true rather than false as the
        // last argument; that flag is the only difference between roles and groups here.
        try {
            GroupMgrDB groupDB = new GroupMgrDB();
            Vector<Group> groups = new Vector<>();
            groupDB.loadList(ctx, groups, null, true);
            return groups;
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    @Override
    public List<WcReportView> loadReports() {
        try {
            Vector<WcReportView> reportList = new Vector<>();
            WcReportMgrDB reportMgrDB = new WcReportMgrDB();
            reportMgrDB.loadReportList(ctx, reportList, true);
            return reportList;
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    @Override
    public List<CustomProjectStatus> loadProjectStatuses() {
        try {
            return WFEngineTNameUtl.getProjectStatusses(ctx);
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    @Override
    public List<Group> loadGroups() {

        // Matches loadRoles except that the last loadList argument is false.
        try {
            GroupMgrDB groupDB = new GroupMgrDB();
            Vector<Group> groups = new Vector<>();

            groupDB.loadList(ctx, groups, null, false);
            return groups;
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    @Override
    public List<DAMConnection> loadDAMConnections() {
        try {
            return WFEngineTNameUtl.getDAMConnections(ctx);
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    @Override
    public List<Category> loadCategories() {
        // CategoryListDB fills the new Vector in place, with null as the last argument.
        try {
            CategoryListDB categoryListDB = new CategoryListDB();
            Vector<Category> acatList = new Vector<>();

            categoryListDB.loadList(ctx, acatList, null);
            return acatList;
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    @Override
    public List<Attribute> loadAttributes() {
        // Unlike the other database loaders, AttributeListDB returns its own list, which is passed
        // through without change.
        try {
            AttributeListDB listdb = new AttributeListDB();
            List<Attribute> list = listdb.loadList(ctx, null);
            return list;
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

}
