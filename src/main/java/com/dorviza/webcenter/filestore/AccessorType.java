/*
 * Ties each kind of file accessor to the integer code stored in the database, its implementation
 * class, a factory that builds an instance from a JSON configuration, and a step that prepares a
 * raw configuration string before building. Two static maps filled once at enum initialization
 * give lookup by code and by an accessor's runtime class. Every build passes FileAPI's temp and
 * view-cache accessors to the factory; the three negative-code factories ignore them.
 */
package com.dorviza.webcenter.filestore;

import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import org.json.JSONObject;

public enum AccessorType {
    JDF_HOTFOLDER(-3,
            JDFHotfolderAccessor.class,
            (t, vfc, config) -> new JDFHotfolderAccessor(config),
            config -> new JSONObject(config)),
    VIEW_CACHE(-2,
            ViewCacheAccessor.class,
            (t, vfc, config) -> new ViewCacheAccessor(config),
            config -> new JSONObject(config)),
    TEMPORARY(-1,
            TempAccessor.class,
            (t, vfc, config) -> new TempAccessor(config),
            JSONObject::new),
    NTFS(0,
            NTFSAccessor.class,
            NTFSAccessor::new,
            JSONObject::new),
    NTFS_NO_SUBDIR(1,
            NTFSNoSubDirAccessor.class,
            NTFSNoSubDirAccessor::new,
            JSONObject::new),
    /**
     * A new S3 configuration goes through S3Accessor.encrypt before the accessor is built, while a
     * configuration loaded from the database is only parsed.
     */
    S3(2,
            S3Accessor.class,
            S3Accessor::new,
            S3Accessor::encrypt),
    DATABASE(3,
            DatabaseAccessor.class,
            DatabaseAccessor::new,
            JSONObject::new);

    private final int dbCode;
    private final Class<? extends Accessor> accessorClass;
    private final IAccessorConstructor accessorConstructor;
    private final Function<String, JSONObject> prepareConfig;

    /**
     * Keyed by the exact implementation class, so getTypeByAccessor finds a type only when the
     * instance's getClass() is one of the listed classes.
     */
    private static final Map<Class<? extends Accessor>, AccessorType> accessorToDBCode = new HashMap<>();
    private static final Map<Integer, AccessorType> dbCodeToAccessorType = new HashMap<>();

    static {
        for (AccessorType type : values()) {
            dbCodeToAccessorType.put(type.dbCode, type);
            accessorToDBCode.put(type.accessorClass, type);
        }
    }

    /**
     * An unknown code, for example 4, throws a WebCenterRemoteException rather than returning
     * null.
     */
    public static AccessorType getTypeByDBCode(int dbCode) {
        return Optional.ofNullable(dbCodeToAccessorType.get(dbCode)).orElseThrow(
                () -> new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG,
                        "The specfied Accessor Type <" + dbCode + "> is not known"));
    }

    /**
     * Returns null when the accessor's runtime class is not listed, for instance a subclass of a
     * listed class.
     */
    public static AccessorType getTypeByAccessor(Accessor accessor) {
        return accessorToDBCode.get(accessor.getClass());
    }

    AccessorType(int dbCode, Class<? extends Accessor> accessorClass, IAccessorConstructor accessorConstructor,
                 Function<String, JSONObject> prepareConfig) {
        this.dbCode = dbCode;
        this.accessorClass = accessorClass;
        this.accessorConstructor = accessorConstructor;
        this.prepareConfig = prepareConfig;
    }

    // builds the accessor from the configuration as saved in storage, use it when load from DB
    Accessor loadAccessorFromDB(String config) {
        // The stored configuration was prepared when it was saved, so it is only parsed here and
        // never prepared a second time.
        return accessorConstructor.apply(FileAPI.tempAccessor, FileAPI.viewCacheAccessor, new JSONObject(config));
    }

    // builds the accessor from the configuration after preparing it (e.g. encrypting it for S3)
    public Accessor getAccessor(String config) {
        return accessorConstructor.apply(FileAPI.tempAccessor, FileAPI.viewCacheAccessor, prepareConfig.apply(config));
    }

    public int getDBCode() {
        return dbCode;
    }


    /**
     * Three-argument factory shape so constructor references such as NTFSAccessor::new and the
     * lambdas fit the same field.
     */
    @FunctionalInterface
    private interface IAccessorConstructor {
        Accessor apply(TempAccessor tempAccessor, ViewCacheAccessor viewCacheAccessor, JSONObject config);
    }
}
