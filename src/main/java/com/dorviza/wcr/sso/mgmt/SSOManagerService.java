/*
 * Service layer over the SSO instance and per-user config tables. Instance lists come back in
 * priority order with a license flag computed on each read from the built-in provider set and the
 * advanced license, not from stored data. storeAll saves a whole set in one transaction, then
 * renumbers every instance's priority from 1, while cleanup purges records already flagged
 * deleted.
 */
package com.dorviza.wcr.sso.mgmt;

import com.dorviza.util.CollectionUtils;
import com.dorviza.wcr.sso.defaultimpl.LDAPAuth;
import com.dorviza.wcr.sso.defaultimpl.PasswordAuth;
import com.dorviza.wcr.ssoapi.plugapi.SSOUserConfig;
import com.dorviza.webcenter.dal.sso.SSOInstanceConfigDB;
import com.dorviza.webcenter.dal.sso.SSOUserConfigDB;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.license.LicenseMgr;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.BaseMgr;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.inject.Inject;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class SSOManagerService {
	private final Logger logger = LogMgr.getLogger(SSOManagerService.class);
	/**
	 * Without an advanced license, only the first instance of each of these provider types counts
	 * as licensed.
	 */
	private static final Set<String> BASIC_BUILTIN_PROVIDERS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
			PasswordAuth.class.getName(),
			LDAPAuth.class.getName(),
			"com.dorviza.wcr.sso.TokenAuth"
			)));
	
	@Inject private SSOUserConfigDB ssoUserConfigDB;
	@Inject private SSOInstanceConfigDB ssoInstanceConfigDB;
	@Inject private AppContext ctx;

	/**
	 * User configs tied to deleted instances are destroyed before the instances themselves, so
	 * none are left pointing at a removed instance.
	 */
	void cleanup(int age) {
		Timestamp olderThan = BaseMgr.initializedAgeTimeStamp(age);
		ssoUserConfigDB.destroyDeleted(olderThan);
		
		List<SSOInstanceConfigRecord> instanceConfigs = ssoInstanceConfigDB.fetchDeletedModifiedSince(olderThan);
		ssoUserConfigDB.destroyByInstanceConfig(instanceConfigs);
		
		long amountDestroyed = ssoInstanceConfigDB.destroyByObjectIDs(CollectionUtils.extractValidIDs(instanceConfigs));
		if(amountDestroyed > 0)
			logger.log(Level.INFO, "deleted {0} SSO_INSTANCE_CONFIG record(s), with deleted flag set", amountDestroyed);
	}

	/**
	 * SSO instance necessary for guaranteeing user password authentication is ensure available.
	 * @return Returns the added SSO instance config record.
	 */
	SSOInstanceConfigRecord ensureBasicAuthentication() {
		// getBaseAuth builds a new record on each call, and it is inserted as is.
		SSOInstanceConfigRecord baseAuth = getBaseAuth();
		ssoInstanceConfigDB.insert(baseAuth);
		return baseAuth;
	}
	
	boolean isLDAPMigrationRequired() {
		return ssoInstanceConfigDB.isLDAPMigrationRequired();
	}

	/**
	 * List all SSO Instances (configurations)
	 * @param onlyEnabledAndLicenseOk If set to true: returns only enabled and with license ok
	 */
	List<SSOInstanceConfigRecord> listInstances(boolean onlyEnabledAndLicenseOk){
		// The advanced license is read at call time, so license flags can change between calls
		// without any record changing.
		return listInstances(onlyEnabledAndLicenseOk, LicenseMgr.hasSSOAdvancedLicense());
	}

	List<SSOInstanceConfigRecord> listInstances(boolean onlyEnabledAndLicenseOk, boolean hasAdvancedLicense){
		List<SSOInstanceConfigRecord> fullListOrdered = ssoInstanceConfigDB.fetchInstancesByPriority();
		// Sets licenseOk on the fetched records in place, and the optional filter then keeps those
		// that are both enabled and licensed.
		populateLicenseInfoToFullListOrdered(fullListOrdered, hasAdvancedLicense);

		if(onlyEnabledAndLicenseOk)
			return fullListOrdered.stream().filter(ic -> ic.isEnabled() && ic.isLicenseOk()).collect(Collectors.toList());
		else
			return fullListOrdered;
	}

	/**
	 * Priority order decides which instance of a type gets the license. Example without an
	 * advanced license, for password A, password B, LDAP C and a custom type D: A is ok and leaves
	 * the check set, B is not since password is gone, C is ok and D is not since it is no
	 * built-in. With an advanced license every record is ok.
	 */
	private static void populateLicenseInfoToFullListOrdered(List<SSOInstanceConfigRecord> fullSSOInstancesListOrdered, boolean hasAdvancedLicense) {
		Set<String> checkList = new HashSet<>(BASIC_BUILTIN_PROVIDERS);
		
		for(SSOInstanceConfigRecord in : fullSSOInstancesListOrdered) {
			boolean licenseOk = true;
			
			//checking if configured provider is basic builtin provider
			//and if user has multiple instance of same type
			if(!hasAdvancedLicense) {
				if(checkList.contains(in.getTypeClass())) {
					checkList.remove(in.getTypeClass()); //for first instance in basic providers it should come up good licensing
				}else {
					licenseOk = false;
				}
			}
			in.setLicenseOk(licenseOk);
		}
	}

	/**
	 * Returns a new, unsaved record each time. It is enabled and allowing, with the priority the
	 * column defaults to (0, before a migrated LDAP instance's 1); storeAll renumbers them.
	 */
	static SSOInstanceConfigRecord getBaseAuth() {
		SSOInstanceConfigRecord userConfig = new SSOInstanceConfigRecord();
		userConfig.setTypeClass(PasswordAuth.class.getName());
		userConfig.setName("Basic password authentication");
		userConfig.setPriority(0);
		userConfig.setEnabled(true);
		userConfig.setAllow(true);
		return userConfig;
	}

	/**
	 * An unknown id gives null rather than an exception; only a null id throws.
	 */
	SSOInstanceConfigRecord getInstanceConfig(String objectID) {
		if(objectID == null)
			throw new IllegalArgumentException("id cannot be null");
		return ssoInstanceConfigDB.loadByID(objectID).orElse(null);
	}

	Collection<SSOUserConfig> lookup(String instanceID, String codedLookup) {
		return ssoUserConfigDB.lookup(instanceID, codedLookup);
	}

	SSOUserConfigRecord getUserConfigByUserId( String instanceID, String userID) {
		return getUserConfigByUserId(instanceID, userID, false);
	}
	
	SSOUserConfigRecord getUserConfigByUserId( String instanceID, String userID, boolean allowDeleted) {
		// The two-argument overload passes false, leaving out deleted records.
		return ssoUserConfigDB.findByInstanceIDAndUserID(instanceID, userID, allowDeleted).orElse(null);
	}

    void storeUserConfig(SSOUserConfigRecord userConfig) {
		// A config with no allow, reverse lookup or config data is still stored, but flagged
		// deleted, which makes it eligible for destroyDeleted in cleanup.
		if (userConfig.getAllow() == null && userConfig.getReverseLookup() == null && userConfig.getConfig() == null) {
			userConfig.setDeleted(true);
		}
		ssoUserConfigDB.store(userConfig);
	}

	public List<String> filterTokenAuthentication() {
		return ssoInstanceConfigDB.filterTokenAuthentication();
	}

	public List<String> filterUserAllowed(String ssoObjectId, List<String> enabledInstanceIDs) {
		return ssoUserConfigDB.filterUserAllowed(ssoObjectId, enabledInstanceIDs);
	}

	boolean updateInstanceConfigBlob(String instanceId, byte[] blob) {
		// Load and update share one transaction; a missing instance returns false without writing
		// anything.
		return WebCenterRemoteException.wrap(() -> TransactionUtil.withTransaction(logger, ctx.getConnection(), t -> {
			SSOInstanceConfigRecord ssoInstanceConfig = ssoInstanceConfigDB.loadByID(instanceId).orElse(null);
			if(ssoInstanceConfig == null)
				return false;
			ssoInstanceConfig.setConfig(blob);
			ssoInstanceConfigDB.update(ssoInstanceConfig);
			
			return true;
		}));
		
	}

	/**
	 * Stores the given records first, then optionally insists that at least one enabled, licensed
	 * instance remains, then reloads all instances by priority and renumbers them. The active
	 * check runs after storing so the new enabled flags count.
	 */
	void storeAll(List<SSOInstanceConfigRecord> configurations, boolean throwExceptionWhenZeroActive) throws SQLException, WebCenterRemoteException {
		TransactionUtil.withTransaction(logger, ctx.getConnection(), t -> {
			storeConfigurations(configurations);
			
			if(throwExceptionWhenZeroActive && listInstances(true).isEmpty())
				throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "You need at least one enabled SSO instance!");
			
			List<SSOInstanceConfigRecord> encryptedConfigurations = prioritize(ssoInstanceConfigDB.fetchInstancesByPriority());
			// Only records that renumbering actually marked modified go into the batch update.
			Set<SSOInstanceConfigRecord> configurationsToUpdate = encryptedConfigurations.stream().filter(BaseObject::isModified).collect(Collectors.toSet());
			
			ssoInstanceConfigDB.batchUpdate(configurationsToUpdate);
			return null;
		});	
	}

	/**
	 * Assigns priorities 1..n in the fetched order, closing gaps and zeros; fetched priorities 0,
	 * 1 and 5 become 1, 2 and 3.
	 */
	private List<SSOInstanceConfigRecord> prioritize(List<SSOInstanceConfigRecord> configurations) {
		for(int i = 0; i < configurations.size(); i++) {
			configurations.get(i).setPriority(i+1);
		}
		return configurations;
	}

	void storeInstanceConfig(SSOInstanceConfigRecord instanceConfig) {
		ssoInstanceConfigDB.store(instanceConfig);
	}

	/**
	 * Each record is stored on its own call, in list order.
	 */
	private void storeConfigurations(List<SSOInstanceConfigRecord> configurations) {
		for(SSOInstanceConfigRecord instanceConfig : configurations) {
			ssoInstanceConfigDB.store(instanceConfig);
		}
	}

	public List<SSOUserConfigRecord> listSSOConfiguredForUsers(List<String> userIds) {
		return ssoUserConfigDB.findAllInstancesByUserID(userIds, false);
	}

}
