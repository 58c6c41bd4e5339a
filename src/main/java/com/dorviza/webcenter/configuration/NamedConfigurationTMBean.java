/*
 * Administers named configurations as a singleton bean. Deletes mark records as deleted, saves
 * insert or update them, and loads read them back. Each write runs inside one database transaction
 * and publishes a created, changed or deleted event on the event bus. Saving and detailed loading
 * both build a dependency graph through indexNamedConfiguration, and save indexes before its
 * transaction so the reference map is ready for the event. Detailed loads go through
 * detailLoadingCache, whose entries expire one second after being written, and an interval timer
 * started in init calls cleanUp on that cache every 30 seconds.
 */
package com.dorviza.webcenter.configuration;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.ejb.util.auth.WCRAdmin;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.namedconfiguration.NamedConfigurationChangedEvent;
import com.dorviza.webcenter.eventbus.event.namedconfiguration.NamedConfigurationCreatedEvent;
import com.dorviza.webcenter.eventbus.event.namedconfiguration.NamedConfigurationDeletedEvent;
import com.dorviza.webcenter.graph.DependencyIndexer;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.module.DBBackedIndexerModule;
import com.dorviza.webcenter.graph.options.Options;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.Resource;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Lock;
import jakarta.ejb.LockType;
import jakarta.ejb.Remote;
import jakarta.ejb.Singleton;
import jakarta.ejb.Timeout;
import jakarta.ejb.Timer;
import jakarta.ejb.TimerConfig;
import jakarta.ejb.TimerService;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

@Remote(NamedConfigurationTM.class) @LocalBean @Singleton(name="NamedConfigurationTM") @TransactionManagement(TransactionManagementType.BEAN)
@Lock(LockType.READ)
public class NamedConfigurationTMBean implements NamedConfigurationTM {
	private final static Logger log = LogMgr.getLogger(NamedConfigurationTMBean.class);

	/**
	 * Milliseconds used as both the first delay and the period of the cleanup timer, so cleanup
	 * runs every 30 seconds.
	 */
	private static final long CLEANUP_TIMOUT = 30000L;
	
	@EJB private EventBusBean eventbus;
	@Resource private TimerService timerService;
	
	public NamedConfigurationTMBean() {
	}
	
	/**
	 * Deletes every listed ID inside a single transaction; IDs that fail the ID format check are
	 * skipped without error, so they do not abort the rest of the batch.
	 */
	@WCRAdmin
	public void deleteAll(final String userIdentity, final HistoryVersionComment versionComment, List<String> ids) {
		final NamedConfigurationDB namedConfigurationDb = new NamedConfigurationDB();
		final Operator operator = AccessControlMgr.getInstance().getOperator(userIdentity);
		EjbSetup.withContextNoReturn(ctx -> {
			TransactionUtil.with(log, ctx.getConnection()).exec(t -> {
				for (String configurationId : ids) {
					if (!IdGenerator.isIDFormat(configurationId)) {
						continue;
					}
					// The record is loaded before markAsDeleted so the deleted event carries the
					// configuration as it was before deletion.
					NamedConfiguration config = namedConfigurationDb.load(ctx, configurationId);
					namedConfigurationDb.markAsDeleted(ctx, configurationId);
					eventbus.submitEvent(new NamedConfigurationDeletedEvent(ctx, operator, versionComment, config));
				}
				return null;
			});
		});
	}
	
	/**
	 * Single-ID form of deleteAll; an ID not in ID format returns before any context or
	 * transaction is opened, so nothing changes and no event is sent.
	 */
	@WCRAdmin
	public void delete(final String userIdentity, final HistoryVersionComment versionComment, String configurationId) {
		final NamedConfigurationDB namedConfigurationDb = new NamedConfigurationDB();
		final Operator operator = AccessControlMgr.getInstance().getOperator(userIdentity);
		if (!IdGenerator.isIDFormat(configurationId)) {
			return;
		}
		EjbSetup.withContextNoReturn(ctx -> {
			TransactionUtil.with(log, ctx.getConnection()).exec(t -> {
				NamedConfiguration config = namedConfigurationDb.load(ctx, configurationId);
				namedConfigurationDb.markAsDeleted(ctx, configurationId);
				eventbus.submitEvent(new NamedConfigurationDeletedEvent(ctx, operator, versionComment, config));
				return null;
			});
		});
	}

	/**
	 * Chooses update when the object ID is already in ID format and insert otherwise. Indexing
	 * runs before and outside the transaction, and the returned details wrap that same indexer, so
	 * callers see the graph computed for this save.
	 */
	@WCRAdmin
	public NamedConfigurationDetails save(final String userIdentity, final HistoryVersionComment versionComment, final NamedConfiguration namedConfig) {
		final Operator operator = AccessControlMgr.getInstance().getOperator(userIdentity);
		return EjbSetup.withContext(ctx -> {
			DependencyIndexer newNamedConfigurationIndexer = indexNamedConfiguration(namedConfig, ctx, operator);
			Map<EntityType, List<EntityReference>> newNamedConfigurationReferences = namedConfig.calculateReferenceMap(newNamedConfigurationIndexer.getGraph());
			TransactionUtil.with(log, ctx.getConnection()).exec(t -> {
				if (IdGenerator.isIDFormat(namedConfig.getObjectID())) {
					updateNamedConfiguration(namedConfig, versionComment, operator, ctx, newNamedConfigurationReferences);
				} else {
					insertNamedConfiguration(namedConfig, operator, ctx, newNamedConfigurationReferences);
					// The graph was built before the configuration had an ID, so its node is found
					// by name and given the object's ID; if no node has that name, nothing
					// changes.
					newNamedConfigurationIndexer.getGraph().getNodeByKey(EntityType.NAMED_CONFIGURATION, namedConfig.getName()).ifPresent(ref -> ref.setId(namedConfig.getObjectID()));
				}
				return null;
			});
			return new NamedConfigurationDetails(namedConfig, newNamedConfigurationIndexer);
		});
	}

	/**
	 * Builds a lenient dependency graph with the configuration's own link map, backed by the
	 * database through the given context and operator, and strips ignored nodes and warnings
	 * before returning.
	 */
	private DependencyIndexer indexNamedConfiguration(final NamedConfiguration namedConfig, AppContext ctx, Operator operator) {
		final Options option = new Options();
		option.setLenient();
		option.configureLinkMap(namedConfig.getNamedConfigurationLinks());
		DependencyIndexer newNamedConfigurationIndexer = new DependencyIndexer(new DBBackedIndexerModule(ctx, operator), option);
		EntityTypes.namedConfiguration.index(namedConfig, newNamedConfigurationIndexer);
		newNamedConfigurationIndexer.cleanIgnoredNodesAndWarnings();
		return newNamedConfigurationIndexer;
	}
	private void insertNamedConfiguration(final NamedConfiguration namedConfig, final Operator operator, AppContext ctx,
										  final Map<EntityType, List<EntityReference>> newNamedConfigurationReferences) throws Exception
	{
		// A new ID is drawn from the context's generator for the current site.
		new NamedConfigurationDB().insert(ctx, ctx.getIdGenerator().getNextNamedConfigurationID(ctx.getSiteID()), namedConfig);
		eventbus.submitEvent(new NamedConfigurationCreatedEvent(ctx, operator, namedConfig, newNamedConfigurationReferences));
	}
	
	private void updateNamedConfiguration(final NamedConfiguration namedConfig, final HistoryVersionComment comment, final Operator operator, AppContext ctx,
										  final Map<EntityType, List<EntityReference>> newNamedConfigurationReferences) throws Exception
	{
		// The stored version is read before the update so the changed event can carry both the old
		// and the new state.
		final NamedConfiguration oldNamedConfiguration = new NamedConfigurationDB().load(ctx, namedConfig.getObjectID());
		new NamedConfigurationDB().update(ctx, namedConfig);
		eventbus.submitEvent(new NamedConfigurationChangedEvent(ctx, operator, comment, oldNamedConfiguration, namedConfig, newNamedConfigurationReferences));
	}
	
	/**
	 * Reads all configurations straight from the database without going through the cache.
	 */
	@WCRAdmin
	public List<NamedConfiguration> loadNamedConfigurationsWithoutDetails(final String loginID) {
		return EjbSetup.withContext(ctx -> {
			return new NamedConfigurationDB().loadConfigurationsWithoutDetails(ctx);
		});
	}
	
	@WCRAdmin
	public NamedConfiguration loadNamedConfigurationWithoutDetails(final String loginID, final String id) {
		return EjbSetup.withContext(ctx -> {
			final NamedConfiguration namedConfig = new NamedConfigurationDB().load(ctx, id);
			// A missing ID is reported as an illegal-argument error instead of returning the
			// unloaded object.
			if (!namedConfig.isLoaded()) {
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Named configuration with given ID could not be found");
			}
			return namedConfig;
		});
	}
	
	/**
	 * Served from detailLoadingCache, so calls for the same ID within one second share one
	 * indexing result. The loader turns not-found and indexing errors into details with a message,
	 * so this catch only handles failures that escape the loader.
	 */
	@WCRAdmin
	public NamedConfigurationDetails loadNamedConfigurationWithDetails(final String loginID, final String id) {
		try {
			return detailLoadingCache.get(id);
		} catch (Exception e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Failed to complete dependency indexing", e);
		}
	}

	@PostConstruct
	private void init() {
		// Non-persistent interval timer, so it is not kept across server restarts.
		timerService.createIntervalTimer(CLEANUP_TIMOUT, CLEANUP_TIMOUT, new TimerConfig(null, false));
	}

	/**
	 * Guava evicts expired entries only during other cache activity, so this periodic call purges
	 * them even when the cache sits idle.
	 */
	@Timeout
	private void cleanupTimer(Timer t) {
		log.log(Level.INFO, "Loading cache cleanup is initiated.");
		detailLoadingCache.cleanUp();
	}

	/**
	 * Entries expire one second after loading, after which a get reloads and reindexes. Example:
	 * requests 0.2 s and 0.9 s after a load share the entry, while one at 1.1 s triggers a new
	 * load.
	 */
	LoadingCache<String, NamedConfigurationDetails> detailLoadingCache = CacheBuilder.newBuilder()
			.expireAfterWrite(1, TimeUnit.SECONDS)
			.build(new CacheLoader<String, NamedConfigurationDetails>() {
				@Override
				public NamedConfigurationDetails load(String namedConfigurationId) throws Exception {
					return EjbSetup.withContext(ctx -> {
						final NamedConfiguration namedConfig = new NamedConfigurationDB().load(ctx, namedConfigurationId);
						if (!namedConfig.isLoaded()) {
							// Not-found becomes a details object with a message instead of an
							// exception, so it is cached like any other entry for its second.
							return new NamedConfigurationDetails(namedConfig, "Named configuration with given ID could not be found");
						} else {
							try {
								// The loader receives only the cache key, so indexing runs with a
								// fixed operator rather than the caller's identity.
								DependencyIndexer indexer = indexNamedConfiguration(namedConfig, ctx, new Operator("00001_0000000001"));
								return new NamedConfigurationDetails(namedConfig, indexer);
							} catch (Exception e) {
								// Indexing failures are logged and returned as details holding the
								// exception message, so the cache stores the failure instead of
								// rethrowing it.
								log.log(Level.SEVERE, "Failed to complete dependency indexing", e);
								return new NamedConfigurationDetails(namedConfig, e.getMessage());
							}
						}
					});
				}
			});

}
