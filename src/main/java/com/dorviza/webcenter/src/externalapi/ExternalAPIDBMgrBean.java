/*
 * Loads, saves and deletes external API definitions and their configurations through ExternalAPIDB
 * and ExternalAPIConfigurationDB, and publishes created, changed and deleted events on the event
 * bus. Loads are registered on a FetchHandler, their errors are routed to a shared FetchResult
 * with errorsBubbleTo, and loadAllAndGet on that result is called last so that queued work and
 * errors are resolved before returning. Methods marked WCRAdmin take a user identity; the Local
 * methods take none and are called by ExternalAPITMBean. upsert checks name uniqueness first, then
 * chooses insert or update and runs the write and its event inside one TransactionUtil
 * transaction. Deletions load the record first so the event can carry it.
 */
package com.dorviza.webcenter.src.externalapi;

import com.dorviza.util.PagedResultWrapper;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.ejb.util.auth.WCRAdmin;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.externalapi.ExternalAPIChangedEvent;
import com.dorviza.webcenter.eventbus.event.externalapi.ExternalAPICreatedEvent;
import com.dorviza.webcenter.eventbus.event.externalapi.ExternalAPIDeletedEvent;
import com.dorviza.webcenter.exceptions.ExternalAPIErrorTags;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.externalapi.db.ExternalAPIConfigurationDB;
import com.dorviza.webcenter.src.externalapi.db.ExternalAPIDB;
import com.dorviza.webcenter.src.externalapi.dto.CensoredExternalAPI;
import com.dorviza.webcenter.src.externalapi.dto.UpdateExternalAPI;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.ConcurrencyManagement;
import jakarta.ejb.ConcurrencyManagementType;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.inject.Inject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

@Stateless(name = ExternalAPIDBMgrBean.JNDI_NAME)
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
@ConcurrencyManagement(ConcurrencyManagementType.CONTAINER)
public class ExternalAPIDBMgrBean {

    /**
     * Object ID that marks an UpdateExternalAPI not yet stored; upsert inserts instead of updating
     * when it sees this value.
     */
    private String NEW_ID = "<<NEW>>";
    public static final String JNDI_NAME = "ExternalAPIDBMgrBean";
    private final Logger logger = Logger.getLogger(ExternalAPITMBean.class.getName());

    @Inject
    private EventBusBean eventBus;
    @Inject
    private ExternalAPIDB externalApiDB;
    @Inject
    private ExternalAPIConfigurationDB externalAPIConfigurationDB;
    @Inject
    private AccessControlMgr accessControlMgr;
    @Inject
    private AppContext ctx;

    @WCRAdmin
    public ExternalAPI loadById(final String userIdentity, final String id) throws WebCenterRemoteException {
        // Loads only the main record; no configurations are attached.
        return loadByIdLocal(id, false);
    }

    @WCRAdmin
    public ExternalAPI loadByName(String userIdentity, String name) throws WebCenterRemoteException {
        // Returns whatever the name lookup yields, possibly null, without a second lookup by ID to
        // attach configurations.
        return WebCenterRemoteException.wrap(() ->
            externalApiDB.loadByName(ctx, name)
        );
    }

    /**
     * Resolves the name to an object ID first, then reloads by that ID with configurations. An
     * unknown name throws INVALIDPARAMETER instead of returning null.
     */
    public ExternalAPI loadByNameWithConfigLocal(String name) throws WebCenterRemoteException {
        return WebCenterRemoteException.wrap(() -> {
            final ExternalAPI databaseObject = externalApiDB.loadByName(ctx, name);
            if (databaseObject == null) {
                throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid externalApi name: " + name + " not found in the DB");
            }
            return loadByIdLocal(databaseObject.getObjectID(), true);
        });
    }

    @WCRAdmin
    public ExternalAPI loadByIdWithConfig(final String userIdentity, final String id) throws WebCenterRemoteException {
        return loadByIdLocal(id, true);
    }

    public ExternalAPI loadByIdLocal(final String id, final boolean loadConfiguration) throws WebCenterRemoteException {
        // A null ID passes this check. A non-null ID must match IdGenerator's format, or the call
        // fails before any database access.
        if (!(id == null || IdGenerator.isIDFormat(id))) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid id parameter");
        }

        return WebCenterRemoteException.wrap(() -> {
            final FetchHandler fh = new FetchHandler();
            final FetchResult<Void> fr = FetchResult.nop();
            // The main record is resolved before the configurations are queued, because they are
            // attached only when it exists.
            final ExternalAPI api = fh.loadAllAndGet(externalApiDB.load(fh, ctx, id));

            if (api != null && loadConfiguration) {
                // Configurations are selected by the API_ID column equal to the requested ID and
                // added to api in the callback; their errors go to fr.
                externalAPIConfigurationDB.loadCollectionObjects(fh, ctx, id, "API_ID", false).errorsBubbleTo(fr)
                    .consume((given) -> {
                        for (final ExternalAPIConfiguration config : given) {
                            api.addConfiguration(config);
                        }
                    });
            }

            // Resolves fr, which the configuration load bubbles its errors into, before api is
            // returned.
            fh.loadAllAndGet(fr);
            return api;
        });
    }

    @WCRAdmin
    public List<ExternalAPI> loadByIds(final String userIdentity, final Collection<String> ids, final boolean loadConfiguration) {
        // Unlike loadById, this method rejects a missing or empty user identity.
        if (!StringUtils.checkForValue(userIdentity)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }

        return WebCenterRemoteException.wrap(() -> {
           final FetchHandler fh = new FetchHandler();
           final FetchResult<Void> fr = FetchResult.nop();
           final List<ExternalAPI> result = new ArrayList<>();

           for (final String apiId :  ids) {
               // An invalid ID is logged and skipped rather than failing the whole batch; a null
               // ID passes the check and is loaded.
               if (!(apiId == null || IdGenerator.isIDFormat(apiId))) {
                   logger.log(Level.SEVERE, "Invalid id parameter");
                   continue;
               }

               externalApiDB.load(fh, ctx, apiId).errorsBubbleTo(fr)
                     .consume((given) -> {
                         final ExternalAPI api = given;

                         if (api != null && loadConfiguration) {
                             externalAPIConfigurationDB.loadCollectionObjects(fh, ctx, apiId, "API_ID", false).errorsBubbleTo(fr)
                                .consume((configList) -> {
                                    for (final ExternalAPIConfiguration config : configList) {
                                        api.addConfiguration(config);
                                    }
                            });
                         }

                         // The API is added even when the load produced null, so the list can
                         // contain nulls; bulkDeleteExternalAPI filters them out.
                         result.add(api);
                     });
           }
           // Runs the queued loads on the shared handler; result is filled only through the
           // callbacks above.
           fh.loadAllAndGet(fr);
           return result;
        });
    }

    @WCRAdmin
    public List<CensoredExternalAPI> loadByFilter(final String userIdentity, final String filter) {
        // Passes -1 as page number and page size and returns just the result list from the paged
        // wrapper.
        return loadByFilterPaged(userIdentity, filter, -1, -1).getResults();
    }

    @WCRAdmin
    public PagedResultWrapper<CensoredExternalAPI> loadByFilterPaged(final String userIdentity, final String filter, int pageNumber, int pageSize) {
        if (!StringUtils.checkForValue(userIdentity)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }

        return WebCenterRemoteException.wrap(() -> externalApiDB.loadExternalAPIList(ctx, filter, pageNumber, pageSize));
    }

    @WCRAdmin
    public String upsert(final String userIdentity, final HistoryVersionComment comment, final UpdateExternalAPI updateApi) {
        if (updateApi == null) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid externalApi parameter");
        }

        // The operator is resolved once, before any database work, and is reused for the event.
        final Operator operator = accessControlMgr.getOperator(userIdentity);
        return WebCenterRemoteException.wrap(() -> {
            // Check for duplicate name
            final ExternalAPI apiWithSameName = externalApiDB.loadByName(ctx, updateApi.getName());
            // A conflict exists only when the record with this name has a different object ID, so
            // resaving an API under its own name passes. For a NEW_ID request, any existing record
            // with that name conflicts.
            if (apiWithSameName != null && !Objects.equals(updateApi.getObjectID(), apiWithSameName.getObjectID())) {
                throw new WebCenterRemoteException(ExternalAPIErrorTags.EXTERNALAPI_NAMECONFLICTEXCEPTION_TAG);
            }

            final ExternalAPI existingApi;
            if (updateApi.getObjectID().equals(NEW_ID)) {
                existingApi = null;
            } else {
                // The existing record is loaded with its configurations, so both
                // toExternalAPIForUpdate and the changed event receive its full previous state.
                existingApi = this.loadByIdWithConfig(userIdentity, updateApi.getObjectID());
            }

            // A non-NEW_ID whose record is not found also ends up here, and is stored under a
            // newly generated ID.
            if (existingApi == null) {
                return TransactionUtil.withTransaction(logger, ctx.getConnection(), (t) -> {
                    // The new ID is generated for the current site inside the transaction.
                    final String apiId = ctx.getIdGenerator().getNextExternalAPIIndexID(ctx.getSiteID());
                    final ExternalAPI api = updateApi.toExternalAPIForInsert(apiId);
                    api.setModified(true);

                    WebCenterRemoteException.wrapNoReturn(() -> externalApiDB.insert(ctx, apiId, api));
                    // The event is submitted only after the insert returns without an exception,
                    // and inside the same transaction callback.
                    eventBus.submitEvent(new ExternalAPICreatedEvent(ctx, operator, api));

                    return api.getObjectID();
                });
            } else {
                final ExternalAPI api = updateApi.toExternalAPIForUpdate(existingApi);
                // The stored object ID is copied onto the updated object so the update targets the
                // existing row.
                api.setObjectID(existingApi.getObjectID());

                return TransactionUtil.withTransaction(logger, ctx.getConnection(), (t) -> {
                    WebCenterRemoteException.wrapNoReturn(() -> externalApiDB.update(ctx, api));
                    eventBus.submitEvent(new ExternalAPIChangedEvent(ctx, operator, comment, existingApi, api));
                    return api.getObjectID();
                });
            }
        });
    }

    @WCRAdmin
    public void delete(final String userIdentity, final HistoryVersionComment comment, final String id) {
        if (!StringUtils.checkForValue(userIdentity)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }

        // A null ID passes this check, as in loadByIdLocal.
        if (!(id == null || IdGenerator.isIDFormat(id))) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid id parameter");
        }

        final Operator operator = accessControlMgr.getOperator(userIdentity);
        WebCenterRemoteException.wrapNoReturn(() -> {
            final FetchHandler fh = new FetchHandler();
            // The record is read before destroy so the deleted event can carry its data. destroy
            // runs even when nothing was found, and in that case no event is sent.
            final ExternalAPI api = fh.loadAllAndGet(externalApiDB.load(fh, ctx, id));

            externalApiDB.destroy(ctx, id);

            if (api != null) {
                eventBus.submitEvent(new ExternalAPIDeletedEvent(ctx, operator, comment, api));
            }
        });
    }

    @WCRAdmin
    public void bulkDeleteExternalAPI(final String userIdentity, final HistoryVersionComment comment, final Collection<String> ids) {
        if (!StringUtils.checkForValue(userIdentity)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }

        final Operator operator = accessControlMgr.getOperator(userIdentity);
        WebCenterRemoteException.wrapNoReturn(() -> {
            // Loaded without configurations. IDs that loadByIds skips or cannot find give no
            // event.
            final List<ExternalAPI> loadedApis = this.loadByIds(userIdentity, ids, false);

            // destroyBulk returns the IDs it deleted. An event is sent only for a loaded, non-null
            // API whose ID is in that collection.
            final Collection<String> deletedApis = externalApiDB.destroyBulk(ctx, ids);

            loadedApis.stream().forEach(api -> {
                if (api != null && deletedApis.contains(api.getObjectID())) {
                    eventBus.submitEvent(new ExternalAPIDeletedEvent(ctx, operator, comment, api));
                }
            });
        });
    }
}
