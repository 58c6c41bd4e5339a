/*
 * Serves the administrative remote interface for storage locations (accessors). It lists, creates,
 * edits and deletes accessors, saves which accessors each asset type uses, reports file counts and
 * clears the view file cache. Every public method runs its body through EjbSetup with an
 * AppContext, and the methods that change database rows also wrap that body in a transaction on
 * the context's connection. Changes that also touch in-memory state (the AssetType setup, or the
 * file API's temporary, JDF hotfolder and view cache accessors) register a rollback listener that
 * restores the previous in-memory value. Each changing operation submits an event describing the
 * change to the event bus before it returns.
 */
package com.dorviza.webcenter.filestore;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.ejb.util.auth.WCRAdmin;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.filestore.AccessorChangedEvent;
import com.dorviza.webcenter.eventbus.event.filestore.AccessorCreatedEvent;
import com.dorviza.webcenter.eventbus.event.filestore.AccessorDeletedEvent;
import com.dorviza.webcenter.eventbus.event.filestore.AccessorSetupChangedEvent;
import com.dorviza.webcenter.eventbus.event.filestore.ViewCacheClearedEvent;
import com.dorviza.webcenter.external.ExternalApp;
import com.dorviza.webcenter.external.ExternalProcessBean;
import com.dorviza.webcenter.filestore.viewscache.ViewFileNTFSCache;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.util.AppConfig;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.dorviza.webcenter.src.util.sql.TransactionEventListener;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

@Stateless(name = "AccessorMgr")
@LocalBean
@Remote(AccessorMgr.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class AccessorMgrBean implements AccessorMgr {
    /**
     * Passed to every TransactionUtil call in this bean.
     */
    private Logger _logger = Logger.getLogger(AccessorMgrBean.class.getName());
    /**
     * Receives the created, changed, deleted, setup-changed and cache-cleared events that the
     * methods below submit.
     */
    @EJB
    private EventBusBean eventBusBean;
    /**
     * Used only by clearViewFileCache, to run the cache clearing while the external application is
     * down.
     */
    @EJB
    private ExternalProcessBean externalProcessBean;


    @WCRAdmin
    @Override
    public String loadAllAccessors(String userIdentity) {
        // Returns {"accessors":[...]} with one toJSON entry per loaded accessor; when there are no
        // accessors the array is empty.
        return EjbSetup.withContext((AppContext ctx) -> {
            List<Accessor> accessors = new AccessorDB().loadAllAccessors(ctx);

            JSONArray accessorsListJSON = new JSONArray();
            accessors.forEach(acc -> accessorsListJSON.put(acc.toJSON()));

            return new JSONObject()
                    .put("accessors", accessorsListJSON)
                    .toString();
        });
    }

    @WCRAdmin
    @Override
    public String loadUnmanagedLocation(String userIdentity) {
        return EjbSetup.withContext((AppContext ctx) -> {
            JSONObject mapJSON = new JSONObject();

            // Each location is added only when its configured value has a value, so an unset
            // directory leaves its key out; with neither set the result is {"locations":{}}.
            if (StringUtils.checkForValue(AppConfig.getInstance().getIndexDir())) {
                mapJSON.put("searchindex", AppConfig.getInstance().getIndexDir());
            }
            if (StringUtils.checkForValue(AppConfig.getInstance().getNDLFontDirUNCPath())) {
                mapJSON.put("ndlfont", AppConfig.getInstance().getNDLFontDirUNCPath());
            }

            return new JSONObject()
                    .put("locations", mapJSON)
                    .toString();
        });
    }

    @WCRAdmin
    @Override
    public String loadAccessorSetupList(String userIdentity) {
        return EjbSetup.withContext((AppContext ctx) -> {
            Map<AssetType, List<AccessorSetup>> assetTypeMap = AccessorSetupUtils.loadAccessorSetupToAssetTypeMap(ctx);

            JSONArray mapJSON = new JSONArray();
            // Each asset type's own JSON gets an added "accessors" array built from its setups,
            // and that object becomes one element of the "assetType_accessors" array.
            for (Map.Entry<AssetType, List<AccessorSetup>> entry : assetTypeMap.entrySet()) {
                JSONObject assetTypeJSON = entry.getKey().toJSON();
                JSONArray associatedAccessorsJSON = new JSONArray();
                entry.getValue().forEach(as -> associatedAccessorsJSON.put(as.toJSON()));
                assetTypeJSON.put("accessors", associatedAccessorsJSON);
                mapJSON.put(assetTypeJSON);
            }

            return new JSONObject()
                    .put("assetType_accessors", mapJSON)
                    .toString();
        });
    }

    @WCRAdmin
    @Override
    public String saveAccessorSetupList(String userIdentity, String setupJSON, HistoryVersionComment versionComment) {
        return EjbSetup.withContext((AppContext ctx) -> {
                    // The database save, the in-memory update and the event all run inside one
                    // transaction, so a failure in any of them rolls back the save.
                    return TransactionUtil.withTransaction(_logger, ctx.getConnection(), t -> {
                        Operator operator = AccessControlMgr.getInstance().getOperator(userIdentity);

                        List<AccessorSetup> newSetup = AccessorSetupUtils.parseAccessorSetupConfigJSON(setupJSON);
                        // The previous active setup is read before the save overwrites it, because
                        // both the rollback listener and the event need it.
                        List<AccessorSetup> oldSetup = new AccessorSetupDB().loadActiveAccessors(ctx);

                        AccessorSetupDB setupDB = new AccessorSetupDB();
                        setupDB.saveAccessorSetupConfiguration(ctx, newSetup);

                        // The listener is registered after the database save but before the
                        // in-memory update. If anything later in the lambda throws, or the
                        // transaction rolls back, AssetType is reset to oldSetup. It is interested
                        // only in ROLLBACK, so a commit keeps newSetup.
                        t.addListener(new TransactionEventListener() {
                            @Override
                            public Type[] interest() {
                                return new Type[]{Type.ROLLBACK};
                            }

                            @Override
                            public void commitEvent(CommitInfo info) {
                                // Restores the old setup only when the commit info reports real().
                                if (info.real()) {
                                    //in case of rollback we need to rollback to the previous state
                                    AssetType.updateFromList(oldSetup);
                                }
                            }
                        });

                        // The new setup becomes visible in memory while the transaction is still
                        // open; the listener above undoes this on rollback.
                        AssetType.updateFromList(newSetup);

                        eventBusBean.submitEvent(new AccessorSetupChangedEvent(ctx, operator, versionComment, newSetup, oldSetup));

                        return new JSONObject().put("success", true).toString();
                    });
                }
        );
    }

    @WCRAdmin
    @Override
    public String addNewAccessor(String userIdentity, int typeCode, String name, String config) {
        return EjbSetup.withContext((AppContext ctx) -> {
                    return TransactionUtil.withTransaction(_logger, ctx.getConnection(), t -> {
                        Operator operator = AccessControlMgr.getInstance().getOperator(userIdentity);

                        // The database type code selects the accessor type, which builds the
                        // accessor from the config string. The name is set separately afterwards.
                        AccessorType type = AccessorType.getTypeByDBCode(typeCode);
                        Accessor newAccessor = type.getAccessor(config);
                        newAccessor.setName(name);

                        // The local reference is replaced by what AccessorDB returns, so both the
                        // event and the returned JSON use the stored accessor.
                        newAccessor = new AccessorDB().addNewAccessor(ctx, newAccessor);

                        eventBusBean.submitEvent(new AccessorCreatedEvent(ctx, operator, newAccessor));

                        return newAccessor.toJSON().toString();
                    });
                }
        );
    }

    @Override
    public String getAmountOfFilesInAllAccessors(String userIdentity) {
        return EjbSetup.withContext((AppContext ctx) -> {
                    // Both maps are keyed by accessor ID. An accessor can appear in only one of
                    // them, or in neither.
                    Map<String, Integer> accessorFileCountMap = new FilePointerDB().getAmountOfFilesInAllAccessors(ctx);
                    Map<String, Integer> accessorViewDirCountMap = new ViewLocationDB().getAmountOfFilesInAllAccessors(ctx);

                    // The IDs are the union of both key sets, and a missing count becomes 0. For
                    // example, files {A:3} and view dirs {B:2} give [{A,3,0},{B,0,2}].
                    Set<String> accessorIDs = new HashSet<>(accessorFileCountMap.keySet());
                    accessorIDs.addAll(accessorViewDirCountMap.keySet());

                    JSONArray listJSON = new JSONArray();

                    // The element order follows HashSet iteration, so the order of the JSON array
                    // is not defined.
                    for (String accessorID : accessorIDs) {
                        JSONObject accessorFileCountJSON = new JSONObject();

                        accessorFileCountJSON.put("accessor_id", accessorID);
                        accessorFileCountJSON.put("file_count", accessorFileCountMap.getOrDefault(accessorID, 0));
                        accessorFileCountJSON.put("view_dir_count", accessorViewDirCountMap.getOrDefault(accessorID, 0));

                        listJSON.put(accessorFileCountJSON);
                    }

                    return listJSON.toString();
                }
        );
    }

    @Override
    public StorageInformation loadStorageInformation(String userIdentity, String accessorID) {
        return EjbSetup.withContext((AppContext ctx) -> {
                    // Loads the accessor by ID and returns its storage information. Unlike
                    // deleteAccessor, this method does not check the ID or whether the accessor
                    // was found.
                    return new AccessorDB().load(ctx, accessorID).getStorageInformation();
                }
        );
    }

    @WCRAdmin
    @Override
    public void deleteAccessor(String userIdentity, String accessorID, HistoryVersionComment versionComment) {
        EjbSetup.withContextNoReturn((AppContext ctx) -> {
                    TransactionUtil.withTransaction(_logger, ctx.getConnection(), t -> {
                        Operator operator = AccessControlMgr.getInstance().getOperator(userIdentity);

                        // The checks run in this order: ID format, legacy prefix, existence,
                        // active use, regular files, then view files. All of them run before any
                        // write, so a rejected delete changes nothing.
                        if (!IdGenerator.isIDFormat(accessorID)) {
                            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "'accessorID' parameter invalid");
                        }
                        // Any ID beginning with "00001", such as "00001_0000000007", is refused as
                        // a legacy location.
                        if (accessorID.startsWith("00001")) {
                            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "A Legacy Storage Location cannot be removed");
                        }

                        AccessorDB accDB = new AccessorDB();
                        Accessor accessor = accDB.load(ctx, accessorID);
                        if (!BaseObject.checkLoadedObject(accessor)) {
                            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Target Storage Location not found");
                        }

                        // The accessor counts as active when at least one asset type lists it as
                        // active.
                        if (CollectionUtils.checkForValue(AssetType.getAssetTypesForWhichAccessorIsActive(accessorID))) {
                            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Target Storage Location is currently active. It cannot be removed");
                        }

                        if (new FilePointerDB().getAmountOfFilesInAccessor(ctx, accessorID) > 0) {
                            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Target Storage Location currently manages some Regular Files. It cannot be removed");
                        }
                        if (new ViewLocationDB().getAmountOfFilesInAccessor(ctx, accessorID) > 0) {
                            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Target Storage Location currently manages some View Files. It cannot be removed");
                        }

                        // The accessor row is only marked deleted. The event follows, and then
                        // every setup entry returned for this accessor is marked deleted too, all
                        // within the same transaction.
                        accDB.markAsDeleted(ctx, accessorID);

                        eventBusBean.submitEvent(new AccessorDeletedEvent(ctx, operator, versionComment, accessor));

                        AccessorSetupDB accessorSetupDB = new AccessorSetupDB();
                        accessorSetupDB.loadByAccessorIDAndAssetType(ctx, accessorID, null, false)
                                .forEach(accessorSetup -> accessorSetupDB.markAsDeleted(ctx, accessorSetup.getObjectID()));

                        return null;
                    });
                }
        );
    }

    @WCRAdmin
    @Override
    public void saveAccessor(String userIdentity, String accessorJSON, HistoryVersionComment versionComment) {
        // The operator is resolved before the context and transaction are set up, unlike the other
        // changing methods.
        Operator operator = AccessControlMgr.getInstance().getOperator(userIdentity);

        EjbSetup.withContextNoReturn((AppContext ctx) -> {
                    TransactionUtil.with(_logger, ctx.getConnection()).exec(t -> {
                        JSONObject json = new JSONObject(accessorJSON);

                        // org.json's getString throws if "id" is absent or not a string. Only a
                        // value in ID format gets past the next check.
                        String id = json.getString("id");
                        if (!IdGenerator.isIDFormat(id)) {
                            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid json passed");
                        }

                        AccessorDB accessorDB = new AccessorDB();

                        // oldAccessor is kept unchanged for the event and for the rollback
                        // listeners, while newAccessor is the updated result that gets stored.
                        Accessor oldAccessor = accessorDB.load(ctx, id);
                        Accessor newAccessor = oldAccessor.updateFromJSON(json);

                        // The database update comes before the special handlers. An inaccessible
                        // location therefore throws inside the transaction and rolls this update
                        // back.
                        accessorDB.update(ctx, newAccessor);

                        /* Accessors used internally (temporary, JDF hotfolder, view cache) get further checks
                        and are applied to the file API. */
                        switch (id) {
                            // Only these three IDs get a handler. Any other ID receives just the
                            // database update and the event.
                            case "00001_0000000007":
                                handleTempAccessorChange(ctx, t, oldAccessor, newAccessor);
                                break;
                            case "00001_0000000012":
                                handleJDFHotfolderAccessorChange(ctx, t, oldAccessor, newAccessor);
                                break;
                            case "00001_0000000011":
                                handleViewCacheAccessorChange(ctx, t, oldAccessor, newAccessor);
                        }

                        eventBusBean.submitEvent(new AccessorChangedEvent(ctx, operator, versionComment, oldAccessor, newAccessor));

                        return null;
                    });
                }
        );
    }

    /**
     * Registers the rollback listener first, then checks accessibility, then applies the new
     * accessor. Because the listener exists before the check can throw, a failed check or any
     * later failure sets the file API back to oldAccessor.
     */
    private void handleTempAccessorChange(AppContext ctx, SubTransaction t, Accessor oldAccessor, Accessor newAccessor) throws SQLException {
        //put rollback function to the transaction
        t.addListener(new TransactionEventListener() {
            @Override
            public Type[] interest() {
                return new Type[]{Type.ROLLBACK};
            }

            @Override
            public void commitEvent(CommitInfo info) {
                if (info.real()) {
                    //in case of rollback we need to rollback to the previous state
                    ctx.fileAPI().setTempAccessor(oldAccessor);
                }
            }
        });

        // An inaccessible new location aborts the save with the temporary-location error before
        // the file API is changed.
        if (!newAccessor.getStorageInformation().isAccessible()) {
            throw new WebCenterRemoteException(FileAPIErrorTags.TEMPORARY_LOCATION_INACCESSIBLE);
        }

        //apply the changed temporary accessor
        ctx.fileAPI().setTempAccessor(newAccessor);
    }

    /**
     * Follows the same pattern as handleTempAccessorChange, but for the JDF hotfolder accessor and
     * its own inaccessible-location error.
     */
    private void handleJDFHotfolderAccessorChange(AppContext ctx, SubTransaction t, Accessor oldAccessor, Accessor newAccessor) throws SQLException {
        t.addListener(new TransactionEventListener() {
            @Override
            public Type[] interest() {
                return new Type[]{Type.ROLLBACK};
            }

            @Override
            public void commitEvent(CommitInfo info) {
                if (info.real()) {
                    //in case of rollback we need to rollback to the previous state
                    ctx.fileAPI().setJDFHotfolderAccessor(oldAccessor);
                }
            }
        });

        if (!newAccessor.getStorageInformation().isAccessible()) {
            throw new WebCenterRemoteException(FileAPIErrorTags.JDFHOTFOLDER_LOCATION_INACCESSIBLE);
        }

        //apply the changed JDF hotfolder accessor
        ctx.fileAPI().setJDFHotfolderAccessor(newAccessor);
    }

    /**
     * Follows the same pattern as handleTempAccessorChange, but for the view cache accessor and
     * its own inaccessible-location error.
     */
    private void handleViewCacheAccessorChange(AppContext ctx, SubTransaction t, Accessor oldAccessor, Accessor newAccessor) throws SQLException {
        t.addListener(new TransactionEventListener() {
            @Override
            public Type[] interest() {
                return new Type[]{Type.ROLLBACK};
            }

            @Override
            public void commitEvent(CommitInfo info) {
                if (info.real()) {
                    //in case of rollback we need to rollback to the previous state
                    ctx.fileAPI().setViewCacheAccessor(oldAccessor);
                }
            }
        });

        if (!newAccessor.getStorageInformation().isAccessible()) {
            throw new WebCenterRemoteException(FileAPIErrorTags.VIEW_CACHE_LOCATION_INACCESSIBLE);
        }

        //apply the changed view cache accessor
        ctx.fileAPI().setViewCacheAccessor(newAccessor);
    }

    @WCRAdmin
    @Override
    public void clearViewFileCache(String userIdentity, boolean killViewServer, HistoryVersionComment versionComment) {
        Operator operator = AccessControlMgr.getInstance().getOperator(userIdentity);

        EjbSetup.withContextNoReturn((AppContext ctx) -> {
            // When killViewServer is true, the clearing runs through executeDuringDowntime for the
            // external application rather than directly.
            if (killViewServer) {
                externalProcessBean.executeDuringDowntime(ExternalApp.ALTERNATE_JBOSS, () -> {//during downtime of the view server we need to additionally disable the internal cache
                    // The in-memory cache entries are evicted before the cache directory is
                    // cleared, in both branches.
                    ViewFileNTFSCache.get().evictAll();

                    try {
                        // The result of the directory clearing is validated. An IOException here
                        // is rethrown as a WebCenterRemoteException tagged UNKNOWNIOEXCEPTION.
                        ctx.fileAPI().clearViewFileCacheDirectory().validate();
                    } catch (IOException e) {
                        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
                    }
                });
            } else {//just clear
                // Here an IOException from clearing the directory is not caught in this method and
                // propagates out through EjbSetup.
                ViewFileNTFSCache.get().evictAll();
                ctx.fileAPI().clearViewFileCacheDirectory().validate();
            }

            // The event is submitted after either branch and records whether the view server was
            // stopped.
            eventBusBean.submitEvent(new ViewCacheClearedEvent(ctx, operator, versionComment, killViewServer));
        });
    }
}
