/*
 * Finds characteristics either by id, straight from CharacteristicDB, or by a readable
 * slash-separated path. Path lookup depends on an in-memory map. loadTree reads every
 * characteristic once and indexes them by object id. It then turns each stored chain of parent ids
 * into a readable path and keys the map by that path. The map lives in an instance field, so later
 * path lookups on the same instance reuse it without querying again.
 */
package com.dorviza.webcenter.graph.loader.impl;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.graph.loader.ICharacteristicLoader;
import com.dorviza.webcenter.src.root.Characteristic;
import com.dorviza.webcenter.src.root.CharacteristicDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class DefaultCharacteristicLoader implements ICharacteristicLoader {

    CharacteristicDB db = new CharacteristicDB();

    /**
     * Keyed by readable path such as "ROOT/a/b". It is built on the first loadKey that succeeds and never
     * rebuilt by this class.
     */
    private Map<String, Characteristic> characteristicTree = null;

    // The stored full path is a chain of 16-character parent ids; "0" marks the root.
    private void resolveCharacteristicFullPath(Characteristic characteristic, Map<String, Characteristic> idMap) {

        String currentCharID;
        Characteristic parentCharacteristic;
        StringBuilder path = new StringBuilder("ROOT/");
        // Example: a characteristic named "c" has a stored path of two 16-character ids whose
        // characteristics are named "a" and "b". The loop appends "a/" then "b/", and once it
        // stops the result is "ROOT/a/b/c". A parent id missing from idMap aborts with an
        // illegal-state error.
        String currentPath = characteristic.getFullPath();

        while (StringUtils.checkForValue(currentPath) && !currentPath.equals("0")) {
            currentCharID = currentPath.substring(0, 16);
            parentCharacteristic = idMap.get(currentCharID);
            if (parentCharacteristic != null) {
                path.append(parentCharacteristic.getName()).append('/');
            } else {
                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "No such characteristic mapped " + currentCharID);
            }
            currentPath = currentPath.substring(16);
        }
        path.append(characteristic.getName());
        characteristic.setReadableFullPath(path.toString());

    }

    private void loadTree(AppContext ctx) throws SQLException {
        if (characteristicTree != null) {
            return;
        }
        Map<String, Characteristic> tree = new HashMap<>();
        List<Characteristic> characteristics = db.loadList(ctx);
        // All ids are indexed before any path is resolved, because a parent may come later in the
        // list than its child.
        Map<String, Characteristic> idMap = new HashMap<>();
        for(Characteristic ch : characteristics) {
            idMap.put(ch.getObjectID(), ch);
        }

        for(Characteristic ch : characteristics) {
            resolveCharacteristicFullPath(ch, idMap);
            tree.put(ch.getReadableFullPath(), ch);
        }
        // The field is assigned only after every path resolves. A SQL failure or a missing parent
        // leaves it null, so the next loadKey retries the whole build. Two characteristics with
        // the same readable path keep only the later one.
        characteristicTree = tree;
    }

    @Override
    public Optional<Characteristic> loadKey(AppContext ctx, String key) {
        try {
            loadTree(ctx);
            Characteristic ch = characteristicTree.get(key);
            return Optional.ofNullable(ch);
        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
    }

    @Override
    public Optional<Characteristic> loadId(AppContext ctx, String id) {
        Characteristic data = new Characteristic();
        try {
            db.load(ctx, id, data);
        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
        return data.isLoaded() ? Optional.of(data) : Optional.empty();
    }

}
