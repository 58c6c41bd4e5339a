/*
 * Supplies the engine's pick lists by loading various object kinds (users, groups, task types,
 * statuses, reports and the like) for the stored AppContext and turning each object into an Item
 * of its object ID and display name. The two toItem helpers do that shared conversion, each loader
 * choosing which name getter to use. Every load method wraps any exception in a
 * WebCenterRemoteException tagged UNKNOWN_EXCEPTION, so callers see a single exception type, while
 * isDocumentReferenceAttribute lets failures propagate unwrapped.
 */
package com.dorviza.webcenter.wfe;

import com.dorviza.webcenter.src.dam.DAMConnection;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.AttributeListDB;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.CategoryListDB;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupMgrDB;
import com.dorviza.webcenter.src.root.PushThroughconfig;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserMgrDB;
import com.dorviza.webcenter.src.root.WcList;
import com.dorviza.webcenter.src.root.WcListMgrDB;
import com.dorviza.webcenter.src.root.WcReport;
import com.dorviza.webcenter.src.root.WcReportMgrDB;
import com.dorviza.webcenter.src.root.WcStatus;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.root.WcTaskTypeDB;
import com.dorviza.webcenter.src.root.WcTaskTypeMgrDB;
import com.dorviza.webcenter.src.root.view.WcReportView;
import com.dorviza.webcenter.src.root.view.WcTaskTypeSpecificationView;
import com.dorviza.webcenter.src.root.view.WcTaskTypeView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.wfe.WFEngineTNameLoader.Item;
import com.dorviza.webcenter.wfe.WFEngineTNameLoader.TNameLoader;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.List;
import java.util.Vector;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class WFEngineDefaultTNameLoader implements TNameLoader {

	/**
	 * Context passed to every database and utility load call.
	 */
	private final AppContext ctx;

	public WFEngineDefaultTNameLoader(AppContext ctx) {
		this.ctx = ctx;
	}

	/**
	 * List variant only streams into the Stream variant; both keep input order and return a new
	 * list of Item(objectID, name).
	 */
	private <T extends BaseObject> List<Item> toItem(List<T> input, Function<T, String> getName) {
		return toItem(input.stream(), getName);
	}

	private <T extends BaseObject> List<Item> toItem(Stream<T> input, Function<T, String> getName) {
		return input.map(obj -> new Item(obj.getObjectID(), getName.apply(obj))).collect(Collectors.toList());
	}
	
	@Override
	public List<Item> loadWorkflowConnections() {
		try {
			return toItem(WFEngineTNameUtl.getWorkflowConnections(ctx), PushThroughconfig::getName);
		} catch (Exception e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}
	}

	@Override
	public List<Item> loadUsers() {
		try {
			UserMgrDB userDB = new UserMgrDB();
			// The manager fills this empty vector in place rather than returning a list, and the
			// items mirror whatever it added.
			Vector<User> users = new Vector<>();
			
			userDB.loadListOfUsers(ctx,users, null);
			
			return toItem(users, User::getName);
			
		} catch (Exception e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}
	}

	@Override
	public List<Item> loadTaskTypesSpecifications(String taskTypeID) {
		try {
			
			WcTaskTypeDB taskTypeDB = new WcTaskTypeDB();
			
			Vector<WcTaskTypeSpecificationView> tasktypespeclist = new Vector<>();
			
			taskTypeDB.loadSpecifications(ctx, taskTypeID, tasktypespeclist, null);
			
			// Each specification view is unwrapped to its specification Attribute, so the item
			// carries the attribute's ID and name rather than the view's.
			return toItem(tasktypespeclist.stream().map(WcTaskTypeSpecificationView::getSpecification), Attribute::getName);
		} catch (Exception e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}
	}

	@Override
	public List<Item> loadTaskTypes() {
		try {
			Vector<WcTaskTypeView> tasktypelist = new Vector<>();
			WcTaskTypeMgrDB db = new WcTaskTypeMgrDB();
			db.loadTaskTypeViewList(ctx, tasktypelist, null);
			// Items carry the wrapped task type's ID and name, not the view's.
			return toItem(tasktypelist.stream().map(WcTaskTypeView::getTaskType), WcTaskType::getTaskTypeName);
		} catch (Exception e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}

	}

	@Override
	public List<Item> loadTaskStatuses() {
		try {
			return toItem(WFEngineTNameUtl.getTaskStatuses(ctx), WcStatus::getStatusName);
		} catch (Exception e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}

	}

	@Override
	public List<Item> loadRoles() {
		try {
			GroupMgrDB groupDB = new GroupMgrDB();
			Vector<Group> groups = new Vector<>();
			// Identical to loadGroups except the final flag is true here.
			groupDB.loadList(ctx, groups, null, true);
			return toItem(groups, Group::getName);
		} catch (Exception e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}

	}

	@Override
	public List<Item> loadReports() {
		try {
			Vector<WcReportView> reportList = new Vector<>();
			WcReportMgrDB reportMgrDB = new WcReportMgrDB();
			reportMgrDB.loadReportList(ctx, reportList, true);
			
			// Views are unwrapped to their reports, so items take the report's ID and name.
			return toItem(reportList.stream().map(WcReportView::getReport), WcReport::getName);
		} catch (Exception e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}

	}

	@Override
	public List<Item> loadProjectStatuses() {
		try {
			return toItem(WFEngineTNameUtl.getProjectStatusses(ctx), CustomProjectStatus::getStatusName);
		} catch (Exception e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}

	}

	@Override
	public List<Item> loadGroups() {
		try {
			GroupMgrDB groupDB = new GroupMgrDB();
			Vector<Group> groups = new Vector<>();
			// The flag is false here, versus true in loadRoles; nothing else differs.
			groupDB.loadList(ctx, groups, null, false);
			return toItem(groups, Group::getName);
		} catch (Exception e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}
	}

	@Override
	public List<Item> loadDAMConnections() {
		try {
			return toItem(WFEngineTNameUtl.getDAMConnections(ctx), DAMConnection::getName);
		} catch (Exception e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}
	}

	@Override
	public List<Item> loadCategories() {
		try {
			CategoryListDB categoryListDB = new CategoryListDB();
			Vector<Category> acatList = new Vector<>();
			categoryListDB.loadList(ctx, acatList, null);
			
			return toItem(acatList, Category::getName);
		} catch (Exception e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}
	}

	@Override
	public List<Item> loadAttributes() {
		try {
			AttributeListDB listdb = new AttributeListDB();
			// This manager returns its list directly instead of filling a vector.
			List<Attribute> list = listdb.loadList(ctx, null);
			return toItem(list, Attribute::getName);
		} catch (Exception e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}
	}

	@Override
	public List<Item> loadLists() {
		try {
			WcListMgrDB listdb = new WcListMgrDB();
			List<WcList> list = listdb.loadLists(ctx, null);
			return toItem(list, WcList::getName);
		} catch (Exception e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}
	}
	
	@Override
	public boolean isDocumentReferenceAttribute(String attributeID) {
		// Uses a static AttributeDB lookup that takes no ctx and sits outside any try block, so
		// any exception from the lookup reaches the caller unwrapped.
		return AttributeDB.getAttribute(attributeID).isDocReferenceType();
	}

}
