/*
 * Manages registration options, each with a name, metadata, a doc type and a priority, by
 * validating input, writing through RegistrationOptionDB and sending an event for each create,
 * change and delete. Priorities form an ordered list: 0 is kept for the default option and custom
 * options sit from 1 upward. Delete, move-to-end and reorder shift the neighbouring priorities by
 * one, so the slot an option leaves or takes is closed or opened. Delete and reorder run inside
 * TransactionUtil.withTransaction on the context connection, while create and update use only
 * wrap. Options that are returned or sent in events get the convert service's metadata label map
 * attached first.
 */
package com.dorviza.webcenter.document;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.dal.document.RegistrationOptionDB;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.document.RegistrationOptionChangedEvent;
import com.dorviza.webcenter.eventbus.event.document.RegistrationOptionCreatedEvent;
import com.dorviza.webcenter.eventbus.event.document.RegistrationOptionDeletedEvent;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.dam.eskocloud.EskoCloudConvertService;
import com.dorviza.webcenter.src.root.RegistrationOptionTM;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.LoginContext;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import static com.valvonex.wc.ejb.GeneralErrorTags.INVALIDPARAMETER_TAG;
import static com.valvonex.wc.ejb.GeneralErrorTags.NO_NAME_EXCEPTION_TAG;
import static com.valvonex.wc.ejb.WebCenterRemoteException.wrap;
import static com.valvonex.wc.ejb.WebCenterRemoteException.wrapNoReturn;

/**
 * TransactionManager for Registration Options
 */
@Stateless(name = "RegistrationOptionTM")
@LocalBean
@Remote(RegistrationOptionTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class RegistrationOptionTMBean implements RegistrationOptionTM {
    @Inject
    private RegistrationOptionDB registrationOptionDB;
    @Inject
    private EventBusBean eventbus;
    @Inject
    private AppContext ctx;
    @Inject
    private LoginContext loginContext;
    @Inject
    private EskoCloudConvertService eskoCloudConvertService;

    /**
     * Passed to TransactionUtil.withTransaction by the delete and reorder methods.
     */
    private static final Logger logger = LogMgr.getLogger(RegistrationOptionTMBean.class);

    /**
     * Looked up from the login context on each call, so every event names the operator of the
     * current caller.
     */
    private Operator getOperator() {
        return loginContext.getOperator();
    }

    /**
     * Deletes the listed options one by one. Ids with a bad format or no stored row are collected
     * rather than failing at once, while a default option stops the loop immediately with its own
     * exception. An empty list sends no event and throws nothing from the loop.
     */
    @Override
    @WCRUser
    public void deleteRegistrationOption(final Collection<String> idList, final HistoryVersionComment versionComment) {
        wrapNoReturn(() -> TransactionUtil.withTransaction(logger, ctx.getConnection(), subTrans -> {
                    final List<String> notFoundIds = new ArrayList<>();
                    for (final var id : idList) {
                        if (!IdGenerator.isIDFormat(id)) {
                            notFoundIds.add(id);
                            continue;
                        }
                        final var opt = registrationOptionDB.loadByID(id);
                        if (opt.isEmpty()) {
                            notFoundIds.add(id);
                            continue;
                        }
                        final var registrationOption = opt.get();
                        final var registrationOptionName = registrationOption.getName();

                        if (registrationOption.isDefaultConfig()) {
                            throw new WebCenterRemoteException(INVALIDPARAMETER_TAG, "Cannot delete Default registration option");
                        }

                        // Closes the gap the option leaves. With priority 3 and max 5, the options
                        // at 4 and 5 become 3 and 4, and the deleted one is parked at -1 before it
                        // is written and marked deleted.
                        final short currentPriority = registrationOption.getPriority();
                        registrationOptionDB.decrementPrioritiesInRange((short) (currentPriority + 1), registrationOptionDB.getMaxPriority());
                        registrationOption.setPriority((short) -1);
                        registrationOptionDB.update(registrationOption);
                        registrationOptionDB.markAsDeleted(registrationOption);
                        // Puts back the name read before update and markAsDeleted, so the deleted
                        // event carries the name as it was loaded.
                        registrationOption.setName(registrationOptionName);

                        eventbus.submitEvent(new RegistrationOptionDeletedEvent(ctx, getOperator(), versionComment, registrationOption));
                    }
                    // Raised only once the loop finishes, so one message lists every id that had a
                    // bad format or was not found.
                    if (!notFoundIds.isEmpty()) {
                        throw new WebCenterRemoteException(INVALIDPARAMETER_TAG.parameterize("Registration Option(s) not found for Id(s): " + String.join(", ", notFoundIds)));
                    }
                    return null;
                })
        );
    }

    /**
     * Checks run in order and the first failure throws: null option, blank name, blank metadata,
     * then a blank doc type, which only non-default options must have. ensurePriority runs last,
     * so an option that fails validation keeps its priority as passed.
     */
    private void validateRegistrationOption(final RegistrationOption registrationOption) throws SQLException {
        if (registrationOption == null) {
            throw new WebCenterRemoteException(INVALIDPARAMETER_TAG, "The doc registration option cannot be null");
        }
        if (!StringUtils.checkForValue(registrationOption.getName())) {
            throw new WebCenterRemoteException(NO_NAME_EXCEPTION_TAG.parameterize("doc registration option"));
        }
        if (!StringUtils.checkForValue(registrationOption.getMetadata())) {
            throw new WebCenterRemoteException(INVALIDPARAMETER_TAG, "Metadata cannot be empty");
        }
        if (!registrationOption.isDefaultConfig() && !StringUtils.checkForValue(registrationOption.getDocTypeId())) {
            throw new WebCenterRemoteException(INVALIDPARAMETER_TAG, "The doc type cannot be empty");
        }
        ensurePriority(registrationOption);
    }

    private void ensurePriority(final RegistrationOption registrationOption) throws SQLException {
        // Priority zero is reserved for the default registration option. No other
        // registration option can have priority zero.
        // Also let the default registration option keep priority 0 when it's edited.
        if (registrationOption.isDefaultConfig()) {
            return;
        }

        // If no priority is provided, append the new registration option to the end of
        // the list (lowest priority)
        if (registrationOption.getPriority() == 0) {
            // Example: with custom priorities up to 4 the new option gets 5, and a max of -1 gives
            // 1.
            final short maxPriority = registrationOptionDB.getMaxPriority();
            // If no custom registration option is found in the DB, go for the highest prio.
            registrationOption.setPriority((short) (maxPriority == -1 ? 1 : maxPriority + 1));
        }
    }

    /**
     * Validates the option, which may give it an end-of-list priority, inserts it, then attaches
     * the label map so that both the returned option and the created event carry it. The passed
     * object itself is changed and returned.
     */
    @Override
    @WCRUser
    public RegistrationOption createRegistrationOption(final RegistrationOption registrationOption) {
        return wrap(() -> {
            validateRegistrationOption(registrationOption);
            registrationOptionDB.insert(registrationOption);

            final Map<String, String> metadataLabelMap = eskoCloudConvertService.getMetadataOperationLabelMap();
            registrationOption.setMetadataLabels(metadataLabelMap);
            eventbus.submitEvent(new RegistrationOptionCreatedEvent(ctx, getOperator(), registrationOption));

            return registrationOption;
        });
    }

    /**
     * Returns whatever loadAll yields, with no validation and no labels attached.
     */
    @Override
    @WCRUser
    public List<RegistrationOption> getAllRegistrationOptions() {
        return registrationOptionDB.loadAll();
    }

    /**
     * Needs a well-formed id that already exists in the DB. The loaded copy is kept as the old
     * state for the changed event, and it gets the same label map so both the old and the new
     * state in the event carry labels.
     */
    @Override
    @WCRUser
    public RegistrationOption updateRegistrationOption(final RegistrationOption registrationOption, final HistoryVersionComment versionComment) {
        return wrap(() -> {
            if (!IdGenerator.isIDFormat(registrationOption.getObjectID())) {
                throw new WebCenterRemoteException(INVALIDPARAMETER_TAG, "Invalid Registration Option Id");
            }
            final RegistrationOption existingRegistrationOption = registrationOptionDB.loadByID(registrationOption.getObjectID())
                    .orElseThrow(() -> new WebCenterRemoteException(INVALIDPARAMETER_TAG, "Registration Option not found"));

            // Must be read before validation, because ensurePriority turns a zero priority into
            // max+1, after which a move-to-end request could no longer be recognised.
            final boolean moveToEnd = !registrationOption.isDefaultConfig() && registrationOption.getPriority() == 0;
            validateRegistrationOption(registrationOption);
            if (moveToEnd) {
                // Closes the slot the option leaves and puts it on the current last slot.
                final short maxPriority = registrationOptionDB.getMaxPriority();
                // Example: existing priority 2 and max 5 means options 3 to 5 drop to 2 to 4, and
                // this option takes 5, overriding the max+1 set during validation.
                registrationOptionDB.decrementPrioritiesInRange((short) (existingRegistrationOption.getPriority() + 1), maxPriority);
                registrationOption.setPriority(maxPriority);
            }
            registrationOptionDB.update(registrationOption);

            final Map<String, String> metadataLabelMap = eskoCloudConvertService.getMetadataOperationLabelMap();
            registrationOption.setMetadataLabels(metadataLabelMap);
            existingRegistrationOption.setMetadataLabels(metadataLabelMap);

            eventbus.submitEvent(new RegistrationOptionChangedEvent(ctx, getOperator(), versionComment, existingRegistrationOption, registrationOption));

            return registrationOption;
        });
    }

    /**
     * Passes a static method reference to wrap, so no injected state is used.
     */
    @Override
    @WCRUser
    public String getDefaultOBGEPreviewParameters() {
        return wrap(EskoCloudConvertService::getDefaultOBGEPreviewParameters);
    }

    /**
     * Calls the convert service directly, without wrap, unlike the create and update paths.
     */
    @Override
    @WCRUser
    public Map<String, String> getDefaultMetadaOperationLabelMap() {
        return eskoCloudConvertService.getMetadataOperationLabelMap();
    }

    /**
     * Carries no WCRUser annotation and delegates straight to the DB lookup by doc type id.
     */
    public List<RegistrationOption> loadByDocTypeIdLocal(String docTypeId) {
        return registrationOptionDB.loadByDocTypeId(docTypeId);
    }

    /**
     * Moves one option to a new priority and shifts the options in between. An equal priority
     * returns without writing anything or sending an event.
     */
    @Override
    @WCRUser
    public void reorderRegistrationOption(final String registrationOptionId, final short priorityToSet, final HistoryVersionComment versionComment) {
        wrapNoReturn(() -> TransactionUtil.withTransaction(logger, ctx.getConnection(), subTrans -> {
                    if (!IdGenerator.isIDFormat(registrationOptionId)) {
                        throw new WebCenterRemoteException(INVALIDPARAMETER_TAG, "Invalid Registration Option Id");
                    }
                    final RegistrationOption existingRegistrationOption = registrationOptionDB.loadByID(registrationOptionId)
                            .orElseThrow(() -> new WebCenterRemoteException(INVALIDPARAMETER_TAG, "Registration Option not found"));

                    final short currentPriority = existingRegistrationOption.getPriority();
                    if (priorityToSet == currentPriority) {
                        return null;
                    }

                    // Moving from 5 to 2 raises 2..4 to 3..5, and moving from 2 to 5 lowers 3..5
                    // to 2..4. Either way the target slot is free afterwards for this option.
                    if (priorityToSet < currentPriority) {
                        registrationOptionDB.incrementPrioritiesInRange(priorityToSet, (short) (currentPriority - 1));
                    } else if (priorityToSet > currentPriority) {
                        registrationOptionDB.decrementPrioritiesInRange((short) (currentPriority + 1), priorityToSet);
                    }

                    // A separate object built from the loaded one takes the new priority, leaving
                    // the loaded object as the before state in the event.
                    final RegistrationOption registrationOption = new RegistrationOption(existingRegistrationOption);
                    registrationOption.setPriority(priorityToSet);
                    registrationOptionDB.update(registrationOption);
                    eventbus.submitEvent(new RegistrationOptionChangedEvent(ctx, getOperator(), versionComment, existingRegistrationOption, registrationOption));
                    return null;
                }
        ));
    }

    @Override
    @WCRUser
    public String getDefaultMetadataOperations() {
        return getDefaultMetadataOperationsLocal();
    }

    /**
     * Returns the stored default option's metadata, or an empty string when no default option is
     * stored.
     */
    public String getDefaultMetadataOperationsLocal() {
        return registrationOptionDB.getDefaultRegistrationOption().map(RegistrationOption::getMetadata).orElse("");
    }
}
