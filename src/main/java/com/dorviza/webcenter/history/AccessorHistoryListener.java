/*
 * Turns storage location (accessor) events from the event bus into history entries. Each handler
 * uses a GenericHistoryListener lambda that only supplies the entity label. The handler then
 * either builds a text message through executewithinTransaction or hands a comparison object to
 * compareWithinTransaction. Changed accessors are routed by the simple class name of the new
 * accessor. Migration events load source accessor names from the database, falling back to "N/A"
 * when no name is found. The bean is stateless and manages its own transactions.
 */
package com.dorviza.webcenter.history;

import com.dorviza.webcenter.eventbus.event.SystemEvent;
import com.dorviza.webcenter.eventbus.event.filestore.AccessorChangedEvent;
import com.dorviza.webcenter.eventbus.event.filestore.AccessorCreatedEvent;
import com.dorviza.webcenter.eventbus.event.filestore.AccessorDeletedEvent;
import com.dorviza.webcenter.eventbus.event.filestore.AccessorEvent;
import com.dorviza.webcenter.eventbus.event.filestore.AccessorMigrationAddedEvent;
import com.dorviza.webcenter.eventbus.event.filestore.AccessorMigrationStateChangedEvent;
import com.dorviza.webcenter.eventbus.event.filestore.AccessorMigrationsClearedEvent;
import com.dorviza.webcenter.eventbus.event.filestore.AccessorMigrationsEvent;
import com.dorviza.webcenter.eventbus.event.filestore.AccessorSetupChangedEvent;
import com.dorviza.webcenter.eventbus.event.filestore.OldAccessorMigrationsCleanedUpEvent;
import com.dorviza.webcenter.eventbus.event.filestore.ViewCacheClearedEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllAccessorEvents;
import com.dorviza.webcenter.filestore.AMigrationAction;
import com.dorviza.webcenter.filestore.Accessor;
import com.dorviza.webcenter.filestore.AccessorAuditTrailValues;
import com.dorviza.webcenter.filestore.AccessorDB;
import com.dorviza.webcenter.filestore.AccessorMigration;
import com.dorviza.webcenter.filestore.AccessorSetup;
import com.dorviza.webcenter.filestore.AccessorType;
import com.dorviza.webcenter.filestore.ViewCacheAccessor;
import com.dorviza.webcenter.history.compare.AccessorHistoryComparison;
import com.dorviza.webcenter.history.compare.AccessorSetupListHistoryComparison;
import com.dorviza.webcenter.history.compare.ViewCacheAccessorHistoryComparison;
import com.dorviza.webcenter.history.util.AccessorHistoryWriterUtil;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.HistoryUtil;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.util.AppContext;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;

@Stateless
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class AccessorHistoryListener extends EventBusWatcherAllAccessorEvents {
    static final Logger log = LogMgr.getLogger(AccessorHistoryListener.class);

    /**
     * Constant names must equal the simple class names of accessor classes exactly, because
     * onAccessorChangedEvent maps a class to a constant with valueOf. Any other name ends up as
     * CustomAccessor.
     */
    private enum AccessorTypeEnum {
        TempAccessor,
        JDFHotfolderAccessor,
        ViewCacheAccessor,
        CustomAccessor //other accessors, such as OSS.
    }

    /**
     * Each lambda only returns the label naming the entity in history. Transaction handling and
     * message assembly come from the GenericHistoryListener methods called on it.
     */
    private static final GenericHistoryListener<AccessorEvent,Accessor>
            accessorListener = event -> "Storage Location";
    private static final GenericHistoryListener<AccessorEvent,ViewCacheAccessor>
            viewFileCacheAccessorListener = event -> "View File Cache Storage Location";
    private static final GenericHistoryListener<AccessorSetupChangedEvent,List<AccessorSetup>>
            accessorSetupListener = event -> "Storage Configuration";
    private static final GenericHistoryListener<SystemEvent,AccessorMigration>
            accessorMigrationListener = event -> "Storage Location Migration";


    @Override
    public void onAccessorChangedEvent(AccessorChangedEvent event) {
        //determine the accessor type
        AccessorTypeEnum type = null;
        try
        {
            // valueOf throws IllegalArgumentException for any unlisted name, for example a
            // subclass with a different simple name. The catch maps that to CustomAccessor, so
            // type is never null at the switch.
            type = AccessorTypeEnum.valueOf(event.getNewAccessor().getClass().getSimpleName());
        }
        catch(IllegalArgumentException ex)
        {
            type = AccessorTypeEnum.CustomAccessor;
        }

        switch(type)
        {
            case TempAccessor:
                writeTempAccessorChanged(event);
                break;
            case JDFHotfolderAccessor:
                writeJDFHotfolderAccessorChanged(event);
                break;
            case ViewCacheAccessor:
                writeViewCacheAccessorChanged(event);
                break;
            case CustomAccessor:
                writeAccessorChangedDefault(event);
                break;
        }

    }

    /**
     * Temp and JDF hotfolder accessors are recorded as free text listing their changed config
     * values, not through a comparison object.
     */
    private void writeTempAccessorChanged(AccessorChangedEvent event)
    {
        //write history
        accessorListener.executewithinTransaction(event,
                (ctx, util) -> util.getCustomMessage(hsb -> {
                    hsb.append("Location for temporary files was changed:");
                    writeSpecialAccessorConfigDiffVals(event , hsb);
                }));
    }

    private void writeJDFHotfolderAccessorChanged(AccessorChangedEvent event)
    {
        //write history
        accessorListener.executewithinTransaction(event,
                (ctx, util) -> util.getCustomMessage(hsb -> {
                    hsb.append("JDF Hotfolder Location was changed:");
                    writeSpecialAccessorConfigDiffVals(event , hsb);
                }));
    }

    private void writeViewCacheAccessorChanged(AccessorChangedEvent event)
    {
        //write history
        viewFileCacheAccessorListener.compareWithinTransaction(event,
                ctx -> new ViewCacheAccessorHistoryComparison(
                        (ViewCacheAccessor) event.getOldAccessor(), //because we know the event will be of type ViewCacheAccessor
                        (ViewCacheAccessor) event.getNewAccessor(), //because we know the event will be of type ViewCacheAccessor
                        false)
        );
    }

    private void writeAccessorChangedDefault(AccessorChangedEvent event)
    {
        //write history
        accessorListener.compareWithinTransaction(event,
                ctx -> new AccessorHistoryComparison(
                        event.getOldAccessor(),
                        event.getNewAccessor(),
                        false)
        );
    }

    /*
    * Writes the audit trail values of the special accessors
     * */
    private void writeSpecialAccessorConfigDiffVals(AccessorChangedEvent event, HistoryStringBuilder hsb)
    {
        // The new accessor builds the audit values against the old one. Each map entry is one
        // config property with its old and current value.
        AccessorAuditTrailValues differenceVals = event.getNewAccessor().getAuditTrailConfigVals(event.getOldAccessor());
        Map<String, AccessorAuditTrailValues.DiffValWrapper> differenceValsMap = differenceVals.getValsMap();

        // An empty map leaves only the heading line written by the caller.
        if(!differenceValsMap.isEmpty())
        {
            for(Map.Entry<String, AccessorAuditTrailValues.DiffValWrapper> curConfigProp : differenceValsMap.entrySet())
            {
                AccessorAuditTrailValues.DiffValWrapper curConfigPropVal = curConfigProp.getValue();

                // Adds one dash line per property, built by HistoryUtil from the capitalized key,
                // the old value ("N/A" when absent) and the current value.
                hsb.addNewLineWithDash()
                        .append(
                                HistoryUtil.getGenericFieldChangeString(StringUtils.capitalize(curConfigProp.getKey()), //capitalize first letter since this is going to be shown to the user
                                        curConfigPropVal.getOldValue().orElse("N/A"), //should NOT get null here as oldValue exists, but just in case
                                        curConfigPropVal.getCurrentValue(), false));
            }
        }
    }


    @Override
    public void onAccessorCreatedEvent(AccessorCreatedEvent event) {
        // Builds a "created" entry named after the accessor's readable name. Its attribute lines
        // list the storage type, the read-only mode and the current value of every config
        // property.
        accessorListener.executewithinTransaction(event, (ctx,util) ->{
            Accessor accessor = event.getAccessor();
            return util.getGenericCreatedString(accessor.getHumanReadableName(),
                    hsb -> {
                        //adding storage type in the attributes section
                        hsb.addNewLineWithDash().append("Storage type: " + AccessorType.getTypeByAccessor(accessor).name());
                        //adding read only mode
                        hsb.addNewLineWithDash().append(String.format("Read-only mode is %s", accessor.isReadOnly() ? "enabled" : "disabled"));

                        //get values
                        AccessorAuditTrailValues differenceVals = accessor.getAuditTrailConfigVals(null); //get appropriate diff vals of config properties, method must be implemented for each accessor
                        Map<String, AccessorAuditTrailValues.DiffValWrapper> differenceValsMap = differenceVals.getValsMap();

                        if(!differenceValsMap.isEmpty())
                        {
                            for(Map.Entry<String, AccessorAuditTrailValues.DiffValWrapper> curConfigProp : differenceValsMap.entrySet())
                            {
                                AccessorAuditTrailValues.DiffValWrapper curConfigPropVal = curConfigProp.getValue();
                                //write property name with value
                                hsb.addNewLineWithDash().append(String.format("%s: %s", StringUtils.capitalize(curConfigProp.getKey()), curConfigPropVal.getCurrentValue()));
                            }
                        }
                    });
        });
    }

    @Override
    public void onAccessorDeletedEvent(AccessorDeletedEvent event) {
        // A deleted accessor is recorded by its readable name only.
        accessorListener.executewithinTransaction(event, (ctx, util)
                -> util.getGenericDeletedString(event.getAccessor().getHumanReadableName()));
    }

    @Override
    public void onAccessorSetupChangedEvent(AccessorSetupChangedEvent event) {
        // Unlike the accessor comparisons, the setup comparison also receives ctx alongside the
        // old and new setup lists.
        accessorSetupListener.compareWithinTransaction(event,
                ctx -> new AccessorSetupListHistoryComparison(ctx, event.getOldSetup(), event.getSetup(), false)
        );
    }

    @Override
    public void onAccessorMigrationAddedEvent(AccessorMigrationAddedEvent event) {
        accessorMigrationListener.executewithinTransaction(event,
                (ctx, util) -> util.getCustomMessage(hsb -> {
                    // The migration event only holds the source ID, so the accessor is loaded here
                    // inside the transaction. If checkLoadedObject rejects the result, the name is
                    // written as "N/A".
                    Accessor eventAccessor = new AccessorDB().load(ctx, event.getMigration().getSourceID());
                    String accessorName = BaseObject.checkLoadedObject(eventAccessor) ? eventAccessor.getHumanReadableName() : "N/A";
                    hsb.append("Data migration was started for Storage Location \"" + accessorName + "\"");
                }));
    }

    @Override
    public void onAccessorMigrationStateChangedEvent(AccessorMigrationStateChangedEvent event) {
        accessorMigrationListener.executewithinTransaction(event,
                (ctx, util) -> util.getCustomMessage(hsb -> {
                    // Only PAUSE and RESUME have a wording. Any other action type is written as
                    // "N/A".
                    String stateChangeName = event.getAction() == AMigrationAction.ActionType.PAUSE ? "paused" :
                            event.getAction() == AMigrationAction.ActionType.RESUME ? "resumed" : "N/A";
                    hsb.append("Storage Location data migration was " + stateChangeName + " for:");
                    writeSourceAccessorNamesForMigrationsListEvent(ctx, event, hsb);
                }));
    }

    @Override
    public void onAccessorMigrationsClearedEvent(AccessorMigrationsClearedEvent event) {
        accessorMigrationListener.executewithinTransaction(event,
                (ctx, util) -> util.getCustomMessage(hsb -> {
                    hsb.append("Ongoing Storage Location data migration was cleared for:");
                    writeSourceAccessorNamesForMigrationsListEvent(ctx, event, hsb);
                }));
    }

    @Override
    public void onAccessorMigrationsCleanedUpEvent(OldAccessorMigrationsCleanedUpEvent event) {
        // Fixed text; no migration details are loaded for a cleanup.
        accessorMigrationListener.executewithinTransaction(event,
                (ctx, util) -> util.getCustomMessage(hsb -> hsb.append("Old Storage Location data migration information was cleaned up.")));
    }

    private void writeSourceAccessorNamesForMigrationsListEvent(AppContext ctx,
                                                                AccessorMigrationsEvent event,
                                                                HistoryStringBuilder hsb) {
        // Loads all names in one batch, then looks up each migration's source ID in the map. A
        // name that fails checkForValue prints "N/A". Two migrations with the same source print
        // two lines.
        Map<String, String> accessorNamesMap = loadAccessorNamesForMigrationList(ctx, event.getMigrationsList());
        for (AccessorMigration migration : event.getMigrationsList()) {
            String accessorName = com.dorviza.util.StringUtils.checkForValue(accessorNamesMap.get(migration.getSourceID())) ?
                    accessorNamesMap.get(migration.getSourceID()) : "N/A";
            hsb.addNewLineWithDash().append("\"" + accessorName + "\" Storage Location");
        }
    }

    private Map<String, String> loadAccessorNamesForMigrationList(AppContext ctx,
                                                                  Collection<AccessorMigration> migrations)  {
        // Source IDs are collected in migration order, without removing duplicates.
        List<String> accessorIDs = migrations.stream().map(m -> m.getSourceID()).collect(Collectors.toList());
        return AccessorHistoryWriterUtil.get().loadAccessorNamesByIDs(ctx, accessorIDs);
    }

    @Override
    public void onViewCacheClearedEvent(ViewCacheClearedEvent event) {
        // Created on each call instead of held in a static field. It carries the same label as
        // viewFileCacheAccessorListener but is typed for ViewCacheClearedEvent.
        GenericHistoryListener<ViewCacheClearedEvent,ViewCacheAccessor> viewFileCacheCleanedListener = e -> "View File Cache Storage Location";
        viewFileCacheCleanedListener.executewithinTransaction(event,
                (ctx, util) -> util.getCustomMessage(hsb -> {
                    hsb.append("View File Cache Storage Location was ");
                    // Force mode inserts a word, so the text reads "View File Cache Storage
                    // Location was force cleaned up."
                    if (event.isForceMode()) hsb.append("force ");
                    hsb.append("cleaned up.");
                }));
    }

}
