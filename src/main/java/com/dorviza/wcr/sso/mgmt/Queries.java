/*
 * Static jOOQ queries over the SSO instance-configuration and per-user SSO configuration tables.
 * Instances are read in priority order, and each is marked licensed or not according to the
 * advanced SSO license. `storeAll` saves instances inside a transaction, can require at least one
 * enabled licensed instance, and renumbers priorities. A user config whose fields are all null is
 * only flagged deleted, and `cleanup` later removes flagged rows older than a given age. Before
 * storing, records whose config is not yet encrypted get an ID ensured and their config passed
 * back through `setConfig`.
 */
package com.dorviza.wcr.sso.mgmt;

import com.dorviza.wcr.sso.defaultimpl.LDAPAuth;
import com.dorviza.wcr.sso.defaultimpl.PasswordAuth;
import com.dorviza.wcr.ssoapi.plugapi.SSOUserConfig;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.ejb.util.sql.WTCode;
import com.dorviza.webcenter.license.LicenseFactory;
import com.dorviza.webcenter.license.LicenseMgr;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.BaseMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jooq.Condition;
import org.jooq.Record1;
import org.jooq.Result;
import org.jooq.SelectConditionStep;
import org.jooq.exception.DataAccessException;

/* package */class Queries {

	private static final Logger log = LogMgr.getLogger(Queries.class);

	/**
	 * Provider class names usable without the advanced license; each name grants one licensed
	 * instance.
	 */
	private static final Set<String> BASIC_BUILTIN_PROVIDERS = Collections.<String> unmodifiableSet(new HashSet<String>(
			Arrays.asList(PasswordAuth.class.getName(), LDAPAuth.class.getName(), "com.dorviza.wcr.sso.TokenAuth")));

	/**
	 * Counts every row, including rows flagged deleted, so the system is "clean" only when the
	 * table is empty.
	 */
	public static boolean cleanSystem(AppContext ctx) {
		return ctx.sql().create().select(Tables.SSO_INSTANCE_CONFIG.ID.count())
				.from(Tables.SSO_INSTANCE_CONFIG).fetchOne().value1().intValue() == 0;
	}

	/**
	 * Without the advanced license, each built-in type is licensed only at its first occurrence in
	 * the given order. For example, PasswordAuth, LDAPAuth, PasswordAuth, custom gives ok, ok, not
	 * ok, not ok. With the license, every instance is ok.
	 */
	private static void populateLicenseInfoToFullListOrdered(AppContext ctx,
			List<SSOInstanceConfigRecord> fullSSOInstancesListOrdered, boolean hasAdvancedLicense) {
		// Works on a copy, so removing names never changes the shared constant.
		Set<String> checkList = new HashSet<>(BASIC_BUILTIN_PROVIDERS);
		for (SSOInstanceConfigRecord in : fullSSOInstancesListOrdered) {
			boolean licenseOk = true;

			if (!hasAdvancedLicense) {
				if (checkList.contains(in.getTypeClass())) {
					checkList.remove(in.getTypeClass());
				} else {
					licenseOk = false;
				}
			}

			in.setLicenseOk(licenseOk);
		}
	}

	/**
	 * Asks a freshly created license manager on every call.
	 */
	public static List<SSOInstanceConfigRecord> listInstances(AppContext ctx, boolean onlyEnabledAndLicenseOk) {
		LicenseMgr licMgr = LicenseFactory.createLicenseMgr();
		boolean hasAdvancedLicense = licMgr.hasSSOAdvancedLicense();

		return listInstances(ctx, onlyEnabledAndLicenseOk, hasAdvancedLicense);

	}

	public static List<SSOInstanceConfigRecord> listInstances(AppContext ctx, boolean onlyEnabledAndLicenseOk,
			boolean hasAdvancedLicense) {
		// Ordering by priority matters, because licensing is granted to the first instance of each
		// type.
		List<SSOInstanceConfigRecord> fullListOrdered = ctx.sql().create().selectFrom(Tables.SSO_INSTANCE_CONFIG)
				.where(Tables.SSO_INSTANCE_CONFIG.DELETED.isFalse()).orderBy(Tables.SSO_INSTANCE_CONFIG.PRIORITY)
				.fetch();
		populateLicenseInfoToFullListOrdered(ctx, fullListOrdered, hasAdvancedLicense);

		// Filtering happens after licensing, so a disabled built-in instance still takes its
		// type's slot. A later enabled instance of that type then drops out.
		if (onlyEnabledAndLicenseOk) {
			List<SSOInstanceConfigRecord> filteredList = new ArrayList<>();
			for (SSOInstanceConfigRecord ssoInstanceConfigRecord : fullListOrdered) {
				if (ssoInstanceConfigRecord.isEnabled() && ssoInstanceConfigRecord.isLicenseOk()) {
					filteredList.add(ssoInstanceConfigRecord);
				}
			}
			fullListOrdered = filteredList;
		}
		return fullListOrdered;
	}

	public static SSOInstanceConfigRecord createInitialInstanceConfig(AppContext ctx)
			throws DataAccessException, SQLException {

		// The new ID comes from the site-specific generator.
		String id = ctx.getIdGenerator().getNextSsoInstanceConfigIndex(ctx.getSiteID());

		ctx.sql().create().insertInto(Tables.SSO_INSTANCE_CONFIG).set(Tables.SSO_INSTANCE_CONFIG.ID, id)
				.set(Tables.SSO_INSTANCE_CONFIG.TYPECLASS, PasswordAuth.class.getName())
				.set(Tables.SSO_INSTANCE_CONFIG.NAME, "Basic password authentication")
				.set(Tables.SSO_INSTANCE_CONFIG.ENABLED, true).set(Tables.SSO_INSTANCE_CONFIG.ALLOW, true).execute();

		// Re-reads the row so that columns not set by the insert come back with their stored
		// values.
		return ctx.sql().fetch(Tables.SSO_INSTANCE_CONFIG, id);
	}

	public static void storeAll(AppContext ctx, List<SSOInstanceConfigRecord> configurations,
			boolean throwExceptionWhenZeroActive) throws SQLException, WebCenterRemoteException {

		TransactionUtil.withTransaction(log, ctx.getConnection(), new WTCode<Object>() {
			@Override
			public Object exec(SubTransaction t) throws SQLException, WebCenterRemoteException {

				// Only records whose config is not yet encrypted get an ID and have their config
				// passed back through `setConfig`. Encrypted ones are stored as they are.
				for (SSOInstanceConfigRecord in : configurations) {
					if (//
					!((SSOInstanceConfigRecord) in).isEncrypted()) {
						ctx.sql().ensureID(in);
						((SSOInstanceConfigRecord) in).setConfig(((SSOInstanceConfigRecord) in).getConfig());
					}
					ctx.sql().store(in);
				}

				if (throwExceptionWhenZeroActive) {
					// Ensure that system is not left with a disabled
					// configuration.
					List<SSOInstanceConfigRecord> actualCfg = listInstances(ctx, true);
					// This count applies the license rule too. Without the advanced license, a
					// setup whose only enabled instances are custom providers fails here.
					if (actualCfg.size() == 0) {
						throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED,
								"You need at least one enabled SSO instance!");
					}
				}

				{
					// Finally ensure all is well prioritized.
					List<SSOInstanceConfigRecord> newConfig = ctx.sql().create().selectFrom(Tables.SSO_INSTANCE_CONFIG)
							.where(Tables.SSO_INSTANCE_CONFIG.DELETED.isFalse())
							.orderBy(Tables.SSO_INSTANCE_CONFIG.PRIORITY).fetch();
					// Renumbers the non-deleted instances as 1, 2, 3 and so on in their current
					// order. For example, stored priorities 5, 10, 10 become 1, 2, 3.
					int priority = 1;
					for (SSOInstanceConfigRecord in : newConfig) {
						int thisPriority = priority++;
						if (thisPriority != in.getPriority().intValue()) {
							in.setPriority(thisPriority);
						}
					}
					for (SSOInstanceConfigRecord in : newConfig) {

						if (!in.isEncrypted()) {
							ctx.sql().ensureID(in);
							in.setConfig(in.getConfig());
						}
						// Only records whose priority or config changed are written back.
						if (in.changed()) {
							ctx.sql().update(in);
						}
					}

				}

				return null;
			}
		});
	}

	public static List<SSOUserConfigRecord> listUserConfigsFor(AppContext ctx, SSOInstanceConfigRecord config) {
		return ctx.sql().fetchChildren(Tables.SSO_USER_CONFIG.FK_SSO_ID, config, false);
	}

	public static void storeUserConfigs(AppContext ctx, List<SSOUserConfigRecord> userConfigs) {
		for (SSOUserConfigRecord in : userConfigs) {
			storeUserConfig(ctx, in);
		}
	}

	public static void storeUserConfig(AppContext ctx, SSOUserConfigRecord userConfig) {
		try {
			// A config that holds no allow flag, no reverse-lookup value and no config is
			// soft-deleted instead of kept. `cleanup` removes it later.
			if (userConfig.getAllow() == null //
					&& userConfig.getReverseLookup() == null //
					&& userConfig.getConfig() == null //
			) {
				userConfig.setDeleted(true);
			}
			if (!userConfig.isEncrypted()) {
				ctx.sql().ensureID(userConfig);
				userConfig.setConfig(userConfig.getConfig());
			}
			ctx.sql().store(userConfig);
		} catch (SQLException e) {
			String msg = "error storing user config";
			log.log(Level.SEVERE, msg, e);
			throw new RuntimeException(msg, e);
		}
	}

	public static SSOInstanceConfigRecord getInstanceConfig(AppContext ctx, String id) {
		return ctx.sql().fetch(Tables.SSO_INSTANCE_CONFIG, id);
	}

	public static SSOUserConfigRecord getUserConfig(AppContext ctx, String id) {
		return ctx.sql().fetch(Tables.SSO_USER_CONFIG, id);
	}

	public static Collection<SSOUserConfig> lookup(AppContext ctx, String id, String lookup) {
		ArrayList<SSOUserConfig> out = new ArrayList<>();
		// Matches with SQL LIKE, so `%` and `_` inside `lookup` act as wildcards. Deleted rows are
		// skipped.
		out.addAll(ctx.sql().create().selectFrom(Tables.SSO_USER_CONFIG)
				.where(Tables.SSO_USER_CONFIG.SSO_ID.eq(id)
						.and(Tables.SSO_USER_CONFIG.REVERSE_LOOKUP.like(lookup)
								.and(Tables.SSO_USER_CONFIG.DELETED.isFalse())))
				.fetch());
		return out;
	}

	public static SSOUserConfigRecord getUserConfigByUserId(AppContext ctx, String instanceID, String userID) {
		return getUserConfigByUserId(ctx, instanceID, userID, false);
	}

	/**
	 * jOOQ's `fetchOne` returns null when no row matches and throws when more than one does.
	 */
	public static SSOUserConfigRecord getUserConfigByUserId(AppContext ctx, String instanceID, String userID,
			boolean allowDeleted) {
		Condition condition = Tables.SSO_USER_CONFIG.SSO_ID.eq(instanceID)
				.and(Tables.SSO_USER_CONFIG.USER_ID.eq(userID));
		// Rows flagged deleted are returned only when `allowDeleted` is set.
		if (!allowDeleted) {
			condition = condition.and(Tables.SSO_USER_CONFIG.DELETED.isFalse());
		}

		return ctx.sql().create().selectFrom(Tables.SSO_USER_CONFIG).where(condition).fetchOne();
	}

	/**
	 * Overwrites only the config blob of an existing instance. It returns true on success and
	 * otherwise throws.
	 */
	static boolean updateInstanceConfigBlob(final AppContext ctx, final String id, final byte[] blob) {

		try {

			return TransactionUtil.withTransaction(log, ctx.getConnection(), new WTCode<Boolean>() {

				@Override
				public Boolean exec(SubTransaction t) throws SQLException, WebCenterRemoteException {

					{
						SSOInstanceConfigRecord record = ctx.sql().fetch(Tables.SSO_INSTANCE_CONFIG, id);
						record.setConfig(blob);
						ctx.sql().update(record);
					}

					return true;
				}
			});

		} catch (Exception e) {
			String msg = "issue when trying to store instance config in DB";
			log.log(Level.SEVERE, msg, e);
			// SQL and jOOQ data errors map to the SQL error tag, existing remote exceptions pass
			// through unchanged, and anything else maps to the generic tag.
			if (e instanceof DataAccessException || e instanceof SQLException) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, msg, e);
			} else if (e instanceof WebCenterRemoteException) {
				throw (WebCenterRemoteException) e;
			} else {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, msg, e);
			}
		}
	}

	/**
	 * Keeps the IDs from `enabledSSOIIDs` that the user may use, in priority order. A user row
	 * with `ALLOW` 1 permits the instance. With no user row, or a null `ALLOW`, the instance's own
	 * `ALLOW` decides. A user row with `ALLOW` 0 blocks it. Deleted user rows are excluded in the
	 * join condition, so they count as absent.
	 */
	static List<String> filterUserAllowed(AppContext ctx, String userID, List<String> enabledSSOIIDs) {
		Result<Record1<String>> out = ctx.sql().create().select(Tables.SSO_INSTANCE_CONFIG.ID)
				.from(Tables.SSO_INSTANCE_CONFIG)
				.leftOuterJoin(Tables.SSO_USER_CONFIG)
				.on(Tables.SSO_USER_CONFIG.USER_ID.eq(userID)
						.and((Tables.SSO_INSTANCE_CONFIG.ID.eq(Tables.SSO_USER_CONFIG.SSO_ID))
								.and(Tables.SSO_USER_CONFIG.DELETED.equal(false))))
				.where(Tables.SSO_INSTANCE_CONFIG.ID.in(enabledSSOIIDs)
						.and(Tables.SSO_USER_CONFIG.ALLOW.eq((short) 1)
								.or(Tables.SSO_USER_CONFIG.ALLOW.isNull()
										.and(Tables.SSO_INSTANCE_CONFIG.ALLOW.eq(true)))))
				.orderBy(Tables.SSO_INSTANCE_CONFIG.PRIORITY).fetch();
		// The result is read-only.
		return Collections.<String> unmodifiableList(out.getValues(Tables.SSO_INSTANCE_CONFIG.ID));
	}

	static void cleanup(AppContext ctx, int age, AtomicBoolean running) {
		// Rows modified at or before this cutoff, and flagged deleted, are removed.
		Timestamp time = BaseMgr.initializedAgeTimeStamp(age);
		int result;
		result = ctx.sql().create().delete(Tables.SSO_USER_CONFIG)
				.where(Tables.SSO_USER_CONFIG.DELETED.isTrue().and(Tables.SSO_USER_CONFIG.LAST_MODIFIED.le(time)))
				.execute();
		log.info("deleted " + result + " SSO_USER_CONFIG record(s), with deleted flag set");

		Condition iCondition = Tables.SSO_INSTANCE_CONFIG.DELETED.isTrue()
				.and(Tables.SSO_INSTANCE_CONFIG.LAST_MODIFIED.le(time));

		SelectConditionStep<Record1<String>> subQuery = ctx.sql().create()
				.select(Tables.SSO_INSTANCE_CONFIG.ID).from(Tables.SSO_INSTANCE_CONFIG).where(iCondition);

		// User rows are deleted before their instances, so no remaining user row points to a
		// removed instance.
		result = ctx.sql().create().delete(Tables.SSO_USER_CONFIG).where(Tables.SSO_USER_CONFIG.SSO_ID.in(subQuery))
				.execute();
		log.info("deleted " + result
				+ " SSO_USER_CONFIG record(s), with SSO_INSTANCE_CONFIG for which deleted flag is set");

		result = ctx.sql().create().delete(Tables.SSO_INSTANCE_CONFIG).where(iCondition).execute();
		log.info("deleted " + result + " SSO_INSTANCE_CONFIG record(s), with deleted flag set");

	}

}
