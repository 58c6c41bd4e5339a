/*
 * Answers search configuration lookups for document types, attributes, lists, categories, roles,
 * statuses, task types, templates, text-content element types, attribute units and restricted
 * sets. It delegates either to local beans found through LocalBeanFinder or to database helper
 * classes. Methods that need an AppContext borrow one from the provider and release it in a
 * finally block, so every successful request is paired with a release even when the lookup fails.
 * Entries that are not loaded or are deleted are reported as null in most lookups. Roles,
 * restricted sets, element types and attribute units are cached per instance and never evicted.
 */
package com.dorviza.webcenter.search.fields;

import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search12.romd.ROMDFieldInformationCache;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.AttributeUnit;
import com.dorviza.webcenter.src.root.AttributeUnitMgrTMBean;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.CategoryDB;
import com.dorviza.webcenter.src.root.CategoryTMBean;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.root.DocType;
import com.dorviza.webcenter.src.root.DocTypeMgrTMBean;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupTMBean;
import com.dorviza.webcenter.src.root.ListManagerTMBean;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectStatusesDB;
import com.dorviza.webcenter.src.root.RestrictedSet;
import com.dorviza.webcenter.src.root.RestrictedSetTMBean;
import com.dorviza.webcenter.src.root.Template;
import com.dorviza.webcenter.src.root.TextContentMgrTMBean;
import com.dorviza.webcenter.src.root.WcList;
import com.dorviza.webcenter.src.root.WcStatus;
import com.dorviza.webcenter.src.root.WcStatusDB;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.root.WcTaskTypeDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.textcontent.TextContentLanguage;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * SearchConfigAPIApp is proxy object which implements all functionality defined in
 * <code>SearchConfigAPI</code> interface. The programmer can get access to transactional behavior via
 * usage of this class - bridging between transient JSP world and transactional entity world.
 *
 */
public class SearchConfigAPIApp implements SearchConfigAPI {

    /**
     * Log instance.
     */
    private static final Logger log = LogMgr.getLogger(SearchConfigAPIApp.class);

    /**
     * Provider for creating a valid AppContext.
     */
    private AppContextProvider ctxProvider;

    /**
     * Cache storage of project roles.
     */
    private final Map<String, Group> rolesCache = new ConcurrentHashMap<String, Group>();

	/**
	 * Cache storage of {@link RestrictedSet}s. Uses <code>String</code> ObjectID of RestrictedSet as key.
	 */
	private final Map<String, RestrictedSet> rsetCache = new ConcurrentHashMap<String, RestrictedSet>();

    /**
     * Set by loadTextContentElementTypes; both maps it guards are plain HashMaps, unlike the
     * concurrent role and restricted-set caches.
     */
    private boolean elementTypesLoaded = false;
    /**
     * Inverse of elementTypeReadableToId, filled from the same property sets in the same loop.
     */
    private final Map<String, String> elementTypeIdToReadable = new HashMap<String, String>();
    private final Map<String, String> elementTypeReadableToId = new HashMap<String, String>();

	/**
	 * Only stores the provider; no context is requested until a lookup needs one.
	 */
	public SearchConfigAPIApp(AppContextProvider ctxProvider){
		this.ctxProvider = ctxProvider;
	}
	
	@Override
	public String[] getDocTypeIdsFromBasePageName(String basePageName) {
		Vector<DocType> docTypesList = new Vector<DocType>();
		DocTypeMgrTMBean docTypeMgr = LocalBeanFinder.find(DocTypeMgrTMBean.class);
		
		if(docTypeMgr != null) {
			docTypesList = docTypeMgr.loadList(null);
		}
		
		List<String> matchingIds = new ArrayList<String>();
		if(basePageName != null) {
			String databaseGroupIdentifier = basePageName + "search.jsp";
			for(DocType docType : docTypesList) {
				if(docType.getAdvSearchJSP().equalsIgnoreCase(databaseGroupIdentifier)) {
					matchingIds.add(docType.getObjectID());
				}
			}
		} else { // null is an alias to take all document types
			for(DocType docType : docTypesList) {
				matchingIds.add(docType.getObjectID());
			}
		}
		return matchingIds.toArray(new String[matchingIds.size()]);
	}

	public List<Pair<String, SearchField>> getConfiguredROMDSearchFields(String[] indexIds) {
		List<Pair<String, SearchField>> configuredRomdFields =
			ROMDFieldInformationCache.getROMDSearchFields(indexIds);
		
		return configuredRomdFields;
	}
	
	public Set<TextContentLanguage> getAllTextContentLanguages(){
		
		TextContentMgrTMBean textContentBean = LocalBeanFinder.find(TextContentMgrTMBean.class);

		// Copies the bean's languages into a new set, so duplicates collapse and the caller owns
		// the result.
		return new HashSet<TextContentLanguage>(textContentBean.getAllLanguages());
	}
	
	/**
	 * Fills both element-type maps from the bean on the first call only; later calls return at
	 * once.
	 */
	private void loadTextContentElementTypes() {
		// if element types are loaded, return
		if(elementTypesLoaded) return;
		
		elementTypesLoaded = true;
		
		TextContentMgrTMBean textContentBean = LocalBeanFinder.find(TextContentMgrTMBean.class);
		Vector<Properties> elemTypePropsList = textContentBean.getElementTypesListLocal();
		for(Properties curElemTypeProps : elemTypePropsList) {
			// Codes are trimmed and stripped of underscores, so " TEXT_BLOCK " is stored as
			// "TEXTBLOCK", and getElementType must be called with that form.
			String curElemCode = curElemTypeProps.getProperty("ELEMENT_TYPES").trim().replaceAll("_", "");
			String curElemHumanReadableForm = curElemTypeProps.getProperty("HUMAN_READABLE_FORM");
			elementTypeIdToReadable.put(curElemCode, curElemHumanReadableForm);
			// If two types share a readable form, the later one overwrites the earlier in this
			// map.
			elementTypeReadableToId.put(curElemHumanReadableForm, curElemCode);
		}
	}

	@Override
	public Attribute getAttribute(String id) {

		// Non bean based access
		return AttributeDB.getAttribute(id);
	}

	public Attribute getAttributeByName(String name) {
		// Non bean based access
		return AttributeDB.findAttributeByName(name);
	}

	public WcList getList(String listName) {
		ListManagerTMBean listManagerTMBean = LocalBeanFinder.find(ListManagerTMBean.class);
		// An illegal-argument tag from the bean becomes a null result; every other tag is rethrown
		// unchanged.
		try{
			return listManagerTMBean.getListByNameLocal(listName);
		}catch(WebCenterRemoteException wcre){
			if(wcre.getTag() == GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG)
				return null;
			else 
				throw wcre;
		}
	}

	public Category getCategory(String categoryID) {
		CategoryTMBean categoryTMBean = LocalBeanFinder.find(CategoryTMBean.class);
		// Unlike getCategoryByName, this result is returned without checking whether it is loaded
		// or deleted.
		return categoryTMBean.findByIdLocal(categoryID);
	}

	public Category getCategoryByName(String name) {
		CategoryDB categoryDB = new CategoryDB();
		Category attrCategory = new Category();
		try {
			AppContext ctx = ctxProvider.requestAppContext();
			// Null unless findByName reports a hit and the category is loaded and not deleted.
			if (!categoryDB.findByName(ctx, name, attrCategory) ||
					!attrCategory.isLoaded() || attrCategory.isDeleted()) {
				return null;
			}
			return attrCategory;
		} catch (SQLException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		} catch (WebCenterRemoteException e) {
			// Rethrown as is, so the generic Exception catch below does not wrap it again.
			throw e;
		} catch (Exception e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		} finally {
			ctxProvider.releaseAppContext();
		}
	}

	public Group getRole(String roleId) {
		// A null id skips the cache and goes straight to the bean.
		if (null != roleId && rolesCache.containsKey(roleId)) {
			return rolesCache.get(roleId);
		}
		GroupTMBean groupTMBean = LocalBeanFinder.find(GroupTMBean.class);
		Group role = groupTMBean.findByIdLocal(roleId);

		// Only loaded, undeleted groups flagged as roles are cached, so a missing role is looked
		// up again on each call.
		if (role != null && role.isLoaded() && !role.isDeleted() && role.isRole()) {
			rolesCache.put(roleId, role);
			return role;
		}
		return null;
	}

	public Group getRoleByName(String roleName) {
		GroupTMBean groupTMBean = LocalBeanFinder.find(GroupTMBean.class);
		// Same validity checks as getRole, but the result is not cached.
		Group role = groupTMBean.findRoleByNameLocal(roleName);

		if (role != null && role.isLoaded() && !role.isDeleted() && role.isRole()) {
			return role;
		}
		return null;
	}

	public CustomProjectStatus getProjectStatus(String id) {
		ProjectStatusesDB projectStatusesDB = new ProjectStatusesDB();
		CustomProjectStatus projectStatus = new CustomProjectStatus();
		try {
			AppContext ctx = ctxProvider.requestAppContext();
			// Null unless load reports success and the status is loaded and not deleted.
			if (!projectStatusesDB.load(ctx, id, projectStatus) ||
					!projectStatus.isLoaded() || projectStatus.isDeleted()) {
				return null;
			}
			return projectStatus;
		} catch (SQLException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		} catch (WebCenterRemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		} finally {
			ctxProvider.releaseAppContext();
		}
	}

	public CustomProjectStatus getProjectStatusByName(String name) {
		ProjectStatusesDB projectStatusesDB = new ProjectStatusesDB();
		try {
			AppContext ctx = ctxProvider.requestAppContext();
			// The finder's result is returned as is, with no loaded or deleted check here.
			return projectStatusesDB.findCustomProjectStatusByName(ctx, name, true);
		} catch (SQLException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		} catch (WebCenterRemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		} finally {
			ctxProvider.releaseAppContext();
		}
	}


	public WcStatus getTaskStatus(String id) {
		WcStatusDB wcStatusDB = new WcStatusDB();
		try {
			AppContext ctx = ctxProvider.requestAppContext();
			WcStatus status = new WcStatus();
			if (!wcStatusDB.load(ctx, id, status) ||
					!status.isLoaded() || status.isDeleted()) {
				return null;
			}
			return status;
		} catch (SQLException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		} catch (WebCenterRemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		} finally {
			ctxProvider.releaseAppContext();
		}
	}

	public WcStatus getTaskStatusByName(String name) {
		WcStatusDB wcStatusDB = new WcStatusDB();
		WcStatus status;
		try {
			AppContext ctx = ctxProvider.requestAppContext();
			status = wcStatusDB.findStatusByName(ctx, name, true);
		} catch (Exception e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		} finally {
			ctxProvider.releaseAppContext();
		}
		// The context is already released when the status is checked; the check reads only the
		// returned object.
		if (status != null && status.isLoaded() && !status.isDeleted()) {
			return status;
		}
		return null;
	}

	public WcTaskType getTaskType(String id) {
		WcTaskTypeDB wcTaskTypeDB = new WcTaskTypeDB();
		try {
			AppContext ctx = ctxProvider.requestAppContext();
			WcTaskType taskType = new WcTaskType();
			if (!wcTaskTypeDB.load(ctx, id, taskType) ||
					!taskType.isLoaded() || taskType.isDeleted()) {
				return null;
			}
			return taskType;
		} catch (SQLException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		} catch (WebCenterRemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		} finally {
			ctxProvider.releaseAppContext();
		}
	}

	public WcTaskType getTaskTypeByName(String name) {
		WcTaskTypeDB wcTaskTypeDB = new WcTaskTypeDB();
		WcTaskType taskType;
		try {
			AppContext ctx = ctxProvider.requestAppContext();
			// As in getTaskStatusByName, every failure is wrapped with the unknown tag and the
			// result is checked after the release.
			taskType = wcTaskTypeDB.findByName(ctx, name);
		} catch (Exception e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		} finally {
			ctxProvider.releaseAppContext();
		}
		if (taskType != null && taskType.isLoaded() && !taskType.isDeleted()) {
			return taskType;
		}
		return null;
	}


	public Template getProjectTemplate(String id) {
		throw new UnsupportedOperationException("Not implemented yet...");
	}

	public Template getProjectTemplateByName(String name) {
		Project projTemplate = new Project();
		try {
			AppContext ctx = ctxProvider.requestAppContext();
			// A project found by name counts only if it is a template; it is then wrapped in a new
			// Template.
			if (!new ProjectDB().findByName(ctx, name, projTemplate) ||
					!projTemplate.isTemplate()) {
				return null;
			}
			return new Template(projTemplate);
		} catch (SQLException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		} catch (Exception e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		} finally {
			ctxProvider.releaseAppContext();
		}
	}


	public String getElementType(String id) {
		loadTextContentElementTypes();
		// Returns null for a code not in the loaded set, or one given with underscores.
		return elementTypeIdToReadable.get(id);
	}

	public String getElementTypeByName(String name) {
		loadTextContentElementTypes();
		return elementTypeReadableToId.get(name);
	}

	/**
	 * Null until the first getAttributeUnitById call, then filled once with all units and reused.
	 */
	private Map<String, AttributeUnit> attributeUnitsMap = null;

	public AttributeUnit getAttributeUnitById(String unitTypeID) {

		if(attributeUnitsMap== null){ // populate it
			AttributeUnitMgrTMBean unitBean = LocalBeanFinder.find(AttributeUnitMgrTMBean.class);
			// Units are loaded with their conversions, keyed by object id.
			Vector<AttributeUnit> list = unitBean.loadListWithCoversionsLocal(null);
			attributeUnitsMap = new HashMap<String, AttributeUnit>();

			for (AttributeUnit unit : list) {
				attributeUnitsMap.put(unit.getObjectID(), unit);
			}

		}

		if(attributeUnitsMap.containsKey(unitTypeID)){
			return 	attributeUnitsMap.get(unitTypeID);
		}
		return null;
	}

	public RestrictedSet getRestrictedSetById(String rsetID) {

		// A hit returns without looking up the bean or requesting a context.
		if (rsetCache.containsKey(rsetID)) { // not null will be stored
			return rsetCache.get(rsetID);
		}
		RestrictedSetTMBean restrictedSetTM = LocalBeanFinder.find(RestrictedSetTMBean.class);
		// Without the bean the method returns null and never touches the provider.
		if (restrictedSetTM != null) {
			// Requested outside the try, so the finally block releases only a context that was
			// actually obtained.
			AppContext ctx = ctxProvider.requestAppContext();
			try {
				RestrictedSet restrictedSet =
						restrictedSetTM.loadRestrictedSetWithValuesImpl(ctx, rsetID);

				// A missing, unloaded or deleted set is logged and returned as null, and is not
				// cached, so the next call tries again.
				if (restrictedSet == null || !restrictedSet.isLoaded() || restrictedSet.isDeleted()) {
					log.log(Level.SEVERE, "Restricted set does not exist.");
					return null;
				}

				rsetCache.put(rsetID, restrictedSet);
				return restrictedSet;
			} catch (WebCenterRemoteException remEx) {
				// Bean errors are logged and rethrown unchanged; other runtime exceptions pass
				// through unlogged, though the context is still released.
				log.log(Level.SEVERE, "Could not load restricted set.", remEx);
				throw remEx;
			} finally {
				ctxProvider.releaseAppContext();
			}
		}
		return null;
	}

		public Hashtable<String, Attribute> getAllAttributes() {
			throw new UnsupportedOperationException("Not implemented yet...");
		}

	// TODO: implement
	public Map<String, Group> getAllRoles() {
		throw new UnsupportedOperationException("Not implemented yet...");
	}
}
