/*
 * Provides remote and local operations on content permissions. Reads go through
 * ContentPermissionCacheBean and writes go through ContentPermissionDB, each inside an EjbSetup
 * context. Each write then drops the affected cache entries so that later findByName calls reload
 * from the database. saveGlobalPermissions also publishes a configuration-change event that
 * carries before and after snapshots of the profile defaults.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.deploy.PCMConfig;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.PCMConfigurationChangeEvent;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ProfileDefault;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.InvalidRemoteParameterException;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

@Stateless(name = "ContentPermissionTM")
@LocalBean
@Remote(ContentPermissionTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class ContentPermissionTMBean implements ContentPermissionTM {
	private static final Logger _logger = LogMgr.getLogger(ContentPermissionTMBean.class);
	ContentPermissionDB _contentPermissionDB = new ContentPermissionDB();

	@EJB
	private EventBusBean eventbus;
	@EJB
	private ContentPermissionCacheBean contentPermissionCache;

	@WCRUser
	public ContentPermission findByName(String userIdentity, String name)
			throws WebCenterRemoteException {

		// A null name is rejected before the cache is touched. Any other name, including an empty
		// one, goes to getOrLoad, which returns null when nothing is stored under it.
		return EjbSetup.withContext(ctx -> {
			if (name == null) {
				throw new InvalidRemoteParameterException("Invalid Responsible value");

			}
			_logger.fine(() -> "findByName requested for content permission name='" + name + "'");
			return contentPermissionCache.getOrLoad(ctx, name);
		});
	}

	/**
	 * If the profile defaults cannot be loaded, the method throws before any permission is saved.
	 * The before snapshot takes its global permissions from the caller's oldPermissions rather
	 * than from the database, so the event shows whatever list the caller passes.
	 */
	@Override
	public void saveGlobalPermissions(String userIdentity, ContentPermission[] globalPermissions, HistoryVersionComment versionComment, List<ContentPermission> oldPermissions) {
		EjbSetup.withContextNoReturn(ctx -> {
			ProfileDefault beforeUpdate = new ProfileDefault();
			ProfileDefaultDB _profileDefDB = new ProfileDefaultDB();
			_profileDefDB.load(ctx, beforeUpdate);
			if (!beforeUpdate.isLoaded()) {
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "Unable to load profile defaults");
			}

			// prepare the backup values for the event.
			beforeUpdate.setglobalPermissionConfig(oldPermissions);

			// Entries are saved one at a time in array order through save, which checks each name
			// and drops that name's cache entry. newPermissions keeps the same objects in the same
			// order for the after snapshot.
			List<ContentPermission> newPermissions = new ArrayList<>();
			for (ContentPermission permission : globalPermissions) {
				save(userIdentity, permission);
				newPermissions.add(permission);
			}

			Operator operator = AccessControlMgr.getInstance().getOperator(userIdentity);
			_logger.info(() -> "saveGlobalPermissions updated " + globalPermissions.length + " entries, invalidating local ContentPermission cache");
			// Runs after the loop and clears the whole cache, including names that are not in
			// globalPermissions.
			contentPermissionCache.invalidateAll();

			// The after snapshot starts as a copy of the before snapshot and then has its global
			// permission list replaced by the newly saved entries.
			ProfileDefault afterUpdate = new ProfileDefault();
			afterUpdate.copy(beforeUpdate);
			afterUpdate.setglobalPermissionConfig(newPermissions);
			eventbus.submitEvent(new PCMConfigurationChangeEvent(ctx, operator, versionComment, new PCMConfig(beforeUpdate), new PCMConfig(afterUpdate)));
		});
	}

	public void save(String userIdentity, ContentPermission contentPermission) {
		EjbSetup.withContextNoReturn(ctx -> {
			// A name that fails StringUtils.checkForValue is rejected before anything is written
			// or invalidated.
			if (!StringUtils.checkForValue(contentPermission.getName())) {
				throw new InvalidRemoteParameterException("Invalid name parameter");

			} else {
				_contentPermissionDB.saveContentPermission(ctx, contentPermission);
				_logger.info(() -> "save updated content permission name='" + contentPermission.getName() + "', invalidating cache entry");
				// The invalidation comes after the write, so the next lookup of this name reloads
				// the saved values.
				contentPermissionCache.invalidate(contentPermission.getName());
			}
		});
	}

    /**
     * userIdentity is not used here. The method removes every stored permission and then clears
     * the whole cache rather than single names.
     */
    public void delete(String userIdentity) {
		EjbSetup.withContextNoReturn(ctx -> {
			_contentPermissionDB.deleteAll(ctx);
			_logger.info("delete removed all content permissions, invalidating full cache");
			contentPermissionCache.invalidateAll();
		});
    }

	/**
	 * Reads straight from the database into a new list, bypassing the cache, and does not use
	 * userIdentity.
	 */
	public List<ContentPermission> loadAllPermission(String userIdentity) {
		return EjbSetup.withContext(ctx -> {
			List<ContentPermission> contentPermissions = new ArrayList<>();
			_contentPermissionDB.loadAll(ctx, contentPermissions);

			return contentPermissions;
		});
	}
}
